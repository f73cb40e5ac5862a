/*
 * Shows a full-screen web page on top of the previous window, with a close button and a progress
 * spinner, loading either a URL or inline HTML from the page's Bundle. getView inflates the layout
 * and calls bindViews, which wires the views and then calls setupWebView, so the web view, bridge
 * and client exist only after getView has run. The first visible call loads the content; later
 * calls only resume the bridge, invisible pauses it, and onRemoved destroys the web view. A load
 * error, or a resource or HTTP error on the main frame, sends the window controller back to the
 * previous page.
 */
package com.sollenex.fund.commonlib.h5;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

public class ADWebviewPage extends FunctionPage {

    /**
     * Read from "key_open_url"; when it is null or empty, loadContent falls back to inline HTML
     * under "key_html_data".
     */
    protected String url;
    protected FundWebview webView;
    protected JsBridge jsBridge;
    private ProgressBar progressBar;
    protected View closeButton;
    protected RelativeLayout rootLayout;

    /**
     * Set after the first loadContent so that later visible calls resume the bridge instead of
     * reloading.
     */
    boolean loaded = false;

    @Keep
    public ADWebviewPage(WindowController windowController, Bundle data) {
        super(windowController, data);

        // With no Bundle, url stays null.
        if (data == null) return;
        url = mData.getString("key_open_url");
    }

    @Override
    public int getPageID() {
        return 61;
    }

    void setupWebView() {
        // The bridge gets both this page and the web view so page scripts can reach the host; the
        // client needs the bridge to hand it URLs.
        jsBridge = new JsBridge(this, webView);
        webView.setJsBridge(jsBridge);
        BridgeWebViewClient client = new BridgeWebViewClient(jsBridge);
        client.addListener(new BridgeWebViewClient.PageEventListener() {
            @Override
            public void onPageLoaded(WebView view, String url) {
                // Hides the spinner once the page finishes.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                mWindowController.showPrevious();
            }

            @Override
            public void onResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures close the page; a failing image or script inside a
                // working page is ignored here.
                if (request != null && request.isForMainFrame()) {
                    mWindowController.showPrevious();
                }
            }

            @Override
            public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (request != null && request.isForMainFrame()) {
                    mWindowController.showPrevious();
                }
            }
        });

        webView.setWebViewClient(client);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
    }

    /**
     * Must run before visible, because loadContent and resumeBridge use webView without a null
     * check.
     */
    void bindViews(View root) {
        webView = (FundWebview) root.findViewById(R.id.webview);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        closeButton = root.findViewById(R.id.iv_close);
        rootLayout = (RelativeLayout) root.findViewById(R.id.root);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWindowController.showPrevious();
            }
        });
        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.ad_webview_bg));
        // A transparent web view lets the root layout's background colour show behind the page
        // content.
        webView.setBackgroundColor(Color.TRANSPARENT);
        setupWebView();
    }

    protected void loadContent() {
        if (!FundStringUtil.isEmpty(url)) {
            Logger.log(url);
            webView.loadUrl(url);
        } else {
            String htmlData = mData.getString("key_html_data");
            // The charset goes inside the MIME type, and the encoding argument is null.
            webView.loadData(htmlData, "text/html;charset=UTF-8", null);
        }
    }

    @Override
    public void visible() {
        super.visible();
        //关键，让后面的页面显示过来
        mWindowController.setPreviousVisibility(View.VISIBLE);

        if (!loaded) {
            loadContent();
            loaded = true;
        } else {
            webView.resumeBridge();
        }
    }

    @Override
    public void invisible() {
        super.invisible();
        webView.pauseBridge();
    }

    @Override
    public View getView() {
        View v = ViewInflater.inflate(R.layout.page_ad_webview, null);
        bindViews(v);
        return v;
    }


    @Override
    public boolean onBackPressed() {
        // Closes with showPrevious(false) and returns true so the back event counts as consumed.
        mWindowController.showPrevious(false);
        return true;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        webView.releaseResources();
        // The web view is destroyed at this point and must not be touched again.
        webView = null;
    }

    @Override
    public int getSlideInAnimation() {
        return R.anim.imm_anim;
    }

    @Override
    public int getSlideOutAnimation() {
        return R.anim.imm_anim;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // No title bar configuration, the same value WebviewPage returns when its bar is turned
        // off.
        return null;
    }

}
