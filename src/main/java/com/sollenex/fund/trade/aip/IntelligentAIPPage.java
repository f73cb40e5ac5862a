/*
 * Extends the ordinary investment-plan page for intelligent plans. It adds a type chooser, an
 * agreement checkbox that gates the confirm button, an advanced-settings entry and a fee section
 * that also shows an amount range. The type, inflation rate and scope are kept on the order, and
 * rate and scope also in fields. A type change, an agreement toggle and a return from the settings
 * page each pass the current amount text to updateTips. Advanced settings open page 145 with scope
 * and rate in a Bundle, and reVisible reads the pair back under the same keys.
 */
package com.sollenex.fund.trade.aip;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarItem;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.IntelligentAIPOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(
        path = "/aip/intelligent",
        pageId = 124,
        desc = ""
)
public class IntelligentAIPPage extends NormalAIPPage {

    TextView typeText;
    ImageView typeArrow;
    CheckBox agreementCheckBox;
    TextView tipsText;
    LinearLayout advancedSettingLayout;

    public IntelligentAIPPage(WindowController windowController, Bundle param) {
        super(windowController, param);
    }

    @Override
    protected void initViews(ViewGroup parent) {
        // The parent's setup runs first; everything below only adjusts views for intelligent
        // plans.
        super.initViews(parent);

        intelligentContainer.setVisibility(View.VISIBLE);
        intelligentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 修改计划时走修改流程，否则弹出智能定投类型选择
                if (isChangePlan && !isTransformFromIntelligent) {
                    showReviseTips();
                } else {
                    showIntelligentTypeDialog();
                }
            }
        });
        typeText = this.paymentView.findViewById(R.id.intelligent_type_text);
        typeArrow = this.paymentView.findViewById(R.id.intelligent_type_arrow);

        advancedSettingLayout = this.paymentView.findViewById(R.id.ll_aip_advanced_setting);


        this.paymentView.findViewById(R.id.intelligent_check_container).setVisibility(View.VISIBLE);
        agreementCheckBox = this.paymentView.findViewById(R.id.checkbox);
        tipsText = this.paymentView.findViewById(R.id.aip_tips);

        tipsText.setVisibility(View.VISIBLE);

        // Taps on the fund name and the amount help always lead to the revise tips; the clickable
        // flag set below decides whether the name row reacts.
        fundNameContainer.setOnClickListener(reviseTipsClickListener);
        fundAmountHelpLayout.setOnClickListener(reviseTipsClickListener);

        advancedSettingLayout.setVisibility(View.VISIBLE);
        advancedSettingLayout.setOnClickListener(advancedSettingClickListener);

        // The fields are seeded from the order so the advanced-settings page opens with the plan's
        // stored values.
        inflationRate = ((AIPOrder)order).inflation;
        scope = ((AIPOrder)order).scope;

        // Change mode (an existing plan that is not being converted): the amount turns gray and
        // unfocusable, and tapping it shows the revise tips. The type row also loses its arrow and
        // aligns left, and buy-now is hidden.
        if (isChangePlan && !isTransformFromIntelligent) {
            fundAmount.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            fundNameContainer.setClickable(true);
            fundAmount.setFocusable(false);
            typeText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            typeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            typeArrow.setVisibility(View.GONE);
            buyNowContainer.setVisibility(View.GONE);
            fundAmountHelpLayout.setVisibility(View.VISIBLE);
            tipsText.setText(ResourceUtil.getString(R.string.aip_revise_tips_new));
            fundAmount.setOnClickListener(reviseTipsClickListener);
        } else {
            fundNameContainer.setClickable(false);
            fundAmountHelpLayout.setVisibility(View.GONE);
            fundAmount.setFocusable(true);
        }

        // updateButtonState reads this checkbox, so each toggle also refreshes the tips for the
        // amount currently entered.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateTips(fundAmount.getText().toString());
            }
        });

        // Applying the order's type here fills typeText and runs the first updateTips.
        setIntelligentType(((IntelligentAIPOrder)order).intelligentType);

        String all_info = ResourceUtil.getString(R.string.aip_intelligent_agree_title) + ResourceUtil.getString(R.string.aip_intelligent_agree_text) + "" ;
        String click_info = ResourceUtil.getString(R.string.aip_intelligent_agree_text);
        SpannableString spannableString = new SpannableString(all_info);
        // Only the agreement text is clickable, starting at its first indexOf match in the joined
        // string; that match falls after the title unless the title itself contains the same text.
        // It is drawn in the support color with no underline.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/article/392.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                explainText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }
        }, all_info.indexOf(click_info), all_info.indexOf(click_info) + click_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv_agreement = (TextView)this.paymentView.findViewById(R.id.confirm_agreement);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agreement.setText(spannableString);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        if (ProductTypeManager.isXjbType(order.code_type)) {
            return;
        }
    }

    @Override
    protected void appendBuyFee(double amount, SpannableStringBuilder tmp) {
        // Appends three parts to tmp in order: the rate line, the range line, and a clickable link
        // to the calculation explanation.
        double orginalRate = getFeeRate();
        if (amount == 0) {
            new SpannableString("");
        }
        SpannableString strikeout = null;
        SpannableString rateStr = null;
        // A zero fee rate leaves out the struck-through discount part. Any other rate shows the
        // rate followed by the struck-through discount text; that text is left out if building it
        // throws.
        if (orginalRate == 0) {
            rateStr = new SpannableString("");
            if (Action.isBuyFrist(order.action)) {
                rateStr = new SpannableString("");
            } else if (Action.isBuy(order.action)) {
                rateStr = new SpannableString("");
            }

        } else {
            try {
                String originalstr = String.format("", getDiscountRate());
                strikeout = new SpannableString(originalstr);
                strikeout.setSpan(new StrikethroughSpan(), 0, strikeout.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                strikeout.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level3_color)), 0, strikeout.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
            rateStr = new SpannableString(String.format("", getFeeRate()) + "%  ");
            // Only the % sign gets the size-12 span.
            rateStr.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12), false), rateStr.toString().indexOf("%"), rateStr.toString().indexOf("%") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if(strikeout != null) {
            tmp.append(""+rateStr);
            tmp.append(strikeout);
            tmp.append("\n");
        } else {
            tmp.append(""+rateStr+"\n");
        }
        tmp.append("");
        // 定投范围
        if(amount > 0 && getMinAmount() > 0) {
            // The range is shown only when both the amount and the minimum are positive; otherwise
            // "--" is shown. The upper end is amount times scope, so amount 100 and scope 3 give
            // 300. The lower end is the minimum for the less-in-stock-up type and the amount
            // itself for the no-change type. Any other type adds no range text.
            String range = "";
            if(IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP == ((IntelligentAIPOrder)order).intelligentType) {
                range = FundStringUtil.formatNumber(getMinAmount()) + "~" + FundStringUtil.formatNumber(amount * scope.intValue()) +  "";
            } else if(IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_NO_CHANGE_STOCK_UP == ((IntelligentAIPOrder)order).intelligentType) {
                range = FundStringUtil.formatNumber(amount) + "~" + FundStringUtil.formatNumber(amount * scope.intValue()) + "";
            }
            if(!TextUtils.isEmpty(range)) {
                SpannableString rangeStr = new SpannableString(range);
                rangeStr.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange)), 0, range.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tmp.append(rangeStr);
            }
        } else {
            tmp.append("--");
        }
        tmp.append(" ");
        //计算说明
        String compute_instruction = ResourceUtil.getString(R.string.aip_intelligent_compute);
        SpannableString computeinStr = new SpannableString(compute_instruction);

        // The whole explanation string is one clickable span that opens the introduction page.
        computeinStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/autoinvesment/intel-intro");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                explainText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }
        }, 0, compute_instruction.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tmp.append(computeinStr);
    }

    @Override
    protected void appendBuyWarning(double amount, SpannableStringBuilder tmp, boolean showZero) {
        // Always passes showZero as true, whatever the caller gave.
        super.appendBuyWarning(amount, tmp, true);
    }

    @Override
    protected void appendAmountWarning(double amount, SpannableStringBuilder tmp, boolean showRate) {
        // A positive amount below the minimum disables confirm and adds no warning text here.
        // Zero, or any amount at or above the minimum, gets the parent's handling.
        if (amount > 0 && amount < getMinAmount()) {
            setConfirmEnabled(false);
        } else {
            super.appendAmountWarning(amount, tmp, showRate);
        }
    }

    @Override
    protected void updateButtonState(double amount) {
       // Confirm stays off until the agreement is checked; a checkbox that is still null, before
       // initViews binds it, counts as unchecked.
       if (agreementCheckBox!=null
               && agreementCheckBox.isChecked()) {
            super.updateButtonState(amount);
        } else {
           setConfirmEnabled(false);
        }
    }

    @Nullable
    @Override
    public TitleBarConfig getTitlebarParams() {

        // Titles are chosen in this order: conversion, then change, then new plan; only a new plan
        // can get the right-side item.
        if(isTransformFromIntelligent) {
            TitleBarConfig mTitleConfig =  TitleBar.createTitleConfig(ResourceUtil.getString(R.string.trans_aip_normal_2_intelligent));
            return mTitleConfig;
        }

        if (isChangePlan) {
            TitleBarConfig mTitleConfig =  TitleBar.createTitleConfig(ResourceUtil.getString(R.string.aip_change_intelligent_title));
            return mTitleConfig;
        }

        TitleBarConfig titleConfig =  TitleBar.createTitleConfig(ResourceUtil.getString(R.string.aip_start_intelligent_title));


        final AIPOrder aipOrder = (AIPOrder) order;
        // When the order allows it, the right item opens the ordinary order flow for the same fund
        // code and source.
        if(aipOrder.titleCanTransform) {
            TitleBarItem item = TitleBar.createTitleItem("");
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoInvestManager.getInstance().openFundOrder(aipOrder.fd_code, aipOrder.source, null, mWindowController, false);
                }
            };
            titleConfig.rightItems.add(item);
        }
        return titleConfig;

    }

    void showIntelligentTypeDialog() {
        //显示dialog
        String[] types = new String[]{
                IntelligentAIPOrder.getIntelliagentText(IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP),
                IntelligentAIPOrder.getIntelliagentText(IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_NO_CHANGE_STOCK_UP),
                ""
        };

        AlertDialog.Builder alertDailog = new AlertDialog.Builder(getHostActivity());
        // Rows 0 and 1 map to the two types. Row 2 matches neither branch, so choosing it only
        // dismisses the dialog and leaves the type unchanged.
        alertDailog.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (i == 0) {
                    setIntelligentType(IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP);
                } else if (i == 1){
                    setIntelligentType(IntelligentAIPOrder.TYPE_INTELLIGENT_AIP_NO_CHANGE_STOCK_UP);
                }
            }
        });

        AlertDialog dialog = alertDailog.create();
        // The window is fetched after create and before show so the dim amount of 0.4 applies to
        // this dialog.
        dialog.getWindow().setDimAmount(0.4F);
        dialog.show();
    }

    /**
     * Writes the type to the order first, because the label and the tips read it back from there.
     */
    void setIntelligentType(int type) {
        ((IntelligentAIPOrder)order).intelligentType = type;
        typeText.setText(IntelligentAIPOrder.getIntelliagentText(((IntelligentAIPOrder)order).intelligentType));
        updateTips(fundAmount.getText().toString());
    }

    public View.OnClickListener advancedSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The event is reported before the page is opened.
            DJEvent djEvent = new DJEvent(11504, 2);
            EventManager.getInstance().report(djEvent);
            openAdvancedSetting();
        }
    };

    private void openAdvancedSetting() {

        // scope goes out under the max-amount key and comes back under the same key in reVisible;
        // page 145 is AipAdvancedSettingPage.
        Bundle bundle = new Bundle();
        bundle.putInt("key_max_amount", scope);
        bundle.putDouble("key_inflation_rate", inflationRate);
        RouteManager.getInstance().openPage(mWindowController, 145, bundle);
    }


    @Override
    public void reVisible(Bundle data) {
        super.reVisible(data);
        // The defaults 0.0 and 5 match the settings page's own defaults. Both values are copied to
        // the fields and to the order, then the tips are refreshed for the amount currently
        // entered.
        inflationRate = data.getDouble("key_inflation_rate", 0.0);
        scope = data.getInt("key_max_amount", 5);
        ((IntelligentAIPOrder)order).inflation = inflationRate;
        ((IntelligentAIPOrder)order).scope = scope;
        updateTips(fundAmount.getText().toString());
    }

    @Override
    public int getPageID() {
        return 124;
    }
}
