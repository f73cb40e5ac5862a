/*
 * Switches between a web view and an error view. showError flags the failure, shows the error view
 * with retry text and hides the optional custom view half a second later. Tapping the error view
 * clears the flag, shows the custom view or a loading message, and reloads the web view;
 * isNetworkOk reports the flag.
 */
package com.sollenex.android.base.h5;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollenex.android.R;

@Deprecated
public class WebErrorView {

    /**
     * Set by showError and cleared by a tap on the error view.
     */
    private boolean hasError = false;

    private boolean retrying = false;

    private View errorView = null;

    private WebView webView = null;

    private TextView errorText;

    private View customView;

    public WebErrorView(WebView webView, View errorView) {
        this.webView = webView;
        this.errorView = errorView;
        errorText = (TextView) errorView.findViewById(R.id.error_text);

        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasError = false;
                if(customView != null){
                    customView.setVisibility(View.VISIBLE);
                }else {
                    errorText.setText(R.string.hard_loading);
                }
                WebErrorView.this.webView.reload();
            }
        });
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public boolean isNetworkOk(){
        return !hasError;
    }

    public void hideError() {
        if (!hasError) {
            errorText.setText(R.string.network_error_retry);
            errorView.setVisibility(View.GONE);
            hideCustomViewDelayed();
            hasError = false;
        }
    }

    public void showError() {
        hasError = true;
        errorView.setVisibility(View.VISIBLE);
        errorText.setText(R.string.network_error_retry);
        hideCustomViewDelayed();
    }

    /**
     * Hides the custom view only if it is visible now; the hide is posted to that view's own
     * queue, so it runs on the UI thread after 500 ms.
     */
    private void hideCustomViewDelayed() {
        if (customView != null && customView.getVisibility() == View.VISIBLE) {
            customView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    customView.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    private static int count=1;
}
