/*
 * Turns a FiscalCardData record into a RecyclerView row built on a TopicItem widget. The
 * superclass constructor receives FiscalCardData.class. createViewHolder builds the TopicItem in
 * code from the stored Context. bindViewHolder casts the item and hands it to bindItem, which
 * copies six text fields onto the widget, attaches linkUrl through the inherited bindUrl, and
 * picks the buy-button label.
 */
package com.sollenex.fund.quoation.topic.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.quoation.topic.widget.TopicItem;

public class FiscalCardComponent extends UrlClickDelegate {
    private Context context;

    public FiscalCardComponent(Context context) {
        super(FiscalCardData.class);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        return createHolder(viewGroup);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((FiscalCardHolder) holder, (FiscalCardData) item);
    }

    /**
     * The parent is ignored, and the row is a new TopicItem built with the "fiscal" argument.
     * FiscalCardHolder depends on this, because it casts itemView back to TopicItem.
     */
    public FiscalCardHolder createHolder(ViewGroup parent) {
        return new FiscalCardHolder(new TopicItem(context, "fiscal"));
    }

    public void bindItem(FiscalCardHolder holder, FiscalCardData item) {
        holder.topicItem.setFundName(item.fundName);
        holder.topicItem.setRiseText(item.riseText);
        holder.topicItem.setYieldName(item.yieldName);
        holder.topicItem.setDeadline(item.deadline);
        holder.topicItem.setTips(item.tips);
        holder.topicItem.setSales(item.sales);
        bindUrl(holder.itemView, item.linkUrl);
        // Button text depends on the buy type and the product's buy status
        String btnBuyText;
        // buyType is checked first, and the "ai".equals form tolerates a null buyType. For
        // example, buyType "ai" with buyStatus 4 gets the first label. A null buyType with
        // buyStatus 11 gets the second label, and the default buyStatus 0 gets the third.
        if ("ai".equals(item.buyType)) {
            btnBuyText = "开启定投";
        } else if (item.buyStatus == 4 || item.buyStatus == 11) {
            btnBuyText = "立即认购";
        } else {
            btnBuyText = "立即购买";
        }
        holder.topicItem.setBtnBuyText(btnBuyText);
    }

    public static class FiscalCardHolder extends RecyclerView.ViewHolder {
        public TopicItem topicItem;

        public FiscalCardHolder(View itemView) {
            super(itemView);
            topicItem = (TopicItem) itemView;
        }
    }

    public static class FiscalCardData {
        public String fundName;
        public String riseText;
        public String yieldName;
        public String deadline;
        public String tips;
        public String sales;
        public String linkUrl;
        public String buyType;
        public int buyStatus;
    }
}
