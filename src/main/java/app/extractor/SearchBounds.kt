package app.extractor

/**
 * The fixed bounds a binary search starts from.
 */
class SearchBounds(
  val timeMapper: SeekTimestampConverter,
  val initialTimeUs: Long,
  val lowerTimeUs: Long,
  val upperTimeUs: Long,
  val lowerPosition: Long,
  val upperPosition: Long
)
