/*
 * Renders a section header row for a RecyclerView list as a UrlClickDelegate registered for
 * HeaderItem. createViewHolder inflates the header layout, and bindViewHolder casts the holder and
 * item and passes them to bindItem. bindItem shows the title and shows or hides the sort label and
 * icon depending on whether a subtitle exists. It then binds both sort views to the url stored at
 * construction, using a flag string built from the row's top position and title.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;

public class MineHeaderAdapter extends UrlClickDelegate {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The casts assume holders come from createViewHolder and items are of HeaderItem, the
        // class given to super; anything else throws ClassCastException.
        bindItem((HeaderViewHolder) holder, (HeaderItem) item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public MineHeaderAdapter(String url) {
        super(HeaderItem.class);
        this.url = url;
    }

    /** This delegate as the sticky header of a list: the container pins its rows. */
    public MineHeaderAdapter getStickyHeader() {
        return this;
    }

    public HeaderViewHolder createHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.page_mine_item_header, parent, false));
    }

    public static class HeaderItem {
        public String title;
        public String subtitle;



        public HeaderItem() {

        }
    }

    public void bindItem(HeaderViewHolder holder, HeaderItem item) {
        holder.title.setText(item.title);
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the label and icon
        // together; a hidden label keeps whatever text it last had.
        if (TextUtils.isEmpty(item.subtitle)) {
            holder.sortImage.setVisibility(View.GONE);
            holder.sortType.setVisibility(View.GONE);
        } else {
            holder.sortImage.setVisibility(View.VISIBLE);
            holder.sortType.setVisibility(View.VISIBLE);
            holder.sortType.setText(item.subtitle);
        }

        // The flag uses the row's top at bind time; a row at 120 px titled Funds gives
        // "show_soft_dialog:120:Funds", and a row not yet laid out reports 0.
        String sortTypeFlag = "show_soft_dialog:" + holder.itemView.getTop() + ":"
                + item.title;
        bindUrlWithPageId(holder.sortType, sortTypeFlag, url);

        String sortImageFlag = "show_soft_dialog:" + holder.itemView.getTop() + ":"
                + item.title;
        bindUrlWithPageId(holder.sortImage, sortImageFlag, url);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        View sortImage;
        TextView sortType;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            sortImage = itemView.findViewById(R.id.sort_image);
            sortType = (TextView) itemView.findViewById(R.id.sort_type);
        }
    }
}
