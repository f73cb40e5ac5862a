package com.sollenex.fund.quoation.detail.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;
import com.sollenex.fund.quoation.R;

/**
 * Delegate for a static title row. createViewHolder inflates the title layout through ViewInflater
 * into a TitleHolder, and binding changes nothing because TitleItem carries no data. The row's
 * content comes entirely from the layout, so every TitleItem placed in the list renders the same
 * header.
 */
public class TitleAdapter extends ItemDelegate {

    public TitleAdapter() {
        super(TitleItem.class);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createTitleHolder(parent);
    }

    public TitleHolder createTitleHolder(ViewGroup parent) {
        View view = ViewInflater.inflate(R.layout.manager_article_title,
                parent, false);
        return new TitleHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        fillTitle((TitleHolder) holder, (TitleItem) data);
    }

    /**
     * Left empty, because the holder caches no views to fill.
     */
    public void fillTitle(TitleHolder holder, TitleItem data) {
    }

    public static class TitleItem {
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
