/*
 * Shows a static plan introduction layout. Tapping anywhere on it opens an introduction page for
 * the plan through page.openUrl and logs a tap event. setData and setPage only store values, and
 * taps do nothing until both have been set.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;

/**
 * 理解方案
 */
public class GroupPlanUnderStandView extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {


    public GroupPlanUnderStandView(Context context) {
        super(context);
        initView();
    }


    public GroupPlanUnderStandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupPlanUnderStandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    PlanDetailContract.PlanPageActions page;
    PlanInfo planInfo;

    private void initView() {
        // Passing this as the root attaches the inflated layout to this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_introduction, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null && planInfo != null) {
                    // The URL is built from the plan code, a fixed tag of 1 and the plan type. The
                    // event ID then depends on planInfo.isAip().
                    page.openUrl(String.format("https://plans.example/vplan-introduce/%s?tag=%s&&type=%s",
                                    planInfo.planCode, 1, planInfo.type)
                            );
                    if (planInfo != null && planInfo.isAip()) {
                        EventUtils.trackEvent(10740, 26);
                    } else {
                        EventUtils.trackEvent(10750, 26);
                    }
                }
            }
        });
    }

    @Override
    public void setData(PlanInfo data) {
        this.planInfo = data;
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }
}
