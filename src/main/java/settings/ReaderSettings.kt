package settings

import android.content.Context

/**
 * The reader settings store, bound to the application context; no member is read yet.
 */
class ReaderSettings(context: Context) {
    val appContext: Context = context.applicationContext ?: context
}
