/*
 * Holds slow-motion speed segments as a MetadataEntry. At construction it rejects any list where a
 * segment starts before the previous one ends. It is parcelled as a plain list via writeList.
 */
package app.slowmotion

import android.os.Parcel
import android.os.Parcelable
import metadata.MetadataEntry
import java.util.ArrayList

/**
 * Slow-motion data made of speed segments in time order that must not overlap.
 */
data class SlowMotionData(val segments: ArrayList<SpeedSegment>) : MetadataEntry {

    init {
        val outOfOrder = if (segments.isNotEmpty()) {
            var currentEnd = segments[0].endTimeMs
            var i = 1
            var result = false
            while (i < segments.size) {
                // Touching segments pass: [0,1000] followed by [1000,2000] is accepted, while
                // [0,1000] followed by [500,1500] sets outOfOrder.
                if (segments[i].startTimeMs < currentEnd) {
                    result = true
                    break
                }
                currentEnd = segments[i].endTimeMs
                i++
            }
            result
        } else {
            false
        }
        // require throws IllegalArgumentException, so only an empty or non-overlapping,
        // time-ordered list can be constructed.
        require(!outOfOrder)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(segments)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = SlowMotionCreator(28) as Parcelable.Creator<SlowMotionData>
    }

    override fun toString(): String {
        return "SlowMotion: segments=" + segments.toString()
    }
}
