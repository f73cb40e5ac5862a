/*
 * Declares the callbacks a bottom-sheet host offers: loading dialog control, explanation text,
 * content and amount setting, showing a given sheet type, and submitting an order.
 */
package com.sollenex.fund.trade.tradepages.plan;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.sollenex.fund.commonlib.model.trade.Order;

public interface IBottomSheetController {

    enum SHEET_TYPE {
        SELECT_BUY_CHANNEL,
        SELCT_TRANSFORM_CHANNEL,
        SHOW_ALLOCATION
    }

    void showLoadingDialog();
    void dismissLoadingDialog();
    void setExplain(SpannableStringBuilder builder);
    void setContentView(View view);
    void showSheet(SHEET_TYPE type);
    void setAmount(double amount);
    void submitOrder(Order order);
}
