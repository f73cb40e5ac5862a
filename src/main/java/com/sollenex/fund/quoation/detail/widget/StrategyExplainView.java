/*
 * Renders a plan's explanation section: a tappable header, a list of description items built from
 * PlanInfo.planDesc, and a common-question entry. init inflates the layout and wires the header
 * and question clicks, which forward to the page only once setPage has supplied one. setData
 * rebuilds the list each time it is called. Item bodies are filled only if the page is already set
 * when setData runs.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

/**
 * 组合说明
 */

public class StrategyExplainView extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    
    protected TextView titleView;
    
    protected LinearLayout headerLayout;
    
    protected LinearLayout descContainer;
    
    protected FrameLayout commonQuestionView;
    
    PlanDetailContract.PlanPageActions page;
    
    public StrategyExplainView(Context context) {
        super(context);
        init();
    }
    
    public StrategyExplainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public StrategyExplainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    
    /**
     * Orientation is set after inflating, and the click handlers check page themselves because
     * they can fire before setPage.
     */
    private void init() {
        ViewInflater.inflate(R.layout.layout_plan_explain, this);
        bindViews(this);
        
        headerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    page.openArticle();
                }
            }
        });
        
        commonQuestionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    page.reloadData();
                }
            }
        });
        
        this.setOrientation(VERTICAL);
        
    }
    
    @Override
    public void setData(PlanInfo data) {

        // A normal plan gets the title "策略说明" and loses the common-question entry. Nothing here
        // restores either one for a later non-normal plan.
        if(data.isNormal()){
            titleView.setText("策略说明");
            commonQuestionView.setVisibility(GONE);
        }
        
        // Clearing first keeps repeated calls from stacking items. A null or empty planDesc leaves
        // the list empty.
        descContainer.removeAllViews();
        if (data.planDesc == null || data.planDesc.length == 0) return;
        int count = data.planDesc.length;
        for (int i = 0; i < count; i++) {
            PlanInfo.PlanDesc desc = data.planDesc[i];
            
            View descView = ViewInflater.inflate(R.layout.group_plan_desc_item, descContainer, false);
            
            TextView title = descView.findViewById(R.id.tv_desc_title);
            TextView content = descView.findViewById(R.id.tv_desc_content);
            
            title.setText(desc.name);
    
            // With no page yet, the item body keeps whatever text its layout defines, so setPage
            // should come before setData.
            if(page!=null){
                FundStringUtil.setHtmlText(page.getWindowController(),content,desc.desc);
            }
            
            // Only the last item loses its bottom divider; with three items, that is index 2.
            if (i == count - 1) {
                descView.findViewById(R.id.v_bottom_line).setVisibility(GONE);
            }
    
            descContainer.addView(descView);
        }
    }
    
    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }
    
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_explain_title);
        headerLayout = (LinearLayout) view.findViewById(R.id.ll_plan_desc_header);
        descContainer = (LinearLayout) view.findViewById(R.id.ll_plan_desc);
        commonQuestionView = (FrameLayout) view.findViewById(R.id.fl_common_question);
    }
}
