/*
 * Connects a relay card to its child views. The constructor looks up each required view in
 * `source` by resource id and stores it in a package-visible field of `target`. `unbind()` clears
 * those same fields. Butter Knife uses each quoted field name in the error it raises if an id is
 * missing or the view has a different type. The constructor must run before the fields are used,
 * and `unbind()` may succeed only once.
 */
package com.sollenex.android.status.ui.view;

import com.sollenex.android.community.timeline.view.status.StatusCardNews;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class StatusCardRelay_ViewBinding implements Unbinder {
    /**
     * The bound card. It is set by the constructor and nulled by `unbind()`, so a null value marks
     * bindings already cleared.
     */
    private StatusCardRelay target;

    @UiThread
    public StatusCardRelay_ViewBinding(StatusCardRelay target, View source) {
        this.target = target;

        // Each lookup here is required, so one missing id aborts the whole binding before any
        // later field is set.
        target.reUserProfileImage = Utils.findRequiredViewAsType(source, R.id.reUserProfileImage, "field 'reUserProfileImage'", NetImageView.class);
        target.reUserName = Utils.findRequiredViewAsType(source, R.id.reUserName, "field 'reUserName'", TextView.class);
        target.reUserRemark = Utils.findRequiredViewAsType(source, R.id.reUserRemark, "field 'reUserRemark'", TextView.class);
        target.reVImage = Utils.findRequiredViewAsType(source, R.id.reVImage, "field 'reVImage'", UserVerifiedIconsView.class);
        target.reNews = Utils.findRequiredViewAsType(source, R.id.re_news_container, "field 'reNews'", StatusCardNews.class);
        // This one uses `findRequiredView` with no type, so `reStatusContainer` stays a plain
        // `View` and is not cast.
        target.reStatusContainer = Utils.findRequiredView(source, R.id.re_status_container, "field 'reStatusContainer'");
        target.reStatusTitle = Utils.findRequiredViewAsType(source, R.id.reStatusTitle, "field 'reStatusTitle'", TextView.class);
        target.reStatusText = Utils.findRequiredViewAsType(source, R.id.reStatusText, "field 'reStatusText'", SnowBallTextView.class);
        target.reAdCardContainer = Utils.findRequiredViewAsType(source, R.id.re_ad_card_container, "field 'reAdCardContainer'", StatusCardAd.class);
        target.reStatusCardImages = Utils.findRequiredViewAsType(source, R.id.reStatus_image_layout, "field 'reStatusCardImages'", StatusCardImages.class);
        target.reStatusBonus = Utils.findRequiredViewAsType(source, R.id.re_status_bonus, "field 'reStatusBonus'", StatusCardBonus.class);
        target.reStatusCommentsCounts = Utils.findRequiredViewAsType(source, R.id.reStatus_comment_count, "field 'reStatusCommentsCounts'", TextView.class);
        target.cardTopic = Utils.findRequiredViewAsType(source, R.id.card_topic, "field 'cardTopic'", StatusCardTopic.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        StatusCardRelay target = this.target;
        // A second `unbind()` call fails here, because the first call nulled `target`.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the card's fields are nulled, so the binding drops its
        // reference to the card even though it keeps a local copy for the loop below.
        this.target = null;

        target.reUserProfileImage = null;
        target.reUserName = null;
        target.reUserRemark = null;
        target.reVImage = null;
        target.reNews = null;
        target.reStatusContainer = null;
        target.reStatusTitle = null;
        target.reStatusText = null;
        target.reAdCardContainer = null;
        target.reStatusCardImages = null;
        target.reStatusBonus = null;
        target.reStatusCommentsCounts = null;
        target.cardTopic = null;
    }
}
