/*
 * Writes values into a Parcel, and reads them back, with a leading marker where needed so the
 * reader knows whether a value follows. Each read method must be called at the same position as
 * its matching write.
 */
package com.sollenex.android.common.format;

import android.os.Parcel;

import java.util.Date;

public class ParcelUtils {
    public static void writeString(Parcel dest, String str) {
        if (str != null) {
            // The int marker 1 or 0 tells readString whether a string follows. When the marker is
            // 0, readString reads only the marker and returns null.
            dest.writeInt(1);
            dest.writeString(str);
        } else {
            dest.writeInt(0);
        }
    }
   
    public static String readString(Parcel dest) {
    	String str = null;
        int notNull = dest.readInt();
        if(notNull == 1) {
        	str = dest.readString();
        }
        return str;
    }
    
    public static void writeBoolean(Parcel dest, boolean val) {
		// Each boolean takes one byte; readBoolean treats any non-zero byte as true.
		dest.writeByte(val ? (byte) 1 : (byte) 0);
	}
	
	public static boolean readBoolean(Parcel dest) {	
		return dest.readByte() != 0;
	}

    public static void writeDate(Parcel dest, Date date) {
        // A null date is written as 0, so readDate returns a Date at the epoch rather than null.
        long time = 0;

        if (date != null) {
            time = date.getTime();
        }

        dest.writeLong(time);
    }

    public static Date readDate(Parcel in) {
        long time = in.readLong();
        return new Date(time);
    }

    public static Double readDouble(Parcel dest) {

        String flag = dest.readString();


        // The marker string "null" means no double follows and the result is null. Any other
        // marker, including the empty one that writeDouble emits, is followed by the value.
        if (!"null".equals(flag)) {
            return dest.readDouble();
        } else {
            return null;
        }
    }

    public static void writeDouble(Parcel dest, Double val) {
        if (val == null) {
            dest.writeString("null");
        } else {
            String str = "";
            dest.writeString(str);
            dest.writeDouble(val);
        }

    }

}
