package app.extractor

/**
 * Stream metadata for index-based seeking: [timescale] units per second, [entryCount] units in
 * total, and an optional [index] of unit timestamps ([Index.d]) with their byte offsets
 * ([Index.e]).
 */
class BookRepository(val timescale: Long, val entryCount: Long, val index: Index?) {

  fun durationUs(): Long = entryCount * 1000000L / timescale

  class Index(val d: LongArray, val e: LongArray)
}
