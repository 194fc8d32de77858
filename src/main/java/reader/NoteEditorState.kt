package reader

import android.content.Context

/**
 * State of the note editor, bound to the application context; no member is read yet.
 */
class NoteEditorState(context: Context) {
    val appContext: Context = context.applicationContext ?: context
}
