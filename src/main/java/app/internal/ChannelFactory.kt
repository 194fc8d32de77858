package app.internal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Builds the app's notification channels (API 26 and later) with the default importance.
 */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelFactory {
    /**
     * Called before each [create]; there is nothing to set up.
     */
    fun prepare() {
    }

    fun create(id: String, name: CharSequence): NotificationChannel =
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
}
