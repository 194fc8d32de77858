/*
 * Room type converters between Date and epoch-millisecond Long. A null passes through in both
 * directions as null.
 */
package `in`.ralmerio.ebookreader.db

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores a [Date] as epoch milliseconds.
 */
object DateConverter {
    @TypeConverter
    @JvmStatic
    fun toDate(time: Long?): Date? = time?.let { Date(it) }

    @TypeConverter
    @JvmStatic
    fun toTime(date: Date?): Long? = date?.time
}
