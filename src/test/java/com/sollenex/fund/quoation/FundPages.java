package com.sollenex.fund.quoation;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

/** Opens a fund page the way the fund tab does, against a test server. */
public final class FundPages {
    private FundPages() {
    }

    /** Starts the server, points the fund client at it, loads the fund modules and opens the fund activity. */
    public static XQFundActivity open(MockWebServer server, Dispatcher dispatcher, Intent extras) throws Exception {
        server.setDispatcher(dispatcher);
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        ComponentLoader.getAppBridge().refreshSession(app);
        return Robolectric.buildActivity(XQFundActivity.class,
                new Intent(app, XQFundActivity.class).putExtras(extras)).setup().get();
    }

    /** Signs a user in for the fund pages (the uid LoginManager answers with). */
    public static void signIn() throws Exception {
        Field uid = LoginManager.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(LoginManager.getInstance(), "1001");
    }

    /** Opens a link in the fund activity's window, as the pages' links do, with the link's arguments. */
    public static WindowController openUrl(XQFundActivity activity, String url, Bundle data) throws Exception {
        Field window = XQFundActivity.class.getDeclaredField("windowController");
        window.setAccessible(true);
        WindowController controller = (WindowController) window.get(activity);
        if (!RouteManager.getInstance().openUrl(controller, url, data, null, false)) {
            throw new IllegalStateException("no page for " + url);
        }
        return controller;
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
