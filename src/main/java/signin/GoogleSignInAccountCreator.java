package signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * Rebuilds a GoogleSignInAccount from a parcel of numbered fields. Fields may arrive in any order,
 * and a field that never arrives keeps the default set below (0, 0L or null).
 */
public final class GoogleSignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header = SafeParcelReader.validateObjectHeader(parcel);
        int intField1 = 0;
        String stringField2 = null;
        String stringField3 = null;
        String stringField4 = null;
        String stringField5 = null;
        Uri uriField6 = null;
        String stringField7 = null;
        String stringField9 = null;
        long longField8 = 0L;
        String stringField11 = null;
        ArrayList scopes = null;
        String stringField12 = null;

        // header is used as the end position of this object's data, so reading stops at the end of
        // this object, not at the end of the parcel.
        while (parcel.dataPosition() < header) {
            int fieldHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(fieldHeader)) {
                case 1:
                    intField1 = SafeParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    stringField2 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 3:
                    stringField3 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 4:
                    stringField4 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 5:
                    stringField5 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 6:
                    uriField6 = (Uri) SafeParcelReader.createParcelable(parcel, fieldHeader, Uri.CREATOR);
                    break;
                case 7:
                    stringField7 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 8:
                    longField8 = SafeParcelReader.readLong(parcel, fieldHeader);
                    break;
                case 9:
                    stringField9 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 10:
                    scopes = SafeParcelReader.createTypedList(parcel, fieldHeader, Scope.CREATOR);
                    break;
                case 11:
                    stringField11 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 12:
                    stringField12 = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                // An unknown field id is skipped rather than failing, so a parcel that carries
                // extra fields still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, fieldHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, header);
        // Arguments follow field-id order, so scopes (id 10) goes between fields 9 and 11, and
        // longField8 comes before stringField9.
        return new GoogleSignInAccount(intField1, stringField2, stringField3, stringField4, stringField5, uriField6,
                stringField7, longField8, stringField9, scopes, stringField11, stringField12);
    }

    /**
     * Returns a GoogleSignInAccount[] so callers get an array of the concrete type.
     */
    @Override
    public final Object[] newArray(int n) {
        return new GoogleSignInAccount[n];
    }
}
