package app.ui;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // end is where this object's data stops in the parcel; reading stops there.
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        String text = null;
        // A field missing from the parcel keeps its default: 0 for the ints, null for the intent
        // and text.
        int secondValue = 0;
        int firstValue = 0;
        // Read fields by id until the end of the object; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            final int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        }
                        else {
                            text = SafeParcelReader.createString(parcel, header);
                        }
                    }
                    else {
                        pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                else {
                    secondValue = SafeParcelReader.readInt(parcel, header);
                }
            }
            else {
                firstValue = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Field ids 1 to 4 map, in order, onto the constructor arguments.
        return new ConnectionResult(firstValue, secondValue, pendingIntent, text);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new ConnectionResult[n];
    }
}
