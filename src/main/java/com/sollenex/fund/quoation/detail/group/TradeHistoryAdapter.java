/*
 * Drives an expandable list of trade records. Each group header shows a record's trade date with
 * an arrow turned by expand state, and each group has a single child that renders the whole
 * record. The child is inflated anew on every call. Depending on the buyMode chosen at
 * construction, it either splits the record's elements into buy and sale lists filled by
 * InvestPlanBuyAdapter and InvestPlanSaleAdapter, or lists them all through
 * InvestPlanConfigAdapter. Expanding a group sends a tracking event that also depends on buyMode.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易历史记录列表，按交易日期分组，展开后显示交易明细
 */
class TradeHistoryAdapter extends BaseExpandableListAdapter {
    /**
     * Records in arrival order; each index is both a group position and its id.
     */
    private List<TradeHistoryBean.Item> items;
    /**
     * Fixed at construction; selects the child layout branch and the category of the expand event.
     */
    private boolean buyMode = true;
    private String fundCode = "";

    public TradeHistoryAdapter(boolean buyMode, String fundCode) {
        this.buyMode = buyMode;
        this.fundCode = fundCode;
        items = new ArrayList<>();
    }

    /**
     * Appends pages of records; null or empty input is ignored with no refresh.
     */
    public void addItems(List<TradeHistoryBean.Item> itemList)
    {
        if (itemList != null && itemList.size() > 0)
        {
            items.addAll(itemList);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        TradeHistoryBean.Item item = items.get(groupPosition);
        return item;
    }

    /**
     * A group's only child is the group's own record, so the child position plays no part in
     * selecting data.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Exactly one child per group: the whole detail block for that record.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            // Header rows are recycled through the GroupHolder stored in the tag.
            convertView = ViewInflater.inflate(R.layout.item_trade_history_parent, null);
            holder = GroupHolder.fromView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        final TradeHistoryBean.Item item = items.get(groupPosition);
        holder.timeView.setText(DateUtils.formatMillisAsDate(item.getTradeDate().longValue()));
        // The arrow sits at 180 degrees when expanded and 90 when collapsed. Both cases are set
        // because headers are reused.
        if (isExpanded)
        {
            holder.arrowView.setRotation(180);
        }else {
            holder.arrowView.setRotation(90f);
        }

        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Base behaviour runs first. Buy mode then reports event 10740 and the other mode 10750,
        // both with item 16 and the adapter's fund code.
        super.onGroupExpanded(groupPosition);
        if (buyMode)
        {
            EventUtils.trackEventWithProperties(10740, 16,
                    new Pair<>("symbol",fundCode));
        }else {
            EventUtils.trackEventWithProperties(10750, 16,
                    new Pair<>("symbol",fundCode));
        }
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TradeHistoryBean.Item item = items.get(groupPosition);
        if (item == null) {
            return null;
        }
        // The child does not reuse convertView; it inflates a fresh layout each time. Visibilities
        // below therefore start from the layout's defaults and need no reset.
        convertView = ViewInflater.inflate(R.layout.item_trade_history_child, null);
        TextView remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
        TextView amountView = (TextView) convertView.findViewById(R.id.tv_amount);

        TextView amountTitleView = (TextView)convertView.findViewById(R.id.tv_amount_title);
        TextView updateTimeView = (TextView)convertView.findViewById(R.id.tv_update_time);
        TextView updateTimeTitleView = (TextView) convertView.findViewById(R.id.tv_update_time_title);

        // Values get the medium font and their titles the bold font.
        FontUtils.applyMediumFont(parent.getContext(),amountView);
        FontUtils.applyMediumFont(parent.getContext(),updateTimeView);
        FontUtils.applyBoldFont(parent.getContext(),amountTitleView);
        FontUtils.applyBoldFont(parent.getContext(),updateTimeTitleView);

        View divider = convertView.findViewById(R.id.v_divider);
        String remarkText = null;

        // With no remark, both the remark and its divider are removed.
        if (item == null || FundStringUtil.isEmpty(item.getRemark())) {
            divider.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.VISIBLE);
            // The label is four characters plus a colon. The first four characters get the
            // level-one color and bold face, and everything from index 4, the colon and the
            // remark, gets the default face. For remark "abc" the text has eight characters: bold
            // over 0–4 and default over 4–8.
            remarkText = "投资说明：" + item.getRemark();
            SpannableString spannableString = new SpannableString(remarkText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color));
            spannableString.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(remarkText, Typeface.DEFAULT);
            spannableString.setSpan(typefaceSpan, "投资说明".length(), remarkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            typefaceSpan = new CustomTypefaceSpan(remarkText, Typeface.DEFAULT_BOLD);
            spannableString.setSpan(typefaceSpan, 0, "投资说明".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            remarkView.setText(spannableString);
        }
        // The date in the detail block is the same trade date shown in the group header.
        updateTimeView.setText(DateUtils.formatMillisAsDate(item.getTradeDate().longValue()));
        View llGroupRecord = convertView.findViewById(R.id.ll_group_record);
        View llConfigRecord = convertView.findViewById(R.id.ll_config_record);

        if (buyMode) {
            // A null or zero buy amount hides both the amount and its title.
            if (item.getBuyAmount() == null || 0.0 == item.getBuyAmount())
            {
                amountView.setVisibility(View.GONE);
                amountTitleView.setVisibility(View.GONE);
            }else {
                amountView.setVisibility(View.VISIBLE);
                amountTitleView.setVisibility(View.VISIBLE);
                amountView.setText(String.format(ResourceUtil.getString(R.string.host_buy_amount),FundStringUtil.formatTwoDecimals(item.getBuyAmount())));
            }

            WrapContentListView lvBuy = (WrapContentListView) convertView.findViewById(R.id.lv_buy);
            WrapContentListView lvSale = (WrapContentListView) convertView.findViewById(R.id.lv_sale);
            LinearLayout llHeadBuy = (LinearLayout) convertView.findViewById(R.id.ll_head_buy);
            LinearLayout llHeadSale = (LinearLayout) convertView.findViewById(R.id.ll_head_sale);

            View headBuyDivider = convertView.findViewById(R.id.v_buy_header_line);
            View headSaleDivider = convertView.findViewById(R.id.v_sale_header_line);
            View buyBottomDivider = convertView.findViewById(R.id.v_buy_bottom_line);

            llGroupRecord.setVisibility(View.VISIBLE);
            llConfigRecord.setVisibility(View.GONE);

            List<TradeHistoryBean.Item.TradingElement> buyItems = new ArrayList<>();
            List<TradeHistoryBean.Item.TradingElement> saleItems = new ArrayList<>();
            // Each element's share of the buy amount is written back into the element, where
            // InvestPlanBuyAdapter shows it. For example, 1000 × 0.25 gives 250, formatted with
            // two decimals. Elements with an empty action go into neither list.
            if (item.getTradingElements() != null && item.getTradingElements().size() > 0) {
                List<TradeHistoryBean.Item.TradingElement> tradingElements = item.getTradingElements();
                for (TradeHistoryBean.Item.TradingElement element : tradingElements) {
                    if (item.getBuyAmount() != null) {
                        String amount = FundStringUtil.formatTwoDecimals(item.getBuyAmount() * element.getPortion());
                        element.setAmount(amount);
                    }
                    if (!FundStringUtil.isEmpty(element.getAction())) {
                        // action "022" marks a buy, everything else is listed as a sale
                        if (element.getAction().equals("022")) {
                            buyItems.add(element);
                        } else {
                            saleItems.add(element);
                        }
                    }
                }
            }
            // Header dividers are hidden whether or not a list has rows. A new buy adapter with
            // pageType 137 is created for every child view.
            if (buyItems.size() > 0) {
                llHeadBuy.setVisibility(View.VISIBLE);
                headBuyDivider.setVisibility(View.GONE);
                InvestPlanBuyAdapter buyAdapter = new InvestPlanBuyAdapter(fundCode);
                buyAdapter.setPageType(137);
                buyAdapter.addElements(buyItems);
                lvBuy.setAdapter(buyAdapter);
            } else {
                llHeadBuy.setVisibility(View.GONE);
                headBuyDivider.setVisibility(View.GONE);
            }

            // Without sale rows, the sale header and the line below the buy list are hidden.
            if (saleItems.size() > 0) {
                llHeadSale.setVisibility(View.VISIBLE);
                headSaleDivider.setVisibility(View.GONE);
                InvestPlanSaleAdapter saleAdapter = new InvestPlanSaleAdapter();
                saleAdapter.addItems(saleItems);
                lvSale.setAdapter(saleAdapter);
            } else {
                headSaleDivider.setVisibility(View.GONE);
                llHeadSale.setVisibility(View.GONE);
                buyBottomDivider.setVisibility(View.GONE);
            }
        } else {
            // Config mode hides the amount and shows every element with no split by action. A null
            // or empty element list leaves the config list empty.
            amountTitleView.setVisibility(View.GONE);
            amountView.setVisibility(View.GONE);
            llConfigRecord.setVisibility(View.VISIBLE);
            llGroupRecord.setVisibility(View.GONE);
            WrapContentListView lvConfig = (WrapContentListView) convertView.findViewById(R.id.lv_config);
            InvestPlanConfigAdapter configAdapter = new InvestPlanConfigAdapter(fundCode);
            configAdapter.setPageType(137);
            configAdapter.addElements(item.getTradingElements());
            lvConfig.setAdapter(configAdapter);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches the header views found in fromView, so recycled headers skip the lookups.
     */
    public static class GroupHolder {
        public TextView timeView;
        public ImageView arrowView;
        public View bottomLine;

        public static GroupHolder fromView(View v) {
            GroupHolder holder = new GroupHolder();
            holder.timeView = (TextView) v.findViewById(R.id.tv_time);
            holder.arrowView = (ImageView) v.findViewById(R.id.iv_arrow);
            holder.bottomLine = v.findViewById(R.id.v_bottom_line);
            return holder;
        }
    }
}
