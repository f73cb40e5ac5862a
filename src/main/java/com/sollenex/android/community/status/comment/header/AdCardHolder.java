/*
 * Binds one advertisement-style row of a comment list and forwards its taps. Each bind call stores
 * the comment, reports a tracking event and fills the name, avatar, optional source mark and
 * title. It also sizes a banner image from the screen width. It then installs click handlers that
 * pass the comment to a CommentItemListener. When the row view itself implements ExposureCallback,
 * bind finally reports exposure with the comment and its donate count.
 */
package com.sollenex.android.community.status.comment.header;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.status.comment.listener.CommentActions;
import com.sollenex.android.community.timeline.exposure.view.ExposureCallback;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

public class AdCardHolder extends RecyclerView.ViewHolder {

    /**
     * Set at the start of bind. The exposure call reads its donate count, so bind must assign it
     * before reaching that step.
     */
    private Comment comment;

    private TextView screenNameText;
    private NetImageView avatar;
    private TextView titleText;
    private NetImageView adImage;
    private ImageView closeButton;
    private TextView markText;

    public AdCardHolder(@NonNull View itemView) {
        super(itemView);
        screenNameText = itemView.findViewById(R.id.screen_name);
        avatar = itemView.findViewById(R.id.comment_profileImage);
        titleText = itemView.findViewById(R.id.ad_card_title);
        adImage = itemView.findViewById(R.id.ad_card_image);
        closeButton = itemView.findViewById(R.id.ad_card_close);
        markText = itemView.findViewById(R.id.mark_ad);
    }

    public void bind(Comment comment, CommentActions.CommentItemListener listener) {
        this.comment = comment;

        // Reported on every bind, so a holder that is recycled and bound again reports again.
        EventFacade.report(new TrackEvent(1001, 7));
        bindContent(comment);
        bindClicks(comment, listener);

        // Only row views that implement ExposureCallback receive the exposure report; other
        // layouts skip this step.
        if (itemView instanceof ExposureCallback) {
            ((ExposureCallback) itemView).onExposure(2, comment, this.comment.getDonateCount());
        }
    }

    private void bindContent(Comment comment) {
        screenNameText.setText(comment.getUser().getScreenName());
        ImageLoader.loadAvatar(avatar, comment.getUser().getProfileOriginImageUrl());
        // An empty or null source hides the mark with GONE, so a recycled row never keeps the
        // previous ad's label.
        if (!TextUtils.isEmpty(comment.getSource())) {
            markText.setText(comment.getSource());
            markText.setVisibility(View.VISIBLE);
        } else {
            markText.setVisibility(View.GONE);
        }

        titleText.setText(comment.getText());

        // Image height is half of the screen width minus dp2px(76f), while the width fills the
        // parent. With a 1080 px screen and dp2px returning 228, the height is (1080 - 228) / 2 =
        // 426 px.
        int width = (int) ((DensityUtils.getScreenWidth(AppEngine.getInstance().getContext()) - DensityUtils.dp2px(76f)) / 2.0d);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
        adImage.setLayoutParams(lp);

        // Night mode is read at bind time, and the same drawable serves as both placeholder and
        // failure image.
        int defaultImgId = AppEngine.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
        adImage.setPlaceHolderImage(ResourceUtil.getDrawable(defaultImgId));
        adImage.setFailImage(ResourceUtil.getDrawable(defaultImgId));
        adImage.loadUrl(StatusUtil.getImageUrl(comment));
    }

    private void bindClicks(Comment comment, CommentActions.CommentItemListener listener) {
        // Listeners are replaced on every bind and capture the comment passed in, so a tap reports
        // the comment last bound to this row.
        itemView.setOnClickListener(view -> onItemClick(listener, comment, view));
        closeButton.setOnClickListener(view -> onCloseClick(listener, comment, view));
    }

    private static void onItemClick(CommentActions.CommentItemListener listener, Comment comment, View view) {
        listener.onItemClick(comment);
    }

    private static void onCloseClick(CommentActions.CommentItemListener listener, Comment comment, View view) {
        listener.onCloseClick(comment);
    }

}
