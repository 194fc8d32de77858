package notifier

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ba.BookStore
import ig.AppLogFlag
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
        // The launcher activity is the main screen.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("notification_book_id", book.identifier)
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, context.getString(R.string.channel_id))
            .setSmallIcon(R.drawable.ic_bookshelf)
            .setContentTitle(context.getString(R.string.random_read_title))
            .setContentText(book.title)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        val notificationManager = NotificationManagerCompat.from(context)
        if (!notificationManager.areNotificationsEnabled()) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Notifications are off, no random read notification")
            return
        }
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val NOTIFICATION_ID = 1001
    }
}
