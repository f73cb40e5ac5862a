/*
 * Binds the seven compact-editor views of PostCommentActivity on top of the parent binding, and
 * clears them again in reverse on unbind.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PostCommentActivity_ViewBinding extends PostStatusActivity_ViewBinding {

    /**
     * Holds the bound activity until unbind; null means the bindings are cleared.
     */
    private PostCommentActivity activity;

    @UiThread
    public PostCommentActivity_ViewBinding(PostCommentActivity target, View source) {
        super(target, source);
        this.activity = target;

        // findRequiredView throws if the id is absent from the layout, so each of these views must
        // exist.
        target.editorShadowView = Utils.findRequiredView(source, R.id.editor_shadow, "field 'editorShadowView'");
        target.rootContainer = Utils.findRequiredView(source, R.id.root_container, "field 'rootContainer'");
        target.enterFullscreen = Utils.findRequiredViewAsType(source, R.id.enter_fullscreen, "field 'enterFullscreen'", ImageView.class);
        target.sendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'sendComment'", TextView.class);
        target.miniEditorBackground = Utils.findRequiredView(source, R.id.mini_editor_bg, "field 'miniEditorBackground'");
        target.miniActions = Utils.findRequiredView(source, R.id.mini_actions, "field 'miniActions'");
        target.editorWrapper = Utils.findRequiredView(source, R.id.editor_wrapper, "field 'editorWrapper'");
    }

    @Override
    public void unbind() {
        PostCommentActivity target = this.activity;
        // A second unbind throws, because the first one set activity to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        target.editorShadowView = null;
        target.rootContainer = null;
        target.enterFullscreen = null;
        target.sendComment = null;
        target.miniEditorBackground = null;
        target.miniActions = null;
        target.editorWrapper = null;

        // This class's fields are cleared first, then the parent's bindings.
        super.unbind();
    }
}
