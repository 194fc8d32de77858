package app.extractor

/**
 * Stream metadata for index-based seeking: [timescale] units per second, [entryCount] units in
 * total, and an optional [index] of unit timestamps ([Index.timestamps]) with their byte offsets
 * ([Index.offsets]).
 */
class StreamMetadata(val timescale: Long, val entryCount: Long, val index: Index?) {

  fun durationUs(): Long = entryCount * 1000000L / timescale

  class Index(val timestamps: LongArray, val offsets: LongArray)
}
