package `in`.ralmerio.ebookreader.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import logging.AppLogFlag
import `in`.ralmerio.mohit.bible.R
import notifier.RandomReadNotifier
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
        RandomReadNotifier.post(appContext, NOTIFICATION_ID, R.string.reading_goals_channel_id,
            appContext.getString(R.string.goal_reminder_title), appContext.getString(R.string.goal_reminder_text))
        return Result.success()
    }

    companion object {
        const val NOTIFICATION_ID = 1002
    }
}
