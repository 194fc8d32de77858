package app.extractor

/** A time in microseconds and the byte position it starts at. */
data class SeekPoint(val timeUs: Long, val position: Long) {
  companion object {
    /** Time 0 at position 0. */
    @JvmField
    val START = SeekPoint(0L, 0L)
  }
}
