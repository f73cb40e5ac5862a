/*
 * Renders a plan's comment list as a vertical stack of rows inflated into the container from
 * layout_plan_comment. Each setData call clears that container and builds one row per PlanComment,
 * showing its nickname and text. The Object overloads cast and forward to the typed setters, so a
 * caller holding untyped data can bind it.
 */
package com.sollenex.fund.quoation.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.group.PlanGroupCallbacks;

public class PlanCommentView extends LinearLayout {
    LinearLayout commentContainer;
    private PlanGroupCallbacks.PlanDetailListener page;

    public void setData(Object data) {
        setData((PlanInfo) data);
    }

    public void setPage(Object data) {
        setPage((PlanGroupCallbacks.PlanDetailListener) data);
    }

    public PlanCommentView(Context context) {
        super(context);
        initView();
    }

    public PlanCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlanCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor runs this, so commentContainer is bound before any setData call uses it.
     */
    private void initView() {
        ViewInflater.inflate(R.layout.layout_plan_comment, this);
        commentContainer = (LinearLayout) findViewById(R.id.ll_plan_comment);
    }

    public void setData(final PlanInfo data) {
        // Clearing first means a repeat call replaces the rows rather than appending to them. A
        // null or empty comment list therefore leaves the section empty.
        commentContainer.removeAllViews();
        if (data.planComment == null || data.planComment.size() == 0) {
            return;
        }
        int commentDataLen = data.planComment.size();
        for (int i = 0; i < commentDataLen; i++) {
            PlanInfo.PlanComment commentData = data.planComment.get(i);
            // The row is inflated with attachToRoot false, so it takes its layout params from
            // commentContainer. It is added explicitly below, only after its texts and divider are
            // set.
            View commentItem = ViewInflater.inflate(R.layout.item_plan_detail_comment, commentContainer, false);
            final TextView nameText = (TextView) commentItem.findViewById(R.id.tv_name);
            final TextView contentText = (TextView) commentItem.findViewById(R.id.tv_content);
            nameText.setText(commentData.nickName);
            contentText.setText(commentData.text);
            // Only the last row hides its divider. With three comments, rows 0 and 1 keep
            // v_bottom_line and row 2 loses it.
            if (i == commentDataLen - 1) {
                commentItem.findViewById(R.id.v_bottom_line).setVisibility(View.GONE);
            }
            commentContainer.addView(commentItem);
        }
    }

    public void setPage(PlanGroupCallbacks.PlanDetailListener page) {
        this.page = page;
    }
}
