/*
 * Renders the top navigation header of the plan detail page. It inflates its layout, sizes a
 * status-bar spacer to the app's top padding, and forwards taps on back, search, more and the
 * toolbar to the page. The background is driven by an alpha value from 0 to 255 and starts at 0.
 * Taps do nothing until setPage supplies a page, and setData writes the plan's name and code into
 * the title views.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

public class XQDetailNavBar extends LinearLayout implements PlanDetailContract.PlanHeaderView {

    protected View statusBar;
    protected TextView titleText;
    protected DINTextView subtitleText;
    protected ImageView backButton;
    protected ImageView searchButton;
    protected ImageView moreButton;
    protected LinearLayout navBarLayout;
    protected TextView descText;
    PlanInfo planInfo;
    protected Toolbar toolbar;
    PlanDetailContract.PlanPageActions page;

    public XQDetailNavBar(Context context) {
        super(context);
        init();
    }

    public XQDetailNavBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XQDetailNavBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * bindViews must run before statusBar is touched. The cast to LinearLayout.LayoutParams only
     * holds while the spacer's parent in the layout is a LinearLayout.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_plan_detail_xq_navbar, this);
        bindViews();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = FundViewUtils.getFundTopPadding();
        statusBar.setLayoutParams(lp);
        setListeners();
    }

    private void bindViews() {
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        searchButton = findViewById(R.id.iv_nav_search);
        moreButton = findViewById(R.id.iv_nav_more);
        navBarLayout = findViewById(R.id.ll_nav_bar);
        descText = findViewById(R.id.tv_desc);
        toolbar = findViewById(R.id.title_bar);
        // Calls the int overload declared below, not View.setAlpha(float), because an int argument
        // matches it exactly. It has to run after navBarLayout is found, since that overload
        // paints it.
        setAlpha(0);
    }

    /**
     * A search tap does something only when both this callback and the page are set.
     */
    private PlanDetailContract.SearchCallback searchCallback;

    private void setListeners() {
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null && searchCallback != null) {
                    searchCallback.onSearch(v);
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    page.goBack();
                }
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the button unclickable for 1000 ms, so a quick second tap does not open
                // the dialog twice. The dialog itself still opens at once.
                moreButton.setClickable(false);
                moreButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreButton.setClickable(true);
                    }
                }, 1000);
                if (page != null) {
                    page.showPlanInfoDialog();
                }
            }
        });
        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    page.refreshView();
                }
            }
        });
    }

    @Override
    public void setAlpha(int alpha) {
        // Dividing by 255f keeps the fraction from truncating, so 51 gives 0.2 instead of 0. That
        // fraction, with the transparent and main colors, goes to ResourceUtil.evaluateColor.
        navBarLayout.setBackgroundColor(ResourceUtil.evaluateColor(alpha / 255f, ResourceUtil.getColor(R.color.transparent), ResourceUtil.getColor(R.color.common_main_color)));

    }

    @Override
    public void setSearchCallback(PlanDetailContract.SearchCallback callback) {
        searchCallback = callback;
    }

    @Override
    public void setData(PlanInfo data) {
        // data is dereferenced directly, so a null argument throws here. planInfo is stored but
        // not read anywhere in this class.
        planInfo = data;
        titleText.setText(data.planName);
        subtitleText.setText(data.planCode);
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }


    @Override
    public View getView() {
        return this;
    }
}
