/*
 * Parcels a response and a tag as fields 2 and 3 of one record, written between ou.a and ou.b. The
 * ge0 CREATOR reconstructs instances from that record.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ValueParcel extends mu {
    public static final Parcelable.Creator<ValueParcel> CREATOR = new ge0();
    public final a33 response;
    public final String tag;

    public ValueParcel(a33 response, String tag) {
        this.response = response;
        this.tag = tag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int a = ou.a(parcel);
        ou.o(parcel, 2, this.response, i, false);
        ou.p(parcel, 3, this.tag, false);
        ou.b(parcel, a);
    }
}
