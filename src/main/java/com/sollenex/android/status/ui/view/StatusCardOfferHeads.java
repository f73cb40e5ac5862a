/*
 * Shows an offer status's answerers as one horizontal, vertically centred row: up to three small
 * pictures, then a text with the answer count. Each bind call clears the row and builds it again,
 * so one view can be bound to many statuses in turn.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;

import java.util.List;

/**
 * The answerers of an offer status: the pictures of the first three and how many answered.
 */
public class StatusCardOfferHeads extends LinearLayout {

    public StatusCardOfferHeads(Context context) {
        this(context, null);
    }

    public StatusCardOfferHeads(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The timeline and message dispatcher are not read here; only the status fills the row.
     */
    public void bind(PublicTimeline timeline, PublicTimelineStatus status, MessageDispatcher messageHandler) {
        removeAllViews();
        // Twenty dp in pixels, used as each picture's side and, divided by four, as the count's
        // left margin (5 dp).
        int size = (int) DensityUtils.dpToPx(20);
        List<String> images = status.getReplyUserImages();
        // A null list gives no pictures, but the count text is still added.
        if (images != null) {
            // With five images only the first three show; with two, both show.
            for (int i = 0; i < Math.min(3, images.size()); i++) {
                NetImageView head = new NetImageView(getContext());
                head.loadImage(images.get(i));
                addView(head, new LayoutParams(size, size));
            }
        }
        TextView count = new TextView(getContext());
        // The count comes from the status itself, not from how many pictures are shown.
        count.setText(getContext().getString(R.string.ptl_offer_answer_count, status.getReplyUserCount()));
        count.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level4_color, getContext().getTheme()));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = size / 4;
        addView(count, params);
    }
}
