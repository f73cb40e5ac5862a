/*
 * A FrameLayout that shows one Fresco image as an advertisement on the plan page. setData ignores
 * the plan, so content arrives only through loadAd, which sets the image and the tap target and
 * then makes the view visible.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

public class GroupPlanXQAdView extends FrameLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    private SimpleDraweeView adImage;
    private PlanDetailContract.PlanPageActions page;

    public GroupPlanXQAdView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GroupPlanXQAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupPlanXQAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_plan_ad, this, true);
        adImage = (SimpleDraweeView) findViewById(R.id.ad_image);
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    @Override
    public void setData(PlanInfo info) {

    }

    /**
     * rsp is used as the image URI and link as the route target. A tap opens the link through
     * RouteManager only once a page has been set, and each call replaces the earlier click
     * listener.
     */
    public void loadAd(String rsp, String link) {
        adImage.setImageURI(rsp);
        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (page != null) {
                    RouteManager.getInstance().openUrlSimple(page.getWindowController(), link);
                }
            }
        });
        setVisibility(VISIBLE);
    }
}
