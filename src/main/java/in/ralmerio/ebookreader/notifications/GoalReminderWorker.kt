package `in`.ralmerio.ebookreader.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import ig.AppLogFlag
import `in`.ralmerio.mohit.bible.R
import timber.log.Timber

/**
 * The daily reading-goal reminder (scheduled by notifier.ReminderScheduler): a notification on the
 * reading-goals channel whose tap opens the main screen.
 */
class GoalReminderWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Reading goal reminder")
        val notificationManager = NotificationManagerCompat.from(appContext)
        if (!notificationManager.areNotificationsEnabled()) return Result.success()
        val intent = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)
            ?: return Result.success()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(appContext, appContext.getString(R.string.reading_goals_channel_id))
            .setSmallIcon(R.drawable.ic_bookshelf)
            .setContentTitle(appContext.getString(R.string.goal_reminder_title))
            .setContentText(appContext.getString(R.string.goal_reminder_text))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)
        return Result.success()
    }

    companion object {
        const val NOTIFICATION_ID = 1002
    }
}
