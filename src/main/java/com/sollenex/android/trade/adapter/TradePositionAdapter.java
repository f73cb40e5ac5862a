/*
 * Draws a broker account's holdings as SectionItem headers followed by TradePosition or
 * RepoPosition rows. Two view types keep headers and position rows recycled apart. Section rows
 * inflate their own layout and pick a title by section type. Position rows come from the base
 * adapter's layout, carry the item in their tag and have their scroll_view moved to the shared
 * scrollOffset. onHorizontalScrollChanged records that offset and onTouchUp rebinds the rows so
 * they line up after a sideways drag. Colours are read from the theme at construction and again on
 * refreshTheme.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.gear.common.BaseGroupAdapter;

import java.util.ArrayList;

/**
 * The rows of a broker account's holdings: SectionItem rows (separator 0, positions 1, repos 3,
 * HK tradable 4) and the TradePosition / RepoPosition rows under them. Rows follow the list's
 * horizontal scroll offset (scroll_view), the name column (fix_view) stays.
 */
public class TradePositionAdapter extends BaseGroupAdapter<Object> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_POSITION = 1;

    private final boolean showShareButton;
    private String tid;
    private ArrayList<TradePosition> stockPositions = new ArrayList<>();
    private ArrayList<RepoPosition> repoPositions = new ArrayList<>();
    private ArrayList<TradePosition> hkPositions = new ArrayList<>();
    /**
     * Horizontal offset applied to each position row's scroll_view when it is bound; 0 until the
     * list is first scrolled sideways.
     */
    private int scrollOffset = 0;
    /**
     * The level-1 colour goes to names and exchanges. sectionColor, the level-3 colour, goes to
     * section titles and symbols.
     */
    private int textColor;
    private int sectionColor;

    public TradePositionAdapter(Context context, boolean showShareButton) {
        super(context, R.layout.trade_position_adapter_item);
        this.showShareButton = showShareButton;
        refreshTheme();
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setStockPositions(ArrayList<TradePosition> positions) {
        this.stockPositions = positions;
    }

    public void setRepoPositions(ArrayList<RepoPosition> positions) {
        this.repoPositions = positions;
    }

    public void setHkPositions(ArrayList<TradePosition> positions) {
        this.hkPositions = positions;
    }

    /** The section rows (titles and separators) among the items. */
    public int getSectionCount() {
        // Walks every item on each call, so the cost grows with the list.
        int count = 0;
        for (Object item : getItems()) {
            if (item instanceof SectionItem) {
                count++;
            }
        }
        return count;
    }

    /** Reads the row colours of the current theme again. */
    public void refreshTheme() {
        // Rows already bound keep their old colours until they are bound again, so after a theme
        // switch the adapter needs a notify as well.
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext());
        sectionColor = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getContext());
    }

    /** The list scrolled sideways: rows bound from now on start at the same offset. */
    public void onHorizontalScrollChanged(String tag, int offset) {
        // Only the field changes, and the tag is ignored. Rows already on screen keep their offset
        // until they are bound again, for example through onTouchUp.
        this.scrollOffset = offset;
    }

    /** The finger left the list: rebind the rows at the offset the scroll ended on. */
    public void onTouchUp() {
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, since ListView needs every view
        // type to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof SectionItem ? TYPE_SECTION : TYPE_POSITION;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section rows cannot be clicked or selected; only position rows can.
        return getItemViewType(position) == TYPE_POSITION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof SectionItem) {
            // A convertView reaching this branch was a section row, because getItemViewType keeps
            // section views apart from position views.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.trade_position_adapter_section, parent, false);
            TextView title = (TextView) view.findViewById(R.id.section_title);
            int type = ((SectionItem) item).getSectionType();
            // Type 0 is a bare separator with its title hidden. Type 3 gets the repo title, type 4
            // the HK title, and any other type, such as 1, gets the plain position title.
            title.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
            title.setText(type == 3 ? R.string.trade_position_section_repo
                    : type == 4 ? R.string.trade_position_section_hk : R.string.trade_position);
            title.setTextColor(sectionColor);
            return view;
        }
        // The base adapter inflates or reuses the item layout, then the row's tag is replaced with
        // the item.
        View view = super.getView(position, convertView, parent);
        view.setTag(item);
        TextView name = (TextView) view.findViewById(R.id.stock_name);
        TextView symbol = (TextView) view.findViewById(R.id.stock_symbol);
        TextView exchange = (TextView) view.findViewById(R.id.stock_exchange);
        // An item of neither type keeps whatever texts the reused view last held.
        if (item instanceof TradePosition) {
            name.setText(((TradePosition) item).getSname());
            symbol.setText(((TradePosition) item).getSymbol());
            exchange.setText(((TradePosition) item).getExchange());
        } else if (item instanceof RepoPosition) {
            name.setText(((RepoPosition) item).getSname());
            symbol.setText(((RepoPosition) item).getSymbol());
            // A repo row has no exchange, so the text is cleared and no value is left over from a
            // recycled TradePosition row.
            exchange.setText("");
        }
        name.setTextColor(textColor);
        symbol.setTextColor(sectionColor);
        exchange.setTextColor(textColor);
        // Each row bound later, whether scrolled into view or redrawn after a notify, starts at
        // the last recorded offset, so the scrolling columns stay aligned.
        view.findViewById(R.id.scroll_view).scrollTo(scrollOffset, 0);
        return view;
    }
}
