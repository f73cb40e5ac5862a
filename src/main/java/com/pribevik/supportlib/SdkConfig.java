/*
 * Process-wide settings kept as public static fields that any class may read or overwrite. There
 * is no locking or volatile, so a value written on one thread is not guaranteed visible on
 * another. NetworkBase.dispatch reads serverUrl, and OAuthSigner and NetworkBase.signRequest both
 * mix apiKey into their signatures, so set these before any request goes out.
 */
package com.pribevik.supportlib;

/**
 * Global SDK Configuration
 *
 */
public class SdkConfig {

    public static boolean enabled = true;
    public static String userAgent;
    public static String deviceModel = "";

    public static float offsetX;
    public static float offsetY;
    public static int frameDelay = 0;
    public static String osVersion = "";
    public static String sdkVersion = "1.1.0";
    public static String appName = "";
    public static String packageName = "";
    public static String appVersion = "";

    public static boolean debugMode = false;
    public static boolean tracingEnabled = false;
    public static boolean loggingEnabled = false;
    public static boolean cacheEnabled = false;

    public static int connectTimeout;
    public static int readTimeout;
    public static int retryCount;

    public static String serverUrl = "";
    /**
     * Escaped and followed by '&', this is the HMAC key in OAuthSigner; in signRequest it is the
     * last '&'-joined part hashed.
     */
    public static String apiKey = "";
    public static long sessionStartMs;
    public static long lastActiveMs;

    public static float scaleX;
    public static float scaleY;
    public static float alphaX;
    public static float alphaY;
    public static float density;
    public static int widthPx;
    public static int heightPx;
    public static int densityDpi;
    public static int orientation;
    public static int frameIndex = 0;
    public static int frameCount = 0;

    public static int timeoutMs;
    public static int errorCount = 0;
    public static int maxRetries;
    public static int pollIntervalSec;
    public static String token="";

    public static String imei = "";
    public static String imsi = "";
    public static String macAddress = "";
    public static String androidId = "";

    public static String secretSeed = "";
    /**
     * Computed once at class load from secretSeed with the platform default charset; assigning
     * secretSeed later leaves these bytes unchanged.
     */
    public static byte[] secretBytes = secretSeed.getBytes();

    public static String channelName;
    public static String channelId = "";
    public static String deviceBrand = "";
    public static int networkType = 0;

    public static String pendingUrl = null;
    public static String pendingPayload = null;

    public static String regionCode = "";
    public static String languageCode = "";
    public static long lastUpdateMs = 0;
    public static int sessionId = 0;
    public static boolean initialized = false;
    public static String deviceTag = "Gphone";
    public static int loginType = 0;

    public static String carrier = "";
    public static boolean online = false;
    public static int batteryLevel = 0;
    public static String locale = "";
    public static boolean secure = false;
    public static int pageSize = 1;
    public static boolean allowReport = true;

    public static int buildNumber = 318;
    public static String appKey = "";
    public static String language = "";
    public static String baseUrl = "https://server.example";
    public static boolean strictMode = false;
    public static boolean autoUpdate = true;
    public static boolean autoRetry = true;

    public static String status = "uninit";
    public static int reportLevel = 0;
    public static boolean locked = false;
    public static boolean paused = false;

    public static void setDebugEnabled(boolean enabled) {
    }
}
