/*
 * Picks the PlanOrderHandler subclass for a product code and trade action and passes the same
 * views to each one. Codes without a handler give null, so callers must check the result.
 */
package com.sollenex.fund.trade.plan;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.fund.commonlib.model.Action;

public class OrderHelper {


    public static PlanOrderHandler create(String prodCode, String action, EditText amountInput, TextView extra, Button confirmButton, TextView extraView) {
        // A null prodCode throws NullPointerException here, because switching on a String calls
        // hashCode on it.
        switch (prodCode) {
            case "fund": {
                CashChargeHint chargeHint = new CashChargeHint(amountInput, extra, confirmButton, extraView);
                return chargeHint;
            }
            // mf, fiscal, pf and licai fall out of the switch and return null, as do unknown
            // codes.
            case "mf": {

                break;
            }
            case "xjb": {
                if (Action.isBuy(action)) {
                    return new CashBuyLimit(amountInput, extra, confirmButton, extraView);
                } else {
                    return new CashSaleLimit(amountInput, extra, confirmButton, extraView);
                }
            }
            case "fiscal": {
                break;
            }
            case "pf": {

                break;
            }

            case "licai": {

                break;
            }
            case "plan": {

                // Buy is tested before transform, and any other plan action breaks out and also
                // returns null.
                if (Action.isBuy(action)) {

                    return new FeeHintBuilder(amountInput, extra, confirmButton, extraView);
                } else if (Action.isTransform(action)) {


                    return new ComboTransformFee(amountInput, extra, confirmButton, extraView);
                }
                break;
            }
            case "group": {


                if (Action.isTransform(action)) {
                    return new ComboTransformFee(amountInput, extra, confirmButton, extraView);
                } else {
                    return new TradeFeeHint(amountInput, extra, confirmButton, extraView);
                }
            }

        }
        return null;
    }
}
