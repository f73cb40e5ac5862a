/*
 * Shows a tip bubble with a triangle pointer and two close icons in the hosting Activity's content
 * frame, placed below a target view or rectangle. The constructor decides once whether tips are
 * enabled; if not, the view stays GONE, empty and detached, and the align methods return at once.
 * The expected order is construct, then alignToView or alignToRect, then show. A click anywhere on
 * the bubble hides it and turns it off, so later show calls do nothing.
 */
package com.sollenex.android.commonui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.common.format.LogUtils;

public class SnbTipsView extends FrameLayout implements View.OnClickListener {
    private TextView tipText;
    private Context context;
    private View triangle;
    private View wrapper;
    private View tipsWrapper;
    private View closeLeft;
    private View closeRight;
    private String tag;
    /**
     * Cleared by a click; show() makes the view visible only while this is true.
     */
    private boolean enabled = false;

    public SnbTipsView(Context context, String tag, String text) {
        this(context, tag, null, text);
    }

    /**
     * The tips are only enabled when entranceVersion is empty or a prefix of "1.0".
     * The view is added to the activity content and positioned by its top margin.
     *
     * @param context the context
     * @param text    the text
     */
    public SnbTipsView(Context context, String tag, String entranceVersion, String text) {
        super(context);

        this.context = context;
        this.tag = tag;

        setVisibility(GONE);
        // Example: null, "", "1" and "1.0" enable the tips, since each is empty or a prefix of
        // "1.0"; "1.1" and "2" do not.
        if (TextUtils.isEmpty(entranceVersion) || "1.0".startsWith(entranceVersion)) {
            // condition is met, show tips
        } else {
            // Leaves the view uninflated and unattached, so getChildCount() is 0 and the align
            // methods skip their work.
            return;
        }
        this.enabled = true;

        // These params extend MarginLayoutParams, which the align methods cast to when setting
        // topMargin.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.common_ui_widget_tips, this);
        // With tips enabled the context must be an Activity or this cast throws; the view joins
        // the content frame now but stays GONE until show().
        ViewGroup container = ((ViewGroup) ((Activity) context).findViewById(android.R.id.content));
        container.addView(this);

        tipText = ((TextView) findViewById(R.id.snb_tip_text));
        triangle = findViewById(R.id.snb_tip_triangle);
        wrapper = findViewById(R.id.snb_tip_wrapper);
        tipsWrapper = findViewById(R.id.tips_wrapper);
        closeRight = findViewById(R.id.tip_close_right);
        closeLeft = findViewById(R.id.tip_close_left);

        tipText.setText(text);

        setOnClickListener(this);
    }

    /**
     * Uses the target's window location and measured size, so the target must be measured first;
     * before that its size reads 0.
     */
    public SnbTipsView alignToView(View view, int xMargin, int yMargin) {
        if (view == null || getChildCount() == 0) return this;
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // Example: target at y 300 with height 80 and yMargin 0 gives topMargin 300 + 40 + 10 =
        // 350 pixels.
        lp.topMargin = (loc[1] + view.getMeasuredHeight() / 2 + 10 + yMargin);
        setLayoutParams(lp);

        MarginLayoutParams triangleParams = (MarginLayoutParams) triangle.getLayoutParams();
        // The target's horizontal center plus xMargin; it only decides which side the bubble
        // aligns to.
        int margin = (loc[0] + view.getMeasuredWidth() / 2 + xMargin);

        triangleParams.leftMargin = (view.getMeasuredWidth() - (int) DisplayUtils.dipToPx(context, 30));
        triangle.setLayoutParams(triangleParams);
        int width = DisplayUtils.getScreenWidthCompat(context);

        RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
        int defaultMargin = (int) DisplayUtils.dipToPx(context, 30);
        // Left of the screen middle, the bubble aligns left and shows the right close icon;
        // otherwise it aligns right and shows the left one. The < 30 checks use pixel positions
        // from the last layout, and before any layout both positions are 0, which picks 10 dp over
        // 30 dp.
        if (margin < width / 2) {
            wrapperParams.leftMargin = (triangle.getLeft() - wrapper.getLeft() < 30 ? (int) DisplayUtils.dipToPx(context, 10) : defaultMargin);
            wrapperParams.rightMargin = 0;
            // addRule with 0 removes ALIGN_PARENT_RIGHT, undoing a right alignment from an earlier
            // call.
            wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            closeRight.setVisibility(VISIBLE);
            closeLeft.setVisibility(GONE);
        } else {
            wrapperParams.rightMargin = (wrapper.getRight() - triangle.getRight() < 30 ? (int) DisplayUtils.dipToPx(context, 10) : defaultMargin);
            wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeRight.setVisibility(GONE);
            closeLeft.setVisibility(VISIBLE);
        }

        return this;
    }

    /**
     * align to a location
     *
     * @param loc     the x and y coordinates
     * @param size    the size of the target, used for both offsets
     * @param xMargin the horizontal offset
     * @param yMargin the vertical offset
     * @return this view
     */
    public SnbTipsView alignToRect(int[] loc, int size, int xMargin, int yMargin) {
        // Same placement as alignToView, with loc read as x then y and size standing in for both
        // the width and height of the target.
        if (getChildCount() == 0) return this;
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.topMargin = (loc[1] + (size / 2) + 10 + yMargin);
        setLayoutParams(lp);

        int width = DisplayUtils.getScreenWidthCompat(context);

        MarginLayoutParams triangleParams = (MarginLayoutParams) triangle.getLayoutParams();
        int margin = (loc[0] + size / 2 + xMargin);

        triangleParams.leftMargin = (size - (int) DisplayUtils.dipToPx(context, 30));
        triangle.setLayoutParams(triangleParams);

        RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
        int defaultMargin = (int) DisplayUtils.dipToPx(context, 30);
        if (margin < width / 2) {
            wrapperParams.leftMargin = (triangle.getLeft() - wrapper.getLeft() < 30 ? (int) DisplayUtils.dipToPx(context, 10) : defaultMargin);
            wrapperParams.rightMargin = 0;
            wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            closeRight.setVisibility(VISIBLE);
            closeLeft.setVisibility(GONE);
        } else {
            wrapperParams.rightMargin = (wrapper.getRight() - triangle.getRight() < 30 ? (int) DisplayUtils.dipToPx(context, 10) : defaultMargin);
            wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeRight.setVisibility(GONE);
            closeLeft.setVisibility(VISIBLE);
        }

        return this;
    }

    public void show() {
        if (this.enabled) {
            setVisibility(VISIBLE);
        }
        // Logs on every call, including when disabled and nothing is shown.
        LogUtils.logMessage("SNBTipsView", "show visible:" + this.enabled);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
        // Unlike hide(), this also disables the tip, so show() cannot bring it back.
        enabled = false;
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }
}
