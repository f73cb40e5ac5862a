/*
 * Sets up process-wide state when the app starts and keeps it for the rest of the app. onCreate
 * runs the state loaders and reads the saved access token to decide whether the user is logged in.
 * It builds the network stack and request queue with initVolley before the image loader that reads
 * that queue, then prepares the resource cache, the receivers and analytics. For a logged-in user
 * it also loads the group and starts the messenger service. Static fields hold the token, device
 * id and user agent for callers without the instance, and tracking events are buffered here until
 * flushPendingEvents uploads them through the client.
 */
package com.sollenex.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.rensara.framework.state.StateManager;
import com.sollenex.android.base.AppInitTask;
import com.sollenex.android.base.SplashLoadTask;
import com.sollenex.android.api.ApacheClientStack;
import com.sollenex.android.api.ClientStack;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.api.SnowBallRequestQueue;
import com.sollenex.android.api.SslHurlStack;
import com.sollenex.android.api.SslSocketHelper;
import com.sollenex.android.api.UserAgentStack;
import com.sollenex.android.preferences.ObjectPreferences;
import com.sollenex.android.trade.UpdateBrokersBroadcastReceiver;
import com.sollenex.android.trade.UpdateSimulateAccountBroadcastReceiver;
import com.sollenex.android.util.BitmapDiskCache;
import com.sollenex.android.util.ContextCacheDir;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.DeviceUtils;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.ImageLoaderCache;
import com.sollenex.android.util.ImageLoaderHolder;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.util.TrackingEvent;
import com.zalrino.message.client.MessengerService;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.impl.client.DefaultHttpClient;

public class SnowBallApplication extends Application {

	/**
	 * Disk budget for the bitmap cache built in initImageLoader: 10 * 1024 * 1024 = 10,485,760
	 * bytes.
	 */
	private static int diskCacheSize = 10 * 1024 * 1024;
	/**
	 * Compression settings handed to BitmapDiskCache together with diskCacheSize.
	 */
	private static Bitmap.CompressFormat bitmapCompressFormat = Bitmap.CompressFormat.PNG;
	private static int bitmapQuality = 100;

	/**
	 * Default shared preferences, assigned in onCreate; getCurrentUserId reads through it, so it
	 * is only usable after onCreate has run.
	 */
	static SharedPreferences sharedPrefs;
	/**
	 * getString is called with a null default, so this can become null when no token is saved.
	 */
	static String accessToken = "";
	/**
	 * Built at the end of initVolley; it stays null if that setup throws, which flushPendingEvents
	 * checks before sending.
	 */
	SnowBallClient requestManager;
	private RemoteResourceManager cacheManager;
	private NetworkChangeReceiver networkReceiver;
	private ScreenOffReceiver screenOffReceiver;
	/**
	 * 1 when the dark-theme setting is on, 2 otherwise; ThemeChangeReceiver overwrites it from
	 * broadcasts.
	 */
	int themeMode = 2;
	private boolean umengEnabled = false;

	/**
	 * Set only in onCreate from the saved token; it gates the group load and the messenger start.
	 */
	boolean loggedIn = false;
	/**
	 * SystemDialogReceiver clears this when the user leaves through the home key or recent apps.
	 */
	boolean userOnline = false;
	private Bundle extras = null;
	static boolean initialized = false;

	private static String userAgent = "";
	private static String deviceId = "";

	/**
	 * Started queue shared by the SnowBallClient and the image loader.
	 */
	private SnowBallRequestQueue requestQueue = null;

	@Override
	public void onCreate() {

		super.onCreate();
		com.rensara.framework.AppContext.init(this);
		// The start chain: StateManager's loaders AppInitTask (0: logging, engine, EventBus, push,
		// AppInitializer) and SplashLoadTask (1: image pipeline, analytics, notification channels).
		StateManager.INSTANCE.register();
		StateManager.INSTANCE.addLoader(new AppInitTask());
		StateManager.INSTANCE.addLoader(new SplashLoadTask());
		StateManager.INSTANCE.startLoader(0, null);
		StateManager.INSTANCE.startLoader(1, null);

		// Preferences are read before the network setup so the later steps can rely on accessToken
		// and loggedIn.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = sharedPrefs.getString("access_token", null);
		// Both a null and an empty token count as logged out.
		if (accessToken != null && !"".equals(accessToken)) {
			loggedIn = true;
		}

		// Order matters: initImageLoader reads requestQueue, which only initVolley assigns.
		initVolley();
		initImageLoader();

		// A saved device_id is used as is; with none saved, DeviceUtils supplies one, which is
		// kept only in the static field.
		deviceId = sharedPrefs.getString("device_id", "");
		if (deviceId.length() <= 0) {
			deviceId = DeviceUtils.getDeviceId(getApplicationContext());
		}

		// If building the manager on the named cache throws IllegalStateException, one backed by
		// the context's cache directory is used instead.
		try {
			DebugLog.trace();
			cacheManager = new RemoteResourceManager("cache");
		} catch (IllegalStateException e) {
			DebugLog.trace();
			cacheManager = new RemoteResourceManager(new ContextCacheDir(
					getApplicationContext()));
		}

		new StartupTask(this, (byte) 0).launch();

		// The group is requested only with a saved token; MyGroupListener stores the reply or
		// reports the error.
		if (loggedIn) {
			requestManager.groupService
					.loadGroup(new MyGroupListener(this));
		}

		// Each receiver holds this instance so its callback can update fields such as userOnline
		// and themeMode.
		networkReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		
		screenOffReceiver = new ScreenOffReceiver(this);
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		// intent filter
		themeMode = sharedPrefs.getBoolean(
				getString(R.string.setting_dark_theme_key), false) ? 1 : 2;
		registerReceiver(new ThemeChangeReceiver(this),
				new IntentFilter("intent_action_theme_changed"));

		// The UMENG_APPKEY manifest meta-data decides debug mode: only when it equals the string
		// YOUR_UMENG_APP_KEY are DebugLog and the Umeng flag turned on.
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(
							getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			String appKey = metaData.getString("UMENG_APPKEY");

			if (appKey.equals("YOUR_UMENG_APP_KEY")) {
				DebugLog.enabled = true;
				umengEnabled = true;
			}

			// Volley's debug output follows DebugLog.enabled, so it is set after the check above.
			VolleyLog.setTag("SnowBall");
			VolleyLog.DEBUG = DebugLog.enabled;

		} catch (PackageManager.NameNotFoundException e1) {
			// If the package lookup fails, logging keeps its defaults.
			e1.printStackTrace();
		}

		// The trade accounts' updates go out on the local broadcast bus (the broker and simulated
		// account pages), where their receivers hear them.
		IntentFilter brokerFilter = new IntentFilter("com.sollenex.android.action.updateBrokerList");
		brokerFilter.addAction("com.sollenex.android.action.addSDKTradeAccount");
		brokerFilter.addAction("com.sollenex.android.action.removeSDKTradeAccount");
		LocalBroadcastManager.getInstance(this).registerReceiver(new UpdateBrokersBroadcastReceiver(), brokerFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(new UpdateSimulateAccountBroadcastReceiver(),
				new IntentFilter("com.sollenex.android.action.updateSimulateAccountList"));

		// Close-system-dialogs broadcasts go to systemDialogReceiver, which can mark the user
		// offline.
		IntentFilter startFilter = new IntentFilter();
		startFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(systemDialogReceiver, startFilter);

		// Flurry's user id is the stored user id turned into a string.
		FlurryAgent
				.setUserId(String.valueOf(ObjectPreferences
						.getUserId(sharedPrefs)));
		FlurryAgent.setUseHttps(true);

		DebugLog.d();

		// A logged-in start launches the messenger service and asks local listeners to update the
		// client version.
		if (loggedIn) {
			Intent intent = new Intent(getApplicationContext(),
					MessengerService.class);
			startService(intent);
			LocalBroadcastManager lbm = LocalBroadcastManager
					.getInstance(getApplicationContext());
			lbm.sendBroadcast(new Intent(
					"com.sollenex.android.action.updateClientVersion"));
		}
	}

	/**
	 * Builds the HTTP layer, the disk cache and the request queue, then the SnowBallClient on top
	 * of them; any exception goes to ErrorHandler and can leave requestQueue and requestManager
	 * null.
	 */
	void initVolley() {
		final String versionName;
		final HttpStack httpStack;
		final String userAgent = DeviceUtils.getUserAgent(this);
		final File cacheDir = new File(getCacheDir(), "volley");
		final ClientStack userAgentStack;

		try {
			versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;

			// From Gingerbread on, HttpURLConnection-based stacks with the app's SSL socket
			// factory serve both Volley and the client; older releases share one Apache
			// DefaultHttpClient between both stacks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				SSLSocketFactory sslFactory = SslSocketHelper
						.getSocketFactory(getApplicationContext());
				httpStack = new SslHurlStack(userAgent, sslFactory);
				userAgentStack = new UserAgentStack(userAgent,
						versionName, sslFactory);
			} else {
				final DefaultHttpClient client = ApacheClientStack.createHttpClient(
						userAgent, versionName, getApplicationContext());
				userAgentStack = new ApacheClientStack(client);
				httpStack = new HttpClientStack(client);
			}

			final BasicNetwork network = new BasicNetwork(httpStack);

			final DiskBasedCache diskCache = new DiskBasedCache(
					cacheDir, (byte) 0);

			final SnowBallRequestQueue queue = new SnowBallRequestQueue(
					versionName, diskCache, network);
			// The queue is started before it is stored in requestQueue, so any reader of the field
			// gets a running queue.
			queue.start();
			requestQueue = queue;
			requestManager = new SnowBallClient(requestQueue,
					userAgentStack, getApplicationContext());

		} catch (Exception e) {
			ErrorHandler.handleException(this, e);
		}

	}

	/**
	 * Fills the shared ImageLoaderHolder with a bitmap disk cache of diskCacheSize bytes and an
	 * ImageLoader on requestQueue, whose memory cache is an ImageLoaderCache over the holder;
	 * requestQueue must already have been set by initVolley.
	 */
	void initImageLoader() {
		ImageLoaderHolder holder = ImageLoaderHolder.getInstance();
		SnowBallRequestQueue queue = requestQueue;
		holder.diskCache = new BitmapDiskCache(this, getPackageCodePath(),
				diskCacheSize, bitmapCompressFormat, bitmapQuality);
		holder.imageLoader = new ImageLoader(queue,
				new ImageLoaderCache(holder, (byte) 0));
	}

	public final SnowBallClient getRequestManager() {
		return requestManager;
	}

	// ContextWrapper has instance getUserId() and getDeviceId(); static ones of those names do not compile.
	public static long getCurrentUserId() {
		return ObjectPreferences.getUserId(sharedPrefs);
	}

	public static String getClientDeviceId() {
		return deviceId;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public final RemoteResourceManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * True only when an active network exists and it is Wi-Fi; a missing service or no active
	 * network gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			DebugLog.e();
			return false;
		}
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null) {
			return ni.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	/**
	 * False for a null context or no active network; otherwise it reports whether the active
	 * network is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
			return false;
		}
		return false;
	}

	/**
	 * With a context, this reports whether the active network is connected or connecting, and
	 * false when there is none; a null context returns true.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnectedOrConnecting();
			}
			return false;
		}

		return true;
	}

	public final boolean isLoggedIn() {
		return loggedIn;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Removes the observers on cacheManager, which onCreate must already have set.
	 */
	public final void clearObservers() {
		cacheManager.deleteObservers();
	}

	public final int getThemeMode() {
		return themeMode;
	}

	public final boolean isUmengEnabled() {
		return umengEnabled;
	}

	public final boolean isUserOnline() {
		return userOnline;
	}

	public final void setUserOnline(boolean userOnline) {
		this.userOnline = userOnline;
	}

	public final void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public final Bundle getExtras() {
		return extras;
	}

	public static void setUserAgent(String agent) {
		userAgent = agent;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * Created when the instance is constructed, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver systemDialogReceiver = new SystemDialogReceiver(this);

	/**
	 * Copy-on-write, so events can be added while an upload holds the list; the list itself is
	 * what flushPendingEvents passes to sendEvents.
	 */
	List<TrackingEvent> pendingEvents = new CopyOnWriteArrayList<TrackingEvent>();

	/**
	 * The event is always kept, even when no client exists, and it waits in the list until a
	 * flush.
	 */
	public final void addPendingEvent(TrackingEvent event) {
		this.pendingEvents.add(event);

		// The flush is triggered at the 51st event. Further adds do not send again; they wait
		// for the next flush.
		if (this.pendingEvents.size() == 51) {
			flushPendingEvents();
		}

	}

	/**
	 * Nothing is sent for an empty list or while requestManager is null; on an upload error
	 * EventsUploadListener does nothing, so the events stay for the next flush.
	 */
	public final void flushPendingEvents() {
		int count = this.pendingEvents.size();

		if (count > 0) {
			if (this.requestManager != null) {
				this.requestManager.sendEvents(this.pendingEvents,
						new EventsUploadListener(this));
			}
		}

	}
}
