/*
 * Holds an empty-state row with a description and an image; showEmpty fills both and forces the
 * row visible.
 */
package com.sollenex.android.community.status.comment.header;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;

public class EmptyHolder extends RecyclerView.ViewHolder {

    private TextView descText;
    private ImageView imageView;


    public EmptyHolder(@NonNull View itemView) {
        super(itemView);
        descText = itemView.findViewById(R.id.empty_desc);
        imageView = itemView.findViewById(R.id.image);
    }

    /**
     * drawableId must be a drawable resource id, as it goes to setImageResource; visibility is set
     * to VISIBLE on every call.
     */
    public void showEmpty(String desc, int drawableId) {
        itemView.setVisibility(View.VISIBLE);
        descText.setText(desc);
        imageView.setImageResource(drawableId);
    }
}
