/*
 * Builds a plan's manager Q&A section. setData makes the title row open the plan introduction page
 * and log a tracking event, then requests the plan's questions. The response shows up to two
 * question/answer rows, or hides the section on an empty result or any error. setPage must be
 * called before setData, which uses the page without a null check to register the request.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.model.plan.PlanManagerAnswerItem;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

/**
 * 详情页--投顾问答版块
 */
public class GroupManagerAnswerView extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {

    protected TextView titleView;
    protected TextView seeAllView;
    protected LinearLayout titleContainer;
    protected LinearLayout qaContainer;
    private PlanDetailContract.PlanPageActions page;

    public GroupManagerAnswerView(Context context) {
        super(context);
        initView();
    }

    public GroupManagerAnswerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupManagerAnswerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the section layout into this view and binds the title row and the container that
     * receives the Q&A rows.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_manager_answer, this);
        titleView = findViewById(R.id.tv_title);
        seeAllView = findViewById(R.id.tv_see_all);
        titleContainer = findViewById(R.id.ll_title_container);
        qaContainer = findViewById(R.id.ll_qa_item_container);
    }

    /**
     * A null plan returns early and leaves the current visibility unchanged.
     */
    @Override
    public void setData(PlanInfo info) {
        if (info == null)
            return;
        titleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                	// The tracking event id depends on isAip(); both branches pass the same second
                	// argument.
                	if(info.isAip()) {
                		EventUtils.trackEvent(10740, 23);  
                	}else {
                		EventUtils.trackEvent(10750, 23); 
                	}
                    // Opens the plan introduction URL filled with planCode, a fixed tag of 0 and
                    // the plan's type, but only once a page is set.
                    page.openUrl(String.format("https://plans.example/vplan-introduce/%s?tag=%s&&type=%s", info.planCode, 0,info.type));
                }
            }
        });

        HttpSubscriber<PagedGroup> subscriber = new HttpSubscriber<PagedGroup>() {
            @Override
            public void onNext(PagedGroup pagedGroup) {
                handleQAResult(pagedGroup);
            }

            @Override
            public void onRspError(int rspCode, String rspMsg) {
                // Any response error or failure hides the whole section rather than showing
                // partial content.
                super.onRspError(rspCode, rspMsg);
                Logger.d("qa error:" + rspCode + rspMsg);
                setVisibility(GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.d(e.toString());
                setVisibility(GONE);
            }

            // An empty or null group hides the section; otherwise it is shown and filled.
            public void handleQAResult(PagedGroup<PlanManagerAnswerItem> pagedGroup) {
                if (pagedGroup != null && pagedGroup.size() > 0) {
                    setVisibility(VISIBLE);
                    setQAData(pagedGroup);
                } else {
                    setVisibility(GONE);
                }
            }
        };
        // Registers the subscriber with the page before the request is sent. The page must already
        // be set here.
        page.subscribeTo(subscriber);
        FundHttpManager.getInstance().getRankApi().getQuestions(info.planCode, "0", subscriber);
    }

    /**
     * Clears earlier rows, so repeated calls do not duplicate rows, then adds at most two.
     * Example: 3 answers give size 2 and produce item, divider, item, with no divider after the
     * last row.
     */
    private void setQAData(PagedGroup<PlanManagerAnswerItem> pagedGroup) {
        qaContainer.removeAllViews();
        int size = Math.min(pagedGroup.size(), 2);
        for (int i = 0; i < size; ++i) {
            PlanManagerAnswerItem item = pagedGroup.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_manager_answer_item, null);
            SimpleDraweeView ivAvatar = itemView.findViewById(R.id.iv_answer_avatar);
            TextView tvQuestion = itemView.findViewById(R.id.tv_question);
            TextView tvAnswer = itemView.findViewById(R.id.tv_answer);
            tvQuestion.setText(item.question);
            tvAnswer.setText(item.answer);
            ivAvatar.setImageURI(item.profilePhoto);
            qaContainer.addView(itemView);
            if (i != size - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(ResourceUtil.getColor(R.color.line));
                // The divider is 1 px tall, full width and inset on the left by the activity
                // horizontal margin.
                LinearLayout.LayoutParams dividerLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                dividerLP.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                qaContainer.addView(divider, dividerLP);
            }
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }
}
