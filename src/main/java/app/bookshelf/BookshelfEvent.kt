package app.bookshelf

import reader.ReaderArguments

/**
 * One-shot events the bookshelf view model sends to its screen.
 */
sealed class BookshelfEvent

/** Open the reader for a book. */
class OpenReaderEvent(@JvmField val input: ReaderArguments) : BookshelfEvent()

/** A picked document is being imported. */
object ImportingEvent : BookshelfEvent()

/** A book could not be imported or opened. */
object ImportFailedEvent : BookshelfEvent()

/** The picked document is not a supported book type. */
object UnsupportedTypeEvent : BookshelfEvent()
