package goals

import `in`.ralmerio.ebookreader.db.BookDatabase
import `in`.ralmerio.ebookreader.more.models.GoalInfo

/**
 * Daily reading goals of the signed-in user.
 */
class BookDao(database: BookDatabase) {
    val goalInfoDao: GoalInfoDao = database.goalInfoDao()

    private val syncMetadataDao = database.remoteSyncMetadataDao()

    /** Stores goals read from Drive as [userId]'s. */
    fun saveGoals(userId: String, goals: List<GoalInfo>) {
        goalInfoDao.insert(goals.map { it.copy(googleId = userId) })
    }

    /** Stores a goal changed on this device and marks the goals file for upload. */
    fun saveGoal(goal: GoalInfo) {
        goalInfoDao.insert(listOf(goal))
        syncMetadataDao.markGoalsSynced(true)
    }
}
