/*
 * Process-wide singleton that drives app start-up and shutdown. init and start both notify the
 * registered AccountStateListener managers with the application context, then hand the slower
 * setup (network receiver, ads, H5 modules, analytics, deep links, product data, image loader) to
 * a low-priority background thread; init also registers the managers first and restores a login
 * from WebView cookies. enterState builds one StateBase per power-of-two ID and runs it as onExit
 * followed by onEnter, synchronously for create and exit and through a main-thread Handler
 * otherwise. It also keeps a weak reference to the activity most recently created or resumed.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.logging.core.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensara.framework.log.debug.LogManager;
import okhttp3.OkHttpClient;
import com.mitator.signstandardsdk.Base;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.db.user.UserDBHelper;
import com.sollenex.fund.commonlib.fundutils.DeepLinkUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.http.HostTracker;
import com.sollenex.fund.commonlib.manager.AdTipsManager;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.H5ModuleUpdater;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.soter.SoterAuthHelper;
import com.sollenex.fund.commonlib.model.User;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;
import com.sollenex.fund.djbasiclib.lifecycle.AppExitListener;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.ImageCacheUtil;
import com.sollenex.gear.common.event.logger.BuglyLogger;
import com.sollenex.methodProvider.AppService;
import com.rensara.framework.router.RouterFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * manage global object life cycle...
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static AppLifecycleManager instance = new AppLifecycleManager();

    /**
     * Managers that notifyLoaders tells to load, in the order they were added.
     */
    private ArrayList<AccountStateListener> loaders;
    /**
     * Listeners called by notifyShutDown; registerDefaultLoader adds CacheManager here when
     * ExitState runs.
     */
    private ArrayList<AppExitListener> shutdownListeners;
    /**
     * Bit set of every valid state ID passed to enterState so far; the IDs are 2, 4, 8 and 16, so
     * entering 2 then 8 leaves 10.
     */
    private int stateFlags = 0;

    /**
     * Set by start before its background thread begins, and read through isStarted.
     */
    boolean started = false;
    /**
     * Fund plugin from the router, fetched lazily by registerNetworkReceiver and used again by
     * notifyMainReady, which does nothing while this is null.
     */
    private AppService fundProvider;

    /**
     * Stops a second connectivity receiver from being registered when both init and start reach
     * registerNetworkReceiver.
     */
    private boolean receiverRegistered;

    /**
     * Private so that the static instance is the only one.
     */
    private AppLifecycleManager() {
        loaders = new ArrayList<>();
        shutdownListeners = new ArrayList<>();
    }

    public static AppLifecycleManager getInstance() {
        return instance;
    }

    /**
     * Cold-start path: the steps up to thread.start run on the caller's thread, and the rest run
     * on a background thread.
     */
    public void init(final Context context) {
        // Uses the application context so the library holds no activity.
        org.scilab.forge.jlatexmath.core.AjLatexMath.init(context.getApplicationContext());
        // Must come before notifyLoaders, because notification only reaches managers that are
        // already in the list.
        initManagers();
        notifyLoaders(context);
        // 如果已经有cookie，免登录。
        restoreCookieLogin();

        RouteManager.getInstance().init(context);
        // Everything inside runs off the caller's thread at minimum priority and nothing waits for
        // it, so callers cannot assume these services are ready when init returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                registerNetworkReceiver(context);


                AdTipsManager.getInstance().load(context);

                H5ModuleUpdater.getInstance().load(context);

                // Read and then cleared, so only the very first launch passes true to
                // initDeepLink; later launches read false.
                final boolean firstBoot = AppPreferences.getInstance().isFirstBoot();
                if (firstBoot) {
                    AppPreferences.getInstance().setFirstBoot(false);
                }

                initUmeng(context);

                initSignSdk(context);


                DeepLinkUtils.initDeepLink(context, firstBoot);

                SoterAuthHelper.initSoter(context.getApplicationContext());


                ProductTypeManager.loadProductBatch(context);
                ProductTypeManager.fetchCoupons();

                /*
                 * 通过检测ImageLoader.isInited()的返回情况判断是否初始化成功
                 */
                if (!ImageLoader.getInstance().isInited()) {
                    // ImageLoader may already have been set up elsewhere; the check avoids a
                    // second init.
                    initImageLoader(context);
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        // Set as soon as the thread starts, not when its work finishes, so isInitialized returning
        // true does not mean the background setup is done.
        initialized = true;
    }

    private void initSignSdk(Context context) {
        Base.initialize(context);
    }

    /**
     * Read through isInitialized and set only by init.
     */
    private boolean initialized;


    /**
     * Tries the fund host cookie first and falls back to the app host cookie. It does nothing if a
     * user is already logged in or no cookie string is found.
     */
    private void restoreCookieLogin() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie("." + RouteManager.fundHost);
            if (FundStringUtil.isEmpty(cookieStr)) {
                cookieStr = cookieManager.getCookie("." + RouteManager.appHost);
            }
            if (FundStringUtil.isEmpty(cookieStr)) {
                return;
            }
            // Example: "uid=42; accesstoken=ab=c" splits into "uid=42" and " accesstoken=ab=c";
            // keys are trimmed below, which removes the leading space.
            String[] cookies = cookieStr.split(";");
            if (cookies.length < 1) {
                return;
            }
            User loginUser = new User();

            for (String temp : cookies) {
                LogManager.instance.debug("cookie injection get：" + CookieManager.getInstance().getCookie(temp));
                if (temp == null) {
                    continue;
                }
                // A limit of 2 keeps any '=' inside the value, so "accesstoken=ab=c" gives key
                // accesstoken and value ab=c. Pairs with an empty key or value are ignored.
                String[] cookieKv = temp.split("=", 2);
                if (cookieKv.length > 1 && !FundStringUtil.isEmpty(cookieKv[0]) && !FundStringUtil.isEmpty(cookieKv[1])) {
                    // Only uid, accesstoken and refreshtoken are taken and other cookies are
                    // skipped; a later duplicate key overwrites an earlier one.
                    switch (cookieKv[0].trim()) {
                        case "uid":
                            loginUser.setUid(cookieKv[1].trim());
                            break;
                        case "accesstoken":
                            loginUser.setAccessToken(cookieKv[1].trim());
                            break;
                        case "refreshtoken":
                            loginUser.setRefreshToken(cookieKv[1].trim());
                            break;
                    }
                }


            }
            // The user is set only when both the access token and the uid were found; the refresh
            // token may be absent.
            if (!FundStringUtil.isEmpty(loginUser.getAccessToken()) && !FundStringUtil.isEmpty(loginUser.getUid())) {
                LoginManager.getInstance().setUser(loginUser, true);
            }
        }
    }

    /**
     * Appends the six managers without checking for duplicates, so each call adds them again and
     * notifyLoaders then loads every entry, repeats included. ShowSplashState.onExit also calls
     * this.
     */
    void initManagers() {
        addLoader(LoginManager.getInstance());
        addLoader(LoginManager2.getInstance());
        addLoader(FundHttpManager.getInstance());
        addLoader(HostTracker.getInstance());
        addLoader(UserDBHelper.getInstance());
        addLoader(UserSettings.getInstance());
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Warm path after start-up: it notifies the existing loaders without registering them again,
     * marks the manager started and leaves the rest to a low-priority background thread.
     */
    public void start(final Context context) {
        closeCurrentPage();
        // Runs here on the caller's thread, whereas init calls it on its background thread.
        SoterAuthHelper.initSoter(context.getApplicationContext());
        notifyLoaders(context);
        RouteManager.getInstance().init(context);
        // Set before the background work runs, so isStarted is already true while that work may
        // still be in progress.
        started = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                registerNetworkReceiver(context);
                AdTipsManager.getInstance().load(context);
                LoginManager2.getInstance().checkLoginState();
                H5ModuleUpdater.getInstance().load(context);
                final boolean firstBoot = AppPreferences.getInstance().isFirstBoot();
                if (firstBoot) {
                    AppPreferences.getInstance().setFirstBoot(false);
                }
                // Reloads the route table; each start call also subscribes to route updates again.
                RouteTableLoader.load(context);
                initUmeng(context);
                notifyMainReady();
                DeepLinkUtils.initDeepLink(context, firstBoot);

                // 赋值到日志中间件
                ((BuglyLogger) LogManager.instance.getLogger("bugly")).setUserId(LoginManager.getInstance().getUid());

                // 赋值到事件中间件
                EventManager.getInstance().setUserId(LoginManager.getInstance().getUid());
                ProductTypeManager.loadProductBatch(context);
                ProductTypeManager.fetchCoupons();

                /*
                 * 通过检测ImageLoader.isInited()的返回情况判断是否初始化成功
                 */
                if (!ImageLoader.getInstance().isInited()) {
                    initImageLoader(context);
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Initializes the global ImageLoader once with the config from ImageCacheUtil. Any exception
     * is printed and swallowed, which leaves ImageLoader uninitialized, so the next start thread
     * tries again.
     */
    private void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            try {
                imageLoader.init(ImageCacheUtil.buildImageLoaderConfig(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * init umeng
     */
    private void initUmeng(Context context) {
        // Skips all Umeng setup when AppConfig says so.
        if (AppConfig.getInstance().shouldSkipUmeng()) {
            return;
        }

        // The value passed as Umeng's channel argument is the Fund plugin's device ID.
        String flavor = ((AppService) RouterFacade.INSTANCE.getPlugin("Fund")).getDeviceId();

        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", flavor, UMConfigure.DEVICE_TYPE_PHONE, null);

        Logger.debug("友盟初始化", flavor);

        // Turns off Umeng's own capture of uncaught exceptions, so it does not collect crashes.
        MobclickAgent.setCatchUncaughtExceptions(false);

        Logger.debug(" flavor : " + flavor);
    }

    private void notifyMainReady() {
        if (fundProvider != null) {
            fundProvider.logout();
        }
    }


    /**
     * Registers the connectivity receiver at most once per process. When no Fund provider is
     * cached yet, it fetches one from the router and calls itself again to register with it; the
     * inner call sets the flag.
     */
    private void registerNetworkReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        // Listens for the system broadcast sent when connectivity changes.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (fundProvider != null) {
            // Registered on the application context so the receiver is not tied to any activity's
            // lifetime.
            context.getApplicationContext().registerReceiver(fundProvider.createNetworkReceiver(), filter);
        } else {
            fundProvider = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            registerNetworkReceiver(context);
        }
        receiverRegistered = true;
    }

    private void closeCurrentPage() {
        ActivityHandler.getInstance().getFundMainActivity().getSecondaryWindowController();
    }

    /**
     * Returns early if Fresco is already initialized; otherwise it sets Fresco up with an
     * OkHttp-backed image pipeline built on a new default OkHttpClient.
     */
    public void initFresco(Context context) {
        if (Fresco.hasBeenInitialized()) {
            Logger.debug("skin", "Fresco has init");
            return;
        }
        OkHttpClient client = new OkHttpClient();

        Fresco.initialize(context, com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory.newBuilder(context, client).build());
        Logger.debug("skin", "Fresco has init");
    }

    /**
     * Unlike init, this passes the given context straight through instead of its application
     * context.
     */
    public void initLatexMath(Context context) {
        org.scilab.forge.jlatexmath.core.AjLatexMath.init(context);

    }

    /**
     * Called from ExitState.onExit. Each call appends CacheManager to the shutdown listeners, so
     * it must run before notifyShutDown for the cache to be told.
     */
    void registerDefaultLoader(Context context) {
        addShutdownListener(CacheManager.getInstance(context.getApplicationContext()));
    }

    public void addLoader(AccountStateListener loader) {
        loaders.add(loader);
    }

    public void addShutdownListener(AppExitListener listener) {
        shutdownListeners.add(listener);
    }

    /**
     * Calls load on each registered manager in insertion order, always with the application
     * context, on the caller's thread.
     */
    void notifyLoaders(Context context) {
        for (AccountStateListener loader : loaders) {
            Logger.debug("notifyLoad:" + loader.getClass().getSimpleName());
            loader.load(context.getApplicationContext());
        }
    }

    /**
     * Calls onAppExit on each shutdown listener in insertion order with the application context.
     */
    void notifyShutDown(Context context) {
        for (AppExitListener listener : shutdownListeners) {
            listener.onAppExit(context.getApplicationContext());
        }
        Logger.debug("notifyShutDown");
    }

    /**
     * Bound to the main looper, so states queued by enterState run on the UI thread in the order
     * they were sent.
     */
    private Handler stateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message code 1 carries a StateBase in obj; other codes are ignored.
            if (msg.what == 1) {
                AppLifecycleManager.this.runState((StateBase) msg.obj);
            }
        }
    };

    /**
     * Exit runs before enter on the same state object. ExitState's onExit adds the listener that
     * its onEnter then notifies, and ShowSplashState's onExit registers the managers before the
     * splash starts.
     */
    private void runState(StateBase state) {
        state.onExit();
        state.onEnter();
    }

    /**
     * Maps stateID 2, 4, 8 and 16 to AppCreateState, ShowSplashState, RunningState and ExitState;
     * any other value logs an error and returns without changing stateFlags.
     */
    public void enterState(int stateID, Context context) {
        Logger.debug("enterState  : " + stateID);
        StateBase base = null;
        switch (stateID) {
            case 2:
                base = new AppCreateState(context);
                break;
            case 4:
                base = new ShowSplashState(context);
                break;
            case 8:
                base = new RunningState(context);
                break;
            case 16:
                base = new ExitState(context);
                break;
        }

        if (base == null) {
            Logger.error("enter state stateID is wrong  :" + stateID);
            return;
        }

        // Recorded at once, even for states that will only run later on the main thread.
        stateFlags |= stateID;
        // 创建和退出状态同步执行，其余状态投递到主线程
        if (stateID == 2) {

            runState(base);
        } else if (stateID == 16) {
            runState(base);
        } else {
            // Message.obtain takes a pooled message. Posting means the state runs after the
            // current main-thread work finishes, even when enterState is itself called on the main
            // thread.
            Message msg = Message.obtain(stateHandler, 1, base);
            stateHandler.sendMessage(msg);
        }

    }

    /**
     * Returns null before any activity has been created, or after the tracked activity has been
     * garbage collected.
     */
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Creation and resume both replace the reference, so it points at the activity most
        // recently created or resumed; pause and destroy do not clear it.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Weak so that the manager, which lives for the whole process, does not keep a finished
     * activity in memory.
     */
    WeakReference<Activity> currentActivity;


    public boolean isInitialized() {
        return initialized;
    }
}
