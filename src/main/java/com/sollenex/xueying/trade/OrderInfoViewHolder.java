/*
 * Holds the label and value text views of one order confirmation layout. fromView creates a holder
 * and binds every field by id from the given view; if the view lacks an id, that field stays null.
 * LimitOnOpeningFragment's bindOrderItem fills the value views and hides rows that auction orders
 * do not use.
 */
package com.sollenex.xueying.trade;

import android.view.View;
import android.widget.TextView;

public class OrderInfoViewHolder {
    /**
     * Fields come in pairs: the first of each pair is bound to an id ending in "_tag", the second
     * to the matching id without it, and callers hide both to remove a row.
     */
    public TextView nameTag, name;
    public TextView symbolTag, symbol;
    public TextView actionTag, action;
    public TextView orderTypeTag, orderType;
    public TextView gtcTag, gtc;
    public TextView rthTag, rth;
    public TextView priceTag, price;
    public TextView amountTag, amount;
    public TextView totalTag, total;
    public TextView stopPriceTag, stopPrice;
    public TextView conditionTag, condition;
    public TextView trailTag, trail;

    /**
     * Static factory; a holder made with the plain constructor keeps every field null, because
     * only this factory calls bindViews.
     */
    public static OrderInfoViewHolder fromView(View view) {
        OrderInfoViewHolder holder = new OrderInfoViewHolder();
        holder.bindViews(view);
        return holder;
    }

    /**
     * Every lookup searches inside the given view only, so the caller must pass the inflated
     * confirmation layout that contains these ids.
     */
    private void bindViews(View view) {
        nameTag = (TextView) view.findViewById(R.id.order_info_dialog_name_tag);
        name = (TextView) view.findViewById(R.id.order_info_dialog_name);
        symbolTag = (TextView) view.findViewById(R.id.order_info_dialog_symbol_tag);
        symbol = (TextView) view.findViewById(R.id.order_info_dialog_symbol);
        actionTag = (TextView) view.findViewById(R.id.order_info_dialog_action_tag);
        action = (TextView) view.findViewById(R.id.order_info_dialog_action);
        orderTypeTag = (TextView) view.findViewById(R.id.order_info_dialog_otype_tag);
        orderType = (TextView) view.findViewById(R.id.order_info_dialog_otype);
        gtcTag = (TextView) view.findViewById(R.id.order_info_dialog_gtc_tag);
        gtc = (TextView) view.findViewById(R.id.order_info_dialog_gtc);
        rthTag = (TextView) view.findViewById(R.id.order_info_dialog_rth_tag);
        rth = (TextView) view.findViewById(R.id.order_info_dialog_rth);
        priceTag = (TextView) view.findViewById(R.id.order_info_dialog_price_tag);
        price = (TextView) view.findViewById(R.id.order_info_dialog_price);
        amountTag = (TextView) view.findViewById(R.id.order_info_dialog_amount_tag);
        amount = (TextView) view.findViewById(R.id.order_info_dialog_amount);
        totalTag = (TextView) view.findViewById(R.id.order_info_dialog_total_tag);
        total = (TextView) view.findViewById(R.id.order_info_dialog_total);
        stopPriceTag = (TextView) view.findViewById(R.id.order_info_dialog_stop_price_tag);
        stopPrice = (TextView) view.findViewById(R.id.order_info_dialog_stop_price);
        conditionTag = (TextView) view.findViewById(R.id.order_info_dialog_condition_tag);
        condition = (TextView) view.findViewById(R.id.order_info_dialog_condition);
        trailTag = (TextView) view.findViewById(R.id.order_info_dialog_trail_tag);
        trail = (TextView) view.findViewById(R.id.order_info_dialog_trail);
    }
}
