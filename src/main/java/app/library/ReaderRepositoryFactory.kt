package app.library

/**
 * Handed to the publication opener at start-up; it holds no state and no member is read.
 */
class ReaderRepositoryFactory
