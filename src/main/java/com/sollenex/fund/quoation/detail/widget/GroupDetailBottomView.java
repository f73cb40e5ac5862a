/*
 * Bottom bar of a plan detail screen with comment, favourite and buy controls. setPlanData fills
 * the minimum-purchase text and the purchase-fee label from a PlanInfo, then makes the buy area
 * full-strength or dimmed depending on whether its status is "1". The host attaches a
 * ClickListener to each of the three buttons. Each click blocks that button for one second, calls
 * the host listener and records an event whose first code depends on planInfo.isAip(). The
 * favourite click also flips the local liked flag and calls navigator.setLoading, so setPage must
 * run before that button can be pressed.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

/**
 * 组合详情-底部组件
 */
public class GroupDetailBottomView extends FrameLayout implements PlanDetailContract.PlanDataView {

    /**
     * Callback the host supplies for one button; it receives the tapped view after the one-second
     * click block has been set.
     */
    public interface ClickListener {
        void onClick(View v);
    }

    private ConstraintLayout buyLayout;
    private TextView commentButton;
    private TextView chooseButton;
    private TextView startBuyText;
    private TextView purchaseRateText;

    /**
     * Set by setLiked and also flipped by every favourite click, so it tracks the requested state
     * even before the host calls setLiked again.
     */
    private boolean liked = false;

    /**
     * Assigned by setPage. The favourite click dereferences it without a null check.
     */
    private PlanDetailContract.PlanPageActions navigator;
    /**
     * Last non-null plan given to setPlanData. While it is still null, click tracking falls back
     * to the 10750 code.
     */
    private PlanInfo planInfo;

    public GroupDetailBottomView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GroupDetailBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GroupDetailBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor. It inflates the layout into this frame and starts the buy
     * area dimmed and disabled until setPlanData reports status "1".
     */
    public void initViews() {
        inflate(getContext(), R.layout.view_group_plan_detail_bottom, this);

        commentButton = findViewById(R.id.to_comment);
        chooseButton = findViewById(R.id.to_choose);
        startBuyText = findViewById(R.id.buy_start);
        purchaseRateText = findViewById(R.id.purchase_rate);
        buyLayout = findViewById(R.id.group_plan_detail_buy);

        applyEnabledState(false, false);
    }

    @Override
    public void setData(PlanInfo planInfo) {
        // Passing hasLike as false guarantees that applyEnabledState actually updates the buy
        // area.
        setPlanData(planInfo, false);
    }

    @Override
    public void setPlanData(PlanInfo planInfo, boolean hasLike) {
        // A null plan leaves both the views and the stored planInfo as they were.
        if (planInfo == null) {
            return;
        }

        this.planInfo = planInfo;

        // The price and fee labels are filled only when isNormal() is false. For a normal plan,
        // only the enabled state is updated.
        if (!planInfo.isNormal()) {
            // A null amount keeps the previous text. An amount of 100 gives "100元起购".
            if (planInfo.minBuyAmount != null) {
                startBuyText.setText(planInfo.minBuyAmount + "元起购");
            }

            // The fee label is shown only when the plan rates and both their fee and real rates
            // are present. Otherwise the label is hidden and the method returns early, so the
            // enabled state is not touched on that call.
            if (planInfo.planRates.isPresent() && planInfo.planRates.get().feeRate.isPresent() && planInfo.planRates.get().realRate.isPresent()) {
                purchaseRateText.setVisibility(VISIBLE);
                SpannableBuilder spannableBuilder = new SpannableBuilder();
                PlanInfo.PlanRate planRate = planInfo.planRates.get();
                // A zero real rate shows fee-free wording instead of a number. A product type of
                // "003" from ProductTypeManager selects the wording that also waives the
                // redemption fee.
                if (planRate.realRate.get().equals(0.0f)) {
                    // 免申购费
                    String purchaseFee = "003".equals(ProductTypeManager.onResult(planInfo.planCode)) ? "免申赎费" : "免申购费";
                    purchaseRateText.setText(purchaseFee);
                } else {
                    // "%%" in the format string emits a literal percent sign after the formatted
                    // real rate.
                    String realRate = String.format("%s%%", FundStringUtil.formatWithGrouping(planRate.realRate.get(), false));
                    spannableBuilder.append("申购费");
                    // When the two rates differ, the label reads "申购费", then the list rate with a
                    // strikethrough, then the real rate. When they are equal, only "申购费" is
                    // appended.
                    if (!planRate.realRate.get().equals(planRate.feeRate.get())) {
                        spannableBuilder.append(" ");
                        // The StrikethroughSpan covers only this padded list-rate segment, not the
                        // real rate that follows.
                        spannableBuilder.append(String.format(" %s%% ", FundStringUtil.formatWithGrouping(planRate.feeRate.get(), true)),
                                new StrikethroughSpan());
                        spannableBuilder.append(realRate);
                    }
                    purchaseRateText.setText(spannableBuilder);
                }
            } else {
                purchaseRateText.setVisibility(GONE);
                return;
            }
        }

        // Buying is enabled only when status is present and equals "1", compared
        // case-insensitively.
        applyEnabledState(hasLike, planInfo.status.isPresent() && planInfo.status.get().equalsIgnoreCase("1"));
    }

    /**
     * When hasLike is true, nothing changes and the previous alpha and enabled state stay.
     * Otherwise the two labels and the buy layout all become opaque and enabled together, or all
     * drop to half alpha and are disabled together.
     */
    public void applyEnabledState(boolean hasLike, boolean buyEnable) {
        if (!hasLike) {
            if (buyEnable) {
                startBuyText.setAlpha(1f);
                purchaseRateText.setAlpha(1f);
                buyLayout.setAlpha(1f);
                buyLayout.setEnabled(true);
                startBuyText.setEnabled(true);
                purchaseRateText.setEnabled(true);
            } else {
                startBuyText.setAlpha(0.5f);
                purchaseRateText.setAlpha(0.5f);
                buyLayout.setAlpha(0.5f);
                buyLayout.setEnabled(false);
                startBuyText.setEnabled(false);
                purchaseRateText.setEnabled(false);
            }
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions navigator) {
        this.navigator = navigator;
    }

    /**
     * The icon is placed as the top relative compound drawable. The liked state shows the cancel
     * string, so the label names the action the next tap performs.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        final String like = ResourceUtil.getString(R.string.xq_like);
        final String unlike = ResourceUtil.getString(R.string.xq_cancel_like);
        if (liked) {
            chooseButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    ResourceUtil.getDrawable(R.drawable.icon_toolbar_dj_shezixuan), null, null);
            chooseButton.setText(unlike);
        } else {
            chooseButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    ResourceUtil.getDrawable(R.drawable.icon_toolbar_dj_jiazixuan), null, null);
            chooseButton.setText(like);
        }
    }

    /**
     * Each call replaces the button's previous click listener. The listener is captured and used
     * on every later tap.
     */
    public void setOnCommentButtonClickListener(ClickListener listener) {
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickable is turned off and restored 1000 ms later through postDelayed, so rapid
                // repeated taps within that second are dropped.
                commentButton.setClickable(false);
                commentButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentButton.setClickable(true);
                    }
                }, 1000);
                listener.onClick(v);

                // Plans where isAip() is true log under 10740; all others, including the case with
                // no plan yet, log under 10750.
                if (planInfo != null && planInfo.isAip()) {
                    EventUtils.trackEvent(10740, 24);
                } else {
                    EventUtils.trackEvent(10750, 24);
                }
            }
        });
    }

    public void setOnChooseButtonClickListener(ClickListener listener) {

        chooseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseButton.setClickable(false);
                chooseButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chooseButton.setClickable(true);
                    }
                }, 1000);
                // The flag is flipped before setLoading and the host listener run, so both see the
                // state the tap asks for.
                liked = !liked;
                navigator.setLoading(liked);
                listener.onClick(v);
                if (planInfo != null && planInfo.isAip()) {
                    EventUtils.trackEvent(10740, 25);
                } else {
                    EventUtils.trackEvent(10750, 25);
                }
            }
        });

    }

    /**
     * The buy area is disabled by applyEnabledState while status is not "1", and a disabled view
     * does not deliver taps to this listener.
     */
    public void setOnBuyButtonClickListener(ClickListener listener) {
        buyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buyLayout.setClickable(false);
                buyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buyLayout.setClickable(true);
                    }
                }, 1000);
                listener.onClick(v);

                if (planInfo != null && planInfo.isAip()) {
                    EventUtils.trackEvent(10740, 3);
                } else {
                    EventUtils.trackEvent(10750, 3);
                }
            }
        });
    }
}
