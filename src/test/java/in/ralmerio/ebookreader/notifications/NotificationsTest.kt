/*
 * Checks that the random-read notification is posted by the daily worker and by a random_read
 * push, and that nothing is posted while notifications are disabled. withABook first starts
 * MainActivity with one EPUB, so there is a book to choose. Calls to the push service and the
 * notifier run on a separate thread and are joined before the results are checked.
 */
package `in`.ralmerio.ebookreader.notifications

import android.app.NotificationManager
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import `in`.ralmerio.ebookreader.AppTest
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.mohit.bible.R
import kotlin.concurrent.thread
import notifier.RandomReadNotifier
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The random-read notification from the daily worker and from a push (part I). */
class NotificationsTest : AppTest() {
    /**
     * Getters, so each use reads the current test's application and notification manager shadow.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun withABook() {
        val activity = startMain(epub("psalms.epub", "urn:test:random-read", "Psalms", "Anonymous", "Blessed is the man."))
        // Waiting for a book title means the import finished before any notification looks for a
        // book.
        await { activity.findViewById<TextView>(R.id.book_title) }
    }

    @Test // J144, J145
    fun dailyWorkerPostsTheRandomReadThatOpensABook() {
        withABook()
        val notification = runWork("daily_notifications")
        assertEquals(app.getString(R.string.channel_id), notification.channelId)
        // The content intent opens MainActivity with the chosen book's id as an extra.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertNotNull(intent.getStringExtra("notification_book_id"))
    }

    @Test // J146
    fun randomReadPushShowsTheNotificationOtherTypesAndTokensAreLogged() {
        withABook()
        val service = Robolectric.setupService(FCMService::class.java)
        thread { service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("type", "random_read").build()) }.join()
        // The posted notification is awaited rather than read at once.
        await { manager.allNotifications.isNotEmpty() }
        thread { service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("type", "quote").build()) }.join()
        service.onNewToken("t0k")
        val logs = ShadowLog.getLogs().map { it.msg }
        // A quote message is not handled and is only logged, and so is a new token.
        assertTrue(logs.contains("Unknown message type quote"))
        assertTrue(logs.contains("new token t0k"))
    }

    @Test // J145: nothing is posted while notifications are off
    fun noRandomReadWhileNotificationsAreOff() {
        withABook()
        // With notifications disabled in the shadow, the notifier posts nothing, leaving the count
        // at 0.
        manager.setNotificationsEnabled(false)
        thread { RandomReadNotifier().show(app) }.join()
        assertEquals(0, manager.size())
    }
}
