package theme

/** Colours of the reader page, as "#rrggbb" strings. */
data class ReaderColors(val backgroundColor: String, val textColor: String)
