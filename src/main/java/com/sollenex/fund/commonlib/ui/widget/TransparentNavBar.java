package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

/**
 * Nav bar laid over the top of a page: a back button and a title on a background that the page
 * fades in as its content scrolls (setAlpha).
 */
public class TransparentNavBar extends FrameLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    private final ImageView backButton;
    private final TextView titleView;

    public TransparentNavBar(Context context) {
        this(context, null);
    }

    public TransparentNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = ResourceUtil.dpToPx(48);
        backButton = new ImageView(context);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_nav_back));
        addView(backButton, new LayoutParams(height, height, Gravity.LEFT | Gravity.BOTTOM));
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    /** The page's back button calls the page. */
    public void setPage(final OnBackClickListener page) {
        backButton.setOnClickListener(v -> page.onBackClick());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleFont(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    /**
     * Blends the background between two theme colours: alpha 0 gives {@code fromAttr}, 255 gives
     * {@code toAttr}.
     */
    public void setAlpha(int alpha, int toAttr, int fromAttr) {
        setBackgroundColor(ResourceUtil.evaluateThemeColor(alpha / 255f, fromAttr, toAttr, getContext()));
    }
}
