/*
 * Stores one day's reading-time goal per googleId, keyed as a Room entity by googleId and date
 * together. Reading time accumulates through addTime, and the other methods compare that total
 * against the goal.
 */
package `in`.ralmerio.ebookreader.more.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import app.library.DurationFormatter
import java.util.Date

@Entity(primaryKeys = ["googleId", "date"])
data class GoalInfo (
    @ColumnInfo
    val googleId: String = "",
    @ColumnInfo
    val date: Date,
    @ColumnInfo
    var totalReadingTime: Long = 0L,
    @ColumnInfo
    val userGoalSetTime: Long = 0L
) {
    fun addTime(readingTime: Long){
        totalReadingTime += readingTime
    }

    fun isGoalCompleted() = totalReadingTime >= userGoalSetTime

    fun progressPercentage() : Int {
        if(userGoalSetTime == 0L){
            return 0
        }
        // Can exceed 100: 90 read against a goal of 60 gives 150.
        return ((totalReadingTime * 100)/userGoalSetTime).toInt()
    }

    fun humanReadableTimeLeft() : String {
        if(totalReadingTime<userGoalSetTime){
            return DurationFormatter.formatDuration(userGoalSetTime - totalReadingTime) + "left"
        }
        return ""
    }
}
