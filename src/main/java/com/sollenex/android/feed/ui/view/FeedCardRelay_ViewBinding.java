/*
 * Connects each annotated field of a FeedCardRelay to its view, found by id in the given source
 * view, and clears those fields again on unbind. A missing id or a view of the wrong type fails at
 * lookup with an error that names the field.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardBonus;

public class FeedCardRelay_ViewBinding implements Unbinder {
    private FeedCardRelay target;

    @UiThread
    public FeedCardRelay_ViewBinding(FeedCardRelay target, View source) {
        this.target = target;

        // The container is looked up as a plain View, while every other field is also checked
        // against its declared view class.
        target.reStatusContainer = Utils.findRequiredView(source, R.id.re_status_container, "field 'reStatusContainer'");
        target.reStatusText = Utils.findRequiredViewAsType(source, R.id.reStatusText, "field 'reStatusText'", SnowBallTextView.class);
        target.reAdCardContainer = Utils.findRequiredViewAsType(source, R.id.re_ad_card_container, "field 'reAdCardContainer'", StatusCardAd.class);
        target.reStatusCardImages = Utils.findRequiredViewAsType(source, R.id.reStatus_image_layout, "field 'reStatusCardImages'", FeedCardImages.class);
        target.reStatusBonus = Utils.findRequiredViewAsType(source, R.id.re_status_bonus, "field 'reStatusBonus'", StatusCardBonus.class);
        target.reStatusCommentsCounts = Utils.findRequiredViewAsType(source, R.id.reStatus_comment_count, "field 'reStatusCommentsCounts'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedCardRelay target = this.target;
        // A second unbind throws, because the first call cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.reStatusContainer = null;
        target.reStatusText = null;
        target.reAdCardContainer = null;
        target.reStatusCardImages = null;
        target.reStatusBonus = null;
        target.reStatusCommentsCounts = null;
    }
}
