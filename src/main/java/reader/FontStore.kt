package reader

import android.content.Context

/**
 * The reader fonts, bound to the application context; no member is read yet.
 */
class FontStore(context: Context) {
    val appContext: Context = context.applicationContext ?: context
}
