package app.ui;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Result of a connection: status code, the intent that resolves it, and a message
 *
 */
public final class ConnectionResult extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ConnectionResult> CREATOR = new ConnectionResultCreator();

    public final int versionCode;

    public final int statusCode;

    public final PendingIntent resolution;

    public final String message;

    public ConnectionResult(int versionCode, int statusCode, PendingIntent resolution, String message) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }

    @Override
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        int i = SafeParcelWriter.beginObjectHeader(paramParcel);
        // Field ids follow the constructor arguments, as ConnectionResultCreator reads them.
        SafeParcelWriter.writeInt(paramParcel, 1, versionCode);
        SafeParcelWriter.writeInt(paramParcel, 2, statusCode);
        SafeParcelWriter.writeParcelable(paramParcel, 3, resolution, paramInt, false);
        SafeParcelWriter.writeString(paramParcel, 4, message, false);
        SafeParcelWriter.finishObjectHeader(paramParcel, i);
    }
}
