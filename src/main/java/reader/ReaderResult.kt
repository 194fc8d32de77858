package reader

/**
 * What the reader reports to its screens: [Empty] (a new search started), [Idle], a
 * [SearchFailure], or a [ReaderViewModel.Event].
 */
abstract class ReaderResult
