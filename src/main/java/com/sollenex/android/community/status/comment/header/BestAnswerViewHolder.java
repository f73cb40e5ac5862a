/*
 * Sets the title of a comment-list header row. When the status carries an offer, the title is a
 * formatted count of answers; otherwise it is a plain reply label. The title view is looked up
 * once in the constructor, so bind can run on every rebind.
 */
package com.sollenex.android.community.status.comment.header;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class BestAnswerViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public BestAnswerViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.payment_answer_title);
    }

    public void bind(Status status, int commentCount) {
        // Only whether an offer is present decides the branch; the offer's contents are not read.
        if (status.getOffer() != null) {
            titleView.setText(String.format(
                    Locale.CHINA,
                    ResourceUtil.getString(R.string.status_detail_best_answer_count),
                    commentCount));
        } else {
            titleView.setText(ResourceUtil.getString(R.string.status_detail_reply));
        }
    }
}
