/*
 * Connects SNBRichEditor's toolbar buttons, emotion widget, service tip views and menus to the
 * views under a source view, and releases them again. Binding and unbinding are one-shot: unbind
 * clears the target reference first, and any later call throws IllegalStateException.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBRichEditor_ViewBinding implements Unbinder {
    private SNBRichEditor target;

    @UiThread
    public SNBRichEditor_ViewBinding(SNBRichEditor target, View source) {
        // Stored so unbind can reach the same editor; it is the only state this binder keeps.
        this.target = target;

        // Each lookup is required: a missing id or a view of another class stops binding with an
        // error naming the field in quotes, so the layout must contain every id listed here.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.edit_tool_bar, "field 'mToolBar'", LinearLayout.class);
        target.mEmotionWidget = Utils.findRequiredViewAsType(source, R.id.emotion_widget, "field 'mEmotionWidget'", EmotionWidget.class);
        target.fontButton = Utils.findRequiredViewAsType(source, R.id.font, "field 'fontButton'", ImageButton.class);
        target.mLinkIB = Utils.findRequiredViewAsType(source, R.id.link, "field 'mLinkIB'", ImageButton.class);
        target.mImageIB = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageIB'", ImageButton.class);
        target.mAtIB = Utils.findRequiredViewAsType(source, R.id.at, "field 'mAtIB'", ImageButton.class);
        target.mStockIB = Utils.findRequiredViewAsType(source, R.id.stock, "field 'mStockIB'", ImageButton.class);
        target.mEmojiIB = Utils.findRequiredViewAsType(source, R.id.emoji, "field 'mEmojiIB'", ImageButton.class);
        target.moreButton = Utils.findRequiredViewAsType(source, R.id.more, "field 'moreButton'", ImageButton.class);
        target.serviceCloseTipIcon = Utils.findRequiredViewAsType(source, R.id.editor_service_close, "field 'serviceCloseTipIcon'", ImageView.class);
        target.serviceTipContainer = Utils.findRequiredViewAsType(source, R.id.editor_service_container, "field 'serviceTipContainer'", RelativeLayout.class);
        target.serviceTipText = Utils.findRequiredViewAsType(source, R.id.editor_service_text, "field 'serviceTipText'", TextView.class);
        // The two menu fields are typed as custom view classes, so the views under these ids must
        // be instances of those classes or the type check fails.
        target.moreAction = Utils.findRequiredViewAsType(source, R.id.editor_more_action, "field 'moreAction'", SNBEditorMoreActionMenu.class);
        target.textStyleMenu = Utils.findRequiredViewAsType(source, R.id.editor_text_style, "field 'textStyleMenu'", SNBEditorTextStyleMenu.class);
        // Unlike the lookups above, this one checks only that the view exists, so selectTopic
        // holds a plain View of any class.
        target.selectTopic = Utils.findRequiredView(source, R.id.editor_select_topic, "field 'selectTopic'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SNBRichEditor target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before its fields, so the null check above turns any repeated
        // unbind into an exception rather than a silent no-op.
        this.target = null;

        target.mToolBar = null;
        target.mEmotionWidget = null;
        target.fontButton = null;
        target.mLinkIB = null;
        target.mImageIB = null;
        target.mAtIB = null;
        target.mStockIB = null;
        target.mEmojiIB = null;
        target.moreButton = null;
        target.serviceCloseTipIcon = null;
        target.serviceTipContainer = null;
        target.serviceTipText = null;
        target.moreAction = null;
        target.textStyleMenu = null;
        target.selectTopic = null;
    }
}
