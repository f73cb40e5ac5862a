/*
 * Builds a classic pull-to-refresh header: a title line that follows the refresh state, an arrow
 * or progress drawable, and a "last updated" time line beneath the title. The three-argument
 * constructor reads layout attributes to size and style the views, then picks a time source. In a
 * FragmentActivity that already holds fragments it shows the current time and never stores it.
 * Otherwise it reads and writes the time in SharedPreferences under a key built from the context's
 * class name. onStateChanged and onFinish, called by the refresh layout, swap the title text,
 * arrow rotation and time visibility.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnowBallHeader extends InternalClassics<SnowBallHeader> implements RefreshHeader, RefreshHeaderView {
    /**
     * Time shown in timeText; replaced on each setLastUpdateTime call.
     */
    protected Date lastUpdateTime;
    protected TextView timeText;
    protected DateFormat dateFormat;
    /**
     * Base key; the constructor appends the context class name, so each host class keeps its own
     * stored time.
     */
    protected String lastUpdateKey = "LAST_UPDATE_TIME";
    /**
     * Stays null when the fragment branch returns early, which turns off persistence in
     * setLastUpdateTime.
     */
    protected SharedPreferences preferences;
    /**
     * Title text per state; a state with no entry (for example None) leaves the title as it was.
     */
    private Map<RefreshState, String> stateTexts = new HashMap<>();
    protected boolean enableLastTime = true;
    private String refreshSuccessContent;
    private String refreshFailContent;

    @Override
    public SnowBallHeader setAccentColor(@ColorInt int accentColor) {
        // Accent color is routed through setTimeTextColor so the time line also takes the color
        // before the base class applies it.
        return setTimeTextColor(accentColor);
    }

    public SnowBallHeader(Context context) {
        this(context, null);
    }

    public SnowBallHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowBallHeader(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // RefreshReleased shares the Refreshing text, so the title does not change between release
        // and the start of the refresh.
        stateTexts.put(RefreshState.PullDownToRefresh,
                context.getString(R.string.snb_header_pulling));
        stateTexts.put(RefreshState.Refreshing,
                context.getString(R.string.snb_header_refreshing));
        stateTexts.put(RefreshState.RefreshReleased,
                context.getString(R.string.snb_header_refreshing));
        stateTexts.put(RefreshState.ReleaseToRefresh,
                context.getString(R.string.snb_header_release));
        stateTexts.put(RefreshState.Loading,
                context.getString(R.string.snb_header_loading));
        stateTexts.put(RefreshState.ReleaseToTwoLevel,
                context.getString(R.string.snb_header_secondary));
        refreshSuccessContent = context.getString(R.string.snb_header_finish);
        refreshFailContent = context.getString(R.string.snb_header_failed);

        timeText = new TextView(context);
        timeText.setTextColor(0xff7c7c7c);
        // The pattern comes from a string resource, so the date format and any surrounding words
        // are localized with the app.
        dateFormat = new SimpleDateFormat(context.getString(R.string.snb_header_update), java.util.Locale.getDefault());

        // Local aliases of inherited views from the base class, which builds them in super()
        // before this point.
        ImageView arrowView = mArrowView;
        TextView timeText = this.timeText;
        ImageView progressView = mProgressView;
        ViewGroup centerLayout = mCenterLayout;

        LinearLayout.LayoutParams lpTime = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallHeader);
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        lpTime.topMargin = ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlTextTimeMarginTop, DisplayUtils.dipToPxInt(0.0F));
        // Arrow and progress share one right margin, 20dp when the attribute is absent.
        lpProgress.rightMargin = lpArrow.rightMargin = ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlDrawableMarginRight,  DisplayUtils.dipToPxInt(20.0F));

        lpArrow.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableArrowSize, lpArrow.height);

        lpProgress.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, lpProgress.height);

        // srlDrawableSize is read after the arrow- and progress-specific sizes, so when it is set
        // it overrides both of them.
        lpArrow.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableSize, lpArrow.height);

        lpProgress.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableSize, lpProgress.height);

        mFinishDuration = ta.getInt(R.styleable.SnowBallHeader_srlFinishDuration, mFinishDuration);
        enableLastTime = ta.getBoolean(R.styleable.SnowBallHeader_srlEnableLastTime, enableLastTime);
        // The attribute holds a SpinnerStyle ordinal; a value outside values() throws
        // ArrayIndexOutOfBoundsException.
        mSpinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.SnowBallHeader_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal())];

        // A custom arrow drawable leaves mArrowDrawable unset; only the default ArrowDrawable gets
        // the grey tint.
        if (ta.hasValue(R.styleable.SnowBallHeader_srlDrawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(R.styleable.SnowBallHeader_srlDrawableArrow));
        } else {
            mArrowDrawable = new ArrowDrawable();
            mArrowDrawable.setColor(0xff666666);
            mArrowView.setImageDrawable(mArrowDrawable);
        }

        if (ta.hasValue(R.styleable.SnowBallHeader_srlDrawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(R.styleable.SnowBallHeader_srlDrawableProgress));
        } else {
            mProgressDrawable = new ProgressDrawable();
            mProgressDrawable.setColor(0xff666666);
            mProgressView.setImageDrawable(mProgressDrawable);
        }

        if (ta.hasValue(R.styleable.SnowBallHeader_srlTextSizeTitle)) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlTextSizeTitle, DisplayUtils.dipToPxInt(16.0F)));
        } else {
            // Without the attribute, 16 is taken in sp by setTextSize(float); with it, the pixel
            // size is used as is.
            mTitleText.setTextSize(16);
        }

        if (ta.hasValue(R.styleable.SnowBallHeader_srlTextSizeTime)) {
            this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlTextSizeTime, DisplayUtils.dipToPxInt(12.0F)));
        } else {
            this.timeText.setTextSize(12);
        }

        if (ta.hasValue(R.styleable.SnowBallHeader_srlPrimaryColor)) {
            setPrimaryColor(ta.getColor(R.styleable.SnowBallHeader_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.SnowBallHeader_srlAccentColor)) {
            // setTimeTextColor also passes the color on to the base accent color.
            setTimeTextColor(ta.getColor(R.styleable.SnowBallHeader_srlAccentColor, 0));
        }

        // Recycled only after every attribute has been read; no ta call may follow this line.
        ta.recycle();

        timeText.setId(4);
        // With enableLastTime false the time line is GONE and takes up no space in the center
        // layout.
        timeText.setVisibility(enableLastTime ? View.VISIBLE : View.GONE);
        centerLayout.addView(timeText, lpTime);

        // In the layout editor the preview shows the refreshing text in place of the pulling text.
        mTitleText.setText(context.getString(isInEditMode() ? R.string.snb_header_refreshing : R.string.snb_header_pulling));

        try {
            if (context instanceof FragmentActivity) {
                FragmentManager sfm = ((FragmentActivity) context).getSupportFragmentManager();
                if (sfm != null) {
                    List<Fragment> fragments = sfm.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        // hosts fragments: show the current time without persisting it
                        setLastUpdateTime(new Date());
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure while asking about fragments is logged and falls through to the
            // SharedPreferences path.
            e.printStackTrace();
        }
        // For example, an activity class com.x.MainActivity gives the key "LAST_UPDATE_TIME"
        // followed by "com.x.MainActivity".
        lastUpdateKey += context.getClass().getName();
        preferences = context.getSharedPreferences("SnowBallHeader", Context.MODE_PRIVATE);
        // With no stored value the default is the current time, so the first run shows "now".
        setLastUpdateTime(new Date(preferences.getLong(lastUpdateKey, System.currentTimeMillis())));
    }

    //<editor-fold desc="RefreshHeader">
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Makes the arrow visible again, since Refreshing and Loading hid it.
        mArrowView.setVisibility(View.VISIBLE);
        if (success) {
            mTitleText.setText(refreshSuccessContent);
            if (lastUpdateTime != null) {
                // On success the shown time becomes now, and it is also stored when preferences
                // exist; a failed refresh keeps the old time.
                setLastUpdateTime(new Date());
            }
        } else {
            mTitleText.setText(refreshFailContent);
        }
        return super.onFinish(layout, success);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        ImageView arrowView = mArrowView;
        TextView timeText = this.timeText;
        switch (newState) {
            case None:
                // No break: None falls through into PullDownToRefresh, so it also shows the arrow
                // and turns it back to 0 degrees.
                timeText.setVisibility(enableLastTime ? View.VISIBLE : View.GONE);
            case PullDownToRefresh:
                arrowView.setVisibility(View.VISIBLE);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
            case RefreshReleased:
                arrowView.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                // Rotates the arrow 180 degrees to signal that letting go will refresh.
                arrowView.animate().rotation(180);
                break;
            case ReleaseToTwoLevel:
                arrowView.animate().rotation(0);
                break;
            case Loading:
                arrowView.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the time line's space during loading, so the
                // title does not jump.
                timeText.setVisibility(enableLastTime ? View.INVISIBLE : View.GONE);
                break;
        }

        // Both checks are needed because a null value may be put in the map.
        if (this.stateTexts.containsKey(newState) && this.stateTexts.get(newState) != null) {
            mTitleText.setText(this.stateTexts.get(newState));
        }
    }

    public void setRefreshSuccessContent(String content) {
        this.refreshSuccessContent = content;
    }
    public void setRefreshFailContent(String content) {
        this.refreshFailContent = content;
    }

    //</editor-fold>

    /**
     * 设置最后更新时间
     */
    public SnowBallHeader setLastUpdateTime(Date time) {
        // The time must not be null: format and getTime both need it.
        lastUpdateTime = time;
        timeText.setText(dateFormat.format(time));
        // Edit mode is skipped so the layout preview never writes preferences.
        if (preferences != null && !isInEditMode()) {
            preferences.edit().putLong(lastUpdateKey, time.getTime()).apply();
        }
        return this;
    }

    public SnowBallHeader setTimeTextColor(@ColorInt int color) {
        // Keeps the RGB bits and forces alpha to 0xcc; for example 0xff112233 becomes 0xcc112233.
        timeText.setTextColor((0xffffff & color) | 0xcc000000);
        // This must call super.setAccentColor: the override of setAccentColor calls this method and would recurse.
        return super.setAccentColor(color);
    }

    @Override
    public TextView getHeaderText() {
        // Exposes the title view so wrappers can write state text into the same TextView.
        return mTitleText;
    }
}
