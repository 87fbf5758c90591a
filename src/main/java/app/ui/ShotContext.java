/*
 * Reads a VersionInfo from a SafeParcel. The object header gives the end position, then each field
 * header is read and dispatched by its id until that end.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a VersionInfo from the fields VersionInfo.writeToParcel writes; unknown ids are skipped
 */
public final class ShotContext implements Parcelable.Creator<VersionInfo> {
    @Override
    public final VersionInfo createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        // Fields absent from the parcel keep these defaults: a null name, version 0 and
        // versionCode -1.
        int version = 0;
        long versionCode = -1L;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Fields may arrive in any order, and a repeated id overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    versionCode = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws a parse error unless reading stopped exactly at the end position given by the
        // header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new VersionInfo(name, version, versionCode);
    }

    @Override
    public final VersionInfo[] newArray(int size) {
        // Parcelable.Creator's array factory, whose elements start as null.
        return new VersionInfo[size];
    }
}
