/*
 * Holds the app's process-wide state as public static fields that any class can read or overwrite
 * directly, with no accessor or lock in between. It covers timing and refresh values, list paging
 * and sort choices, layout margins and grid sizes, touch and scroll positions, quote tables, a
 * window stack, and login, server and device values. The values last only as long as the loaded
 * class, and nothing here stores them. Only isRunning and isStopped are volatile. Other fields
 * written on one thread and read on another need their own synchronization.
 */
package com.android.dazhihui;

import android.os.Bundle;

import com.android.dazhihui.model.StockVo;
import com.pribevik.supportlib.SdkConfig;

import java.util.Vector;

/**
 * 全局配置类，存放各种全局静态字段
 */
public class GlobalConfig extends SdkConfig {

    public static long lastTickMillis = 0;
    public static long lastSyncMillis = 0;
    public static int refreshIntervalSec = 45;
    public static int screenState = 0;
    public static int tradeStatus = 0;
    public static int pageIndex = 0;
    public static int sortMode = 0;
    public static int sortOrder = 0;
    public static int loadCount = 0;
    public static int errorCode = 0;
    public static int retryCount2 = 0;
    public static String[] cachedNames = null;
    public static int[] cachedCodes = null;
    public static int itemCount = 0;
    public static boolean isFirstRun = true;
    public static boolean isNetworkReady = true;
    public static boolean isDebugMode = false;
    public static long startTime = 0;
    public static int[] colorTable = null;
    public static int tickCounter = 0;
    public static int lastIndex = 0;
    /**
     * Vector locks each single call, but a check followed by an action, such as reading size() and
     * then get(), still needs a synchronized block on the vector.
     */
    public static Vector<String> historyList = new Vector<String>();
    public static Vector<String> searchHistory = new Vector<String>();
    public static int timeoutSec = 60;

    public static String appTitle;
    public static String appSubtitle;
    public static String appFooter;
    public static int maxRecordCount;

    public static String[] menuItems;

    public static int pixelMargin = 80;
    public static int lineWidth = 2;
    /**
     * Static initializers run in textual order, so topMargin gets lineWidth's value of 2 when the
     * class loads. It is a copy and does not follow later changes to lineWidth. The same holds
     * down the chain through bottomMargin, leftMargin, rightMargin and rightPadding.
     */
    public static int topMargin = lineWidth;
    public static int bottomMargin = topMargin;
    public static int leftMargin = lineWidth;
    public static int rightMargin = lineWidth;
    public static int rightPadding = rightMargin;
    public static int gridRows = 2;
    /**
     * Chained copies: gridCols, gridSpacing, ticksPerRow, labelCount and labelGap each start at 2,
     * because each copies a field above it that leads back to gridRows.
     */
    public static int gridCols = gridRows;
    public static int gridSpacing = gridCols;
    public static int ticksPerRow = gridRows;
    public static int labelCount = gridRows;
    public static int labelGap = labelCount;
    public static int maxLabelChars = 30;

    /**
     * The three tables start null and are set only by other code, so readers must check for null
     * before use.
     */
    public static QuoteTable quoteTableA = null;
    public static QuoteTable quoteTableB = null;
    public static QuoteTable quoteTableC = null;
    public static int selectedRow = 0;
    public static int selectedCol = 0;
    public static int selectedIndex = 0;

    public static int scrollY = 0;
    public static int dragStartX = 0;
    public static int dragStartY = 0;
    public static int dragState = 0;
    public static int rowHeight = 20;
    public static int touchSlop = 0;
    public static int dataOffset = 0;
    public static int pendingCount = 0;

    public static int visibleRows = 0;
    public static int firstVisibleRow = 0;
    public static int lastVisibleRow = 0;
    public static int headerHeight = 0;
    public static int footerHeight = 0;

    public static int refreshCount = 0;
    public static int retryTimes = 0;
    public static int pollIntervalMs = 0;
    public static int queueSize = 0;
    public static Vector<StockVo> stockList = new Vector<StockVo>();
    public static int selectedStockIndex = 0;
    /**
     * Starts null, unlike stockList, which is created when the class loads, so code that reads it
     * must check for null first.
     */
    public static Vector<String[]> rawRecords = null;
    public static int recordCount = 0;
    public static boolean isLoggedIn = false;

    public static Vector<WindowsManager> windowStack = new Vector<WindowsManager>();

    public static int pageSize2 = 20;
    public static int preloadCount = 20;
    public static boolean isLandscape = false;
    public static String currentUrl = "";
    public static int currentTab = 0;
    public static boolean isTradeEnabled = false;
    public static boolean isPushEnabled = false;
    public static int lastSignal = 0;
    public static boolean isSoundOn = false;
    public static int lastCode = 0;

    public static String userAccount = null;
    public static String userToken = null;
    public static long lastLoginMillis = 0;
    public static String serverHost = "";
    public static String serverPath = "";
    public static String serverPort = "";
    public static boolean isUpdating = false;
    public static boolean isRefreshing = false;
    public static boolean isCancelled = false;
    /**
     * Volatile, so a write on one thread is seen by the next read on any other thread without a
     * lock. A compound update such as testing and then setting still needs a lock.
     */
    public static volatile boolean isRunning = false;
    public static volatile boolean isStopped = false;
    public static boolean isInitialized = false;
    public static boolean isConnected = false;
    public static String deviceId = null;
    public static String appVersion2 = null;
    public static boolean isVip = false;
    public static String channelId2 = null;
    /**
     * One Bundle is created when the class loads and shared by every caller, so a key put by one
     * screen stays visible to later readers until it is removed.
     */
    public static Bundle sharedArgs = new Bundle();
    public static boolean isSplashShown = false;
    public static boolean isAutoLogin = true;
    public static boolean isVibrate = true;

}
