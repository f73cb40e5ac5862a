/*
 * Shows a short text message in a dialog that does not block touches, then closes it after a
 * delay, like a toast. The constructor inflates the message layout and builds the dialog once.
 * setText and setDuration return the same instance, so calls can be chained before show. show
 * opens the dialog and posts a cancel on the handler after duration milliseconds. If setDuration
 * was never called, duration is still 0 and the cancel is posted with no delay.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.R;

public class FundToast {
    private final Dialog dialog;
    private TextView textView;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the toast, and the delayed cancel runs on that thread.
     */
    Handler handler = new Handler();
    long duration;

    public FundToast(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dj_widget_toast, null);
        textView = inflate.findViewById(R.id.dj_widget_toast_text);
        dialog = new Dialog(context, R.style.ToastDialog);
        // Lets touches outside the dialog pass to the windows behind it, so the message does not
        // block the screen.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager
                .LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams
                        .FLAG_WATCH_OUTSIDE_TOUCH);
        dialog.addContentView(inflate, new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.WRAP_CONTENT, (int)
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static FundToast create(Context context) {
        return new FundToast(context);
    }

    /**
     * Maps codes to milliseconds: a negative value or 0 gives 2000 and 1 gives 3500. Any other
     * value is used as is, so 2 means 2 ms.
     */
    public FundToast setDuration(long duration) {
        if (duration < 0) {
            this.duration = 2000;
        } else if (duration == 0) {
            this.duration = 2000;
        } else if (duration == 1) {
            this.duration = 3500;
        } else {
            this.duration = duration;
        }
        return this;
    }

    public void show() {
        try {
            dialog.show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checked because the dialog may already be closed. Any
                    // IllegalArgumentException from cancel is ignored.
                    if (dialog.isShowing()) {
                        try {
                            dialog.cancel();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
            }, duration);
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
    }

    public FundToast setText(String text) {
        textView.setText(text);
        return this;
    }
}
