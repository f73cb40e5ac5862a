/*
 * Builds the buy list of a fund portfolio: each row shows a fund's name, code, amount and portion,
 * or a greyed-out state with a note when the element's status marks it unavailable. Data comes in
 * through setElements, and getView builds or recycles rows through a holder kept in the view tag.
 * Each bound row also gets a click listener that sends a tracking event carrying the symbol given
 * to the constructor.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.trade.AIPGroupAdjustData;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class AipBuyAdapter extends BaseAdapter {
    private List<AIPGroupAdjustData.Info.TradingElement> elements;
    /**
     * Portfolio symbol attached as the "symbol" property of every click event.
     */
    private String symbol;
    /**
     * Starts at -1; the click handler picks its event code from this value.
     */
    int selectedPosition = -1;


    public AipBuyAdapter(String symbol) {
        this.symbol = symbol;
        elements = new ArrayList<>();
    }

    public void setElements(List<AIPGroupAdjustData.Info.TradingElement> elements) {
        // Null or empty input is ignored and the previous rows stay.
        if (elements != null && elements.size() > 0) {
            this.elements.clear();
            this.elements.addAll(elements);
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
    public View getView(int position, View view, ViewGroup parent) {
        AIPGroupAdjustData.Info.TradingElement element = elements.get(position);
        ViewHolder viewHolder = null;
        // With no view to recycle, a row is inflated and its child views are cached in a holder
        // stored as the tag.
        if (view == null) {
            view = ViewInflater.inflate(R.layout.item_adjust_buy, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.rateView = view.findViewById(R.id.tv_rate);
            viewHolder.nameView = view.findViewById(R.id.tv_name);
            viewHolder.timeView = view.findViewById(R.id.tv_time);
            viewHolder.codeView = view.findViewById(R.id.tv_code);
            viewHolder.divider = view.findViewById(R.id.v_divider);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameView.setText(element.getFdName());
        viewHolder.codeView.setText(element.getFdCode());
        // Status "2", compared case-insensitively, greys the row out: all three texts switch to
        // the level-3 color, the rate shows a dash, and the time line shows the element's
        // description or a fixed fallback text when the description is empty.
        if (element.getElementStatus() != null && element.getElementStatus().equalsIgnoreCase("2")) {
            viewHolder.nameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            viewHolder.timeView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            viewHolder.rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

            viewHolder.rateView.setText("--");
            viewHolder.timeView.setText(FundStringUtil.isEmpty(element.getElementDesc())? "暂不支持销售" : element.getElementDesc());
            // Plain typeface for the note text on the time line.
            viewHolder.timeView.setTypeface(Typeface.DEFAULT);
        } else {
            // Available rows restore the level-1 colors because a recycled row may have been
            // greyed out. The time line shows the formatted money amount and the rate shows the
            // portion as a two-decimal percent in the medium typeface, so a portion of 0.25 shows
            // as 25.00.
            viewHolder.nameView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            viewHolder.rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            viewHolder.timeView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));

            viewHolder.timeView.setText(FundStringUtil.formatNumber(element.getMoney()));
            String portion = FundStringUtil.formatPercent((element.getPortion() * 100), 2);
            viewHolder.rateView.setText(portion);
            viewHolder.rateView.setTypeface(FontUtils.getMediumTypeface(view.getContext()));
        }

        // A new listener is set on every bind. Both branches send the same event id and symbol
        // property and differ only in the second code, which is chosen by comparing
        // selectedPosition.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // report the click together with the portfolio symbol
                if (selectedPosition != 136) {
                    EventUtils.trackEventWithProperties(10740, 17,
                            new Pair<String, String>("symbol", symbol));

                } else {
                    EventUtils.trackEventWithProperties(10740, 14,
                            new Pair<String, String>("symbol", symbol));
                }
            }
        });
        return view;
    }

    /**
     * Caches the child views of one inflated row and is reused through the view tag.
     */
    static class ViewHolder {
        public TextView rateView;
        public TextView nameView;
        public TextView timeView;
        public TextView codeView;
        public View divider;
    }
}
