/*
 * Rebuilds an AdOverlayInfoParcel from a Parcel laid out as a run of entries tagged with field
 * ids. createFromParcel reads the object header to learn where the object ends, then reads entries
 * up to that position. For each entry it switches on the field id, calls the matching ParcelReader
 * read and keeps the value in a local. The locals then go to the AdOverlayInfoParcel constructor
 * in field-id order, and newArray supplies typed arrays for the Parcelable.Creator contract.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

public final class AdOverlayInfoParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end position bounds the loop below, so entries that follow this object in
        // the parcel are not read as its fields.
        int end = ParcelReader.readObjectHeader(parcel);
        // Each local keeps its null, false or 0 default when its field id never appears, and a
        // repeated id leaves the last value read.
        LaunchIntentParcel launchIntent = null;
        IBinder binderField3 = null;
        IBinder binderField4 = null;
        IBinder binderField5 = null;
        IBinder binderField6 = null;
        String stringField7 = null;
        String stringField9 = null;
        IBinder binderField10 = null;
        String stringField13 = null;
        RequestInfoParcel requestInfo = null;
        String stringField16 = null;
        OverlayOptionsParcel overlayOptions = null;
        IBinder binderField18 = null;
        boolean flagField8 = false;
        int intField11 = 0;
        int intField12 = 0;
        while (parcel.dataPosition() < end) {
            // The header carries the field id and is passed on to the read call for that entry.
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    launchIntent = ParcelReader.readParcelable(parcel, header, LaunchIntentParcel.CREATOR);
                    break;
                case 3:
                    binderField3 = ParcelReader.readBinder(parcel, header);
                    break;
                case 4:
                    binderField4 = ParcelReader.readBinder(parcel, header);
                    break;
                case 5:
                    binderField5 = ParcelReader.readBinder(parcel, header);
                    break;
                case 6:
                    binderField6 = ParcelReader.readBinder(parcel, header);
                    break;
                case 7:
                    stringField7 = ParcelReader.readString(parcel, header);
                    break;
                case 8:
                    flagField8 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    stringField9 = ParcelReader.readString(parcel, header);
                    break;
                case 10:
                    binderField10 = ParcelReader.readBinder(parcel, header);
                    break;
                case 11:
                    intField11 = ParcelReader.readInt(parcel, header);
                    break;
                case 12:
                    intField12 = ParcelReader.readInt(parcel, header);
                    break;
                case 13:
                    stringField13 = ParcelReader.readString(parcel, header);
                    break;
                case 14:
                    requestInfo = ParcelReader.readParcelable(parcel, header, RequestInfoParcel.CREATOR);
                    break;
                case 16:
                    stringField16 = ParcelReader.readString(parcel, header);
                    break;
                case 17:
                    overlayOptions = ParcelReader.readParcelable(parcel, header, OverlayOptionsParcel.CREATOR);
                    break;
                case 18:
                    binderField18 = ParcelReader.readBinder(parcel, header);
                    break;
                // Ids with no case, such as 15 or any id above 18, go to skipField and set no
                // value.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Runs once the loop reaches end, checking the parcel position against the end taken from
        // the object header.
        ParcelReader.ensureAtEnd(parcel, end);
        // Argument order follows field ids 2 to 18 with 15 absent; reordering would silently swap
        // same-typed values such as the binders.
        return new AdOverlayInfoParcel(launchIntent, binderField3, binderField4, binderField5, binderField6, stringField7, flagField8, stringField9, binderField10, intField11, intField12, stringField13, requestInfo, stringField16, overlayOptions, binderField18);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the requested length with every slot null.
        return new AdOverlayInfoParcel[i];
    }
}
