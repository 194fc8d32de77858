/*
 * Finds the byte position for a target time by repeatedly narrowing a byte range, and answers each
 * call with 0 (no seek needed) or 1 (seek to the position now in the holder). startSearch must run
 * first: it builds pendingSearch from the fixed bounds, and searchForTarget throws if
 * pendingSearch is null. Each searchForTarget call loops, reading at the estimated next position
 * and shrinking the range from the reader's result. It keeps pendingSearch whenever it only asks
 * the caller to reposition, so the next call resumes where it stopped. When the search ends,
 * pendingSearch is cleared and the reader is released.
 */
package app.extractor

abstract class BinarySearchSeeker(
  timeMapper: SeekTimestampConverter,
  val reader: SeekReader,
  initialTimeUs: Long,
  lowerTimeUs: Long,
  upperTimeUs: Long,
  lowerPosition: Long,
  upperPosition: Long,
  val minimumSearchRange: Int
) {

  /**
   * Every new search starts from these bounds, not from the range narrowed by an earlier search.
   */
  val bounds =
      SearchBounds(timeMapper, initialTimeUs, lowerTimeUs, upperTimeUs, lowerPosition, upperPosition)
  /**
   * Null when no search is running; it holds the narrowed range between calls.
   */
  var pendingSearch: SeekOperationParams? = null

  fun searchForTarget(
    input: ExtractorInput,
    seekPositionHolder: PositionHolder
  ): Int {
    while (true) {
      val search = pendingSearch!!
      val searchStart = search.startPosition
      val searchEnd = search.endPosition
      val nextSearchPosition = search.nextPosition
      // Once the range is no wider than minimumSearchRange, the search ends at the range start.
      if (searchEnd - searchStart <= minimumSearchRange) {
        pendingSearch = null
        reader.release()
        return seekPosition(input, searchStart, seekPositionHolder)
      }

      val inputPosition = input.position
      val dataAvailableFromNextPosition = nextSearchPosition - inputPosition
      // The input is skipped forward only; a target behind the read position or more than 262144
      // bytes ahead becomes a seek request. For example, input at 1000 and next position 300000
      // gives 299000, which is above 262144, so it returns 1.
      if (dataAvailableFromNextPosition < 0 || dataAvailableFromNextPosition > 262144L) {
        return seekPosition(input, nextSearchPosition, seekPositionHolder)
      }

      input.skipFully(dataAvailableFromNextPosition.toInt())
      // The peek position is reset so the reader starts peeking at the position just skipped to.
      input.resetPeekPosition()

      val result = reader.search(input, search.targetTime)
      // -2 raises the lower bound and -1 lowers the upper bound, and both loop again with a
      // re-estimated position. -3 ends the search at nextSearchPosition, and 0 ends it at the
      // reported position.
      when (result.type) {
        -3 -> {
          pendingSearch = null
          reader.release()
          return seekPosition(input, nextSearchPosition, seekPositionHolder)
        }
        -2 -> {
          // Narrow the search from below and continue
          search.lowerTimestamp = result.timestamp
          search.startPosition = result.position
          search.nextPosition = SeekOperationParams.calculateNextPosition(
              search.targetTime,
              search.lowerTimestamp,
              search.upperTimestamp,
              search.startPosition,
              search.endPosition,
              search.bytesPerFrame
          )
        }
        -1 -> {
          // Narrow the search from above and continue
          search.upperTimestamp = result.timestamp
          search.endPosition = result.position
          search.nextPosition = SeekOperationParams.calculateNextPosition(
              search.targetTime,
              search.lowerTimestamp,
              search.upperTimestamp,
              search.startPosition,
              search.endPosition,
              search.bytesPerFrame
          )
        }
        0 -> {
          val currentPosition = input.position
          val bytesToSkip = result.position - currentPosition
          // A short forward skip is done in place so that seekPosition can return 0; otherwise the
          // caller is asked to seek.
          if (bytesToSkip >= 0 && bytesToSkip <= 262144L) {
            input.skipFully(bytesToSkip.toInt())
          }
          pendingSearch = null
          reader.release()
          return seekPosition(input, result.position, seekPositionHolder)
        }
        else -> throw IllegalStateException("Invalid case")
      }
    }
  }

  fun startSearch(timeUs: Long) {
    // A repeat request for the same time keeps the range already narrowed.
    if (pendingSearch != null && pendingSearch!!.timeUs == timeUs) {
      // The timeUs is the same as the previous pending search
      return
    }
    pendingSearch = SeekOperationParams(
        timeUs,
        bounds.timeMapper.timeUsToTargetTime(timeUs),
        bounds.initialTimeUs,
        bounds.lowerTimeUs,
        bounds.upperTimeUs,
        bounds.lowerPosition,
        bounds.upperPosition
    )
  }

  companion object {

    // Returns 0 when the input is already at the position, else stores it and returns 1
    @JvmStatic
    fun seekPosition(
      input: ExtractorInput, position: Long, seekPositionHolder: PositionHolder
    ): Int {
      if (position == input.position) {
        return 0
      }
      seekPositionHolder.position = position
      return 1
    }
  }
}
