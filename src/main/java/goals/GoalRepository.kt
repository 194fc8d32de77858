package goals

import androidx.lifecycle.LiveData
import com.google.firebase.auth.FirebaseAuth
import `in`.ralmerio.ebookreader.db.BookDatabase
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable

/**
 * Daily reading goals of the signed-in user.
 */
class GoalRepository(database: BookDatabase) {
    val goalInfoDao: GoalInfoDao = database.goalInfoDao()

    private val syncMetadataDao = database.remoteSyncMetadataDao()

    /** Stores goals read from Drive as [userId]'s. */
    fun saveGoals(userId: String, goals: List<GoalInfo>) {
        goalInfoDao.insert(goals.map { it.copy(googleId = userId) })
    }

    /** Stores a goal changed on this device and marks the goals file for upload. */
    fun saveGoal(goal: GoalInfo) {
        goalInfoDao.insert(listOf(goal))
        syncMetadataDao.setGoalsSyncPending(true)
    }

    /**
     * Today's goal of [userId]: the stored row, or a new one with no reading yet that keeps the
     * goal the user set last ([DEFAULT_GOAL_SECONDS] before any). Blocking.
     */
    fun getTodaysGoal(userId: String): GoalInfo {
        val today = today()
        return goalInfoDao.getGoalInfo(userId, today)
            ?: GoalInfo(userId, today, 0L, goalInfoDao.getGoalInfos(userId).lastOrNull()?.userGoalSetTime ?: DEFAULT_GOAL_SECONDS)
    }

    /**
     * Today's goal of the user signed in when the query runs; read again on every change of
     * `GoalInfo` and on [refreshTodaysGoal].
     */
    fun observeTodaysGoal(): LiveData<GoalInfo?> =
        goalInfoDao.db.invalidationTracker.createLiveData(arrayOf("GoalInfo"), false, Callable<GoalInfo?> { getTodaysGoal(currentUserId()) })

    /** Runs the queries of [observeTodaysGoal] again, as after a sign-in or sign-out. */
    fun refreshTodaysGoal() {
        goalInfoDao.db.invalidationTracker.notifyObserversByTableNames("GoalInfo")
    }

    /**
     * Adds [seconds] of reading to today's goal of the signed-in user (id "" when signed out), and
     * marks the goals file for upload. Blocking: the reader's reading-time feed calls it off the main
     * thread.
     */
    fun addReadingTime(seconds: Long) {
        if (seconds <= 0L) return
        val goal = getTodaysGoal(currentUserId())
        goal.addTime(seconds)
        saveGoal(goal)
    }

    /** Sets the daily goal of the signed-in user to [seconds], from today on. Blocking. */
    fun setGoalTime(seconds: Long) {
        saveGoal(getTodaysGoal(currentUserId()).copy(userGoalSetTime = seconds))
    }

    companion object {
        /** The goal of a user who never set one: 15 minutes. */
        const val DEFAULT_GOAL_SECONDS = 15 * 60L

        /** Goals are kept per Firebase user id, as the sync stores them. */
        fun currentUserId(): String = FirebaseAuth.getInstance().currentUser?.uid ?: ""

        /** Today's local midnight: the date of today's goal. */
        fun today(): Date = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time
    }
}
