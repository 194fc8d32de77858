package app.extractor

/** Maps seek times to positions in a stream. */
interface SeekMap {
  fun isSeekable(): Boolean

  fun getDurationUs(): Long

  fun getSeekPoints(timeUs: Long): SeekPoints
}
