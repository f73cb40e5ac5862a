/*
 * Lays out a stock's industry or concept entries as a two-column grid of name and signed change
 * percentage, where each cell opens that sector's detail screen. setData stores the list, and
 * renderItems then rebuilds the grid. The overridden addView packs children two at a time into
 * horizontal row layouts, tracking placement in viewCount, which removeAllViews resets.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSF10Concept;
import com.sollenex.android.stockmodule.model.HSF10Industry;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

public class F10GridView extends LinearLayout {
    /**
     * Raw list: renderItems reads HSF10Industry and HSF10Concept elements, and any other element
     * renders with an empty name, 0 percent and an empty code.
     */
    private List items;
    private String title;
    private Context context;
    /**
     * Number of cells added through addView; viewCount / 2 gives the row index and viewCount % 2
     * the column.
     */
    private int viewCount = 0;
    private boolean isIndustry;
    private com.sollenex.util.PrivilegeConfig colorHelper;
    private StockQuote quote;

    public F10GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        colorHelper = com.sollenex.util.PrivilegeConfig.getInstance();

        setOrientation(VERTICAL);

    }

    /**
     * Only stores its arguments; renderItems must be called afterwards to draw. The quote's type
     * is read when a cell is clicked, so the quote must be non-null by then.
     */
    public void setData(List items, String title, boolean isIndustry,StockQuote quote) {
        this.items = items;
        this.title = title;
        this.isIndustry = isIndustry;
        this.quote = quote;
    }

    @Override
    public void addView(View child) {
        // An even count starts a new row. With three cells, cell 0 creates row 0, cell 1 joins it,
        // and cell 2 creates row 1, found by getChildAt(2 / 2).
        if (viewCount % 2 == 0) {
            //添加一个row
            LinearLayout row = new LinearLayout(getContext());

            row.setWeightSum(2);
            super.addView(row);
        }

        LinearLayout row = (LinearLayout) getChildAt(viewCount / 2);
        row.addView(child);
        //每个子View各占一行的一半
        LinearLayout.LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        // Weight 1 inside a row with weight sum 2 gives each cell half the row width.
        layoutParams.weight = 1;
        child.setLayoutParams(layoutParams);
        viewCount++;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        viewCount = 0;

    }


    public void renderItems() {
        // A null or empty list returns before removeAllViews, so cells from an earlier render stay
        // on screen.
        if (items == null || items.size() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            String name = "";
            double percent = 0;
            final String code;
            Object item = items.get(i);
            if (item instanceof HSF10Industry) {
                HSF10Industry hsf10Industry = (HSF10Industry) item;
                name = hsf10Industry.getIndustrytName();
                percent = hsf10Industry.getIndustryPercent();
                code = hsf10Industry.getIndustryCode();
            } else if (item instanceof HSF10Concept) {
                HSF10Concept hsf10Concept = (HSF10Concept) item;
                name = hsf10Concept.getConceptName();
                percent = hsf10Concept.getConceptPercent();
                code = hsf10Concept.getConceptCode();
            } else {
                code = "";
            }
            // Inflating against this LinearLayout without attaching gives the cell LinearLayout
            // params, which addView later casts.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_stock_detail_f10_industry, this, false);
            final TextView plateTitle = (TextView) itemView.findViewById(R.id.plate_title);
            final TextView fluctuate = (TextView) itemView.findViewById(R.id.plate_fluctuate);
            plateTitle.setText(name);
            int color = colorHelper.resolveCode(percent);
            fluctuate.setTextColor(color);
            fluctuate.setText(TextFormatter.formatSignedPercent(percent, 2));
            addView(itemView);
            // Left-column cells (even i) get a 20dp right margin that separates them from the
            // right column.
            if (i % 2 == 0) {
                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) itemView.getLayoutParams();
                params.rightMargin = (int) DisplayUtils.dipToPxFloat(20);
                itemView.setLayoutParams(params);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // code is final so that each anonymous listener captures its own cell's code.
                    StockDetailNavigator.openStockDetail(context, new Stock(code), "extra_come_from_type",
                            getIndustryConceptComeFromType(),null);
                    // add trace
                    TrackEvent trackEvent = new TrackEvent(1600, 90);
                    trackEvent.addProperty("type",quote.type+"");
                    EventFacade.report(trackEvent);
                }
            });
        }
    }

    private String getIndustryConceptComeFromType(){
        // Passes 1 for industry lists and 2 for concept lists to StockCodeMapper.getSortCode.
        return StockCodeMapper.getSortCode(isIndustry ? 1 : 2);
    }
}
