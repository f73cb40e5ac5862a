/*
 * Contract through which modules reach the host app: its identity (name, version code, device id,
 * keys), the login session and tokens, navigation, search and sharing from an Activity, push
 * registration, and setup steps such as initialize and startSync. Because it extends
 * RouteProvider, an implementation can serve wherever a route provider is asked for.
 */
package com.sollenex.methodProvider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rensara.router.RouteProvider;

import java.util.ArrayList;

public interface AppService extends RouteProvider {
    String getAppName();

    int getVersionCode();

    String getDeviceId();

    String getWeChatAppId();

    Context getAppContext();

    String getAccessToken();

    boolean isLoggedIn();

    String getSessionId();

    String getToken();

    String getAppKey();

    void setCookies(String url);

    void applyStatusBarStyle(Activity activity);

    void openSearch(Activity activity);

    String getServerUrl();

    void logout();

    boolean isFirstLaunch();

    BroadcastReceiver createNetworkReceiver();

    void openActivityWithUrl(Activity activity, String url);

    void shareStock(Activity activity, String name, String symbol);

    String getPushToken();

    String getMiPushRegId(Context context);

    void openMainOnMessages(Activity activity);

    void attachToActivity(AppCompatActivity appCompatActivity);

    void onOutOfMemory(OutOfMemoryError e);

    boolean handleScheme(String data, Activity context);

    void startSync();

    void setDebugMode(boolean enable);

    Fragment createFragment(Context context, String channelId);

    /**
     * selectedPaths is declared as ArrayList, not List, so callers must pass that concrete type.
     */
    void openImageSelector(Context context, boolean showCamera, boolean multiMode, int maxCount, ArrayList<String> selectedPaths, int requestCode);

    void initialize();
}
