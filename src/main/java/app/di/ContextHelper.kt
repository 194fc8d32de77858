package app.di

import android.content.Context

/**
 * Holds the application context for the services Koin builds. Koin's module creates it without a
 * context; the service definitions pass the application context.
 */
class ContextHelper(private val context: Context? = null)
