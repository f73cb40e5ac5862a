/*
 * Static helpers for dialogs, app and package names, string joining and splitting, device model,
 * tokens, hashing, Base64 conversion, closing resources and clearing text fields. The static
 * appName and appVersionName fields, and the private counter map and random generator, are shared
 * by every caller. In the code shown every method has an empty body or returns null or false.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sollenex.android.commonui.widget.CommonDialog;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class CommonUtils {
    /**
     * Public and mutable from anywhere, and null until other code assigns them.
     */
    public static String appName;
    public static String appVersionName;
    
    /**
     * One map for the whole process. HashMap has no locking, so use from several threads needs
     * outside synchronization.
     */
    private static HashMap<String, Integer> counterMap = new HashMap<String, Integer>();
    private static Random randomGen = new Random();

    /**
     * Takes a positive and a negative label with a click listener for each. Returns null in the
     * code shown.
     */
    public static CommonDialog showDialog(Activity activity, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener){
    return null;
    }

    public static String getAppName(Context context){
    return null;
    }
    
    private static String bytesToHex(byte[] data){
        return null;
    }
    
    /**
     * Varargs, so it accepts zero strings or an array. Returns null in the code shown.
     */
    public static String concatStrings(String... strings){
        return null;
    }
    
    public static ArrayList<String> splitStrings(String input, String delimiter){
    return null;
    }
    
    public static void finishActivity(Activity activity){}
    
    public static void closeQuietly(Closeable obj){}
    
    public static void clearEditTexts(EditText... editTexts){}
    
    /**
     * Returns false in the code shown, so a caller that branches on it always takes the offline
     * path.
     */
    public static boolean isNetworkAvailable(){
        return false;
    }

    public static String getRandomToken() {
    return null;
    }

    public static String getDeviceModel(Context context) {
    return null;
    }

    /**
     * Returns null in the code shown, as does decodeBase64, so a round trip through the pair
     * yields null.
     */
    public static String encodeBase64(String encodeStr) {
    return null;
    }
    
    public static String getPackageLabel(Context context){
        return null;
    }

    /**
     * Returns null in the code shown for any input, as does md5.
     */
    public static String hashSha(String str) {
    return null;
    }

    public static String getPackageNameOf(Context context) {
    return null;
    }

    public static String decodeBase64(String decodeStr) {
    return null;
    }

    public static String md5(String input){
        return null;
    }
}
