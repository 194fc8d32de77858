package app.library

import android.content.Context

/**
 * What start-up needs to schedule background work: the application context and the unique name of
 * the periodic Drive sync work.
 */
class AppInitializer(context: Context) {

    val appContext: Context = context.applicationContext ?: context

    val syncWorkName: String = SYNC_WORK_NAME

    companion object {
        const val SYNC_WORK_NAME = "drive_sync"
    }
}
