/*
 * Feeds a RecyclerView with fund rows for one index type using IndexDetailViewHolder. Each
 * holder's explain targets open a new IndexDetailDialog on the stored activity. Each row and its
 * buy text report the bound fund's code to the registered listener. setFunds replaces the list
 * wholesale.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;

import java.util.ArrayList;
import java.util.List;

public class RelatedIndexAdapter extends RecyclerView.Adapter {

    private List<IndexTraces.Item.FundItem> fundItems = new ArrayList<>();
    private String indexType;
    private Activity activity;

    private OnFundCodeClickListener fundCodeListener;

    public interface OnFundCodeClickListener{
        void onFundCodeClick(String fundCode);
    }

    public RelatedIndexAdapter(Activity activity,OnFundCodeClickListener onFundCodeClickListener){
        this.activity = activity;
        this.fundCodeListener = onFundCodeClickListener;
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's. funds must be non-null,
     * and the caller must notify the adapter afterwards because nothing here does.
     */
    public void setFunds(List<IndexTraces.Item.FundItem> funds, String indexType){
        fundItems.clear();
        this.fundItems.addAll(funds);
        this.indexType = indexType;
    }

    @Override
    public int getItemCount() {
        return fundItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((IndexDetailViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @NonNull
    public IndexDetailViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_detail_related_item,parent,false);
        // With a null activity the explain tap does nothing; otherwise every tap builds and shows
        // a fresh dialog.
        return new IndexDetailViewHolder(itemView,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null){
                    IndexDetailDialog dialog = new IndexDetailDialog(activity);
                    dialog.show();
                }
            }
        });
    }

    public void bindItemHolder(@NonNull IndexDetailViewHolder itemHolder, final int position){
        // position is captured at bind time, so a click reads whatever item sits at that index in
        // the list when the click happens.
        itemHolder.bind(fundItems.get(position), indexType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(fundCodeListener != null){
                  fundCodeListener.onFundCodeClick(fundItems.get(position).getFundCode());
              }
            }
        });
        // The bottom margin is written on every bind, so a recycled holder loses the 10dp gap once
        // it shows a row other than the last; with 5 items only position 4 gets it.
        if(itemHolder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams()).bottomMargin = position == getItemCount()-1
                    ? ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp) : 0;
        }
    }
}
