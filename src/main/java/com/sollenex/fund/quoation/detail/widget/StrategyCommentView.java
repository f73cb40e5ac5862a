/*
 * Shows a plan's advisor comments. setData clears the container and then inflates one row per
 * planComment entry, filled with the nickname and text. The last row's bottom divider is hidden so
 * no line trails the list. setPage only stores the page.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

/**
 * 策略详情里的顾问观点
 */
public class StrategyCommentView extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {


    LinearLayout commentContainer;

    private PlanDetailContract.PlanPageActions page;


    public StrategyCommentView(Context context) {
        super(context);
        initView();
    }

    public StrategyCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StrategyCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ViewInflater.inflate(R.layout.layout_plan_comment, this);

        commentContainer = (LinearLayout) findViewById(R.id.ll_plan_comment);

    }

    @Override
    public void setData(PlanInfo planInfo) {
        // Clearing first keeps repeated setData calls from stacking duplicate rows.
        this.commentContainer.removeAllViews();

        // A null or empty list leaves the container empty, so no comments are shown.
        if (planInfo.planComment == null || planInfo.planComment.size() == 0) {
            //不显示顾问观点
        } else {
            //根据观点的数量，动态加载观点的布局（加到StrategyCommentView的下面），简单循环即可
            int size = planInfo.planComment.size();
            for (int i = 0; i < size; i++) {
                PlanInfo.PlanComment comment = planInfo.planComment.get(i);
                // The row is inflated with false and added to the container explicitly below.
                View item = ViewInflater.inflate(R.layout.item_plan_detail_comment, commentContainer,
                        false);
                TextView tvName = (TextView) item.findViewById(R.id.tv_name);
                TextView tvContent = (TextView) item.findViewById(R.id.tv_content);

                tvName.setText(comment.nickName);
                tvContent.setText(comment.text);

                //如果是最后一个观点，需要把分割线隐藏。
                if (i == size - 1) {
                    // With three comments only i == 2 hides its divider, so lines appear only
                    // between rows.
                    item.findViewById(R.id.v_bottom_line).setVisibility(GONE);
                }
                this.commentContainer.addView(item);

            }

        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }
}
