package com.sollenex.fund.quoation.detail.zg;

import android.app.Activity;

/**
 * The investor's promise shown before a private fund's detail: its text and a confirm button
 * (the qualification dialog of this package), answering the page through its callback.
 */
public class PromiseDialog extends QualificationDialog {

    public PromiseDialog(Activity context, String promise) {
        super(context, promise);
    }

    public void setCallback(PromiseCallback callback) {
        setConfirmListener(callback);
    }

    public interface PromiseCallback extends ConfirmListener {
    }
}
