/*
 * Reads and writes GoalInfo rows through Room's low-level API. Inserts go through an adapter that
 * binds each entity into an INSERT OR REPLACE, and both queries share read, which binds the
 * arguments, runs the query and maps each cursor row to a GoalInfo. Dates are stored as the Long
 * from DateConverter.toTime, so the date given to getGoalInfo must equal the stored value exactly,
 * such as a midnight built the same way as GoalRepository.today.
 */
package goals

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import `in`.ralmerio.ebookreader.db.DateConverter
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import java.util.Date

/**
 * The `GoalInfo` table: reading time per Google id and day (written by hand in room-compiler's
 * shape).
 */
class GoalInfoDao(val db: RoomDatabase) {
    private val insertionAdapter = object : EntityInsertionAdapter<GoalInfo>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `GoalInfo` (`googleId`,`date`,`totalReadingTime`,`userGoalSetTime`) VALUES (?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: GoalInfo) {
            statement.bindString(1, entity.googleId)
            // The !! turns a null conversion into an exception before the NOT NULL date column is
            // bound.
            statement.bindLong(2, DateConverter.toTime(entity.date)!!)
            statement.bindLong(3, entity.totalReadingTime)
            statement.bindLong(4, entity.userGoalSetTime)
        }
    }

    fun getGoalInfos(userId: String): List<GoalInfo> = read("SELECT * FROM GoalInfo WHERE googleId = ? ORDER BY date", userId)

    fun getGoalInfo(googleId: String, date: Date): GoalInfo? =
        read("SELECT * FROM GoalInfo WHERE googleId = ? AND date = ?", googleId, DateConverter.toTime(date)!!).firstOrNull()

    /** Inserts, replacing the row of the same Google id and date. */
    fun insert(goals: List<GoalInfo>) {
        db.assertNotSuspendingTransaction()
        db.runInTransaction { insertionAdapter.insert(goals) }
    }

    private fun read(sql: String, vararg args: Any): List<GoalInfo> {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        // Long arguments bind as integers so they compare with the INTEGER date column; any other
        // argument binds as its string, which suits the googleId text column.
        args.forEachIndexed { i, arg ->
            if (arg is Long) statement.bindLong(i + 1, arg) else statement.bindString(i + 1, arg.toString())
        }
        db.assertNotSuspendingTransaction()
        val c = query(db, statement, false, null)
        try {
            val goals = ArrayList<GoalInfo>(c.count)
            while (c.moveToNext()) {
                goals.add(
                    GoalInfo(
                        c.getString(getColumnIndexOrThrow(c, "googleId")),
                        DateConverter.toDate(c.getLong(getColumnIndexOrThrow(c, "date")))!!,
                        c.getLong(getColumnIndexOrThrow(c, "totalReadingTime")),
                        c.getLong(getColumnIndexOrThrow(c, "userGoalSetTime")),
                    )
                )
            }
            return goals
        } finally {
            // Closing the cursor and releasing the pooled statement run even when mapping a row
            // throws.
            c.close()
            statement.release()
        }
    }
}
