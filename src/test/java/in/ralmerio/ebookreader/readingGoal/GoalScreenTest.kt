/*
 * Opens the goal screen from MainActivity and checks three things: the daily target picker, the
 * reminder-time picker with its daily work, and the progress shown for today. goalScreen navigates
 * there and waits for a GoalFragment that has a view. showsTarget waits until the status text
 * begins with the target string for a number of minutes. Firebase sign-in ties stored goals to a
 * user, and signOut runs after every test so no user carries over.
 */
package `in`.ralmerio.ebookreader.readingGoal

import android.provider.Settings
import android.text.format.DateFormat
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.library.DurationFormatter
import app.ui.click.ClickListener
import storage.PreferenceStore
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import goals.GoalRepository
import `in`.ralmerio.ebookreader.AppTest
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import `in`.ralmerio.mohit.bible.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The reading-goal screen as the main screen opens it, its reminder and today's goal (part I). */
class GoalScreenTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun goalScreen(): GoalFragment {
        val activity = startMain(null)
        activity.navController.navigate(R.id.goalFragment)
        return await {
            activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments
                .firstOrNull { it is GoalFragment && it.view != null } as GoalFragment?
        }!!
    }

    private fun showsTarget(goal: GoalFragment, minutes: Long) = await {
        // The expected text is the target string filled with the formatted duration of minutes
        // times 60 seconds, trimmed; startsWith allows any text that follows it.
        goal.binding.goalStatusText.text.startsWith(app.getString(R.string.goal_daily_target, DurationFormatter.formatDuration(minutes * 60).trim()))
    }

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test // J140
    fun showsTodaysGoalAndSetsTheDailyGoal() {
        val goal = goalScreen()
        await { goal.binding.goalStatusText.text.isNotEmpty() }
        assertEquals(app.getString(R.string.reminder_not_set), goal.binding.reminderTimeText.text.toString())
        goal.binding.goalStatusText.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 6, 6L) // 60 minutes
        // Choosing 60 minutes must make the screen show a 60-minute target.
        showsTarget(goal, 60)
    }

    @Test // J141, J142
    fun pickedReminderTimeIsStoredAndRemindsEveryDay() {
        // A 24-hour clock: the 12-hour picker's AM/PM buttons take a minute to lay out under Robolectric.
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        val goal = goalScreen()
        goal.binding.reminderTimeText.performClick()
        // The picker is added as a child fragment with this tag after the click, so it is awaited.
        val picker = await { goal.childFragmentManager.findFragmentByTag("reminder_time_picker") as MaterialTimePicker? }!!
        picker.hour = 21
        picker.minute = 30
        // The OK button exists only once the picker's view is created, hence the await on the
        // view.
        await { picker.view }!!.findViewById<Button>(com.google.android.material.R.id.material_timepicker_ok_button)!!.performClick()
        val prefs = GlobalContext.get().get<PreferenceStore>().preferences
        // The time is stored as JSON holding the hour and minute under this preference key.
        assertEquals("{\"hour\":21,\"minute\":30}", prefs.getString("readingGoalRemindersTime", null))
        val time = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 21); set(Calendar.MINUTE, 30) }
        // The label uses the system time format, 24-hour here, so the expected text is built with
        // the same formatter.
        await { goal.binding.reminderTimeText.text.toString() == DateFormat.getTimeFormat(app).format(time.time) }

        // single fails unless exactly one unique work item is enqueued, so both a duplicate
        // schedule and a missing one fail the test.
        val reminder = WorkManager.getInstance(app).getWorkInfosForUniqueWork("reading_goal_reminder").get()
            .single { it.state == WorkInfo.State.ENQUEUED }
        assertEquals(TimeUnit.DAYS.toMillis(1), reminder.periodicityInfo!!.repeatIntervalMillis)
        val firstRun = Calendar.getInstance().apply { timeInMillis = reminder.nextScheduleTimeMillis }
        // The reminder repeats every day, and its first run falls at 21:30 local time.
        assertEquals(listOf(21, 30), listOf(firstRun.get(Calendar.HOUR_OF_DAY), firstRun.get(Calendar.MINUTE)))
        // Running the work posts a notification on the reading-goals channel.
        assertEquals(app.getString(R.string.reading_goals_channel_id), runWork("reading_goal_reminder").channelId)

        // A time confirmed once the screen has left only colours the text; nothing is stored.
        (goal.requireActivity() as MainActivity).navController.popBackStack()
        // The fragment is detached once its context is null.
        await { goal.context == null }
        picker.hour = 7
        // A listener built by hand for the detached fragment, with the picker now on hour 7, is
        // clicked directly.
        ClickListener(6, goal, picker).onClick(goal.binding.reminderTimeText)
        assertEquals(app.getColor(R.color.link_color), goal.binding.reminderTimeText.currentTextColor)
        assertEquals("{\"hour\":21,\"minute\":30}", prefs.getString("readingGoalRemindersTime", null))
    }

    @Test // J143 (and the reading-goal widget's source, J49): today's goal follows reading time and the signed-in user
    fun todaysGoalFollowsReadingTimeAndTheSignedInUser() {
        val goal = goalScreen()
        val goals = GlobalContext.get().get<GoalRepository>()
        val progress = goal.viewModel.readingProgress
        val read = await { progress.value }!!.totalReadingTime
        thread { goals.addReadingTime(90) }.join()
        // 90 is added from another thread, and the live total must grow by exactly 90.
        await { progress.value!!.totalReadingTime == read + 90 }

        val auth = FirebaseAuth.getInstance()
        // Signing in with the same token later gives this same uid, so a goal saved for it while
        // signed out is the one shown after signing back in.
        val uid = auth.signInWithCredential(GoogleAuthProvider.getCredential("goal-reader", null)).result.user!!.uid
        auth.signOut()
        // The third argument is the total reading time, 0 here, and the fourth is 45 * 60 = 2700
        // seconds, which showsTarget reads as 45 minutes.
        thread { goals.saveGoal(GoalInfo(uid, GoalRepository.today(), 0, 45 * 60)) }.join()
        auth.signInWithCredential(GoogleAuthProvider.getCredential("goal-reader", null))
        showsTarget(goal, 45)
        // The progress now carries the signed-in user's id.
        assertEquals(uid, progress.value!!.googleId)
    }
}
