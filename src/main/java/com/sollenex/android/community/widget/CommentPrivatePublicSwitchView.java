package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * The bar under the editor: on the left who may read the post (public, private, or for qualified
 * investors only), on the right how many characters the text has or by how much the title is too
 * long. A tap on the left switches public/private, or, for users who may limit a post to qualified
 * investors, asks the listener to pick the range. A post being edited keeps its state.
 */
public class CommentPrivatePublicSwitchView extends LinearLayout {

    public interface OnPrivacyStateChangeListener {
        void onStateChange(boolean isPrivate);
    }

    public interface OnLimitInvestorListener {
        void onClick();
    }

    private final TextView switchText;
    private final TextView limitText;
    private final TextView limitNumber;
    private boolean isPrivate;
    private boolean edit;
    private boolean limitInvestor;
    private OnPrivacyStateChangeListener privacyListener;
    private OnLimitInvestorListener limitInvestorListener;

    public CommentPrivatePublicSwitchView(Context context) {
        this(context, null);
    }

    public CommentPrivatePublicSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        switchText = new TextView(context);
        limitText = new TextView(context);
        limitNumber = new TextView(context);
        addView(switchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(limitText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(limitNumber, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchText.setOnClickListener(this::onSwitchClick);
        setSwitchViewText(0);
    }

    private void onSwitchClick(View view) {
        if (edit) {
            return;
        }
        if (limitInvestor) {
            if (limitInvestorListener != null) {
                limitInvestorListener.onClick();
            }
            return;
        }
        setPrivate(!isPrivate);
        if (privacyListener != null) {
            privacyListener.onStateChange(isPrivate);
        }
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
        setSwitchViewText(isPrivate ? 1 : 0);
    }

    /**
     * 0 public, 1 private, 2 qualified investors only.
     */
    public void setSwitchViewText(int state) {
        int text = state == 1 ? R.string.editor_privacy_private
                : state == 2 ? R.string.editor_privacy_limit_investor : R.string.editor_privacy_public;
        switchText.setText(text);
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setLimitInvestor(boolean limitInvestor) {
        this.limitInvestor = limitInvestor;
    }

    public void setOnPrivacyStateChangeListener(OnPrivacyStateChangeListener listener) {
        this.privacyListener = listener;
    }

    public void setOnLimitInvestorListener(OnLimitInvestorListener listener) {
        this.limitInvestorListener = listener;
    }

    public void setLimitNumberVisibility(boolean visible) {
        limitNumber.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLimitNumber(int number) {
        limitNumber.setText(String.valueOf(number));
    }

    public void setLimitText(String text) {
        limitText.setText(text);
    }

    public void clearLimitText() {
        limitText.setText("");
    }
}
