/*
 * Immutable key, value and OptionsParcel triple that writes itself to a Parcel, with CREATOR as
 * its parcelable factory.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ParcelableKeyValue extends SafeParcelableBase {
    public static final Parcelable.Creator<ParcelableKeyValue> CREATOR = new ParcelableKeyValueCreator();
    public final String key;
    public final String value;
    public final OptionsParcel options;

    public ParcelableKeyValue(String key, String value, OptionsParcel options) {
        this.key = key;
        this.value = value;
        this.options = options;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginHeader returns a position that finishHeader takes back, so every field write must
        // sit between these two calls, and the key, value and options go under field ids 1, 2 and
        // 3.
        int dataPos = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeString(parcel, 1, this.key, false);
        ParcelWriter.writeString(parcel, 2, this.value, false);
        ParcelWriter.writeParcelable(parcel, 3, this.options, i, false);
        ParcelWriter.finishHeader(parcel, dataPos);
    }
}
