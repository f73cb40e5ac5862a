/*
 * Builds the top navigation bar of a plan detail page and fades it in as the page scrolls. The
 * page wires it up through setPage, setSearchCallback and setData, then keeps calling setAlpha
 * with a value from 0 to 255. setAlpha blends every icon, the background and both text colors by
 * alpha/255, and for plans that are not "normal" it also switches the title between the plan name
 * and a fixed label. The three buttons only act once a page is set; search also needs a callback.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

/**
 * Uses the interface's int setAlpha(int) overload, not View's float setAlpha, so the bar's own
 * view opacity is never changed here.
 */
public class DetailNavBar extends LinearLayout implements PlanDetailContract.PlanHeaderView {

    protected TextView titleView;
    protected DINTextView subtitleView;
    protected LinearLayout navBarContainer;
    protected View statusBarView;
    protected ImageView backButton;
    protected ImageView searchButton;
    protected ImageView shareButton;

    /**
     * Target of the back and share taps; each handler checks it for null, so taps before setPage
     * do nothing.
     */
    PlanDetailContract.PlanPageActions page;
    /**
     * Last non-null plan passed to setData; setAlpha reads it to decide whether the title swaps
     * with scroll.
     */
    PlanInfo planInfo;

    public DetailNavBar(Context context) {
        super(context);
        init();
    }

    public DetailNavBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailNavBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: views must be inflated and bound before adjustStatusBarHeight, setAlpha and
     * bindClickListeners touch them, or those fields would still be null.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_plan_detail_navbar, this);
        bindViews(this);
        adjustStatusBarHeight();
        // Resolves to the int overload with a fraction of 0, so the bar starts in its
        // scrolled-to-top colors; planInfo is still null here, so the title logic is skipped.
        setAlpha(0);
        bindClickListeners();
    }

    private void bindClickListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the page and the search callback must be set before a search tap does
                // anything.
                if (page != null && searchCallback != null) {
                    searchCallback.onSearch(v);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    page.goBack();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block repeated taps for a second
                shareButton.setClickable(false);
                // The one-second lock is applied even when page is null, so the button stays dead
                // for that second either way.
                shareButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareButton.setClickable(true);
                    }
                }, 1000);
                if (page != null) {
                    page.showPlanInfoDialog();
                }
            }
        });
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    @Override
    public void setAlpha(int alpha) {
        backButton.setColorFilter(ResourceUtil.evaluateThemeColor(alpha / 255f, R.attr.attr_white, R.attr.attr_nav_icon_color, getContext()), PorterDuff.Mode.SRC_IN);
        searchButton.setColorFilter(ResourceUtil.evaluateThemeColor(alpha / 255f, R.attr.attr_white, R.attr.attr_nav_icon_color, getContext()), PorterDuff.Mode.SRC_IN);
        shareButton.setColorFilter(ResourceUtil.evaluateThemeColor(alpha / 255f, R.attr.attr_white, R.attr.attr_nav_icon_color, getContext()), PorterDuff.Mode.SRC_IN);
        navBarContainer.setBackgroundColor(ResourceUtil.evaluateThemeColor(alpha / 255f, R.attr.attr_transparent, R.attr.attr_nav_color, getContext()));
        // Resolved once and shared by title and subtitle, which both mix plain white with the
        // theme's nav text color.
        int color = ResourceUtil.getThemeColor(R.attr.attr_nav_text_color, getContext());
        titleView.setTextColor(ResourceUtil
                .evaluateColor(alpha / 255f, ResourceUtil.getColor(R.color.white), color)
        );

        subtitleView.setTextColor(ResourceUtil
                .evaluateColor(alpha / 255f, ResourceUtil.getColor(R.color.white), color)
        );

        // Normal plans keep the title that setData set; only other plans change title and subtitle
        // with scroll.
        if (planInfo != null && !planInfo.isNormal()) {
            // Threshold is on the raw 0 to 255 value: at 100 and above the bar shows the plan name
            // in the 16 size with the subtitle visible, below it the fixed label in bold 18 size
            // with the subtitle gone.
            if (alpha >= 100) {
                subtitleView.setVisibility(View.VISIBLE);
                titleView.setText(planInfo.planName);
                titleView.setTypeface(Typeface.DEFAULT);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16));
            } else {
                titleView.setText("基金组合");
                subtitleView.setVisibility(View.GONE);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18));
            }
        }
    }

    /**
     * Set through setSearchCallback; null until then, which disables the search tap.
     */
    private PlanDetailContract.SearchCallback searchCallback;

    @Override
    public void setSearchCallback(PlanDetailContract.SearchCallback callback) {
        searchCallback = callback;
    }

    @Override
    public void setData(PlanInfo planInfo) {
        // A null plan is ignored, so the previously shown plan and its title stay in place.
        if (planInfo == null) {
            return;
        }
        this.planInfo = planInfo;
        // Normal plans show their name with the plan code as subtitle, and hide the subtitle when
        // the code is empty.
        if (planInfo.isNormal()) {
            if (FundStringUtil.isEmpty(planInfo.planCode)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(planInfo.planCode);
                subtitleView.setVisibility(View.VISIBLE);
            }
            titleView.setText(planInfo.planName);
        } else {
            titleView.setText("基金组合");
            if (FundStringUtil.isEmpty(planInfo.planCode)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(planInfo.planCode);
                subtitleView.setVisibility(View.VISIBLE);
            }
            // Whatever the lines above chose, the subtitle ends hidden for these plans; setAlpha
            // shows it again once alpha reaches 100.
            subtitleView.setVisibility(View.GONE);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.font_size_18));
        }
    }

    private void adjustStatusBarHeight() {
        // The cast requires the status bar view's parent in the inflated layout to be a
        // LinearLayout; its height is set to the app's top padding so the bar content sits below
        // the system status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView
                .getLayoutParams();
        layoutParams.height = FundViewUtils.getFundTopPadding();
        statusBarView.setLayoutParams(layoutParams);
    }

    private void bindViews(View view) {
        statusBarView = view.findViewById(R.id.v_status_bar);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subtitleView = (DINTextView) view.findViewById(R.id.tv_subtitle);
        shareButton = (ImageView) view.findViewById(R.id.iv_nav_share);
        searchButton = (ImageView) view.findViewById(R.id.iv_search);
        navBarContainer = (LinearLayout) view.findViewById(R.id.ll_navbar);
    }

    @Override
    public View getView() {
        return this;
    }
}
