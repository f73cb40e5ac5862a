/*
 * Builds the group plan page header: it inflates its layout, pads the top by the status bar
 * height, and binds the manager name and avatar as soon as plan data arrives. `setPlanData` also
 * starts two requests, and their subscribers fill the tag chips and the article line once
 * responses come back. `setPage` must run before `setPlanData`, because both requests are
 * registered through `pageActions.subscribeTo` and the click handlers route through the page
 * actions. The tag response also supplies `managerXqId`, which the know-manager click reads, so
 * until that response lands an authorized tap does nothing.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.GroupPlanAnswerAndArticleRsp;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.fund.quoation.detail.group.GroupPlanDetailContract;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

public class GroupPlanXQHeaderCard extends FrameLayout implements PlanDetailContract.PlanDataView {

    protected SimpleDraweeView avatarView;
    protected TextView managerNameView;
    protected TextView knowManagerView;
    protected CommonFlowLayout tagLayout;
    protected TextView planDescView;
    protected TextView planDescNextView;
    protected ConstraintLayout planTipsLayout;
    protected TextView tipsTitleView;
    protected FrameLayout innerCardView;

    /**
     * Set only by the tag response from its "manager_xq_id" field, or null when that field is
     * absent; a null or empty value turns the authorized know-manager click into a no-op.
     */
    private String managerXqId = null;

    private PlanDetailContract.PlanPageActions pageActions;
    private PlanInfo planInfo;

    public GroupPlanXQHeaderCard(@NonNull Context context) {
        super(context);
        init();
    }

    public GroupPlanXQHeaderCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupPlanXQHeaderCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_plan_xq_header, this);
        //沉浸式状态栏支持
        this.setPadding(0, FundViewUtils.getFundStatusBarHeight(), 0, 0);
        setBackground(ResourceUtil.getDrawable(R.drawable.bg_group_plan_xq_header));
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        managerNameView = (TextView) findViewById(R.id.tv_manager_name);
        knowManagerView = (TextView) findViewById(R.id.tv_know_manager);
        knowManagerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Authorized users get the manager notice; everyone else is sent to navigation
                // target 194 with the plan code and manager name, but only once both the page
                // actions and a plan are known.
                if (AppConfig.getInstance().isXqAuthorized()) {
                    onKnowManagerClicked();
                } else {
                    if (pageActions != null && planInfo != null) {
                        Bundle args = new Bundle();
                        args.putString("key_code", planInfo.planCode);
                        args.putString("key_name", planInfo.managerName);
                        pageActions.navigateToWithArgs(194, args);
                    }
                }
            }
        });
        tagLayout = (CommonFlowLayout) findViewById(R.id.flow_layout);

        planDescView = (TextView) findViewById(R.id.plan_desc);
        planDescNextView = (TextView) findViewById(R.id.plan_desc_next);
        planTipsLayout = (ConstraintLayout) findViewById(R.id.plan_tips);
        tipsTitleView = (TextView) findViewById(R.id.xq_header_tips_title);

        innerCardView = (FrameLayout) findViewById(R.id.plan_detail_xq_header_inner_card);

    }

    /**
     * Acts only when an id is known and the page actions also implement
     * `GroupPlanDetailExtraView`; the tracked event id is 10740 for AIP plans and 10750 otherwise,
     * with 18 as the second value, while the article click uses 19.
     */
    private void onKnowManagerClicked() {
        if (!TextUtils.isEmpty(managerXqId)) {
            if (pageActions instanceof GroupPlanDetailContract.GroupPlanDetailExtraView) {
                ((GroupPlanDetailContract.GroupPlanDetailExtraView) pageActions).showNotice(managerXqId);
                if (planInfo != null && planInfo.isAip()) {
                    EventUtils.trackEvent(10740, 18);
                } else {
                    EventUtils.trackEvent(10750, 18);
                }
            }
        }
    }

    @Override
    public void setData(PlanInfo planInfo) {
        setPlanData(planInfo, false);
    }

    @Override
    public void setPlanData(PlanInfo planInfo, boolean isShowInvestment) {
        // Stored before the requests start so the click handlers and the article listener can read
        // it later.
        this.planInfo = planInfo;
        loadTags(planInfo);
        loadArticle(planInfo);
        bindManager(planInfo);
        // `orNull` turns an absent status into null, which `TextUtils.isEmpty` treats as empty, so
        // the strip is hidden.
        if (!isShowInvestment && !TextUtils.isEmpty(planInfo.statusDesc.orNull())) {
            planTipsLayout.setVisibility(View.VISIBLE);
            tipsTitleView.requestFocus();
            tipsTitleView.setSelected(true);
            tipsTitleView.setText(planInfo.statusDesc.orNull());
        } else {
            planTipsLayout.setVisibility(View.GONE);
        }
    }

    private void loadTags(PlanInfo planInfo) {
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject data) {
                applyTags(data);
            }

            public void applyTags(JsonObject jsonObj) {
                if (jsonObj != null) {
                    // `JsonObject.get` returns null for a missing key, hence the check before
                    // `getAsString`.
                    managerXqId = jsonObj.get("manager_xq_id") != null ? jsonObj.get("manager_xq_id").getAsString() : null;
                    // Tags arrive as one comma-separated string, for example "a,b,c" yields three
                    // chips.
                    String[] tags = jsonObj.get("tag").getAsString().split(",");
                    // Old chips are cleared first so a repeated `setPlanData` does not stack
                    // duplicates.
                    tagLayout.removeAllViews();
                    for (String tag : tags) {
                        TextView textView = new TextView(getContext());
                        textView.setText(tag);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        textView.setTextColor(ResourceUtil.getColor(R.color.text_highlight_color));
                        textView.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_text_tag_ffac12));
                        textView.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.common_6dp),
                                ResourceUtil.getDimensionPixelSize(R.dimen.common_4dp),
                                ResourceUtil.getDimensionPixelSize(R.dimen.common_6dp),
                                ResourceUtil.getDimensionPixelSize(R.dimen.common_4dp));
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Only a right margin is set, giving a 4dp gap after each chip.
                        params.setMargins(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_4dp), 0);
                        tagLayout.addView(textView, params);
                    }
                }
            }
        };
        // The subscriber is handed to the page before the request is issued, and the request
        // delivers its result through that subscriber's `onNext`.
        pageActions.subscribeTo(subscriber);
        FundHttpManager.getInstance().getRankApi().getManagerTags(subscriber, planInfo.planCode, "");
    }

    private void loadArticle(PlanInfo planInfo) {
        HttpSubscriber<GroupPlanAnswerAndArticleRsp> subscriber = new HttpSubscriber<GroupPlanAnswerAndArticleRsp>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onNext(GroupPlanAnswerAndArticleRsp data) {
                bindArticle(data);
            }

            @SuppressLint("SetTextI18n")
            public void bindArticle(GroupPlanAnswerAndArticleRsp groupPlanAnswerAndArticleRsp) {
                if (groupPlanAnswerAndArticleRsp != null) {
                    // Concatenating with a String calls `toString` on the `Html.fromHtml` result,
                    // so HTML entities are decoded but any styling is dropped; for example tag "T"
                    // and title "A &amp; B" show "T | A & B".
                    planDescView.setText(groupPlanAnswerAndArticleRsp.planHomepageArticle.tag + " | " +
                            Html.fromHtml(groupPlanAnswerAndArticleRsp.planHomepageArticle.articleTitle));
                }
                // The click opens the article URL from this response through the page's window
                // controller and then tracks event 10740 or 10750 with 19.
                innerCardView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteManager.getInstance().openUrlSimple(pageActions.getWindowController(), groupPlanAnswerAndArticleRsp.planHomepageArticle.articleUrl);
                        // Reads the `planInfo` parameter captured when this request was made, not
                        // the field, so a later `setPlanData` does not change which event this
                        // listener sends.
                        if (planInfo.isAip()) {
                            EventUtils.trackEvent(10740, 19);
                        } else {
                            EventUtils.trackEvent(10750, 19);
                        }
                    }
                });
            }
        };
        pageActions.subscribeTo(subscriber);
        FundHttpManager.getInstance().getRankApi().getHomepage(planInfo.planCode, subscriber);
    }

    private void bindManager(PlanInfo planInfo) {
        // Bound synchronously, unlike tags and the article, so the name and avatar appear
        // immediately.
        managerNameView.setText(planInfo.managerName);
        avatarView.setImageURI(planInfo.managerProfilePhoto);
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions planPageActions) {
        this.pageActions = planPageActions;
    }
}
