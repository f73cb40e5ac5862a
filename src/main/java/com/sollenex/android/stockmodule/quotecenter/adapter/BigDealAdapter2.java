/*
 * Feeds a six-column scrolling table with one HSBigDealBean.ItemsBean per row: name and symbol,
 * close price, trade price, amount, premium rate, and buyer and seller branch names. The
 * constructor fixes the column widths once from the screen width. getCellViewType then gives each
 * data column one of three layouts, which onCreateCellViewHolder inflates and bindCellViewHolder
 * fills by column. Header cells carry sort arrows chosen from sortColumn and sortOrder, which
 * setSort updates.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSBigDealBean;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2.HeaderHolder;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

public class BigDealAdapter2 extends ScrollableTableAdapter<HeaderHolder, BigDealAdapter2.BigDealViewHolder> {
    private ArrayList<HSBigDealBean.ItemsBean> items;
    /**
     * The header column that shows an asc or desc arrow, and the order string that applySortIcon
     * matches against; the constructor stores both as given.
     */
    private int sortColumn;
    private String sortOrder;

    private final String[] columnTitles = new String[] {"名称", "收盘价", "成交价", "成交额", "溢价率", "买方营业部/卖方营业部"};
    /**
     * Index 0 is for the column equal to getFirstColumn(). Index 1 is shared by columns 1 to 4,
     * and index 2 is for column 5.
     */
    private final int[] columnWidths = new int[3];
    private final int horizontalPadding;
    /**
     * Cell view type ids for the first column, for columns 1 to 4 and for column 5.
     * onCreateCellViewHolder picks the layout and the holder constructor from them.
     */
    private final int viewTypeRow = 1;
    private final int viewTypeNormal = 2;
    private final int viewTypeSpecial = 3;
    private final int rightPadding;
    /**
     * Singleton that supplies the equal, greater and less text colours and resolves the premium
     * column's colour.
     */
    private PrivilegeConfig colorScheme;

    public BigDealAdapter2(ArrayList<HSBigDealBean.ItemsBean> items, int sortColumn, String sortOrder) {
        this.items = items;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.colorScheme = PrivilegeConfig.getInstance();

        // 表格左边距
        // 注意，单位已经是 Pixels
        horizontalPadding = (int) DisplayUtils.dipToPxFloat(16);
        rightPadding = (int) DisplayUtils.dipToPxFloat(10);

        // 当前设备的表格区域总宽度
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.appContext);
        // 计算每一列的绝对宽度
        columnWidths[0] = (int) DisplayUtils.dipToPxFloat(80) + horizontalPadding;
        // Columns 1 to 4 split what the first column leaves of the screen width, so columns 0 to 4
        // fill about one screen and the 200dp column 5 extends past it. For example, if 80dp plus
        // padding comes to 288px on a 1080px screen, each middle column gets (1080 - 288) / 4 =
        // 198px.
        columnWidths[1] = (int) ((screenWidth - columnWidths[0]) / 4);
        columnWidths[2] = (int) DisplayUtils.dipToPxFloat(200);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View headerItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hk_margin_trading_table_head_item, parent, false);

        return new HeaderHolder(headerItemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        if (holder.itemView instanceof TextView) {
            TextView tv = (TextView) holder.itemView;
            tv.setText(columnTitles[position]);

            // Header views are recycled, so every branch sets the compound drawables: the sort
            // column gets its direction arrow, columns 0 and 5 get none, and the rest get the
            // neutral arrow.
            if (position == this.sortColumn) {
                this.applySortIcon(this.sortOrder, tv);
            } else if (position == 0 | position == 5) {
                tv.setCompoundDrawables(null, null, null, null);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                this.applySortIcon("", tv);
            }

            // Padding and gravity mirror the cell layouts from onCreateCellViewHolder, so each
            // title lines up with the cells below it.
            if (position == getFirstColumn()) {
                tv.setPadding(horizontalPadding, 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                tv.setPadding(0, 0, rightPadding, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }
    }

    /**
     * Maps "desc" to the down arrow, "asc" to the up arrow and any other string, including "", to
     * the neutral arrow, drawn to the right of the text. sortOrder must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    private void applySortIcon(String sortOrder, TextView tv) {
        int drawable;
        switch (sortOrder) {
            case "desc":
                drawable = R.drawable.arrow_down_sort_new;
                break;
            case "asc":
                drawable = R.drawable.arrow_up_sort_new;
                break;
            default:
                drawable = R.drawable.arrow_no_sort_new;
                break;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    @Override
    public int getColumnWidth(int rowPosition, int columnPosition) {
        if (columnPosition == getFirstColumn()) {
            return columnWidths[0];
        } else if (columnPosition == 5) {
            return columnWidths[2];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        // A null list shows no rows rather than failing.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public int getCellViewType(int row, int column) {
        // The header row is left to the base class; only data rows use the three ids.
        if (row == getHeaderRow()) {
            return super.getCellViewType(row, column);
        }
        if (column == getFirstColumn()) {
            return viewTypeRow;
        } else if (column == 5) {
            return viewTypeSpecial;
        } else {
            return viewTypeNormal;
        }
    }

    @Override
    public BigDealViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeRow) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_table_item, parent, false);
            view.setPadding(horizontalPadding, 0, 0, 0);
            return new BigDealViewHolder(view);
        } else if(viewType == viewTypeSpecial){
            // The casts require the special layout's root to be a FrameLayout and the normal
            // layout's root to be an AutoAdjustSizeTextView. The static type of each then selects
            // the matching BigDealViewHolder constructor.
            FrameLayout layout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_table_item_special, parent, false);
            layout.setPadding(0, 0, rightPadding, 0);
            return new BigDealViewHolder(layout);
        }else {
            AutoAdjustSizeTextView view = (AutoAdjustSizeTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_item_normal, parent, false);
            view.setPadding(0, 0, rightPadding, 0);
            return new BigDealViewHolder(view);
        }
    }

    @Override
    public void bindCellViewHolder(BigDealViewHolder holder, int position, int column) {
        if (position > this.items.size()) {
            return;
        }

        HSBigDealBean.ItemsBean item = items.get(position);
        if (column == getFirstColumn()) {
            // TextUtils.isEmpty covers null as well, so a missing name or symbol shows "--".
            holder.nameView.setText(TextUtils.isEmpty(item.getName())?"--":item.getName());
            holder.symbolView.setText(TextUtils.isEmpty(item.getSymbol())?"--":item.getSymbol());
        } else {
            // Columns 1 to 4 write to singleView and column 5 writes to text1View and text2View;
            // these are the only fields the holder constructor fills for those layouts.
            if (column == getFirstColumn() + 1) {
                holder.singleView.setText(StockUtils.formatPrice(item.getTick_size(), item.getClose()));
            } else if (column == getFirstColumn() + 2) {
                holder.singleView.setText(StockUtils.formatPrice(item.getTick_size(), item.getTrans_price()));
            } else if (column == getFirstColumn() + 3) {
                holder.singleView.setText(TextFormatter.formatAmount(item.getAmount()));
            } else if (column == getFirstColumn() + 4) {
                holder.singleView.setText(TextFormatter.formatPercentNullable(item.getPremium(), 2));
            } else if (column == getFirstColumn() + 5) {
                holder.text1View.setText(item.getBuyBranchName());
                holder.text2View.setText(item.getSellBranchName());
            }

            // Colours are set on every bind because holders are recycled. A null premium uses the
            // equal colour and a present one uses the colour resolveCode picks for it. Buyer
            // branches use the greater colour and seller branches the less colour.
            if (column == getFirstColumn() + 4) {
                holder.singleView.setTextColor(item.getPremium() == null ? this.colorScheme.getEqualCode() : this.colorScheme.resolveCode(item.getPremium()));
            } else if (column == getFirstColumn() + 5) {
                holder.text1View.setTextColor(this.colorScheme.getGreaterCode());
                holder.text2View.setTextColor(this.colorScheme.getLessCode());
            } else {
                holder.singleView.setTextColor(this.colorScheme.getEqualCode());
            }
        }
    }

    /**
     * Each constructor fills only the views of one layout and leaves the other fields null, so a
     * holder must only be bound for the columns of its own view type.
     */
    class BigDealViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        DINTextView symbolView;
        AutoAdjustSizeTextView text1View;
        AutoAdjustSizeTextView text2View;
        AutoAdjustSizeTextView singleView;

        public BigDealViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.hs_big_deal_name);
            symbolView = (DINTextView) itemView.findViewById(R.id.hs_big_deal_symbol);
        }

        public BigDealViewHolder(FrameLayout specialView) {
            super(specialView);
            text1View = specialView.findViewById(R.id.hs_big_deal_text1);
            text2View = specialView.findViewById(R.id.hs_big_deal_text2);
        }

        public BigDealViewHolder(AutoAdjustSizeTextView singleView) {
            super(singleView);
            this.singleView = singleView;
        }
    }

    /**
     * Requests for column 0 or 5 are ignored and the previous sort stays. Nothing is refreshed
     * here; the header shows the new arrow once it is bound again.
     */
    public void setSort(int sortColumn, String sortOrder) {
        if (sortColumn == 0 | sortColumn == 5) {
            return;
        }
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    public boolean isSortableColumn(int column) {
        return column == 0 | column == 5;
    }
}
