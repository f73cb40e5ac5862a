/*
 * Shows one side of a level-2 quote: a header with a description, the order count and the average
 * lots per order, above a fixed-height grid list of detail values rendered by DetailLevel2Adapter.
 * Styling comes from XML attributes read in the constructor and pushed to the child views by
 * applyStyles. Each setter also stores its value, so setData can later use spanCount and loadMore.
 * The list is maxLine rows of 25dp tall, and setData cuts long detail lists down to eight rows of
 * spanCount cells.
 */
package com.sollenex.android.stockmodule.stockdetail.view.level2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class DetailLevel2View extends LinearLayout {

    private LinearLayout topLayout;
    private TextView descText;

    private TextView transNumberText;
    private TextView avgHandsText;

    private RecyclerView listView;
    private DetailLevel2Adapter adapter;

    private int titleColor = 0;
    private int topBgColor = 0;
    private int bottomBgColor = 0;

    private int rowHeight;

    private boolean expanded = false;
    private boolean loadMore;
    private int maxLine;
    private int spanCount;

    public DetailLevel2View(Context context) {
        this(context, null);
    }

    public DetailLevel2View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailLevel2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults for views created in code; when attrs are given, maxLine defaults to 4 instead
        // of 1.
        maxLine = 1;
        spanCount = 5;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DetailLevel2View, defStyleAttr, 0);

            // A colour of 0 means unset: setTitleDescColor then keeps the layout's text colour.
            titleColor = a.getColor(R.styleable.DetailLevel2View_titleColor, 0);
            topBgColor = a.getColor(R.styleable.DetailLevel2View_topBg, 0);
            bottomBgColor = a.getColor(R.styleable.DetailLevel2View_bottomBg, 0);

            maxLine = a.getInt(R.styleable.DetailLevel2View_maxLine, 4);
            spanCount = a.getInt(R.styleable.DetailLevel2View_spanCount, 5);
            loadMore = a.getBoolean(R.styleable.DetailLevel2View_isLoadMore, false);

            a.recycle();
        }

        initView();
    }

    private void initView() {
        rowHeight = DisplayUtils.dpToPx(getContext(), 25);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.detail_level2_view, this);
        topLayout = root.findViewById(R.id.ll_top);
        descText = root.findViewById(R.id.tv_desc);
        transNumberText = root.findViewById(R.id.tv_trans_number);
        avgHandsText = root.findViewById(R.id.tv_ave_hands);
        listView = root.findViewById(R.id.rcv_list);
        adapter = new DetailLevel2Adapter(getContext());
        listView.setAdapter(adapter);

        applyStyles();
    }

    private void applyStyles() {
        setTitleDescColor(titleColor);
        setTopBg(topBgColor);
        setBottomBg(bottomBgColor);
        setSpanCount(spanCount);
        setShowLoadMore(loadMore);
        setMaxLine(maxLine);
    }

    public void setTitleDescColor(int titleDescColor) {
        if (titleDescColor != 0) {
            descText.setTextColor(titleDescColor);
        }
    }

    public void setTopBg(int topBg) {
        topLayout.setBackgroundColor(topBg);
    }

    public void setBottomBg(int bottomBg) {
        listView.setBackgroundColor(bottomBg);
    }

    /**
     * Changes the grid only when the list already uses a GridLayoutManager; the stored count still
     * sets the truncation limit in setData.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        if (listView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager)listView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    /**
     * Load-more mode lets the list resize and scroll within a parent; it also makes setData pass
     * no rows at all to the adapter.
     */
    public void setShowLoadMore(boolean showLoadMore) {
        this.loadMore = showLoadMore;
        if (showLoadMore) {
            listView.setHasFixedSize(false);
            listView.setNestedScrollingEnabled(true);
        } else {
            listView.setHasFixedSize(true);
            listView.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Needs rowHeight from initView and LinearLayout params on the list; for example, maxLine 4
     * gives a height of 4 × 25dp = 100dp.
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        LayoutParams params = (LayoutParams) listView.getLayoutParams();
        params.height = maxLine * rowHeight;
        listView.setLayoutParams(params);
    }

    public void setData(Level2Item data, ChartStock stock) {
        if (data == null) {
            return;
        }

        descText.setText(data.getText());
        if (data.getColor() != 0) {
            descText.setTextColor(data.getColor());
        }

        // 拆单统计
        transNumberText.setText(data.getCount() + "笔");
        // Average lots per order is volume / count / lotSize to two decimals: volume 12000, count
        // 3 and lot size 100 give 40.00. A zero count keeps "0", and a zero lot size skips the lot
        // division.
        String averageHands = "0";
        if (data.getCount() != 0) {
            double numbers = data.getVolume() / (double)data.getCount();
            if (stock.getLotSize() != 0) {
                numbers = numbers / stock.getLotSize();
            }
            averageHands = TextFormatter.formatFixed(numbers, 2);
        }
        avgHandsText.setText(averageHands + ChartUtils.getVolumeUnit(stock.getType()) + "/笔");

        List<Level2Row> subItems = null;
        // The copy holds the same Level2Row objects, so the ellipsis flag set below stays on the
        // row in the caller's Level2Item.
        if (!loadMore) {
            if (data.getDetails() != null) {
                subItems = new ArrayList<>(data.getDetails());
                // With spanCount 5, maxCount is 40: a 45-entry list keeps entries 0 to 39, and
                // index 39 becomes the "..." cell.
                int maxCount = 8 * spanCount;
                if (subItems.size() > maxCount) {
                    // 如果超过maxCount，则设置第maxCount - 1为省略号句子
                    subItems = subItems.subList(0, maxCount);
                    subItems.get(maxCount - 1).setEllipsis(true);
                }
            }
        }

        // 然后更新到适配器中
        adapter.updateItems(subItems, stock);
    }

    /**
     * Expanded hides the detail list; collapsed shows it.
     */
    public void setExpand(boolean expanded) {
        this.expanded = expanded;

        if (expanded) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }
}
