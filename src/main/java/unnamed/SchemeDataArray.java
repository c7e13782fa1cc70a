/*
 * Holds a fixed, sorted array of SchemeData entries, each tying a UUID to a type string and a byte
 * payload, and carries it through Android Parcels. The public constructors clone and sort their
 * input with this object's own compare, then reject any UUID that appears twice. The Parcel
 * constructor keeps the array exactly as read, with no sort or check. Equality compares the arrays
 * element by element, and both classes cache their hash code lazily.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

/**
 * Scheme data entries, kept sorted by UUID; each UUID may appear only once.
 */
public final class SchemeDataArray implements Parcelable, Comparator<SchemeDataArray.SchemeData> {

  public static final Parcelable.Creator<SchemeDataArray> CREATOR = new SchemeDataArrayCreator();
  public final SchemeData[] schemes;
  public final int schemeCount;
  public int hashCache;

  public SchemeDataArray(SchemeData... schemes) {
    this(true, schemes);
  }

  public SchemeDataArray(boolean z, SchemeData... schemeDataArr) {
    // Cloning leaves the caller's array untouched by the sort. Sorting puts equal UUIDs side by
    // side, so the loop only needs to compare neighbours. For example, [A, B, A] becomes [A, A,
    // B], and the check at i = 1 throws.
    SchemeData[] schemeDataArr2 = (SchemeData[]) schemeDataArr.clone();
    Arrays.sort(schemeDataArr2, this);
    for (int i = 1; i < schemeDataArr2.length; i++) {
      if (schemeDataArr2[i - 1].uuid.equals(schemeDataArr2[i].uuid)) {
        String valueOf = String.valueOf(schemeDataArr2[i].uuid);
        throw new IllegalArgumentException(new StringBuilder(valueOf.length() + 25).append("Duplicate data for uuid: ").append(valueOf).toString());
      }
    }
    this.schemes = schemeDataArr2;
    this.schemeCount = schemeDataArr2.length;
  }

  /**
   * The array is trusted in the order writeToParcel wrote it.
   */
  public SchemeDataArray(Parcel parcel) {
    this.schemes = parcel.createTypedArray(SchemeData.CREATOR);
    this.schemeCount = this.schemes.length;
  }

  public final SchemeData getScheme(int i) {
    return this.schemes[i];
  }

  /**
   * When the first entry holds SORT_LAST_UUID, the result is 1, or 0 if both hold it. Otherwise
   * UUID.compareTo decides.
   */
  public final int compare(SchemeData schemeData, SchemeData schemeData2) {
    SchemeData schemeData3 = schemeData;
    SchemeData schemeData4 = schemeData2;
    return UuidConstants.SORT_LAST_UUID.equals(schemeData3.uuid) ? UuidConstants.SORT_LAST_UUID.equals(schemeData4.uuid) ? 0 : 1 : schemeData3.uuid.compareTo(schemeData4.uuid);
  }

  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || SchemeDataArray.class != obj.getClass()) {
      return false;
    }
    return Arrays.equals(this.schemes, ((SchemeDataArray) obj).schemes);
  }

  @Override
  public final int hashCode() {
    // Zero means not yet computed, so an array whose hash really is 0 is recomputed on each call,
    // giving the same value.
    if (this.hashCache == 0) {
      this.hashCache = Arrays.hashCode(this.schemes);
    }
    return this.hashCache;
  }

  public final void writeToParcel(Parcel parcel, int i) {
    parcel.writeTypedArray(this.schemes, 0);
  }

  /**
   * A UUID together with a type string and its data bytes.
   */
  public static final class SchemeData implements Parcelable {

    public static final Parcelable.Creator<SchemeData> CREATOR = new SchemeDataCreator();
    public final UUID uuid;
    public final String mimeType;
    public final byte[] data;
    public final boolean secure;
    public int hashCache;

    public SchemeData(UUID uuid, String str, byte[] bArr) {
      this(uuid, str, bArr, false);
    }

    public SchemeData(UUID uuid, String mimeType, byte[] data, boolean z) {
      NullChecks.checkNotNull(uuid);
      this.uuid = uuid;
      NullChecks.checkNotNull(mimeType);
      this.mimeType = mimeType;
      NullChecks.checkNotNull(data);
      this.data = data;
      this.secure = z;
    }

    public SchemeData(Parcel parcel) {
      // The two longs are read most significant first, matching writeToParcel. Any nonzero byte
      // reads back as secure.
      this.uuid = new UUID(parcel.readLong(), parcel.readLong());
      this.mimeType = parcel.readString();
      this.data = parcel.createByteArray();
      this.secure = parcel.readByte() != 0;
    }

    public static UUID uuidOf(SchemeData schemeData) {
      return schemeData.uuid;
    }

    public final int describeContents() {
      return 0;
    }

    @Override
    public final boolean equals(Object obj) {
      if (!(obj instanceof SchemeData)) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      SchemeData schemeData = (SchemeData) obj;
      // The secure flag takes no part here or in hashCode, so entries differing only in it are
      // equal.
      return this.mimeType.equals(schemeData.mimeType) && CommonUtil.areEqual(this.uuid, schemeData.uuid) && Arrays.equals(this.data, schemeData.data);
    }

    @Override
    public final int hashCode() {
      if (this.hashCache == 0) {
        this.hashCache = (((this.uuid.hashCode() * 31) + this.mimeType.hashCode()) * 31) + Arrays.hashCode(this.data);
      }
      return this.hashCache;
    }

    public final void writeToParcel(Parcel parcel, int i) {
      parcel.writeLong(this.uuid.getMostSignificantBits());
      parcel.writeLong(this.uuid.getLeastSignificantBits());
      parcel.writeString(this.mimeType);
      parcel.writeByteArray(this.data);
      parcel.writeByte((byte) (this.secure ? 1 : 0));
    }

  }
}
