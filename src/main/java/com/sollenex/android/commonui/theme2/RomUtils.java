package com.sollenex.android.commonui.theme2;

import android.os.Build;

public class RomUtils {
    /**
     * check whether the rom is xiaomi
     */
    public static boolean isXiaomi() {
        return "XIAOMI".equalsIgnoreCase(getManufacturer()) ? true : false;
    }

    /**
     * check whether the rom is meizu
     */
    public static boolean isMeizu() {
        // Compares case-sensitively, unlike the others. getManufacturer already upper-cases, so
        // the outcome matches.
        return "MEIZU".equals(getManufacturer()) ? true : false;
    }

    /**
     * check whether the rom is vivo
     */
    public static boolean isVivo() {
        return "VIVO".equalsIgnoreCase(getManufacturer()) ? true : false;
    }

    /**
     * check whether the rom is oppo
     */
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(getManufacturer()) ? true : false;
    }

    /**
     * check whether the rom is huawei
     */
    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(getManufacturer()) ? true : false;
    }

    /**
     * get the manufacturer in capital letters
     *
     * @return String
     */
    public static String getManufacturer() {
        // Every is* check in this class compares against this upper-cased value.
        return Build.MANUFACTURER.toUpperCase();
    }
}
