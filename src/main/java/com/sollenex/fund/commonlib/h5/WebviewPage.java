/*
 * Hosts a general h5 page built in code. The constructor reads the Bundle, takes title bar colours
 * and a mode from the URL query, builds a FrameLayout holding a FundWebview, and wires a JsBridge,
 * client and chrome client, all before getView is called. Content loads on the first visible call,
 * and later visible and invisible calls resume and pause the bridge. The title bar is rebuilt
 * whenever the web content reports a new title, in one of three layouts chosen by the immediate
 * flag and the nav-mode parameter. File inputs go through an activity chooser whose result returns
 * via hostActivityOnResult.
 */
package com.sollenex.fund.commonlib.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.djbasiclib.utils.ImageUtils;

public class WebviewPage extends FunctionPage {

    protected FrameLayout container;
    protected FundWebview webView;
    protected String url;
    protected JsBridge jsBridge;

    /**
     * Starts as "key_title" and is replaced by each title the loaded page reports.
     */
    protected String title;

    /**
     * True by default, both here and when the Bundle lacks "key_need_title_bar".
     */
    public boolean showTitleBar = true;


    boolean loaded = false;

    /**
     * The nav-mode query value: null or empty gives the default layouts, "snapshot" in any case
     * gives the overlay bar, and any other value gives no title bar config.
     */
    private String pageMode;
    String sourceParam;
    public final String snapshotTag = "snapshot";

    /**
     * Switches both the title bar layout and the slide animations.
     */
    boolean immediate = false;
    boolean transparentBg = false;

    /**
     * Defaults that parseUrlParams may override; field initializers run before the constructor
     * body, so the override wins.
     */
    int navBgColor = ResourceUtil.getColor(R.color.common_main_color);
    int navTextColor = ResourceUtil.getColor(R.color.white);

    /**
     * The pending chooser callback, held between onShowFileChooser and the activity result.
     */
    ValueCallback<Uri[]> fileCallback;

    @Keep
    public WebviewPage(WindowController windowController, Bundle data) {
        super(windowController, data);

        // With no Bundle, container and webView are never created, so getView returns null and the
        // null checks in loadContent, visible, invisible and onRemoved skip the web view.
        if (data == null) {
            return;
        }

        immediate = data.getBoolean("key_immediate");
        transparentBg = data.getBoolean("key_bg_transparent");

        url = mData.getString("key_open_url");
        title = mData.getString("key_title");
        showTitleBar = mData.getBoolean("key_need_title_bar", true);

        if (!FundStringUtil.isEmpty(url)) {
            int index = url.lastIndexOf("source=");
            if (index > -1) {
                sourceParam = url.substring(index);
            }
        }
        // Colours and mode are parsed before any title bar is built, and createContainer must run
        // before setupWebView because the bridge and clients need the web view.
        parseUrlParams(url);
        createContainer();
        setupWebView();
    }

    @Override
    public int getPageID() {
        return 22;
    }


    void setupWebView() {
        jsBridge = new JsBridge(this, webView);

        webView.setJsBridge(jsBridge);
        BridgeWebViewClient client = new BridgeWebViewClient(jsBridge);
        // Every link the page follows then carries the same source parameter as the opening URL.
        client.setSourceParam(sourceParam);

        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Logs the script's line number with the message; returning true marks the message
                // as handled.
                Logger.log("webview",
                        cm.lineNumber() + " : " + cm.message());
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String receivedTitle) {
                super.onReceivedTitle(webView, receivedTitle);
                // The field is updated first, so later getTitlebarParams calls also use the new
                // title.
                title = receivedTitle;
                WebviewPage.this.onTitleChanged(receivedTitle);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Kept until the activity result arrives; request code 1010 ties that result back
                // here, and returning true tells WebView the callback will be answered.
                fileCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                Intent it = Intent.createChooser(intent, "File Browser");
                getHostActivity().startActivityForResult(it, 1010);
                return true;
            }

            // 加载默认封面失败时使用默认的空图片
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                // If the default poster throws, a local empty image is returned instead.
                try {
                    return super.getDefaultVideoPoster();
                } catch (Exception e) {
                    LogManager.INSTANCE.error(
                            "加载视频默认图片失败,,,,,,,,,,,,,", e, true);
                    return ResourceUtil.getBitmap(R.drawable.common_image_empty);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }

        //默认禁用掉cache
        webView.getSettings().setAppCacheEnabled(false);
    }

    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        super.hostActivityOnResult(requestCode, resultCode, data);

        // Only results for the chooser request code reach the file handler.
        if (requestCode == 1010) {
            handleFileResult(requestCode, resultCode, data);
        }
    }

    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1010) {
            if (fileCallback != null) {
                Uri[] result = null;
                // A cancel, or no data, leaves result null, which tells WebView no file was
                // chosen; only the single data URI is read.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String s = data.getDataString();
                    if (s != null) {
                        Uri u = Uri.parse(s);
                        result = new Uri[]{u};
                    }
                }
                fileCallback.onReceiveValue(result);
                // Cleared so the same request is never answered twice.
                fileCallback = null;
            }
        }
    }

    /**
     * Picks one of three layouts. With no mode, an immediate page gets a custom bar with a text
     * close item on the left; otherwise the standard config is recoloured. Snapshot mode adds an
     * overlay, and any other mode gives null. Colours come from navBgColor and navTextColor in
     * every case.
     */
    private TitleBar.TitleBarConfig buildTitlebarParams(final String newTitle) {
        if (!showTitleBar) {
            return null;
        }
        if (TextUtils.isEmpty(pageMode)) {
            if (immediate) {
                TitleBar.TitleBarConfig params = new TitleBar.TitleBarConfig();

                params.backgroundDrawable = new ColorDrawable(navBgColor);

                TitleBar.TitleBarItem title = TitleBar.createTitleItem(newTitle);
                title.titleColor = navTextColor;

                TitleBar.TitleBarItem close = TitleBar.createTitleItem("  关闭");
                close.titleColor = navTextColor;
                close.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWindowController.showPrevious();
                    }
                };

                params.leftItems.add(close);
                params.centerItems.add(title);

                return params;
            } else {

                // The config is built from this.title, but its centre item then shows newTitle;
                // the size checks cover configs that have no items.
                TitleBar.TitleBarConfig params = TitleBar.createTitleConfig(this.title);
                params.backgroundDrawable = new ColorDrawable(navBgColor);
                if (params.centerItems != null && params.centerItems.size() > 0) {

                    params.centerItems.get(0).title = newTitle;
                    params.centerItems.get(0).titleColor = navTextColor;
                }
                if (params.leftItems != null && params.leftItems.size() > 0) {
                    params.leftItems.get(0).clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWindowController.showPrevious();
                        }
                    };
                    params.leftItems.get(0).titleColor = navTextColor;
                }
                return params;
            }
        } else if (pageMode.equalsIgnoreCase(snapshotTag)) {
            TitleBar.TitleBarConfig params = TitleBar.createTitleConfig(this.title);
            params.backgroundDrawable = new ColorDrawable(navBgColor);
            if (params.centerItems != null && params.centerItems.size() > 0) {
                params.centerItems.get(0).title = newTitle;
                params.centerItems.get(0).titleColor = navTextColor;
            }
            if (params.leftItems != null && params.leftItems.size() > 0) {
                params.leftItems.get(0).clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWindowController.showPrevious();
                    }
                };
                params.leftItems.get(0).titleColor = navTextColor;
            }
            // Building this config also turns the web view background gray, as a side effect of
            // any call.
            params.overlay = true;
            webView.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));
            return params;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the config for the new title and pushes it to the window controller for this page.
     */
    protected void onTitleChanged(String newTitle) {
        if (showTitleBar) {
            TitleBar.TitleBarConfig params = buildTitlebarParams(newTitle);
            mWindowController.refreshTitleBar(params, this);
        }
    }

    void createContainer() {
        container = new FrameLayout(getHostActivity());
        // White unless the Bundle asked for a transparent background, in which case both views are
        // cleared below.
        container.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webView = new FundWebview(getHostActivity());
        container.addView(webView, fParams);
        if (this.transparentBg) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            container.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    protected void loadContent() {
        if(webView==null){
            return;
        }
        if (!FundStringUtil.isEmpty(url)) {
            Logger.log(" real load url :  " + url);
            webView.loadUrl(url);
        } else {
            String htmlData = mData.getString("key_html_data");
            // A null base URL means WebView treats the inline HTML as coming from about:blank.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void visible() {
        super.visible();

        // The previous page is only made visible when this page is transparent and can show it.
        if (transparentBg) {
            //关键，让后面的页面显示过来
            mWindowController.setPreviousVisibility(View.VISIBLE);
        }

        if (!loaded) {
            loadContent();
            loaded = true;
        } else if (webView != null) {
            webView.resumeBridge();
        }

    }

    @Override
    public void invisible() {
        super.invisible();
        if (webView != null) {
            webView.pauseBridge();
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        if (showTitleBar) {
            return buildTitlebarParams(title);
        } else {
            return null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Transparent pages close themselves with showPrevious(false) and consume the event; the
        // others use the default handling.
        if (transparentBg) {
            mWindowController.showPrevious(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (webView != null) {
            webView.releaseResources();
        }
        webView = null;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    public int getSlideInAnimation() {
        // Immediate pages use their own enter and exit animations, and the others keep the
        // defaults.
        if (immediate) {
            return R.anim.imm_anim;
        }
        return super.getSlideInAnimation();
    }

    @Override
    public int getSlideOutAnimation() {
        if (immediate) {
            return R.anim.slide_bottom_out;
        }
        return super.getSlideOutAnimation();
    }

    /**
     * Reads nav-bg-color, nav-text-color and nav-mode from the query. A URL the sanitizer rejects
     * leaves every default untouched, and an unparsable colour is logged and keeps its default;
     * the mode is stored as given.
     */
    private void parseUrlParams(String url) {
        UrlQuerySanitizer sanitizer;

        try {
            sanitizer = new UrlQuerySanitizer(url);
        } catch (Exception e) {
            return;
        }

        String bgColor = sanitizer.getValue("nav-bg-color");
        String textColor = sanitizer.getValue("nav-text-color");
        String mode = sanitizer.getValue("nav-mode");

        if (bgColor != null) {
            try {
                navBgColor = Color.parseColor(bgColor);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (textColor != null) {
            try {
                navTextColor = Color.parseColor(textColor);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (mode != null) {
            pageMode = mode;
        }
    }

    /**
     * After 600 ms, captures a strip of the web view as wide as the view and as tall as the title
     * bar, and sets it as the bar's background. The destroyed check covers the page being removed
     * during the delay, and any failure is only logged.
     */
    void takeSnapshot() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webView == null || webView.isDestroyed()) {
                        return;
                    }
                    Bitmap bitmap = ImageUtils.captureView(webView,
                            webView.getWidth(),
                            TitleBar.titleBarHeight,
                            Bitmap.Config.ARGB_8888);

                    TitleBar.TitleBarConfig params = mWindowController.getTitlebarParams(WebviewPage.this);
                    params.backgroundDrawable = new BitmapDrawable(bitmap);
                    mWindowController.refreshTitleBar(params, WebviewPage.this);
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        }, 600);
    }

    public void snapshotIfNeeded() {
        // Calling equalsIgnoreCase on the constant means a null pageMode gives false instead of
        // throwing.
        if (snapshotTag.equalsIgnoreCase(pageMode)) {
            takeSnapshot();
            Logger.log("snapshot");
        }
    }
}
