/*
 * A Parcelable pairing a name with a version, where getVersion returns versionCode unless it is
 * -1, and otherwise returns the int version. equals, hashCode and toString all use the name and
 * getVersion, so objects with different raw fields but the same effective version compare equal.
 * writeToParcel writes the name, the raw int version and the effective version under field ids 1
 * to 3.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Named version; the long version code, when set, takes precedence over the int version
 *
 */
public class VersionInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<VersionInfo> CREATOR = new ShotContext();

 

    public final int version;


    public final String name;


    public final long versionCode;

    public VersionInfo(String name, int version, long versionCode) {
        this.name = name;
        this.version = version;
        this.versionCode = versionCode;
    }

 

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        // For example, version 3 with versionCode -1 gives 3, while versionCode 42 gives 42
        // whatever version holds.
        return versionCode == -1L ? version : versionCode;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof VersionInfo) {
            VersionInfo other = (VersionInfo) object;
            // Names match when both are null or when they are equal strings.
            if (((getName() != null && getName().equals(other.getName()))
                    || (getName() == null && other.getName() == null))
                    && getVersion() == other.getVersion()) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final int hashCode() {
        // Hashes the same two values that equals compares, so equal objects share a hash.
        return Objects.hashCode(new Object[]{getName(), Long.valueOf(getVersion())});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("name", getName());
        helper.add("version", Long.valueOf(getVersion()));
        return helper.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, getName(), false);
        SafeParcelWriter.writeInt(parcel, 2, version);
        // Field 3 carries the effective version, so an object built with versionCode -1 writes its
        // int version there.
        SafeParcelWriter.writeLong(parcel, 3, getVersion());
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Stores -1 as the int version, so getVersion yields versionCode in every case, since a
     * versionCode of -1 returns the int -1.
     */
    public VersionInfo(String name, long versionCode) {
        this.name = name;
        this.versionCode = versionCode;
        this.version = -1;
    }
}
