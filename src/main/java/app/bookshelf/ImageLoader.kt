package app.bookshelf

import android.content.Context

/**
 * Loads the book cover images, bound to the application context; no member is read yet.
 */
class ImageLoader(context: Context) {
    val appContext: Context = context.applicationContext ?: context
}
