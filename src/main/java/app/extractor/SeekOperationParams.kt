package app.extractor

import app.util.SearchUtils

/**
 * State of one binary search: the byte range and the timestamps at its ends narrow as results
 * come in; [nextPosition] is where the next read starts.
 */
class SeekOperationParams(
  val timeUs: Long,
  val targetTime: Long,
  initialTimeUs: Long,
  lowerTimeUs: Long,
  upperTimeUs: Long,
  lowerPosition: Long,
  upperPosition: Long
) {
  /** No frame size is known for the search, so the estimate is not moved back by a frame. */
  val bytesPerFrame: Long = 0L
  var lowerTimestamp: Long = lowerTimeUs
  var upperTimestamp: Long = upperTimeUs
  var startPosition: Long = lowerPosition
  var endPosition: Long = upperPosition
  var nextPosition: Long =
      calculateNextPosition(targetTime, lowerTimeUs, upperTimeUs, lowerPosition, upperPosition, bytesPerFrame)

  companion object {

    /**
     * Interpolates the byte position of [targetTime] between the two ends, moves it back by a
     * frame and a 5% margin, and keeps it inside the range.
     */
    @JvmStatic
    fun calculateNextPosition(
      targetTime: Long,
      lowerTimestamp: Long,
      upperTimestamp: Long,
      startPosition: Long,
      endPosition: Long,
      bytesPerFrame: Long
    ): Long {
      if (startPosition + 1 >= endPosition || lowerTimestamp + 1 >= upperTimestamp) {
        return startPosition
      }
      val bytesPerTimeUnit =
          (endPosition - startPosition).toFloat() / (upperTimestamp - lowerTimestamp)
      val bytesToSkip = ((targetTime - lowerTimestamp) * bytesPerTimeUnit).toLong()
      val margin = bytesToSkip / 20
      val estimate = startPosition + bytesToSkip - bytesPerFrame - margin
      return SearchUtils.constrainValue(estimate, startPosition, endPosition - 1)
    }
  }
}
