package app.slowmotion

import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays
import java.util.Locale

/**
 * A part of a video that plays at a changed speed.
 *
 * @property startTimeMs start offset of this segment in milliseconds
 * @property endTimeMs end offset of this segment in milliseconds
 * @property speedDivisor divisor applied to the playback speed of this segment
 */
data class SpeedSegment(val startTimeMs: Long,
                        val endTimeMs: Long,
                        val speedDivisor: Int) : Parcelable {
    /**
     * The condition requires startTimeMs strictly below endTimeMs, so a zero-length segment such
     * as 500..500, or a reversed one, fails it.
     */
    init {
        require(startTimeMs < endTimeMs)
    }

    /**
     * Parcel values are read back by position, so this order of two longs then an int is the wire
     * format.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(startTimeMs)
            writeLong(endTimeMs)
            writeInt(speedDivisor)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Hashes the same three fields the data-class equals compares, so equal segments keep equal
     * hashes.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(arrayOf<Any>(startTimeMs, endTimeMs, speedDivisor))
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = SlowMotionCreator(29) as Parcelable.Creator<SpeedSegment>
    }

    override fun toString(): String {
        return String.format(
                Locale.US, "Segment: startTimeMs=%d, endTimeMs=%d, speedDivisor=%d",
                startTimeMs, endTimeMs, speedDivisor)
    }
}
