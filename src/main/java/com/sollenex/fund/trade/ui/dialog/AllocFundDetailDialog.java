/*
 * Shows a bottom dialog listing how a group trade's total amount is split across its buy elements.
 * The constructor builds the whole view at once. initWindow sizes the window, attaches a
 * GroupPlanChangeOrderAdapter and passes it the elements after allocateAmounts has written each
 * one's share of the total. allocateAmounts changes the element objects held by the trade info in
 * place, so any other holder of those objects sees the new amounts.
 */
package com.sollenex.fund.trade.ui.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.logging.core.Logger;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.tradepages.plan.GroupPlanChangeOrderAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllocFundDetailDialog extends BaseDialog {

    private WrapContentListView tradeAccountList;

    private Button cancelButton;

    private final Activity hostActivity;

    private final GroupTradeInfo tradeInfo;

    private final WindowController windowController;

    private GroupPlanChangeOrderAdapter adapter;

    public AllocFundDetailDialog(WindowController windowController, GroupTradeInfo info) {
        // The controller's host activity becomes the dialog's context, styled with the bottom
        // dialog theme.
        super(windowController.getHostActivity(), R.style.BottomDialogStyle);
        this.hostActivity = windowController.getHostActivity();
        this.tradeInfo = info;
        this.windowController = windowController;
        // initWindow runs inside the constructor, so tradeInfo must already be assigned and must
        // hold a trade map with a buy element list.
        initWindow();
    }

    private void initWindow() {
        setContentView(R.layout.dialog_alloc_fund_detail);
        tradeAccountList = (WrapContentListView) findViewById(R.id.wclv_trade_accounts);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        Window w = getWindow();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes a full-width sheet
        // at the bottom of the screen that grows with its list.
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        String string = ResourceUtil.getString(R.string.sale_what_is_trade_account_desc);
        SpannableString s = new SpannableString(string);
        // The span covers the six characters of the marker text, so the resource string must
        // contain it; otherwise indexOf gives -1 and setSpan rejects the negative start.
        int linkIndex = string.indexOf("了解更多>>");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {

            }
        };
        s.setSpan(clickableSpan, linkIndex, linkIndex + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        adapter = new GroupPlanChangeOrderAdapter(true,"3");
        tradeAccountList.setAdapter(adapter);
        // The same total is used to split the amounts and is also handed to the adapter next to
        // the split elements.
        List<GroupTradeInfo.TradeMapBean.TradeElement> list = allocateAmounts(tradeInfo.getTradeMap().getBuyElementList(), tradeInfo.getAmount());
        adapter.setTradeElements(list, tradeInfo.getAmount());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setWindowAnimations(R.style.slideBottomDialogWindowAnim);
    }

    /**
     * 分配基金金额
     */
    private List<GroupTradeInfo.TradeMapBean.TradeElement> allocateAmounts(List<GroupTradeInfo.TradeMapBean.TradeElement> elements, double totalAmount) {
        // Only elements with a nonzero percent and a status other than "2" take part; the rest are
        // skipped and keep whatever amount they already had.
        List<GroupTradeInfo.TradeMapBean.TradeElement> list = new ArrayList<>();
        //取出只含有比例
        for (GroupTradeInfo.TradeMapBean.TradeElement element : elements) {
            if (element.getPercent() != 0 && !element.getStatus().equalsIgnoreCase("2")) {
                list.add(element);
            }
        }
        //划余
        double sum = 0;
        for (GroupTradeInfo.TradeMapBean.TradeElement element : list) {
            if (element.getStatus().equalsIgnoreCase("2")) {//状态为2时额度为0
                element.setAmount(0);
            } else if (list.indexOf(element) < list.size() - 1) {//此时为非最后一个
                double amount = FeeCalculator.multiply(element.getPercent(), totalAmount);
                amount = FeeCalculator.round(amount, 2);
                element.setAmount(amount);
                sum += element.getAmount();
            } else {
                element.setAmount(totalAmount - sum);
            }
        }

        //给所以元素的赋值
        for (GroupTradeInfo.TradeMapBean.TradeElement element : elements) {
            for (GroupTradeInfo.TradeMapBean.TradeElement l : list) {
                if (l == element) {
                    element.setAmount(l.getAmount());
                }
            }
            Logger.log("交易", "element.amount = " + element.getAmount());
        }
        return elements;
    }

}
