/*
 * Wraps a RefreshHeaderView in a FrameLayout that also holds an optional ad view above or beside
 * it. init inflates the container layout, places the view from RefreshHeaderFactory in
 * header_container, and points headerText at that view's title. RefreshHeader callbacks from the
 * refresh layout go to the wrapped view, with this class first writing its own state and finish
 * texts. The RefreshKernel saved in onInitialized drives the spinner: it stops at the 52dp header
 * height on release and returns to 0 in state None. A listener is told when the user pulls past
 * the release point while an ad is shown.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.sollenex.android.commonui.R;

import java.util.HashMap;
import java.util.Map;

public class SnowballRefreshHeader extends FrameLayout implements RefreshHeader {

    private Context context;
    /**
     * 52dp in pixels; also the minimum height and the spinner height used on release.
     */
    private int headerHeight;
    /**
     * The wrapped header that receives every delegated callback; set once in initView.
     */
    private RefreshHeaderView content;
    private TextView headerText;
    private FrameLayout adContainer;
    private AdShowListener adListener;
    /**
     * True while adContainer holds an ad; gates the AdShowListener callback.
     */
    private boolean adShown;

    private String refreshSuccessContent;
    private String refreshFailContent;
    protected int finishDelay = 500;
    /**
     * Null until onInitialized; both spinner calls check for it.
     */
    private RefreshKernel kernel;

    private Map<RefreshState, String> stateTexts = new HashMap<>();

    public void setStateText(RefreshState state, String text) {
        if (state != null) {
            // A null state is ignored; an existing entry for the same state is replaced.
            stateTexts.put(state, text);
        }
    }

    public void setRefreshSuccessContent(String content) {
        this.refreshSuccessContent = content;
    }

    public void setRefreshFailContent(String content) {
        this.refreshFailContent = content;
    }

    public void setAdView(View adView) {
        if (adView == null) {
            return;
        }
        // Any earlier ad is removed first, so the container holds at most one ad view; a null
        // adView changes nothing.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adShown = true;
    }

    public void removeAdView() {
        adContainer.removeAllViews();
        adShown = false;
    }

    public void setAdListener(AdShowListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Returns the ad's natural height plus the header height in dp, rounded to the nearest whole
     * dp; for example, at density 2 a 200px ad plus a 104px header gives 304 / 2 + 0.5 = 152.5,
     * which is cast to 152.
     */
    public float measureHeight(View adView) {
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Both specs are UNSPECIFIED, so the ad measures to its wanted size with no parent limit.
        adView.measure(widthSpec, heightSpec);
        int adViewHeight = adView.getMeasuredHeight();
        return pxToDp(context, adViewHeight + headerHeight);
    }

    public float getDefaultMinHeight() {
        return pxToDp(context, headerHeight);
    }

    public SnowballRefreshHeader(Context context) {
        super(context, null);
        init(context, null);
    }

    public SnowballRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public SnowballRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Context must be stored before initStateTexts and initView, which both read it.
        this.context = context;
        initStateTexts();
        initView(attrs);
    }

    private void initStateTexts() {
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
    }

    private void initView(AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_ui_widget_refresh_header_container, this);
        FrameLayout headerContainer = view.findViewById(R.id.header_container);

        // Attributes go to the wrapped view, so it reads the same XML styling as this container.
        content = RefreshHeaderFactory.create(context, attrs);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        headerContainer.addView(content.getView(), params);

        adContainer = view.findViewById(R.id.ad_container);

        headerText = content.getHeaderText();
        // The cast truncates; for example, 52dp at density 2.625 is 136.5px, which becomes 136.
        headerHeight = dpToPx(context, 52.0F);
        setMinimumHeight(headerHeight);
        headerText.setText(context.getString(R.string.snb_header_refreshing));
    }

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static float pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The int cast after adding 0.5 rounds positive values to the nearest whole number, and
        // the result is returned as a float.
        return (int) (px / scale + 0.5f);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int headHeight, int extendHeight) {
        if (kernel != null) {
            // Moves the spinner to the header height only, so any extra pull toward the ad area
            // springs back.
            kernel.animSpinner(headerHeight);
        }
        content.onReleased(layout, headHeight, extendHeight);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int headHeight, int extendHeight) {
        content.onStartAnimator(layout, headHeight, extendHeight);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (success) {
            headerText.setText(this.refreshSuccessContent);
        } else {
            headerText.setText(this.refreshFailContent);
        }
        // Runs after the finish text is set and may overwrite it, because headerText is the
        // wrapped view's own TextView.
        content.onFinish(layout, success);
        // The wrapped header's own delay is ignored; the refresh layout always waits finishDelay
        // milliseconds, 500 by default.
        return finishDelay;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return content.getSpinnerStyle();
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        content.setPrimaryColors(colors);
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        this.kernel = kernel;
        content.onInitialized(kernel, height, extendHeight);
    }


    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headHeight, int extendHeight) {
        content.onMoving(isDragging, percent, offset, headHeight, extendHeight);
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int extendHeight) {
        content.onHorizontalDrag(percent, offset, extendHeight);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (this.stateTexts.containsKey(newState) && this.stateTexts.get(newState) != null) {
            // The wrapped view runs next on the same TextView and may replace this text with its
            // own text for the state.
            headerText.setText(this.stateTexts.get(newState));
        }
        content.onStateChanged(layout, oldState, newState);
        if (newState == RefreshState.None && kernel != null) {
            // Brings the spinner back to 0 when the refresh cycle ends.
            kernel.animSpinner(0);
        }
        // Fires only on the move from PullDownToRefresh to ReleaseToRefresh, and only while an ad
        // is set, so it runs once each time the user pulls past the release point.
        if (adShown && oldState == RefreshState.PullDownToRefresh && newState == RefreshState.ReleaseToRefresh) {
            if (adListener != null) {
                adListener.onAdShow();
            }
        }
    }

    public interface AdShowListener {
        void onAdShow();
    }
}
