/*
 * Delegate that shows the dj_component_empty_data_view layout for EmptyStateData items under view
 * type 9998. It looks up the text and image once per holder and resets both on each bind.
 */
package com.sollenex.fund.commonlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;

public class EmptyStateDelegate extends ItemDelegate<EmptyStateDelegate.EmptyStateHolder, EmptyStateDelegate.EmptyStateData> {

    public EmptyStateDelegate() {
        super(EmptyStateData.class);
    }

    @Override
    public int getViewType() {
        // PlaceholderDelegate also returns 9998, and MultiTypeAdapter.onCreateViewHolder builds
        // the holder from whichever of the two was added first.
        return 9998;
    }

    @Override
    public EmptyStateHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    @Override
    public void bindViewHolder(EmptyStateHolder holder, EmptyStateData data) {
        bindData(holder, data);
    }

    public EmptyStateHolder inflateHolder(ViewGroup parent) {
        return new EmptyStateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dj_component_empty_data_view, parent, false));
    }


    public void bindData(EmptyStateHolder viewHolder, EmptyStateData data) {
        // The text is cleared on every bind, so a recycled holder shows no text.
        viewHolder.contentText.setText("");
        // The cast needs the image's parent in the layout to be a LinearLayout; any other parent
        // type throws ClassCastException here.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) (viewHolder.topImage.getLayoutParams());
        // The margin is 60 passed through FundViewUtils.getDimension with the row's context,
        // truncated to an int.
        imageParams.topMargin = (int) FundViewUtils.getDimension(viewHolder.itemView.getContext(), 60);
    }

    public static class EmptyStateData {
    }


    public class EmptyStateHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public ImageView topImage;

        public EmptyStateHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.content_text);
            topImage = itemView.findViewById(R.id.top_image);
        }
    }

}
