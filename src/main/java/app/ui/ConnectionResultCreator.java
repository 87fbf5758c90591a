package app.ui;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResultCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // end is where this object's data stops in the parcel; reading stops there.
        final int end = o1.b_2.u(parcel);
        PendingIntent pendingIntent = null;
        String text = null;
        // A field missing from the parcel keeps its default: 0 for the ints, null for the intent
        // and text.
        int secondValue = 0;
        int firstValue = 0;
        // Read fields by id until the end of the object; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            final int header = o1.b_2.o(parcel);
            final int fieldId = o1.b_2.l(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            o1.b_2.t(parcel, header);
                        }
                        else {
                            text = o1.b_2.f(parcel, header);
                        }
                    }
                    else {
                        pendingIntent = (PendingIntent) o1.b_2.e(parcel, header, PendingIntent.CREATOR);
                    }
                }
                else {
                    secondValue = o1.b_2.q(parcel, header);
                }
            }
            else {
                firstValue = o1.b_2.q(parcel, header);
            }
        }
        o1.b_2.k(parcel, end);
        // Field ids 1 to 4 map, in order, onto the constructor arguments.
        return new ConnectionResult(firstValue, secondValue, pendingIntent, text);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new ConnectionResult[n];
    }
}
