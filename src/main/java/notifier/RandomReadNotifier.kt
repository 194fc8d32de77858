package notifier

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import storage.BookStore
import logging.AppLogFlag
import `in`.ralmerio.ebookreader.db.BookDatabase
import `in`.ralmerio.mohit.bible.R
import timber.log.Timber

/**
 * The "random read of the day": a notification on the general channel suggesting one book of the
 * library, picked at random. Its tap opens the main screen with the book's id in
 * `notification_book_id`, and the bookshelf opens that book.
 */
class RandomReadNotifier {

    /** Reads the library (blocking): call it off the main thread. */
    fun show(context: Context) {
        val book = BookStore(BookDatabase.getDatabase(context)).getBooks().randomOrNull()
        if (book == null) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("No book in the library, no random read notification")
            return
        }
        val posted = post(context, NOTIFICATION_ID, R.string.channel_id, context.getString(R.string.random_read_title), book.title) {
            it.putExtra("notification_book_id", book.identifier)
        }
        if (!posted && AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Notifications are off, no random read notification")
    }

    companion object {
        const val NOTIFICATION_ID = 1001

        /**
         * Posts [title] and [text] on the channel [channelId] (a string resource); a tap opens the
         * main screen, its intent given [extras]. False when notifications are off.
         */
        fun post(context: Context, id: Int, channelId: Int, title: String?, text: String?, extras: (Intent) -> Unit = {}): Boolean {
            val notificationManager = NotificationManagerCompat.from(context)
            if (!notificationManager.areNotificationsEnabled()) return false
            // The launcher activity is the main screen.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return true
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            extras(intent)
            val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notification = NotificationCompat.Builder(context, context.getString(channelId))
                .setSmallIcon(R.drawable.ic_bookshelf)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
            notificationManager.notify(id, notification)
            return true
        }
    }
}
