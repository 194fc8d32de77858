package metadata;

import android.os.Parcelable;

/**
 * An entry of media metadata; entries are written to and read from parcels.
 */
public interface MetadataEntry extends Parcelable {
}
