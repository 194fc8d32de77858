package home

import android.content.Context

/**
 * Content of the home screen, bound to the application context; no member is read yet.
 */
class HomeContent(context: Context) {
    val appContext: Context = context.applicationContext ?: context
}
