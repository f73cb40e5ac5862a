/*
 * Pull-to-refresh header for the smartrefresh layout. It shows a status text, an image that is
 * rotated and hidden as the refresh state changes, and a line with the last refresh time. The
 * constructor reads styled attributes into sizes, margins, drawables and colors, and fills the
 * shared static texts from string resources while they are null. It then adds the time line to r
 * and loads the stored time. The state callback swaps the text and the image rotation, and the
 * finish callback shows success or failure and stamps a new time. setLastUpdateTime formats the
 * time and stores it when preferences were opened.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.d.b;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.internal.a;
import com.sollenex.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SnowBallHeader extends InternalClassics implements com.scwang.smartrefresh.layout.a.g {

    /**
     * Shared by every instance: the constructor only fills each of these from string resources
     * while it is null, so a value assigned before the first header is built replaces the resource
     * text for all headers.
     */
    public static String pullingText = null;
    public static String refreshingText = null;
    public static String loadingText = null;
    public static String releaseText = null;
    public static String finishText = null;
    public static String failedText = null;
    public static String updatePattern = null;
    public static String secondaryText = null;
    protected DateFormat dateFormat;

    protected Date lastUpdateDate;
    /**
     * Prefix of the preference key; the constructor appends the host context's class name, except
     * on its early-return path, where no preferences are opened and nothing is stored.
     */
    protected String lastUpdateKey = "LAST_UPDATE_TIME";
    protected TextView lastUpdateView;
    protected SharedPreferences preferences;
    protected boolean showLastUpdateTime = true; //显示上次刷新时间

    /**
     * Routes the library's color call through setTextColorWithAlpha so the time line follows the
     * color too; that method calls super.b rather than this override, which keeps the two from
     * recursing.
     */
    @Override
    public InternalClassics b(@ColorInt int primaryColor) {
        return setTextColorWithAlpha(primaryColor);
    }

    public SnowBallHeader(Context context) {
        this(context, null);
    }

    public SnowBallHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowBallHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (pullingText == null) {
            pullingText = context.getString(R.string.snb_header_pulling);
        }
        if (refreshingText == null) {
            refreshingText = context.getString(R.string.snb_header_refreshing);
        }
        if (loadingText == null) {
            loadingText = context.getString(R.string.snb_header_loading);
        }
        if (releaseText == null) {
            releaseText = context.getString(R.string.snb_header_release);
        }
        if (finishText == null) {
            finishText = context.getString(R.string.snb_header_finish);
        }
        if (failedText == null) {
            failedText = context.getString(R.string.snb_header_failed);
        }
        if (updatePattern == null) {
            updatePattern = context.getString(R.string.snb_header_update);
        }
        if (secondaryText == null){
            secondaryText = context.getString(R.string.snb_header_secondary);
        }

        this.lastUpdateView = new TextView(context);
        this.lastUpdateView.setTextColor(0xff7c7c7c);
        // Built once per instance from the shared pattern, so changing updatePattern later only
        // affects headers built afterwards.
        dateFormat = new SimpleDateFormat(updatePattern, Locale.getDefault());

        View arrowView = this.p;
        View lastUpdateView = this.lastUpdateView;
        View progressView = this.q;
        ViewGroup container = this.r;
        b displayUtil = new b();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallHeader);
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        LinearLayout.LayoutParams lpUpdate = new LinearLayout.LayoutParams(-2,-2);
        // Attributes are read by styleable index, and each getter falls back to the current value
        // or the given default when the attribute is absent.
        lpUpdate.topMargin = ta.getDimensionPixelSize(12, displayUtil.b(0));
        lpProgress.rightMargin = ta.getDimensionPixelSize(4, displayUtil.b(20));
        // The arrow takes the same right margin as the progress image.
        lpArrow.rightMargin = lpProgress.rightMargin;
        lpArrow.width = ta.getLayoutDimension(3, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(3, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(6, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(6, lpProgress.height);
        // Index 7 is read after indexes 3 and 6, so when it is set it overrides the sizes of both
        // images with one shared value.
        lpArrow.width = ta.getLayoutDimension(7, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(7, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(7, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(7, lpProgress.height);

        B = ta.getInt(8, B);
        showLastUpdateTime = ta.getBoolean(13, showLastUpdateTime);

        // The integer attribute is used as an enum ordinal; a value outside the range of
        // SpinnerStyle.values() throws ArrayIndexOutOfBoundsException.
        w = SpinnerStyle.values()[ta.getInt(1, w.ordinal())];

        // Without a drawable attribute, a library drawable tinted 0xff666666 is created and kept
        // in t, as the one below is kept in u.
        if (ta.hasValue(2)) {
            this.p.setImageDrawable(ta.getDrawable(2));
        } else {
            t = new a();
            t.a(0xff666666);
            this.p.setImageDrawable(t);
        }
        if (ta.hasValue(5)) {
            this.q.setImageDrawable(ta.getDrawable(5));
        } else {
            u = new com.scwang.smartrefresh.layout.internal.d();
            u.a(0xff666666);
            this.q.setImageDrawable(u);
        }

        // An explicit size is applied in pixels; the fallback uses TextView's one-argument form,
        // which is in scaled pixels, giving 16sp here and 12sp for the time line.
        if (ta.hasValue(11)) {
            o.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(11, b.a(16)));
        } else {
            o.setTextSize(16);
        }
        if (ta.hasValue(10)) {
            this.lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(10, b.a(12)));
        } else {
            this.lastUpdateView.setTextSize(12);
        }

        if (ta.hasValue(9)) {
            c(ta.getColor(9, 0));
        }
        // Applied after the color at index 9, so the time line's alpha-adjusted color comes from
        // index 0 when both are given.
        if (ta.hasValue(0)) {
            setTextColorWithAlpha(ta.getColor(0, 0));
        }

        // The TypedArray must be recycled once all reads are done; nothing reads ta after this.
        ta.recycle();

        lastUpdateView.setId(4);
        lastUpdateView.setVisibility(showLastUpdateTime ? VISIBLE : GONE);

        container.addView(lastUpdateView, lpUpdate);

        // In the layout editor the refreshing text is shown instead of the pulling text.
        o.setText(isInEditMode() ? refreshingText : pullingText);
        // When the host is a FragmentActivity that already holds fragments, the time is set to now
        // and the constructor returns before preferences is assigned, so this header never stores
        // its time. Any exception here is printed, and the preference path below runs instead.
        try {
            if (context instanceof FragmentActivity) {
                FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
                if (manager != null) {
                    List<Fragment> fragments = manager.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        setLastUpdateTime(new Date());
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // One key per host class: a host class a.b.HomeActivity gives the key
        // LAST_UPDATE_TIMEa.b.HomeActivity. A key with no stored entry defaults to the current
        // time.
        lastUpdateKey += context.getClass().getName();
        preferences = context.getSharedPreferences("SnowBallHeader", Context.MODE_PRIVATE);
        setLastUpdateTime(new Date(preferences.getLong(lastUpdateKey,System.currentTimeMillis())));
    }

    /**
     * Called when a refresh ends. The p view is made visible again and the text shows success or
     * failure; only success stamps the current time. The superclass result is returned unchanged.
     */
    @Override
    public int a(@NonNull com.scwang.smartrefresh.layout.a.j layout, boolean success) {
        p.setVisibility(VISIBLE);
        if(success) {
            o.setText(finishText);
            if (lastUpdateDate != null) {
                setLastUpdateTime(new Date());
            }
        } else {
            o.setText(failedText);
        }
        return super.a(layout, success);
    }

    /**
     * Maps each new refresh state to a text, a visibility and a rotation; states not listed leave
     * the views as they are.
     */
    @Override
    public void a(@NonNull com.scwang.smartrefresh.layout.a.j refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = this.p;
        View lastUpdateView = this.lastUpdateView;
        switch (newState) {
            // None has no break and falls into PullDownToRefresh, so going idle restores the time
            // line and also resets the text, the visibility and the rotation.
            case None:
                lastUpdateView.setVisibility(showLastUpdateTime ? VISIBLE : GONE);
            case PullDownToRefresh:
                o.setText(pullingText);
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0f);
                break;
            case Refreshing:
            case RefreshReleased:
                o.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                o.setText(releaseText);
                // Turned 180 degrees while a release would refresh; the pull state and
                // ReleaseToTwoLevel turn it back to 0.
                arrowView.animate().rotation(180);
                break;
            case ReleaseToTwoLevel:
                o.setText(secondaryText);
                arrowView.animate().rotation(0);
                break;
            case Loading:
                arrowView.setVisibility(GONE);
                // While loading, an enabled time line keeps its space as INVISIBLE, and a disabled
                // one stays collapsed.
                lastUpdateView.setVisibility(showLastUpdateTime ? INVISIBLE : GONE);
                o.setText(loadingText);
                break;
        }
    }

    /**
     * Sets the field and the text. Only when preferences were opened and the view is not in edit
     * mode does it write the epoch millis asynchronously with apply(). A null time throws in
     * format. Returns this for chaining.
     */
    public SnowBallHeader setLastUpdateTime(Date time) {
        lastUpdateDate = time;
        lastUpdateView.setText(dateFormat.format(time));
        if (preferences != null && !isInEditMode()) {
            preferences.edit().putLong(lastUpdateKey,time.getTime()).apply();
        }
        return this;
    }

    public SnowBallHeader setTextColorWithAlpha(@ColorInt int color) {
        // Keeps the RGB of the color and forces alpha 0xcc: 0xff3366ff becomes 0xcc3366ff. The
        // full color is then passed to super.b, and its result is cast back to this type.
        lastUpdateView.setTextColor(0xcc000000 | (color&0x00ffffff));
        return (SnowBallHeader) super.b(color);
    }
}
