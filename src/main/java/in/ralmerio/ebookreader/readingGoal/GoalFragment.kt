/*
 * Shows and edits the reading goal through the activity-scoped ReadingGoalViewModel. onViewCreated
 * observes its progress and reminder time for the view's lifetime. Taps open a goal-choice dialog
 * or a time picker, and both hand their result back to the view model. Goal lengths are offered in
 * minutes but multiplied by 60 before setGoalTime and formatting, the same unit userGoalSetTime is
 * formatted in.
 */
package `in`.ralmerio.ebookreader.readingGoal

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.library.DurationFormatter
import app.ui.click.ClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import `in`.ralmerio.ebookreader.model.HourMinutes
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.FragmentGoalBinding
import java.util.Calendar
import goals.ReadingGoalViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * The reading-goal screen: today's goal and progress (tap to change the daily goal) and the daily
 * reminder time (tap to pick it; ClickListener kind 6 stores it and reschedules the reminder).
 */
class GoalFragment : Fragment() {
    /** Shared with the bookshelf's goal widget. */
    val viewModel: ReadingGoalViewModel by activityViewModel()

    /**
     * Assigned only in onCreateView; reading it before then throws.
     */
    lateinit var binding: FragmentGoalBinding
        private set

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGoalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This placeholder stays until reminderTime emits a time, because showReminderTime ignores
        // null.
        binding.reminderTimeText.setText(R.string.reminder_not_set)
        viewModel.readingProgress.observe(viewLifecycleOwner) { goal -> showGoal(goal) }
        viewModel.reminderTime.observe(viewLifecycleOwner) { time -> showReminderTime(time) }
        binding.goalStatusText.setOnClickListener { showGoalChoices() }
        binding.reminderTimeText.setOnClickListener { showTimePicker() }
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so coming back to this screen counts again.
        viewModel.analytics.trackScreen("Reading Goal")
    }

    private fun showGoal(goal: GoalInfo?) {
        // A null goal leaves the previous text and progress as they were.
        if (goal == null) return
        // trim() drops any whitespace the formatted duration carries, so the target reads cleanly
        // inside the string resource.
        val target = getString(R.string.goal_daily_target, DurationFormatter.formatDuration(goal.userGoalSetTime).trim())
        val state = if (goal.isGoalCompleted()) getString(R.string.goal_achieved) else goal.humanReadableTimeLeft()
        // Two lines: the daily target, then either the achieved text or the time left.
        binding.goalStatusText.text = "$target\n$state"
        binding.goalProgress.progress = goal.progressPercentage()
    }

    private fun showReminderTime(time: HourMinutes?) {
        if (time == null) return
        val calendar = Calendar.getInstance()
        // Only hour and minute come from the stored time. For example, hour 7 and minute 30 give
        // today's 07:30, printed in the device's 12- or 24-hour format.
        calendar.set(Calendar.HOUR_OF_DAY, time.hour)
        calendar.set(Calendar.MINUTE, time.minute)
        binding.reminderTimeText.text = DateFormat.getTimeFormat(requireContext()).format(calendar.time)
    }

    private fun showGoalChoices() {
        // Labels keep the order of GOAL_MINUTES, so `which` indexes back into that list; choosing
        // 45 passes 2700.
        val labels = GOAL_MINUTES.map { DurationFormatter.formatDuration(it * 60L).trim() }.toTypedArray<CharSequence>()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_reading_goal)
            .setItems(labels) { _, which -> viewModel.setGoalTime(GOAL_MINUTES[which] * 60L) }
            .show()
    }

    private fun showTimePicker() {
        // The picker starts at the chosen time, or at the current time before one is chosen.
        val now = Calendar.getInstance()
        // Null until the view model has a reminder time.
        val current = viewModel.reminderTime.value
        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(if (DateFormat.is24HourFormat(requireContext())) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
            .setHour(current?.hour ?: now.get(Calendar.HOUR_OF_DAY))
            .setMinute(current?.minute ?: now.get(Calendar.MINUTE))
            .setTitleText(R.string.reminder_time)
            .build()
        picker.addOnPositiveButtonClickListener(ClickListener(6, this, picker))
        // Shown through childFragmentManager, so the picker belongs to this fragment.
        picker.show(childFragmentManager, "reminder_time_picker")
    }

    companion object {
        /** The daily goals offered, in minutes. */
        private val GOAL_MINUTES = listOf(5L, 10L, 15L, 20L, 30L, 45L, 60L, 90L, 120L)
    }
}
