package `in`.ralmerio.ebookreader.model

/**
 * A time of day, stored as JSON for the reading-goal reminder.
 */
data class HourMinutes(
    val hour: Int,
    val minute: Int,
)
