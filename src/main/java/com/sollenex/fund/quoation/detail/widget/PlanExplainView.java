/*
 * Shows a plan's explanation section: a title, a tappable description header, a common-questions
 * button and a list of description rows built from PlanInfo.planDesc. Taps on the header and on
 * the question button are forwarded to the PlanDetailListener when one is set. setData rebuilds
 * the rows, and for normal plans it retitles the section and hides the question button. setPage
 * should come before setData, because row descriptions are rendered through the listener's host
 * and are left unset when there is no listener.
 */
package com.sollenex.fund.quoation.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.group.PlanGroupCallbacks;

public class PlanExplainView extends LinearLayout {
    protected TextView titleText;
    protected LinearLayout descHeader;
    protected LinearLayout descContainer;
    protected FrameLayout questionButton;
    PlanGroupCallbacks.PlanDetailListener page;

    public void setData(Object data) {
        setData((PlanInfo) data);
    }

    public void setPage(Object data) {
        setPage((PlanGroupCallbacks.PlanDetailListener) data);
    }

    public PlanExplainView(Context context) {
        super(context);
        initView();
    }

    public PlanExplainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlanExplainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ViewInflater.inflate(R.layout.layout_plan_explain, this);
        bindViews(this);
        // The listeners are attached once at construction and read page only at tap time. A
        // listener given later through setPage therefore still receives taps, and until then taps
        // are ignored.
        descHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    page.onPlanDescClick();
                }
            }
        });
        questionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != null) {
                    page.onCommonQuestionClick();
                }
            }
        });
        // Vertical orientation is set in code so that the inflated title, header and list stack
        // from top to bottom.
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setData(PlanInfo data) {
        if (data.isNormal()) {
            titleText.setText("策略说明");
            questionButton.setVisibility(View.GONE);
        }
        // Clearing first makes repeat calls replace the rows. A null or empty planDesc leaves the
        // list empty.
        descContainer.removeAllViews();
        if (data.planDesc == null || data.planDesc.length == 0) {
            return;
        }
        int descDataLen = data.planDesc.length;
        for (int i = 0; i < descDataLen; i++) {
            PlanInfo.PlanDesc descData = data.planDesc[i];
            View commentItem = ViewInflater.inflate(R.layout.group_plan_desc_item, descContainer, false);
            final TextView titleText = (TextView) commentItem.findViewById(R.id.tv_desc_title);
            final TextView descText = (TextView) commentItem.findViewById(R.id.tv_desc_content);
            titleText.setText(descData.name);
            // The description is rendered as HTML with page.getHost() as the host. Without a page,
            // only the row title is filled.
            if (page != null) {
                FundStringUtil.setHtmlText(page.getHost(), descText, descData.desc);
            }
            // Only the last description row drops its divider.
            if (i == descDataLen - 1) {
                commentItem.findViewById(R.id.v_bottom_line).setVisibility(View.GONE);
            }
            descContainer.addView(commentItem);
        }
    }

    public void setPage(PlanGroupCallbacks.PlanDetailListener page) {
        this.page = page;
    }

    private void bindViews(View root) {
        titleText = root.findViewById(R.id.tv_explain_title);
        descHeader = root.findViewById(R.id.ll_plan_desc_header);
        descContainer = root.findViewById(R.id.ll_plan_desc);
        questionButton = root.findViewById(R.id.fl_common_question);
    }
}
