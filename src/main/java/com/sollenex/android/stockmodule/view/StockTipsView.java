/*
 * Shows a tip with an icon and text that starts hidden and hides itself two seconds after each
 * show call. Repeated show calls restart the countdown, and detaching from the window cancels any
 * pending hide.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

public class StockTipsView extends LinearLayout {

    private ImageView icon;
    private TextView text;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public StockTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public StockTipsView(Context context) {
        this(context, null);
    }

    public StockTipsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        inflate(getContext(), R.layout.stockmodule_view_tip_info, this);
        icon = findViewById(R.id.left_icon);
        text = findViewById(R.id.right_text);
        setVisibility(GONE);
    }


    public void setLeftImageResource(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    public void setRightText(String s) {
        text.setText(s);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing the pending hide first means only the latest show's 2000 ms delay applies.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 2000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending hide so the handler holds no callback for a detached view.
        handler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
