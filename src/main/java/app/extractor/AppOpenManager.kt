package app.extractor

/**
 * Converts a seek time in microseconds to the target value the seeker compares timestamps with.
 */
interface AppOpenManager {
  fun timeUsToTargetTime(timeUs: Long): Long
}
