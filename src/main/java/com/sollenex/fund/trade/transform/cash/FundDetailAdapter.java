/*
 * Shows a list of fund details in a RecyclerView and reports taps on each row's transform view to
 * a listener. setData replaces the held list and redraws. getItemViewType makes position 0 a
 * header type and every other position an item type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills both kinds through bindItem from the same list.
 */
package com.sollenex.fund.trade.transform.cash;

import com.sollenex.fund.trade.R;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.fund.FundDetail;

import java.util.ArrayList;
import java.util.List;

public class FundDetailAdapter extends RecyclerView.Adapter {
    /**
     * The adapter owns this list; setData copies the caller's entries into it, so later changes to
     * the passed list are not seen here.
     */
    List<FundDetail> returnFunds = new ArrayList<>();
    final int headerType = 1;
    final int itemType = 2;
    OnTransformClickListener listener;

    public FundDetailAdapter(OnTransformClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<FundDetail> list){
        returnFunds.clear();
        returnFunds.addAll(list);
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
    /**
     * Returns null for any view type other than the two constants; getItemViewType only produces
     * those two.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType){
        if(viewType == headerType){
            return  new ItemViewHolder(ViewInflater.inflate(R.layout.cash_transform_header_item, parent, false));
        }else if(viewType == itemType){
            return  new ItemViewHolder(ViewInflater.inflate(R.layout.cash_transform_item, parent, false));
        }
        return null;
    }
    /**
     * Position 0 is bound here too, so the header layout must carry the name, code, yield,
     * day_yeild and transform ids, and the first list entry supplies its text. Every entry needs a
     * non-null fund_derived.
     */
    public void bindItem(ItemViewHolder vh, int position){
        final FundDetail info =returnFunds.get(position);
        TextView title  = ((TextView)vh.itemView.findViewById(R.id.name));
        title.setText(info.fd_name);
        TextView subTitle = ((TextView)vh.itemView.findViewById(R.id.code));
        subTitle.setText(info.fd_code);

        // For a seven-day yield of 2.35 the text is "+2.35%"; the percent sign sits at index 5, so
        // the span over 5..6 draws only that sign at the 12 size.
        SpannableStringBuilder builder = new SpannableStringBuilder("+" + info.fund_derived.annual_yield7d + "%");
        builder.setSpan(
                new AbsoluteSizeSpan(
                        ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12))
                , builder.toString().indexOf("%")
                , builder.toString().indexOf("%") + 1
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView value = ((TextView)vh.itemView.findViewById(R.id.yeild));
        value.setText(builder);


        TextView price = ((TextView)vh.itemView.findViewById(R.id.day_yeild));
        price.setText(info.fund_derived.annual_gain);

        // The click handler captures this entry, so a tap reports the fund bound to this row.
        View decisionLabel = vh.itemView.findViewById(R.id.transform);
        decisionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTransformClick(info);
                }

            }
        });
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return returnFunds.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return headerType;
        }
        return itemType;
    }

    public interface OnTransformClickListener{
        void onTransformClick(FundDetail fundDetail);
    }
}
