/*
 * Sets the title of a header row for highlighted comments. Both branches format the same comment
 * count into a string resource, and which resource is used depends on whether the status carries
 * an offer.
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

public class WonderfulAnswerViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public WonderfulAnswerViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.wonderful_comments_header);
    }

    public void bind(Status status, int commentCount) {
        // With an offer the answer-count template is used, otherwise the comment-count template.
        // In both cases commentCount fills the template's placeholder, so a count of 5 appears as
        // 5 in either wording.
        if (status.getOffer() != null) {
            titleView.setText(String.format(
                    Locale.CHINA,
                    ResourceUtil.getString(R.string.status_detail_wonderful_answer_count),
                    commentCount));
        } else {
            titleView.setText(String.format(
                    Locale.CHINA,
                    ResourceUtil.getString(R.string.status_detail_wonderful_comment_count),
                    commentCount));
        }
    }
}
