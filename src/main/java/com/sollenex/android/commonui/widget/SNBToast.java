package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.commonui.theme2.DisplayUtils;

/**
 * The app's toast: white text on a rounded dark box (or on a background the caller gives), shown in
 * the middle of the screen. Only one is on screen at a time: showing one cancels the one before.
 */
public class SNBToast {

    private static Toast current;

    private final Context context;
    private final TextView messageView;
    private int duration = Toast.LENGTH_SHORT;

    public SNBToast(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        messageView = new TextView(this.context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        int horizontal = DisplayUtils.dipToPxInt(16);
        int vertical = DisplayUtils.dipToPxInt(10);
        messageView.setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DisplayUtils.dipToPxInt(6));
        messageView.setBackground(background);
    }

    public SNBToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SNBToast setText(CharSequence text) {
        messageView.setText(text);
        return this;
    }

    public SNBToast setMessage(CharSequence message) {
        return setText(message);
    }

    public SNBToast setBackgroundDrawable(Drawable drawable) {
        messageView.setBackground(drawable);
        return this;
    }

    public void show() {
        cancel();
        Toast toast = new Toast(context);
        toast.setView(messageView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        current = toast;
        toast.show();
    }

    /** Hides the toast on screen now, if any. */
    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
