package `in`.ralmerio.ebookreader.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import logging.AppLogFlag
import timber.log.Timber

/**
 * Starts the activities the More tab asks for.
 */
interface ISettings {
    fun launchIntent(context: Context, intent: Intent)
}

/**
 * Starts the intent from the given context; an intent no app can handle is only logged.
 */
class AppSettings : ISettings {
    override fun launchIntent(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.e(e, "No activity for $intent")
        }
    }
}
