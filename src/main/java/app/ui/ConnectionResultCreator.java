/*
 * Rebuilds a ConnectionResult from a SafeParcel-encoded Parcel. It validates the object header to
 * learn where the object ends, then reads fields by id until that point. Id 1 is the version code,
 * 2 the status code, 3 a PendingIntent resolution and 4 a message string. ensureAtEnd checks that
 * reading stopped exactly at the object's end before the four values go to the constructor.
 */
package app.ui;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        PendingIntent resolution = null;
        String message = null;
        // A field missing from the parcel keeps its default: 0 for the ints, null for the intent
        // and message.
        int statusCode = 0;
        int versionCode = 0;
        // Read fields by id until the end of the object; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            // If an id appears twice, the later value overwrites the earlier one.
            final int header = SafeParcelReader.readHeader(parcel);
            final int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        }
                        else {
                            message = SafeParcelReader.createString(parcel, header);
                        }
                    }
                    else {
                        resolution = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                else {
                    statusCode = SafeParcelReader.readInt(parcel, header);
                }
            }
            else {
                versionCode = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionResult(versionCode, statusCode, resolution, message);
    }
    
    /**
     * Creates an empty typed array of the requested size, as Parcelable.Creator requires for array
     * unparceling.
     */
    @Override
    public final Object[] newArray(final int size) {
        return new ConnectionResult[size];
    }
}
