package goals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.library.AppInitializer
import app.library.DurationFormatter
import storage.PreferenceStore
import com.google.firebase.auth.FirebaseAuth
import `in`.ralmerio.ebookreader.model.HourMinutes
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notifier.ReminderScheduler
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import reader.ReaderSession
import analytics.AnalyticsTracker

/**
 * The reading-goal view model: today's goal and progress (bookshelf widget and goal screen), the
 * daily goal time and the reminder time.
 */
class ReadingGoalViewModel(
    val readerSession: ReaderSession,
    val preferenceStore: PreferenceStore,
    val durationFormatter: DurationFormatter,
    val analytics: AnalyticsTracker,
    val appInitializer: AppInitializer,
) : ViewModel(), KoinComponent {

    private val goals: GoalRepository = get()

    /**
     * Today's goal of the signed-in user, whoever that is when it is read; updates as reading time
     * is added and when the user signs in or out.
     */
    val readingProgress: LiveData<GoalInfo?> = goals.observeTodaysGoal()

    private val authStateListener = FirebaseAuth.AuthStateListener { goals.refreshTodaysGoal() }

    val reminderScheduler = ReminderScheduler(preferenceStore)

    /** The chosen reminder time; no value while none was chosen. */
    val reminderTime = MutableLiveData<HourMinutes>()

    init {
        reminderScheduler.reminderTime()?.let { reminderTime.value = it }
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener)
    }

    override fun onCleared() {
        FirebaseAuth.getInstance().removeAuthStateListener(authStateListener)
    }

    /** Sets the daily goal to [seconds] of reading. */
    fun setGoalTime(seconds: Long) {
        viewModelScope.launch(Dispatchers.IO) { goals.setGoalTime(seconds) }
        analytics.logEvent("Reading Goal Time Changed")
    }
}
