/*
 * Binds a trade record's holdings for the configuration view. Each row shows a fund's name, code,
 * current portion and previous portion as percentages, with an arrow and text color showing
 * whether the portion fell, rose or held. Night mode takes the color from PrivilegeConfig and
 * tints the arrow with it, while day mode uses fixed color resources. Rows reuse a holder kept in
 * the view tag and hide the divider on the last row. A click sends a tracking event for pageType
 * 136 or 137, then opens the fund's window by its product type.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.TradeHistoryBean;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

class InvestPlanConfigAdapter extends BaseAdapter {
    private List<TradeHistoryBean.Item.TradingElement> elements;
    private String fundCode;

    // selects which tracking event a click sends
    int pageType = -1;

    public InvestPlanConfigAdapter(String code)
    {
        this.fundCode = code;
        elements = new ArrayList<>();
    }

    public void setPageType(int page)
    {
        pageType =page;
    }
    /**
     * Appends only non-empty lists and then refreshes; a null or empty list leaves the rows
     * unchanged.
     */
    public void addElements(List<TradeHistoryBean.Item.TradingElement> list)
    {
        if (list != null && list.size() > 0)
        {
            elements.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are looked up by position in the appended list; position must be below getCount.
        final TradeHistoryBean.Item.TradingElement element = elements.get(position);
        ConfigHolder holder;
        if (convertView == null)
        {
            convertView = ViewInflater.inflate(R.layout.item_invest_plan_config, parent, false);
            holder = new ConfigHolder();
            holder.lastPortionView = convertView.findViewById(R.id.tv_last_portion);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.portionView = (TextView) convertView.findViewById(R.id.tv_portion);
            holder.arrowView = convertView.findViewById(R.id.iv_arrow);
            holder.codeView = convertView.findViewById(R.id.tv_code);
            holder.dividerView =convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        }else {
            holder = (ConfigHolder)convertView.getTag();
        }

        holder.nameView.setText(element.getFdName());
        holder.codeView.setText(element.getFdCode());
        // Both portions are fractions scaled by 100. A portion of 0.3 and a last portion of 0.25
        // show as 30 and 25 percent, each with two decimals.
        holder.portionView.setText(FundStringUtil.formatPercent(element.getPortion()*100,2));
        holder.lastPortionView.setText(FundStringUtil.formatPercent(element.getLastPortion()*100,2));

        // Night mode passes the change, portion minus last portion (0.05 in the example above), to
        // resolveCode. The resulting color is used for the text and, when the change is nonzero,
        // for the arrow tint.
        if (AppConfig.getInstance().isNightMode())
        {
            int color = PrivilegeConfig.getInstance().resolveCode(element.getPortion() - element.getLastPortion());
            holder.portionView.setTextColor(color);
            // An exact zero change shows the gray arrow untinted, though the text still takes the
            // resolved color.
            if (element.getPortion() - element.getLastPortion() == 0)
            {
                holder.arrowView.setImageResource(R.drawable.icon_arrow_gray);
            }else {
                // mutate() keeps the tint off other views that share the same drawable state. The
                // arrow image is first set by direction, then tinted.
                holder.arrowView.setImageResource(element.getPortion() < element.getLastPortion()
                        ? R.drawable.icon_arrow_green : R.drawable.icon_arrow_org);
                Drawable wrapDrawable = holder.arrowView.getDrawable().mutate();
                wrapDrawable.setTint(color);
            }
        }else {
            // Day mode compares the two portions directly. A fall gives the green arrow with the
            // down color, a rise gives the orange arrow with the up color, and equal portions give
            // the gray arrow with the level-one text color. Every branch sets both arrow and
            // color, so a recycled row keeps no styling from its last entry.
            if (element.getPortion() < element.getLastPortion()) {
                holder.arrowView.setImageResource(R.drawable.icon_arrow_green);
                holder.portionView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
            } else if (element.getPortion() > element.getLastPortion()) {
                holder.arrowView.setImageResource(R.drawable.icon_arrow_org);
                holder.portionView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            } else {
                holder.arrowView.setImageResource(R.drawable.icon_arrow_gray);
                holder.portionView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            }
        }
        // INVISIBLE keeps the divider's space on the last row. The else branch is needed because a
        // recycled row may have been the last row before.
        if (position == elements.size()-1)
        {
            holder.dividerView.setVisibility(View.INVISIBLE);
        }else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event symbol is the clicked entry's code. pageType values other than 136 and
                // 137, such as the default -1, send no event but still open the window.
                if (pageType == 136)
                {
                    EventUtils.trackEventWithProperties(10750, 13,
                            new Pair<>("symbol",element.getFdCode()));
                }else if (pageType == 137){
                    EventUtils.trackEventWithProperties(10750, 17,
                            new Pair<>("symbol",element.getFdCode()));
                }
                String type = ProductTypeManager.getProductType(element.getFdCode());
                FundRouter.openTypeCodeWindow(ActivityHandler.getInstance().getHostActivity().getWindowController(),type,element.getFdCode());
            }
        });
        return convertView;
    }

    static class ConfigHolder
    {
        public TextView nameView;
        public TextView codeView;
        public TextView portionView;
        public TextView lastPortionView;
        public View dividerView;
        public ImageView arrowView;
    }
}
