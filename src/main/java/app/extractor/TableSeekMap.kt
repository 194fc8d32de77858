/*
 * Serves seek points from parallel arrays of byte positions and times. getSeekPoints
 * binary-searches timesUs, so the times are expected in ascending order. An empty table makes the
 * map unseekable, and then every query returns the start point.
 */
package app.extractor

import app.util.SearchUtils

class TableSeekMap(
  positions: LongArray, timesUs: LongArray, durationUs: Long
) : SeekMap {

  val seekable: Boolean
  val positions: LongArray
  val timesUs: LongArray
  @JvmField val durationUs: Long

  init {
    // Both arrays must pair entry for entry; a size mismatch throws IllegalArgumentException.
    require(positions.size == timesUs.size)
    val length = timesUs.size
    this.seekable = length > 0

    // Prepend an implicit seek point at time 0 when the table starts later
    if (seekable && timesUs[0] > 0) {
      val newLength = length + 1
      val newPositions = LongArray(newLength)
      val newTimesUs = LongArray(newLength)
      System.arraycopy(positions, 0, newPositions, 1, length)
      System.arraycopy(timesUs, 0, newTimesUs, 1, length)
      this.positions = newPositions
      this.timesUs = newTimesUs
    } else {
      this.positions = positions
      this.timesUs = timesUs
    }
    this.durationUs = durationUs
  }

  override fun isSeekable(): Boolean {
    return seekable
  }

  override fun getDurationUs(): Long {
    return durationUs
  }

  /**
   * Obtains [SeekPoints] for the specified seek time in microseconds.
   */
  override fun getSeekPoints(timeUs: Long): SeekPoints {
    if (!seekable) {
      return SeekPoints(SeekPoint.START, SeekPoint.START)
    }

    val floorIndex = SearchUtils.binarySearchFloor(this.timesUs, timeUs, true)
    val foundTimeUs = this.timesUs[floorIndex]
    val seekPoint = SeekPoint(foundTimeUs, this.positions[floorIndex])
    // An exact hit or the last entry gives a single point; otherwise the following entry brackets
    // the time.
    if (foundTimeUs == timeUs || floorIndex == this.timesUs.size - 1) {
      return SeekPoints(seekPoint, seekPoint)
    } else {
      val secondSeekPoint = SeekPoint(this.timesUs[floorIndex + 1], this.positions[floorIndex + 1])
      return SeekPoints(seekPoint, secondSeekPoint)
    }
  }
}
