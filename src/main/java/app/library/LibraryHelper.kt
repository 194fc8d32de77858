package app.library

/**
 * Second constructor argument of [LibraryRepository]; it holds no state and no member is read.
 */
class LibraryHelper
