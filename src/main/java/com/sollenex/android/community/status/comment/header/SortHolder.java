/*
 * Shows a sort control whose label and click behaviour both come from a CommentActions.SortOption
 * supplied on each bind.
 */
package com.sollenex.android.community.status.comment.header;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.community.status.comment.listener.CommentActions;

public class SortHolder extends RecyclerView.ViewHolder {

    TextView sortText;

    public SortHolder(@NonNull View itemView) {
        super(itemView);
        sortText = itemView.findViewById(R.id.sort_comment);
    }

    public void bind(CommentActions.SortOption sortOption) {
        sortText.setText(sortOption.getLabel());
        // The method reference hands the clicked view to onSelected; rebinding replaces the
        // previous option's handler.
        sortText.setOnClickListener(sortOption::onSelected);
    }

}
