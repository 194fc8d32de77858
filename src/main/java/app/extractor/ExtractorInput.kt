package app.extractor

/**
 * Input read by the seeker.
 */
interface ExtractorInput {
  /** Current read position in bytes. */
  val position: Long

  fun skipFully(length: Int)

  fun resetPeekPosition()
}
