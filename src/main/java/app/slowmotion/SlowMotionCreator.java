package app.slowmotion;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable.Creator of the slow-motion metadata: kind 28 reads a SlowMotionData (its list of
 * segments), kind 29 a SpeedSegment (start and end in ms, then the speed divisor).
 */
public final class SlowMotionCreator implements Parcelable.Creator {

    public final int kind;

    public SlowMotionCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 28:
                ArrayList segments = new ArrayList();
                parcel.readList(segments, SpeedSegment.class.getClassLoader());
                return new SlowMotionData(segments);
            default:
                return new SpeedSegment(parcel.readLong(), parcel.readLong(), parcel.readInt());
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 28:
                return new SlowMotionData[size];
            default:
                return new SpeedSegment[size];
        }
    }
}
