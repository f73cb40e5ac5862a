/*
 * A web view set up for the app's h5 pages. Every constructor applies the same settings:
 * JavaScript and DOM storage are on, and an app marker plus the device SDK level are added to the
 * user agent. It holds the JsBridge the hosting page gives it, passes the page's show and hide
 * events on to that bridge, tracks whether it has been torn down, and reports scroll offsets to an
 * optional listener.
 */
package com.sollenex.fund.commonlib.h5;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

public class FundWebview extends LollipopFixedWebView {

    /**
     * Set at the start of releaseResources; WebviewPage's delayed snapshot checks it before
     * capturing.
     */
    private boolean destroyed = false;

    private JsBridge jsBridge;

    public FundWebview(Context context) {
        super(context);
        configureSettings();
    }

    public FundWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    public FundWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureSettings();
    }

    public void setJsBridge(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    private void configureSettings() {
        String str = getSettings().getUserAgentString();
        // The marker is added with no space before it, and the SDK level follows " androidtype"
        // directly, so on SDK 30 the string ends in "androidtype30".
        str += String.format("Android fund %s", "6.42.0");
        str += " " + "androidtype" + DeviceUtils2.getSdkVersion();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString(str);
        getSettings().setDomStorageEnabled(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Turns off remote debugging of web contents; the version check uses DeviceUtils2 rather
        // than Build.
        if (DeviceUtils2.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(false);
        }
    }

    /**
     * Order matters: mark destroyed, free memory, detach from the parent (any Throwable is printed
     * and ignored), then remove children and destroy; the view is unusable afterwards.
     */
    public void releaseResources() {
        destroyed = true;
        try {
            freeMemory();
            if (getParent() != null) {
                ViewGroup vg = (ViewGroup) (getParent());
                vg.removeView(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        removeAllViews();
        destroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Both bridge notifications do nothing until setJsBridge has been called.
     */
    public void resumeBridge() {
        if (jsBridge != null) {
            jsBridge.notifyViewDidAppear();
        }
    }

    public void pauseBridge() {
        if (jsBridge != null) {
            jsBridge.notifyViewDidDisappear();
        }
    }

    public interface ScrollListener {
        void onScrolled(int x, int y);
    }
    private ScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new horizontal and vertical offsets are passed on; the old ones are
            // dropped.
            scrollListener.onScrolled(l, t);
        }
    }

    public void setOnScrollChangedCallback(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
