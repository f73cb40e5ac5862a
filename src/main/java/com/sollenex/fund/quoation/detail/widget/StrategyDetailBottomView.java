/*
 * Builds the bottom bar of a plan detail page: a buy button, an auto-invest button, a tip row, a
 * fee-rate line, a status-count entry and a like toggle. Construction inflates the layout, binds
 * the child views, and starts both buttons disabled with the tip hidden. setPlanData, which
 * setData also reaches, then fills the bar from a PlanInfo and replaces the like and status click
 * listeners on every call. Those two listeners call the page passed to setPage, so setPage must
 * run before they can fire. Buy and auto-invest clicks go to callbacks registered from outside,
 * and each is throttled for one second.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.djbasiclib.optional.Optional;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

/**
 * 详情页底部栏
 */

public class StrategyDetailBottomView extends FrameLayout implements PlanDetailContract.PlanDataView {
    
    protected ImageView tipIcon;
    
    protected TextView payChannelTips;
    
    protected LinearLayout tipContainer;
    
    protected TextView statusNum;
    
    protected LinearLayout commentButton;
    
    ImageView likeIcon;
    
    protected TextView likeText;
    
    protected LinearLayout likeContainer;
    
    protected TextView autoInvestButton;
    
    protected TextView buyButton;
    
    protected LinearLayout bottomLayout;
    
    /**
     * Shown only when the plan's rates carry both a fee rate and a real rate, and filled only for
     * non-normal plans.
     */
    private TextView feeRateView;
    
    /**
     * Local like state: the like click handler flips it before telling the page, and setLiked
     * overwrites it.
     */
    boolean liked = false;
    /**
     * Read by the like and status handlers with no null check, so it has to be set before either
     * can be clicked.
     */
    private PlanDetailContract.PlanPageActions page;
    
    public StrategyDetailBottomView(Context context) {
        super(context);
        init();
    }
    
    public StrategyDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public StrategyDetailBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * Inflating must come before bindViews because findViewById needs the children. The two state
     * calls need bound views, and they leave the buy button disabled and grey, the tip row gone
     * and the auto-invest button disabled.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_plan_detail_bottom, this, true);
        bindViews(this);
        updateBuyState(false, "");
        setAipButtonState(false);
    }
    
    /**
     * setPlanData hides the auto-invest button through this getter.
     */
    public View getAutoInvestButton() {
        return autoInvestButton;
    }
    
    public interface OnClickCallback {
        void onClick(View v);
    }
    
    /**
     * The buy button is made unclickable before the callback runs, so a second tap within 1000 ms
     * is ignored.
     */
    public void setOnBuyButtonClickListener(OnClickCallback callback) {
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止重复点击
                buyButton.setClickable(false);
                // Only clickable is restored later, so an enabled=false set by updateBuyState in
                // the meantime still holds.
                buyButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buyButton.setClickable(true);
                    }
                }, 1000);
                callback.onClick(v);
            }
        });
    }
    
    public void setOnAipButtonClickListener(OnClickCallback callback) {
        autoInvestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止重复点击
                autoInvestButton.setClickable(false);
                autoInvestButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoInvestButton.setClickable(true);
                    }
                }, 1000);
                callback.onClick(v);
            }
        });
    }
    
    /**
     * Clickable, enabled and background colour all follow enable: blue when true, the line colour
     * when false. Null or empty tips hide the whole tip row. For example, init's call with (false,
     * "") gives a grey, disabled button and no tip.
     */
    public void updateBuyState(boolean enable, String tips) {
        
        if (enable) {
            buyButton.setClickable(true);
            buyButton.setEnabled(true);
            buyButton.setBackgroundColor(ResourceUtil.getColor(R.color.button_blue));
        } else {
            buyButton.setClickable(false);
            buyButton.setEnabled(false);
            buyButton.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        }
        if (TextUtils.isEmpty(tips)) {
            tipContainer.setVisibility(View.GONE);
        } else {
            tipContainer.setVisibility(View.VISIBLE);
            payChannelTips.setText(tips);
        }
    }
    
    /**
     * The label is rewritten on every call, and the text colour and enabled state both follow the
     * flag.
     */
    public void setAipButtonState(boolean aipCanSubscribe) {
    
        autoInvestButton.setText("定投");
    
        if (aipCanSubscribe) {
            autoInvestButton.setTextColor(ResourceUtil.getColor(R.color.button_blue));
            autoInvestButton.setEnabled(true);
        } else {
            autoInvestButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level4_color));
            autoInvestButton.setEnabled(false);
        }
    }
    
    public void setStatusCallBack(OnClickListener onClickListener) {
        commentButton.setOnClickListener(onClickListener);
    }
    
    /**
     * Zero or negative counts hide the badge; positive counts go through
     * FundStringUtil.formatCount.
     */
    public void setStatusNum(int statusCount) {
        if (statusCount <= 0) {
            statusNum.setVisibility(View.GONE);
        } else {
            statusNum.setVisibility(View.VISIBLE);
            statusNum.setText(FundStringUtil.formatCount(statusCount));
        }
    }
    
    public void setLikeCallBack(OnClickListener onClickListener) {
        likeContainer.setOnClickListener(onClickListener);
    }
    
    /**
     * Both labels depend on embedded mode. When liked, the followed icon shows with the cancel
     * label; otherwise the follow icon shows with the like label.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        
        String likeHint = ResourceUtil.getString(AppConfig.getInstance().isEmbeddedMode() ? R.string.xq_like : R.string.dj_like);
        String cancelLikeHint = ResourceUtil.getString(AppConfig.getInstance().isEmbeddedMode() ? R.string.xq_cancel_like : R.string.dj_cancel_like);
        
        if (liked) {
            likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_followed));
            likeText.setText(cancelLikeHint);
        } else {
            likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_toolbar_follow));
            likeText.setText(likeHint);
        }
    }
    
    /**
     * A null plan changes nothing. With updateRealTimePrice true, the buy and auto-invest states
     * keep their current values and only the count, the listeners and the non-normal changes
     * apply.
     */
    @Override
    public void setPlanData(final PlanInfo plan, boolean updateRealTimePrice) {
        
        if (plan == null) return;
        
        // Views hidden here are not made visible again by a later call with a normal plan.
        if (!plan.isNormal()) {
            commentButton.setVisibility(GONE);
            if (plan.minBuyAmount != null) {
                // minBuyAmount is concatenated as is, so a value of 10 reads "10元起购".
                buyButton.setText(plan.minBuyAmount + "元起购");
            }
            getAutoInvestButton().setVisibility(GONE);
            updateFeeRate(plan);
        }
        
        setStatusNum(plan.statusCount);
        
        if (!updateRealTimePrice) {
            // Buy state comes from the plan's status and description; see
            // updateBuyStateFromOptionals.
            updateBuyStateFromOptionals(plan.status, plan.statusDesc);
            // Any non-zero autoInvestStatus enables the auto-invest button.
            setAipButtonState(plan.autoInvestStatus != 0);
        }
        
        // The like handler flips the local flag and passes the new value to page.setLoading. The
        // icon and label change only through setLiked.
        setLikeCallBack(new OnClickListener() {
            @Override
            public void onClick(View view) {
                liked = !liked;
                page.setLoading(liked);
            }
        });
        
        // The handler captures this plan. It logs event 10740 for an auto-invest plan, otherwise
        // 10750 for an allocation plan, or nothing, with planCode as the symbol, and then opens
        // the plan detail page.
        setStatusCallBack(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (plan != null && plan.isAip()) {
                    EventUtils.trackEventWithProperties(10740, 10, new Pair<String, String>("symbol", plan != null ? plan.planCode : ""));
                } else if (plan != null && plan.isAllocation()) {
                    EventUtils.trackEventWithProperties(10750, 10, new Pair<String, String>("symbol", plan != null ? plan.planCode : ""));
                }
                
                if (plan != null)
                    page.openPlanDetail();
            }
        });
    }
    
    /**
     * All three optionals must be present or the fee line is hidden.
     */
    private void updateFeeRate(PlanInfo plan) {
        if (plan.planRates.isPresent() && plan.planRates.get().feeRate.isPresent() && plan.planRates.get().realRate.isPresent()) {
            feeRateView.setVisibility(VISIBLE);
            SpannableBuilder stringBuilder = new SpannableBuilder();
            PlanInfo.PlanRate planRate = plan.planRates.get();
            String feeRateStr;
            // A zero real rate shows a fee-free label. Which label depends on whether
            // ProductTypeManager.onResult returns "003" for the plan code.
            if (planRate.realRate.get().equals(0f)) {
                feeRateStr = "003".equals(ProductTypeManager.onResult(plan.planCode)) ? "免申赎费" : "免申购费";
                feeRateView.setText(feeRateStr);
            } else {
                // "%%" gives a literal percent sign, so if formatTwoDecimals returns "0.15",
                // feeRateStr is "0.15%".
                feeRateStr = String.format("%s%%", FundStringUtil.formatTwoDecimals(planRate.realRate.get().floatValue()));
                stringBuilder.append("申购费", new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)));
                stringBuilder.append(" ");
                // The listed fee rate is struck through only when it differs from the real rate.
                // With fee 1.5 and real 0.15 the line reads "申购费", the struck list rate, then
                // "0.15%".
                if (!planRate.realRate.get().equals(planRate.feeRate.get())) {
                    stringBuilder.append(String.format(" %s%% ", FundStringUtil.formatWithGrouping(planRate.feeRate.get().floatValue(), true)), new StrikethroughSpan());
                }
                stringBuilder.append(feeRateStr, new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)));
                feeRateView.setText(stringBuilder);
            }
            // Type-two and type-three plans get an info icon and a dialog that explains how a
            // combined fee rate is worked out.
            if (ProductTypeManager.isTypeThree(plan.type) || ProductTypeManager.isTypeTwo(plan.type)) {
                Drawable sm = ResourceUtil.getDrawable(R.drawable.icon_common_info_org);
                feeRateView.setCompoundDrawablesWithIntrinsicBounds(null, null, sm, null);
                feeRateView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("组合申购费率如何计算？")
                                .setMessage(
                                        "· 组合申购费率=各成分基金买入费率*费率折扣*该基金在组合买入方案中占比的累加\n"
                                                + "· 部分基金跟随组合主理人方案买入时可享受比单只基金更低折扣")
                                .setPositiveButton(R.string.i_do_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                // Both the icon and the listener are cleared here because the same view may have
                // shown them for an earlier plan.
                feeRateView.setCompoundDrawables(null, null, null, null);
                feeRateView.setOnClickListener(null);
            }
        } else {
            feeRateView.setVisibility(GONE);
        }
    }
    
    @Override
    public void setData(PlanInfo data) {
        setPlanData(data, false);
    }
    
    /**
     * Only a status of "1", in any case, enables buying. An absent status disables it, and an
     * absent description becomes null, which hides the tip row.
     */
    private void updateBuyStateFromOptionals(Optional<String> buyStatus, Optional<String> buyStatusDesc) {
        boolean isBuyStatusEnable = buyStatus.isPresent() && buyStatus.get().equalsIgnoreCase("1");
        updateBuyState(isBuyStatusEnable, buyStatusDesc.orNull());
    }
    
    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }
    
    /**
     * The casts must match the view types in the layout. In embedded mode, the comment entry is
     * hidden once, at bind time.
     */
    private void bindViews(View view) {
        tipIcon = (ImageView) view.findViewById(R.id.iv_tip_icon);
        payChannelTips = (TextView) view.findViewById(R.id.tv_pay_channel_block_tips);
        tipContainer = (LinearLayout) view.findViewById(R.id.tip_container);
        statusNum = (TextView) view.findViewById(R.id.status_num);
        commentButton = (LinearLayout) view.findViewById(R.id.btn_comment);
        likeIcon = (ImageView) view.findViewById(R.id.like);
        likeText = (TextView) view.findViewById(R.id.like_text);
        likeContainer = (LinearLayout) view.findViewById(R.id.like_container);
        autoInvestButton = (TextView) view.findViewById(R.id.btn_dingtou);
        buyButton = (TextView) view.findViewById(R.id.btn_buy);
        bottomLayout = (LinearLayout) view.findViewById(R.id.vg_bottom);
        feeRateView = (TextView) view.findViewById(R.id.tv_fee_rate);
        if (AppConfig.getInstance().isEmbeddedMode()) {
            commentButton.setVisibility(View.GONE);
        }
    }
}
