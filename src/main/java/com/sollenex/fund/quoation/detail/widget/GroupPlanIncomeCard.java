/*
 * A card on the plan detail page that inflates its layout, looks up its child views once at
 * construction, and fills them from a PlanInfo when setData is called. setData runs three steps in
 * order: tag labels with a style chosen by risk level, yield figures with "--" fallbacks, and an
 * asynchronous request for a tips article whose reply shows or hides a tappable tips row. The page
 * actions object from setPage is shared by the network subscription, the tip click and the
 * explanation dialogs. setPage has to come before setData, because loadTipsArticle calls
 * page.subscribeTo without a null check, while the click paths skip work when page is null.
 * AppConfig's isEnabled flag decides both whether the tags show and whether yields use percent
 * spans with value-based colour or plain amount text.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.plan.GroupPlanSeasonRsp;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;
import com.sollenex.util.PrivilegeConfig;

public class GroupPlanIncomeCard extends ConstraintLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    /**
     * Stays null until setPage is called; while it is null, tip clicks and dialogs do nothing.
     */
    PlanDetailContract.PlanPageActions page;

    public GroupPlanIncomeCard(Context context) {
        super(context);
        initView();
    }

    public GroupPlanIncomeCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupPlanIncomeCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // The two-argument inflate with a non-null root attaches the layout's views directly under
        // this card, so bindViews can find them on this.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_income_card, this);
        bindViews(this);
    }

    @Override
    public void setData(PlanInfo planInfo) {
        // A null plan is logged with the current user id and the views keep whatever they showed
        // before.
        if (planInfo == null) {
            LogManager.INSTANCE.error("planInfo should not be null, user:"+ LoginManager2.getInstance().getUserId());
            return;
        }
        // 处理标签数据
        setTagsUI(planInfo);
        // 处理收益数据
        setIncomeCardUI(planInfo);
        // 获取提示文章
        loadTipsArticle(planInfo);
    }

    private void setTagsUI(PlanInfo planInfo) {
        //时间标签
        timeTag.setText(planInfo.investTimeName);
        //投资金额标签
        incomeTag.setText(planInfo.investMoneyName);
        //风险等级标签
        if (planInfo.opFund != null && planInfo.opFund.fundTags != null && planInfo.opFund.fundTags.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            PlanInfo.OpFund.FundTag fundTag = planInfo.opFund.fundTags[0];
            riskTag.setText(FundStringUtil.isEmpty(planInfo.opFund.riskTag) ? fundTag.name : planInfo.opFund.riskTag);
            // The level is compared as a string: "1" or "2" gets the low style, "3" the medium
            // style, "4" or "5" the high style, and any other value falls back to the low style.
            // For example, level "4" gives the high icon, background and text colour.
            switch (fundTag.level) {
                case "1":
                case "2":
                    Drawable low = ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_low);
                    // setCompoundDrawables draws with the drawable's own bounds, so each icon is
                    // given an explicit 13dp square first; without bounds it would not be sized.
                    low.setBounds(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp), ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp));
                    riskTag.setCompoundDrawables(low, null, null, null);
                    riskTag.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_14bb71));
                    riskTag.setTextColor(ResourceUtil.getColor(R.color.xq_tag_mid_low));
                    break;
                case "3":
                    Drawable medium = ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_medium);
                    medium.setBounds(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp), ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp));
                    riskTag.setCompoundDrawables(medium, null, null, null);
                    riskTag.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_text_tag_ffac12));
                    riskTag.setTextColor(ResourceUtil.getColor(R.color.xq_tag_mid));

                    break;
                case "4":
                case "5":
                    Drawable high = ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_high);
                    high.setBounds(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp), ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp));
                    riskTag.setCompoundDrawables(high, null, null, null);
                    riskTag.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_text_tag_f54346));
                    riskTag.setTextColor(ResourceUtil.getColor(R.color.xq_tag_mid_high));
                    break;
                default:
                    Drawable defaultb = ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_low);
                    defaultb.setBounds(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp), ResourceUtil.getDimensionPixelSize(R.dimen.common_13dp));
                    riskTag.setCompoundDrawables(defaultb, null, null, null);
                    riskTag.setBackground(ResourceUtil.getDrawable(R.drawable.rect2_14bb71));
                    riskTag.setTextColor(ResourceUtil.getColor(R.color.xq_tag_mid_low));
                    break;
            }
        }
    }

    private void loadTipsArticle(PlanInfo planInfo) {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object i) {
                // Each reply is cast to GroupPlanSeasonRsp, so the getSeason call must deliver
                // that type.
                bindTips((GroupPlanSeasonRsp) i);
            }

            public void bindTips(GroupPlanSeasonRsp data) {
                // The tips row is shown only when both a title and a URL are present; otherwise it
                // is removed from the layout.
                if (data == null || data.getArticleTitle() == null || data.getArticleUrl() == null) {
                    tipsContainer.setVisibility(GONE);
                    return;
                }
                tipsContainer.setVisibility(VISIBLE);
                // The listener captures this reply's data, so a later reply replaces both the
                // title and the URL the row opens.
                View.OnClickListener onClickListener = e -> onTipClick(data, e);
                tipsTitle.setText(data.getArticleTitle());
                tipsContainer.setOnClickListener(onClickListener);
            }

            private void onTipClick(GroupPlanSeasonRsp data, View e) {
                if (page != null) {
                    page.openUrl(data.getArticleUrl());
                }
            }

        };
        // The subscriber is registered with the page before the request is issued.
        page.subscribeTo(httpSubscriber);
        FundHttpManager.getInstance().getRankApi().getSeason(planInfo.planCode, httpSubscriber);
    }

    private void setIncomeCardUI(PlanInfo planInfo) {
        leftYieldName.setText(planInfo.yieldName);

        // This catch covers both a non-numeric yield and a null one, since parseDouble throws on
        // null. Either way the figure shows "--" in the level-one text colour; for example, a
        // yield of "abc" shows "--".
        try {
            if (AppConfig.getInstance().isEnabled()) {
                // The value is parsed twice, once for the span text and once for the colour from
                // resolveCode, so the colour follows the sign or size of the same number.
                FundViewUtils.setPercentSpans(leftYield, Double.parseDouble(planInfo.yield), 1, 0.4f);
                leftYield.setTextColor(PrivilegeConfig.getInstance().resolveCode(Double.parseDouble(planInfo.yield)));
            } else {
                FundViewUtils.setAmountTextSized(leftYield, Double.parseDouble(planInfo.yield), 1, 0.4f);
            }
        } catch (Exception e) {
            leftYield.setText("--");
            leftYield.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
        }

        if (planInfo.planDerived != null) {
            // When endDate has more than six characters, the label shows it from index 5 onward,
            // so a yyyy-MM-dd value is shown as MM-dd. Shorter or absent dates leave the label's
            // layout text.
            rightYield.setText(planInfo.planDerived.unitNav.orNull());
            if (planInfo.planDerived.endDate.isPresent() && planInfo.planDerived.endDate.get().length() > 6) {
                rightYieldName.setText(String.format("最新净值(%s)", planInfo.planDerived.endDate.get().substring(5)));
            }
        } else {
            // INVISIBLE rather than GONE keeps the right column's space, so the constraints of the
            // other views still hold.
            rightYield.setVisibility(INVISIBLE);
            rightYieldName.setVisibility(INVISIBLE);
            verticalLine.setVisibility(INVISIBLE);
        }

        // The bottom-left pair is hidden unless both the name and the value are non-empty, so only
        // a non-numeric value can reach the catch below.
        if (FundStringUtil.isEmpty(planInfo.yieldNameT) || FundStringUtil.isEmpty(planInfo.yieldT)) {
            groupBottomLeft.setVisibility(GONE);
        } else {
            bottomLeftYieldName.setText(planInfo.yieldNameT);
            try {
                if (AppConfig.getInstance().isEnabled()) {
                    FundViewUtils.setPercentSpans(bottomLeftYield, Double.parseDouble(planInfo.yieldT), 1, 0.75f);
                    bottomLeftYield.setTextColor(PrivilegeConfig.getInstance().resolveCode(Double.parseDouble(planInfo.yieldT)));
                } else {
                    FundViewUtils.setAmountText(bottomLeftYield, Double.parseDouble(planInfo.yieldT));
                }
            } catch (NumberFormatException e) {
                bottomLeftYield.setText("--");
                bottomLeftYield.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
            }
        }
        // The middle pair needs only its name. An empty value shows "--" with the colour
        // resolveCode gives for zero when the flag is on, and goes to setAmountText with null when
        // the flag is off.
        if (FundStringUtil.isEmpty(planInfo.yieldNameMiddle)) {
            groupBottomMid.setVisibility(GONE);
        } else {
            bottomMidYieldName.setText(planInfo.yieldNameMiddle);
            try {
                if (AppConfig.getInstance().isEnabled()) {
                    if (!TextUtils.isEmpty(planInfo.yieldMiddle)) {
                        FundViewUtils.setPercentSpans(bottomMidYield, Double.parseDouble(planInfo.yieldMiddle), 1, 0.75f);
                        bottomMidYield.setTextColor(PrivilegeConfig.getInstance().resolveCode(Double.parseDouble(planInfo.yieldMiddle)));
                    } else {
                        bottomMidYield.setText("--");
                        bottomMidYield.setTextColor(PrivilegeConfig.getInstance().resolveCode(0D));
                    }
                } else {
                    if (!TextUtils.isEmpty(planInfo.yieldMiddle)) {
                        FundViewUtils.setAmountText(bottomMidYield, Double.parseDouble(planInfo.yieldMiddle));
                    } else {
                        FundViewUtils.setAmountText(bottomMidYield, null);

                    }
                }
            } catch (NumberFormatException e) {
                bottomMidYield.setText("--");
                bottomMidYield.setTextColor(ResourceUtil.getColor(R.color.text_level1_color));
            }
        }
        // -1 marks founding days as unknown and hides the group. Any other number is shown as it
        // is, including 0.
        if (planInfo.foundDays == -1) {
            groupBottomRight.setVisibility(GONE);
        } else {
            bottomRightYield.setText(String.valueOf(planInfo.foundDays));
            bottomRightYieldName.setText("成立天数(天)");
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    /**
     * All the views below are filled by bindViews during construction and are assumed non-null
     * afterwards.
     */
    protected TextView leftYieldName, rightYieldName, bottomLeftYieldName, bottomMidYieldName, bottomRightYieldName;
    protected ImageView leftQuestionIcon;
    protected Guideline guideline;
    protected DINTextView leftYield, rightYield, bottomLeftYield, bottomMidYield, bottomRightYield;

    protected View verticalLine, horizontalLine;
    protected Group groupBottomLeft, groupBottomMid, groupBottomRight;
    protected LinearLayout middleLayout;

    protected TextView tipsTitle;
    protected ConstraintLayout tipsContainer;


    protected FrameLayout tagsContainer;
    protected TextView riskTag;
    protected TextView timeTag;
    protected TextView incomeTag;

    /**
     * The first lookups use the passed view and the later ones use this. The constructor passes
     * this, so both search the same tree.
     */
    private void bindViews(View view) {
        leftYieldName = view.findViewById(R.id.tv_left_yield_name);
        leftQuestionIcon = view.findViewById(R.id.iv_left_question);
        guideline = view.findViewById(R.id.guideline);
        rightYieldName = view.findViewById(R.id.tv_right_yield_name);
        leftYield = view.findViewById(R.id.tv_left_yield);
        verticalLine = view.findViewById(R.id.v_vline);
        rightYield = view.findViewById(R.id.tv_right_yield);
        horizontalLine = view.findViewById(R.id.v_hline);
        groupBottomLeft = view.findViewById(R.id.group_bottom_left);
        bottomLeftYieldName = view.findViewById(R.id.tv_bottom_left_yield_name);
        bottomLeftYield = view.findViewById(R.id.tv_bottom_left_yield);
        groupBottomMid = view.findViewById(R.id.group_bottom_mid);
        bottomMidYieldName = view.findViewById(R.id.tv_bottom_mid_yield_name);
        bottomMidYield = view.findViewById(R.id.tv_bottom_mid_yield);
        groupBottomRight = view.findViewById(R.id.group_bottom_right);
        bottomRightYieldName = view.findViewById(R.id.tv_bottom_right_yield_name);
        bottomRightYield = view.findViewById(R.id.tv_bottom_right_yield);
        middleLayout = view.findViewById(R.id.linear_layout_mid);

        // 绑定事件
        OnClickListener incomeClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message mixes plain text with a $$-delimited formula, which
                // FlexibleRichTextView renders when the dialog opens.
                showTipDialog(R.string.group_plan_gain_rate, "组合总收益率=(1+组合日涨跌幅)累乘;\n组合日涨跌幅= $$\\sum_{i=1}^n$$ [(第i只成分基金T+1日净值变动百分比)*(第i只成分基金T日市值占比)]");
            }
        };
        // The question icon and the yield label share one listener, so either one opens the same
        // explanation.
        leftQuestionIcon.setOnClickListener(incomeClickListener);
        leftYieldName.setOnClickListener(incomeClickListener);

        middleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipDialog(R.string.group_plan_annualized_gain_rate, "根据组合成立以来累计收益率，几何平均计算得到年化收益率。");
            }
        });


        tipsTitle = findViewById(R.id.tips_title);
        tipsContainer = findViewById(R.id.plan_tips);
        tagsContainer = findViewById(R.id.xq_tags_container);
        riskTag = findViewById(R.id.risk);
        timeTag = findViewById(R.id.time);
        incomeTag = findViewById(R.id.income);
        // 未启用时隐藏标签
        if (!AppConfig.getInstance().isEnabled()) {
            tagsContainer.setVisibility(GONE);
        }

    }

    /**
     * Builds a dialog on the page's host activity with a rich-text body and a single dismiss
     * button. Without a page there is no activity to host it, so the call does nothing.
     */
    public void showTipDialog(@StringRes int title, String msg) {
        if (page == null) {
            return;
        }
        FlexibleRichTextView flexibleRichTextView = new FlexibleRichTextView(getContext());
        flexibleRichTextView.setText(msg);
        new AlertDialog.Builder(page.getWindowController().getHostActivity()).setTitle(title)
                .setPositiveButton(R.string.i_do_know, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setView(flexibleRichTextView)
                .create()
                .show();

        // The text view gets layout params only after show() attaches it inside the dialog's frame
        // container, which is why the margins are set after show and why the cast is to
        // FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flexibleRichTextView.getLayoutParams();
        layoutParams.leftMargin = (int) FundViewUtils.getFundDimension(20);
        layoutParams.rightMargin = (int) FundViewUtils.getFundDimension(16);
        layoutParams.topMargin = (int) FundViewUtils.getFundDimension(10);

    }
}
