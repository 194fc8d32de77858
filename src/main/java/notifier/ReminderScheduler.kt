package notifier

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import storage.PreferenceStore
import com.google.gson.Gson
import logging.AppLogFlag
import `in`.ralmerio.ebookreader.model.HourMinutes
import `in`.ralmerio.ebookreader.notifications.GoalReminderWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Schedules the daily reading-goal reminder at the time stored (as JSON) in the preference
 * `readingGoalRemindersTime`: unique periodic work, one day apart, first run at the next such time.
 */
class ReminderScheduler(private val preferenceStore: PreferenceStore) {

    /** The stored reminder time, or null while none was chosen. */
    fun reminderTime(): HourMinutes? =
        preferenceStore.preferences.getString("readingGoalRemindersTime", null)
            ?.let { Gson().fromJson(it, HourMinutes::class.java) }

    /** Replaces any earlier schedule; does nothing while no time is stored. */
    fun schedule(context: Context) {
        val time = reminderTime() ?: return
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, time.hour)
        calendar.set(Calendar.MINUTE, time.minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // A time already past today starts tomorrow.
        if (calendar.timeInMillis <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1)
        }
        val initialDelay = calendar.timeInMillis - System.currentTimeMillis()
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Reading goal reminder in $initialDelay ms")
        val request = PeriodicWorkRequest.Builder(GoalReminderWorker::class.java, 1, TimeUnit.DAYS)
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
    }

    companion object {
        const val WORK_NAME = "reading_goal_reminder"
    }
}
