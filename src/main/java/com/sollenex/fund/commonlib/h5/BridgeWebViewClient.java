/*
 * Routes WebView navigation and load events for the h5 pages. Each link the page follows is
 * rewritten (source parameter first, then scheme) and offered to the JsBridge, and it loads in the
 * same view only if the bridge declines it. Finished loads and network, resource and HTTP errors
 * go out to registered PageEventListener objects in registration order, and the two network-error
 * callbacks first tell the bridge to hide its loading indicator. SSL errors open a dialog on the
 * bridge's host activity.
 */
package com.sollenex.fund.commonlib.h5;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.ArrayList;
import java.util.List;

public class BridgeWebViewClient extends WebViewClient {

    /**
     * Kept free of duplicates by addListener; each callback walks it in insertion order.
     */
    private List<PageEventListener> listeners = new ArrayList<PageEventListener>();
    private final JsBridge jsBridge;

    /**
     * Set by setSourceParam; when it is non-empty, shouldOverrideUrlLoading merges it into every
     * URL it handles.
     */
    String sourceParam;

    public BridgeWebViewClient(JsBridge bridge) {
        jsBridge = bridge;
    }

    public void setSourceParam(String sourceParam) {
        this.sourceParam = sourceParam;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog needs an activity context, which comes from the bridge's host.
        final AlertDialog.Builder builder = new AlertDialog.Builder(jsBridge.getHostActivity());
        String msg = "SSL Certificate error.";

        // A primary error not matched below keeps the generic default message.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                msg = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                msg = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                msg = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                msg = "The certificate is not yet valid.";
                break;
            case SslError.SSL_DATE_INVALID:
                msg = "The date of the certificate is invalid";
                break;
            case SslError.SSL_INVALID:
                msg = "A generic error occurred";
                break;
        }

        builder.setMessage(msg);
        // Both buttons call cancel(), so the dialog only explains the failure, and the resource is
        // not loaded whichever button is pressed.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Always returns true, so WebView never navigates by itself; loading happens only through the
     * explicit view.loadUrl below.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The source parameter is applied first, so the scheme replacement also sees the merged
        // URL.
        if (!FundStringUtil.isEmpty(sourceParam)) {
            url = FundStringUtil.replaceSourceParam(url, sourceParam);
        }


        if (!TextUtils.isEmpty(url)) {
            // String.replace swaps every occurrence of the app scheme for the fund scheme, so the
            // bridge only ever sees the fund form.
            url = url.replace(RouteManager.appScheme, RouteManager.fundScheme);
        }

        // If the bridge does not claim the URL, it is loaded normally in this same view.
        boolean handled = jsBridge.handleUrl(url);
        if (!handled) {
            view.loadUrl(url);
        }
        Logger.log("shouldOverrideUrlLoading   : " + handled + "  url : " + url);

        return true;
    }

    String lastFinishedUrl;
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Records the URL of the most recent completed load.
        lastFinishedUrl=url;
        for (PageEventListener listener : listeners) {
            listener.onPageLoaded(view, url);
        }
    }

    /**
     * The older overload, reported for main-frame load failures.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        jsBridge.hideLoading();
        super.onReceivedError(view, errorCode, description, failingUrl);
        for (PageEventListener listener : listeners) {
            listener.onPageError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        jsBridge.hideLoading();
        // The base implementation passes main-frame errors on to the older overload above, so for
        // such failures listeners get onPageError as well as onResourceError.
        super.onReceivedError(view, request, error);
        for (PageEventListener listener : listeners) {
            listener.onResourceError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Unlike the two network-error callbacks, HTTP errors do not hide the bridge's loading
        // indicator.
        super.onReceivedHttpError(view, request, errorResponse);
        for (PageEventListener listener : listeners) {
            listener.onHttpError(view, request, errorResponse);
        }
    }

    public void addListener(PageEventListener listener) {
        // indexOf compares with equals, so registering the same listener again has no effect.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    /**
     * Its four callbacks match the client's overrides one for one, and each is called after the
     * base WebViewClient handling.
     */
    public interface PageEventListener {
        void onPageLoaded(WebView view, String url);
        void onPageError(WebView view, int errorCode, String description, String failingUrl);
        void onResourceError(WebView view, WebResourceRequest request, WebResourceError error);
        void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

}
