package app.extractor

/**
 * Converts a seek time in microseconds to the target value the seeker compares timestamps with.
 */
interface SeekTimestampConverter {
  fun timeUsToTargetTime(timeUs: Long): Long
}
