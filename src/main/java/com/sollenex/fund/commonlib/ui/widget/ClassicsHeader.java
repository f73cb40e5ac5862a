/*
 * Pull-to-refresh header for the SmartRefresh layout showing an arrow or progress drawable, a
 * status title and a last-update time. The constructor reads styled attributes into sizes,
 * margins, drawables, text sizes and colours, then attaches the time text and loads the last
 * update time. The refresh layout calls onStateChanged as the pull progresses, which swaps the
 * title text and rotates or hides the arrow, and onFinish, which shows the success or failure text
 * and stamps a new time. The time is stored in shared preferences keyed per host class when
 * preferences were set up.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.scwang.smartrefresh.layout.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 经典下拉头部
 */
@SuppressWarnings("unused")
public class ClassicsHeader extends InternalClassics<ClassicsHeader> implements RefreshHeader {

    //<editor-fold desc="RefreshHeader属性">
    public static String pullDownText;
    /**
     * These static texts are shared by every header; the constructor fills each only while it is
     * null, so a value assigned beforehand replaces the resource string for all later headers.
     */
    public static String refreshingText;
    public static String loadingText;
    public static String releaseText;
    public static String finishText;
    public static String failedText;
    public static String updateTimeFormat;
    public static String secondaryText;
    //</editor-fold>

    //<editor-fold desc="RefreshHeader成员变量">
    protected TextView lastUpdateText;
    /**
     * Built from the updateTimeFormat pattern in the default locale during construction, so later
     * changes to the pattern affect only new headers.
     */
    protected DateFormat dateFormat;
    protected Date lastUpdateTime;
    /**
     * Stays null when the constructor takes the fragment branch, in which case update times are
     * shown but not stored.
     */
    protected SharedPreferences preferences;
    /**
     * The constructor appends the context's class name, so each host class keeps its own stored
     * time.
     */
    protected String lastUpdateKey = "LAST_UPDATE_TIME";
    protected boolean enableLastTime = true;
    //</editor-fold>

    //<editor-fold desc="RefreshHeader构造方法">
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (pullDownText == null)
            pullDownText = context.getString(R.string.srl_header_pulling);
        if (refreshingText == null)
            refreshingText = context.getString(R.string.srl_header_refreshing);
        if (loadingText == null)
            loadingText = context.getString(R.string.srl_header_loading);
        if (releaseText == null)
            releaseText = context.getString(R.string.srl_header_release);
        if (finishText == null)
            finishText = context.getString(R.string.srl_header_finish);
        if (failedText == null)
            failedText = context.getString(R.string.srl_header_failed);
        if (updateTimeFormat == null)
            updateTimeFormat = context.getString(R.string.srl_header_update);
        if (secondaryText == null)
            secondaryText = context.getString(R.string.srl_header_secondary);


        lastUpdateText = new TextView(context);
        lastUpdateText.setTextColor(0xFF7C7C7C);
        dateFormat = new SimpleDateFormat(updateTimeFormat, Locale.getDefault());

        View arrowView = arrowImage;
        View progressView = progressImage;
        View lastUpdateView = lastUpdateText;
        ViewGroup timeParent = textContainer;

        // Every attribute read must happen before ta.recycle below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsHeader);

        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        LinearLayout.LayoutParams lpUpdateText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lpUpdateText.topMargin = ta.getDimensionPixelSize(R.styleable.ClassicsHeader_srlTextTimeMarginTop, (int)com.sollenex.fund.commonlib.fundutils.FundViewUtils.getDimension(getContext(), 0));

        lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlDrawableMarginRight, (int)com.sollenex.fund.commonlib.fundutils.FundViewUtils.getDimension(getContext(), 20));
        lpArrow.rightMargin = lpProgress.rightMargin;

        // The separate arrow and progress sizes are read first and srlDrawableSize afterwards, so
        // when both are set the common size wins; absent attributes keep the previous value.
        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableProgressSize, lpProgress.height);

        lpArrow.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.ClassicsHeader_srlDrawableSize, lpProgress.height);

        finishDuration = ta.getInt(R.styleable.ClassicsHeader_srlFinishDuration, finishDuration);
        enableLastTime = ta.getBoolean(R.styleable.ClassicsHeader_srlEnableLastTime, enableLastTime);
        // The attribute is an ordinal into SpinnerStyle.values(); without it the current style's
        // ordinal is kept.
        mSpinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.ClassicsHeader_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal())];

        // A supplied drawable is used as is; otherwise a built-in drawable is created, coloured
        // and stored in its field before being shown.
        if (ta.hasValue(R.styleable.ClassicsHeader_srlDrawableArrow)) {
            arrowImage.setImageDrawable(ta.getDrawable(R.styleable.ClassicsHeader_srlDrawableArrow));
        } else {
            arrowDrawable = new com.scwang.smartrefresh.layout.internal.ArrowDrawable();
            arrowDrawable.setColor(0xff666666);
            arrowImage.setImageDrawable(arrowDrawable);
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_srlDrawableProgress)) {
            progressImage.setImageDrawable(ta.getDrawable(R.styleable.ClassicsHeader_srlDrawableProgress));
        } else {
            progressDrawable = new ProgressDrawable();
            progressDrawable.setColor(0xff666666);
            progressImage.setImageDrawable(progressDrawable);
        }

        if (ta.hasValue(R.styleable.ClassicsHeader_srlTextSizeTitle)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsHeader_srlTextSizeTitle, (int)com.sollenex.fund.commonlib.fundutils.FundViewUtils.getDimension(getContext(), 16)));
        } else {
            // setTextSize without a unit uses scaled pixels, so the defaults are 16 sp and 12 sp
            // while the attribute paths use raw pixels.
            titleText.setTextSize(16);
        }

        if (ta.hasValue(R.styleable.ClassicsHeader_srlTextSizeTime)) {
            lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsHeader_srlTextSizeTime, (int)com.sollenex.fund.commonlib.fundutils.FundViewUtils.getDimension(getContext(), 12)));
        } else {
            lastUpdateText.setTextSize(12);
        }

        if (ta.hasValue(R.styleable.ClassicsHeader_srlPrimaryColor)) {
            setPrimaryColor(ta.getColor(R.styleable.ClassicsHeader_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_srlAccentColor)) {
            setAccentColor(ta.getColor(R.styleable.ClassicsHeader_srlAccentColor, 0));
        }
        ta.recycle();

        lastUpdateView.setId(4);
        // The time view follows enableLastTime; GONE frees its space in the text container.
        lastUpdateView.setVisibility(enableLastTime ? VISIBLE : GONE);
        timeParent.addView(lastUpdateView, lpUpdateText);

        // Layout previews show the refreshing text; at runtime the pull-down prompt is shown
        // first.
        titleText.setText(isInEditMode() ? refreshingText : pullDownText);

        try {
            //noinspection ConstantConditions
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = ((FragmentActivity) context);
                FragmentManager manager = activity.getSupportFragmentManager();
                List<Fragment> fragments = manager != null ? manager.getFragments() : null;
                if (fragments != null) {
                    if (fragments.size() > 0) {
                        setLastUpdateTime(new Date());
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        lastUpdateKey = lastUpdateKey + context.getClass().getName();
        preferences = context.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
        // A missing stored value falls back to the current time; setLastUpdateTime then writes it
        // straight back.
        setLastUpdateTime(new Date(preferences.getLong(lastUpdateKey, System.currentTimeMillis())));


        // Title and time start hidden; the None state below shows the time again when
        // enableLastTime is set.
        titleText.setVisibility(GONE);
        lastUpdateText.setVisibility(GONE);
    }

    /**
     * 完成刷新
     * @param success 是否成功
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Success shows the finish text and stamps the current time only if a time was already
        // set; failure only changes the title. The return value comes from the superclass.
        if (success) {
            titleText.setText(finishText);
            if (lastUpdateTime != null) {
                setLastUpdateTime(new Date());
            }
        } else {
            titleText.setText(failedText);
        }
        return super.onFinish(layout, success);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = arrowImage;
        View lastUpdateView = lastUpdateText;
        // None has no break, so after restoring the time view it also resets the title and arrow
        // like PullDownToRefresh.
        switch (newState) {
            case None:
                lastUpdateView.setVisibility(enableLastTime ? VISIBLE : GONE);
            case PullDownToRefresh:
                titleText.setText(pullDownText);
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
            case RefreshReleased:
                titleText.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                titleText.setText(releaseText);
                // Rotating by 180 flips the arrow to signal release; other states rotate it back
                // to 0.
                arrowView.animate().rotation(180);
                break;
            case ReleaseToTwoLevel:
                titleText.setText(secondaryText);
                arrowView.animate().rotation(0);
                break;
            // Loading makes the time INVISIBLE rather than GONE, keeping its space so the title
            // does not shift.
            case Loading:
                arrowView.setVisibility(GONE);
                lastUpdateView.setVisibility(enableLastTime ? INVISIBLE : GONE);
                titleText.setText(loadingText);
                break;
        }

    }

    //</editor-fold>

    //<editor-fold desc="API方法">
    /**
     * 更新上次刷新完成时间
     */
    public ClassicsHeader setLastUpdateTime(Date time) {
        // Updates the label immediately and persists the time only when preferences exist and not
        // in a layout preview; returns this for chaining.
        lastUpdateTime = time;
        lastUpdateText.setText(dateFormat.format(time));
        if (preferences != null && !isInEditMode()) {
            preferences.edit().putLong(lastUpdateKey, time.getTime()).apply();
        }


        return this;
    }

    @Override
    public ClassicsHeader setAccentColor(@ColorInt int accentColor) {
        // Keeps the accent's RGB and forces alpha to 0xcc, e.g. 0xFF336699 becomes 0xCC336699,
        // before passing the accent to the superclass.
        lastUpdateText.setTextColor(0xcc000000 | (accentColor & 0x00ffffff));
        return super.setAccentColor(accentColor);
    }
    //</editor-fold>

}
