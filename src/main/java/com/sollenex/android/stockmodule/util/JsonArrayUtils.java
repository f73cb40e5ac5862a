/*
 * Reads a number at a JSON array position, logging and returning 0 when the index is out of range
 * or the value cannot be read as a double.
 */
package com.sollenex.android.stockmodule.util;

import com.rensara.framework.log.debug.LogManager;

import org.json.JSONArray;

public class JsonArrayUtils {
    public static double getDoubleOrZero(JSONArray arr, int index) {
        double ret = 0d;
        try {
            ret = arr.getDouble(index);
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return ret;
    }
}
