package reader

import org.readium.r2.navigator.Decoration

/** The mark drawn next to a highlight that carries a note; tapping it opens the note. */
data class NoteDecorationStyle(val tint: Int) : Decoration.Style
