/*
 * Answers seek queries either from a stream's index table or from a single fixed seek point,
 * chosen by the constructor used. state and payload are set together: state 0 stores a
 * StreamMetadata, state 1 stores a SeekPoints pair, and each override casts payload according to
 * state. In state 1, startTimeUs holds the duration passed in, which is why getDurationUs returns
 * it there.
 */
package app.extractor

import app.util.SearchUtils

open class IndexSeekMap : SeekMap {

  val payload: Any
  val startTimeUs: Long
  // 0: seek points come from the metadata's index, 1: payload holds fixed seek points
  var state: Int

  final override fun isSeekable(): Boolean {
    return when (state) {
      0 -> true
      else -> false
    }
  }

  final override fun getDurationUs(): Long {
    return when (state) {
      0 -> (payload as StreamMetadata).durationUs()
      else -> startTimeUs
    }
  }

  /**
   * Obtains [SeekPoints] for the specified seek time in microseconds.
   */
  final override fun getSeekPoints(timeUs: Long): SeekPoints {
    return when (state) {
      0 -> {
        val metadata = payload as StreamMetadata
        val seekTable = metadata.index!!
        val timestamps = seekTable.timestamps
        val offsets = seekTable.offsets
        // The time is converted to the index timescale and clamped to between 0 and entryCount -
        // 1. For example, timescale 1000 and timeUs 2500000 give 2500.
        val targetTimestamp = SearchUtils.constrainValue(
            metadata.timescale * timeUs / 1000000L,
            0L, metadata.entryCount - 1L)
        val targetIndex = SearchUtils.binarySearchFloor(timestamps, targetTimestamp, false)
        // An index of -1 (target before the first entry) falls back to time 0 and offset 0.
        val timestamp = if (targetIndex == -1) 0L else timestamps[targetIndex]
        val offset = if (targetIndex == -1) 0L else offsets[targetIndex]
        val timeUsToTimestamp = timestamp * 1000000L / metadata.timescale
        // startTimeUs is added to the index offset to form the seek position.
        val seekPoint = SeekPoint(timeUsToTimestamp, this.startTimeUs + offset)
        // An exact match or the last entry gives one point twice; otherwise the next entry is
        // added so that the two points bracket the time.
        if (timeUsToTimestamp == timeUs || targetIndex == timestamps.size - 1) {
          SeekPoints(seekPoint, seekPoint)
        } else {
          val secondTargetIndex = targetIndex + 1
          val secondTimestamp = timestamps[secondTargetIndex]
          val secondOffset = offsets[secondTargetIndex]
          val timeUsToSecondTimestamp = secondTimestamp * 1000000L / metadata.timescale
          val secondPoint = SeekPoint(timeUsToSecondTimestamp, this.startTimeUs + secondOffset)
          SeekPoints(seekPoint, secondPoint)
        }
      }
      else -> payload as SeekPoints
    }
  }

  constructor(metadata: StreamMetadata, startTimeUs: Long) {
    this.state = 0
    this.payload = metadata
    this.startTimeUs = startTimeUs
  }

  constructor(durationUs: Long) : this(durationUs, 0L)

  constructor(durationUs: Long, startPosition: Long) {
    this.state = 1
    this.startTimeUs = durationUs
    // A start position of 0 reuses SeekPoint.START.
    val point = if (startPosition == 0L) SeekPoint.START else SeekPoint(0L, startPosition)
    this.payload = SeekPoints(point, point)
  }
}
