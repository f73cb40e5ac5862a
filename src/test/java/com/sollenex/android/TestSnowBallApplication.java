package com.sollenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Messenger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.internal.DebouncingOnClickListener;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.log.event.EventLogger;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.util.StockColorConfig;
import com.sollenex.android.message.MessageCache;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.trade.SimulateAccountLoader;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.gear.common.event.LogService;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.gear.common.event.LogServiceClient;
import com.sollenex.gear.common.event.logger.XdcDebugLogTree;

/**
 * The application Robolectric creates for the tests (it finds it by this name): SnowBallApplication,
 * with three Robolectric-only gaps closed. The debug log tree that the start registers binds
 * LogService; Robolectric would hand its connection a null name and binder, which no device does.
 * Here it gets the service's name and a binder that takes the log messages and drops them. Fresco's
 * SoLoader reads the app's native library folder, which Robolectric leaves unset. The start also
 * installs the crash reporter's handler, which ends the process on a crash in any thread, as on a
 * device; under the tests that would end every later test, so the host's own handler (which prints
 * the crash) is put back. ButterKnife's click debounce is a static flag that a posted message sets
 * back; Robolectric drops the messages a test leaves behind, so each start sets it back itself.
 * StateManager's loaders are static and finish once per test JVM, so only the first test's
 * application runs the start chain; tests that need its work call AppInitializer.init. The log clients of the test
 * before (its debug log trees', and the page event logger's, made once) would bind through their own
 * application, whose bindings Robolectric has reset: they get a messenger, so what they still hold
 * is sent, not bound again.
 * The local broadcast bus is a static one too: each test's application gets its own, as each start
 * does, so the receivers of screens left open by the test before hear nothing of this one. The trade
 * accounts are read from the prefs once and kept in a static list, and SnowballPrefs (on MMKV, which
 * is set up once) keeps the first test's prefs: each test's prefs start empty, so all three are dropped too.
 * So are the simulated accounts' list and their loader's request: a request whose answer was posted to the
 * test before's main looper, which Robolectric empties, is never done and would keep every later load away.
 * The broker tokens of this run (kept by LoginHelper's one instance) are dropped, and the user's store and
 * the chat's talks and messages take this application's files and database. The stock
 * lists that a screen hands the stock page (StockCache) are emptied: the page would page through the test before's.
 * MainActivity's static stack of main screens is emptied: the main screens of the test before never close,
 * and only the top one's pages take the broker list's reload.
 */
public class TestSnowBallApplication extends SnowBallApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(getApplicationInfo().dataDir, "lib").getPath();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, LogService.class),
                new ComponentName(this, LogService.class), new Binder());
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
            Field tradeAccounts = TradeUtils.class.getDeclaredField("accounts");
            tradeAccounts.setAccessible(true);
            tradeAccounts.set(null, null);
            Field simulateAccounts = TradeUtils.class.getDeclaredField("simulateAccounts");
            simulateAccounts.setAccessible(true);
            simulateAccounts.set(null, null);
            Field simulateRequest = SimulateAccountLoader.class.getDeclaredField("accountsRequest");
            simulateRequest.setAccessible(true);
            simulateRequest.set(null, null);
            Field brokerTokens = LoginHelper.class.getDeclaredField("brokerTokens");
            brokerTokens.setAccessible(true);
            ((Map<?, ?>) brokerTokens.get(LoginHelper.getInstance())).clear();
            Field userStore = UserStore.class.getDeclaredField("instance");
            userStore.setAccessible(true);
            userStore.set(null, null);
            Field talks = TalkCache.class.getDeclaredField("instance");
            talks.setAccessible(true);
            talks.set(null, null);
            Field messages = MessageCache.class.getDeclaredField("instance");
            messages.setAccessible(true);
            messages.set(null, null);
            StockCache.getInstance().setStocks(null);
            StockCache.getInstance().setStockList(null);
            StockCache.getInstance().setQuotes(null);
            Field prefs = SnowballPrefs.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
            Field mmkv = BaseStorage.class.getDeclaredField("mmkvInitialized");
            mmkv.setAccessible(true);
            mmkv.setBoolean(null, false);
            MainActivity.activityStack.clear();
            Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field loggers = LogManager.class.getDeclaredField("loggers");
            loggers.setAccessible(true);
            Field treeClient = XdcDebugLogTree.class.getDeclaredField("logger");
            treeClient.setAccessible(true);
            List<Object> logClients = new ArrayList<>();
            for (Object tree : (List<?>) loggers.get(null)) {
                logClients.add(tree instanceof XdcDebugLogTree ? treeClient.get(tree) : null);
            }
            Field eventClient = EventLogger.class.getDeclaredField("client$delegate");
            eventClient.setAccessible(true);
            Lazy<?> eventLogClient = (Lazy<?>) eventClient.get(null);
            logClients.add(eventLogClient.isInitialized() ? eventLogClient.getValue() : null);
            Field messenger = LogServiceClient.class.getDeclaredField("serviceMessenger");
            messenger.setAccessible(true);
            for (Object logClient : logClients) {
                if (logClient != null) {
                    messenger.set(logClient, new Messenger(new Binder()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // the stock colours as the start chain sets them (it runs once per JVM; a test may have set others)
        PrivilegeConfig.getInstance().setSource(StockColorConfig.buildStockColorConfig());
        Thread.setDefaultUncaughtExceptionHandler(host);
    }
}
