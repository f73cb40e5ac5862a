/*
 * Looks up twelve views of PostStatusActivity's editor layout by id and stores each into the
 * matching activity field, checking it against the field's class. No listeners are attached, so
 * unbind only has to clear the fields. Construction must run on the UI thread after the layout is
 * inflated. Every lookup is required and throws when the id is missing from the source view or has
 * another type, and the quoted field name appears in that error.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.community.widget.CommentPrivatePublicSwitchView;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.community.widget.PostStatusTips;
import com.sollenex.android.community.widget.SNBEditorMenu;
import com.sollenex.android.community.widget.SNBEditorMoreActionMenu;
import com.sollenex.android.community.widget.SNBEditorTextStyleMenu;

public class PostStatusActivity_ViewBinding implements Unbinder {
    private PostStatusActivity target;

    /**
     * source is the root searched for every id; binding stops at the first missing or mistyped
     * view, leaving the fields after it unassigned.
     */
    @UiThread
    public PostStatusActivity_ViewBinding(PostStatusActivity target, View source) {
        this.target = target;

        target.editorMenu = Utils.findRequiredViewAsType(source, R.id.editor_menu, "field 'editorMenu'", SNBEditorMenu.class);
        target.statusActions = Utils.findRequiredViewAsType(source, R.id.status_actions, "field 'statusActions'", PostStatusTips.class);
        target.emotionWidget = Utils.findRequiredViewAsType(source, R.id.emotion_widget, "field 'emotionWidget'", EmotionWidget.class);
        target.serviceCloseTipIcon = Utils.findRequiredViewAsType(source, R.id.editor_service_close, "field 'serviceCloseTipIcon'", ImageView.class);
        target.serviceTipContainer = Utils.findRequiredViewAsType(source, R.id.editor_service_container, "field 'serviceTipContainer'", RelativeLayout.class);
        target.serviceTipText = Utils.findRequiredViewAsType(source, R.id.editor_service_text, "field 'serviceTipText'", TextView.class);
        target.payTip = Utils.findRequiredViewAsType(source, R.id.rl_pay_at_author_tips, "field 'payTip'", RelativeLayout.class);
        target.closePayTip = Utils.findRequiredViewAsType(source, R.id.iv_close_tip, "field 'closePayTip'", ImageView.class);
        target.moreAction = Utils.findRequiredViewAsType(source, R.id.editor_more_action, "field 'moreAction'", SNBEditorMoreActionMenu.class);
        target.textStyleMenu = Utils.findRequiredViewAsType(source, R.id.editor_text_style, "field 'textStyleMenu'", SNBEditorTextStyleMenu.class);
        target.draftBoxTip = Utils.findRequiredViewAsType(source, R.id.editor_draft_box_tip, "field 'draftBoxTip'", ImageView.class);
        target.privatePublicSwitchView = Utils.findRequiredViewAsType(source, R.id.private_public_view, "field 'privatePublicSwitchView'", CommentPrivatePublicSwitchView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies target to a local before clearing the member, so the nulling below still reaches
        // the activity; a repeat call sees null and throws IllegalStateException.
        PostStatusActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this the activity no longer holds any of these views, and using one of them gives
        // a NullPointerException.
        target.editorMenu = null;
        target.statusActions = null;
        target.emotionWidget = null;
        target.serviceCloseTipIcon = null;
        target.serviceTipContainer = null;
        target.serviceTipText = null;
        target.payTip = null;
        target.closePayTip = null;
        target.moreAction = null;
        target.textStyleMenu = null;
        target.draftBoxTip = null;
        target.privatePublicSwitchView = null;
    }
}
