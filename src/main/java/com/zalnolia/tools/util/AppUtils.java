/*
 * Groups static helpers that take activities, contexts, bitmaps, paints, files, byte arrays and
 * URLs, and returns results as ints, strings, bitmaps or byte arrays. State lives in static fields
 * such as the density values, the key and value arrays, the caches and the mode and flag fields.
 * These fields are shared by all callers, so a change made through one path is seen by every
 * other. The private int tables near the end are fixed DEFLATE decoding tables: each length or
 * distance code maps by index to a base value plus a count of extra bits to read.
 */
package com.zalnolia.tools.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.zalnolia.tools.ui.UiListener;

import java.io.File;
import java.util.HashMap;

/**
 * 应用工具类
 * 
 */
public final class AppUtils {
	public static int pixelSize;

	public static boolean debugMode;

	public static String[] keys;

	private static int mode;

	private static Activity activity;

	public static float density;

	public static float scaledDensity;

	private static boolean ready;

	private static boolean paused;

	private static boolean enabled;

	private static HashMap cache;

	public static String[] values;

	private static HashMap imageCache;

	public static float scaledWidth;

	public static final int dipToPx(float dip) {
		return 0;
	}

	public final static int getResourceId(Context context, String type, String name) {
		return 0;
	}

	public final static int readIntAt(byte[] data, int offset) {
		return 0;
	}

	private final static int decodeTable(byte[] bytes, int[] table) {
		return 0;
	}

	public static final int measureText(char[] chars, int offset, Paint font, int width, int limit) {
		return 0;
	}

	public final static Bitmap loadBitmap(int resId, Activity host) {
		return null;
	}

	public final static Bitmap loadScaledBitmap(int resId, Activity act,
			float maxWidth, float maxHeight) {
		return null;
	}

	public final static Bitmap loadBitmapFromAssets(Context host, String fileName) {
		return null;
	}

	public final static Bitmap loadScaledBitmapFromAssets(Context host,
			String fileName, float maxWidth, float maxHeight) {
		return null;
	}

	public final static Bitmap copyBitmap(Bitmap source) {
		return null;
	}

	public final static Bitmap decodeBitmap(byte[] buffer) {
		return null;
	}

	public final static Bitmap decodeScaledBitmap(byte[] buffer, float maxWidth,
			float maxHeight) {
		return null;
	}

	public final static String getActivityName(Activity act) {
		return null;
	}

	public final static String getStringFromActivity(Activity act, String name) {
		return null;
	}

	public final static String readFileText(File file) {
		return null;
	}

	public final static String normalize(String source) {
		return null;
	}

	public final static String ellipsize(String source, Paint paint, int width) {
		return null;
	}

	public static final String padString(String value, String padChar, int length,
			char align) {
		return null;
	}

	public final static String formatValue(String value, boolean isPositive) {
		return null;
	}

	public static void putString(int id, String value) {
	}

	public static void sendMessage(Activity act, Object message, String pkg) {
	}

	public final static void logException(Exception e) {
	}

	public static void registerListener(String id, UiListener listener) {
	}

	public static void saveBytes(String filePath, byte[] bytes) {
	}

	public final static void logThrowable(Throwable t) {
	}

	public static void setParams(HashMap params) {
	}

	public static boolean isOnline() {
		return false;
	}

	public final static byte[] getBytesById(int resId) {
		return null;
	}

	/**
	 * Package-private counters that start at 0 and are shared by all code in this package.
	 */
	static int retryCount = 0;

	static int errorCount = 0;

	static int loadCount = 0;

	private final static byte[] decompress(byte[] source, int[] table, int tableSize) {
		return null;
	}

	public final static byte[] concat(byte[]... arrays) {
		return null;
	}

	public final static String[] splitPair(String source, String separator) {
		return null;
	}

	public final static int pxToDip(float pxValue) {
		return 0;
	}

	public final static int resolveId(int resId) {
		return 0;
	}

	public final static int getIdByName(String resName) {
		return 0;
	}

	private final static int readShort(byte[] data, int offset) {
		return 0;
	}

	public final static String getActivityTitle(Activity act) {
		return null;
	}

	public final static String getActivityExtra(Activity act, String key) {
		return null;
	}

	public final static void putPreference(String key, String value) {
	}

	private static void writeFile(String path, byte[] data) {
	}

	public static boolean isDebug() {
		return false;
	}

	public final static byte[] transform(byte[] data) {
		return null;
	}

	public final static String[] wrapText(String text, Paint font, int maxWidth) {
		return null;
	}

	public static Object findViewByName(Activity act, String viewId) {
		return null;
	}

	public final static String getVersionName(Activity act) {
		return null;
	}

	public final static String getMimeType(String url) {
		return null;
	}

	public static String toHexString(byte[] data) {
		return null;
	}

	public static void clearCache() {
	}

	public final static void setPreference(String key, String value) {
	}

	public final static Activity getCurrentActivity() {
		return null;
	}

	public static int state;

	public final static String getFileExtension(String filePath) {
		return null;
	}

	private final static void releaseActivity(Activity context) {
	}

	private final static int[] toIntArray(byte[] bytes) {
		return null;
	}

	public static int getScreenHeight() {
		return 0;
	}

	public final static String resolvePath(String filePath) {
		return null;
	}

	/**
	 * Three-dot character array kept as a private constant.
	 */
	private static final char[] ellipsis = { '.', '.', '.' };

	public final static String getDeviceId() {
		return null;
	}

	public final static void deleteFile(String filePath) {
	}

	public final static String getCachePath() {
		return null;
	}

	public final static void createDirectory(String path) {
	}

	public final static String getSdCardPath() {
		return null;
	}

	public final static String getMd5(String source) {
		return null;
	}

	public static Activity getTopActivity() {
		return null;
	}

	public final static byte[] readFileBytes(String file) {
		return null;
	}

	private final static void initResources() {
	}

	// DEFLATE 解压用的长度码、距离码及码长顺序表
	private static final int[] extraBitsLength = { 0, 0, 0, 0, 0, 0, 0, 0, 1,
			1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };

	/**
	 * Base match length for each DEFLATE length code, indexed by the code minus 257. The
	 * extraBitsLength entry at the same index says how many bits follow, and their value is added
	 * to the base. For example, code 265 is index 8: base 11 with 1 extra bit gives 11 or 12. Code
	 * 284, index 27, gives 227 plus a 5-bit value. The last entry, 258 for code 285, takes no
	 * extra bits. Both arrays hold 29 entries and must stay index-aligned.
	 */
	private static final int[] baseLength = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13,
			15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195,
			227, 258 };

	/**
	 * Extra-bit counts for the 30 DEFLATE distance codes. Codes 0 to 3 take none, and after that
	 * each count covers two codes: codes 4 and 5 take 1, and so on up to codes 28 and 29, which
	 * take 13. The value of the bits read is added to the baseDistance entry at the same index.
	 */
	private static final int[] extraBitsDistance = { 0, 0, 0, 0, 1, 1, 2, 2,
			3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13,
			13 };

	/**
	 * Base distance for each distance code. Adding the extra bits covers every distance from 1 to
	 * 32768 without gaps. For example, code 6 has base 9 and 2 extra bits, giving 9 to 12, and
	 * code 7 starts at 13. Code 29 gives 24577 plus a 13-bit value, covering 24577 to 32768.
	 */
	private static final int[] baseDistance = { 1, 2, 3, 4, 5, 7, 9, 13, 17,
			25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049,
			3073, 4097, 6145, 8193, 12289, 16385, 24577 };

	/**
	 * Order in which a dynamic Huffman block header lists the 3-bit code lengths of the 19
	 * code-length symbols. The first length read belongs to symbol 16, the second to 17, the third
	 * to 0, and so on. When the header gives a shorter count, the symbols it does not reach keep
	 * length 0.
	 */
	private static final int[] codeLengthOrder = { 16, 17, 18, 0, 8, 7, 9, 6,
			10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	public final static byte[] readAssetBytes(String assetKey) {
		return null;
	}

	public final static String readAssetText(String assetKey) {
		return null;
	}

	public static void openUrl(String url) {
	}

	public static float parseFloatValue(String str) {
		return 0;
	}

	public static String readString(String url) {
		return null;
	}

	public static byte[] readBytes(String url) {
		return null;
	}

	public static String readLine(String url) {
		return null;
	}

	public static byte[] readStream(String url) {
		return null;
	}

	public static String readText(String key) {
		return null;
	}

	public static byte[] readRaw(String path) {
		return null;
	}

	public static int readInt(String url) {
		return 0;
	}

}
