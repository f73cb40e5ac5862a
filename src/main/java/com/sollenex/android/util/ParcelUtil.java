package com.sollenex.android.util;

import android.os.Parcel;

/**
 * Strings in a Parcel that may be null: a flag first, then the text.
 */
public final class ParcelUtil {

    private ParcelUtil() {
    }

    public static void writeString(Parcel parcel, String value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeString(value);
        }
    }

    public static String readString(Parcel parcel) {
        return parcel.readInt() == 0 ? null : parcel.readString();
    }
}
