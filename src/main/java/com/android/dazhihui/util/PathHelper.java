/*
 * Static helpers that work out cache paths, cache file names, external paths and file URLs from a
 * Context. They include private helpers for a version code and for saving a cache file. In the
 * code shown each public method returns null, and the private helpers return null, 0 or nothing.
 */
package com.android.dazhihui.util;

import android.content.Context;

public class PathHelper {
    private static String cachePath;

    public static String getCachePath(Context context){
        return null;
    }

    /**
     * The mode string is passed with the context. It returns null in the code shown.
     */
    public static String getCacheFile(Context context, String mode){
    return null;
    }
    
    private static String getExternalPath(Context context){
        return null;
    }
    
    public static String getFileUrl(Context context, String fileName){
    return null;
    }
    
    private static int getVersionCode(Context context){
        return 0;
    }
    
    private static void saveCacheFile(Context context, String fileName){}
}
