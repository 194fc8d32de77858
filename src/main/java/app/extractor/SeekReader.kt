package app.extractor

/**
 * Reads a timestamp near the input's position and tells where the target lies from it.
 */
interface SeekReader {

  /**
   * [SearchResult.type]: 0 target found at [SearchResult.position], -1 target is before the read
   * timestamp, -2 target is after it, -3 nothing usable was found.
   */
  fun search(input: ExtractorInput, target: Long): SearchResult

  /** Called once a search has ended. */
  fun release()

  class SearchResult(val type: Int, val timestamp: Long, val position: Long)
}
