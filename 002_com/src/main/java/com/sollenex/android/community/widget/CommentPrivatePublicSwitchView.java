package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The editor's bar under the text: who may see the post (public, private, or legal investors
 * only) on the left, the text's length or an over-limit note on the right. A tap on the left
 * switches public and private, or, for users who may limit a post to legal investors, asks the
 * host to pick the range. An edited status keeps its visibility.
 */
public class CommentPrivatePublicSwitchView extends LinearLayout {

    public interface OnPrivacyStateChangeListener {
        void onStateChange(boolean isPrivate);
    }

    public interface OnLimitInvestorListener {
        void onClick();
    }

    private static final String[] STATE_TEXTS = {"公开", "仅自己可见", "仅合格投资者可见"};

    private final TextView switchView;
    private final TextView limitView;
    private OnPrivacyStateChangeListener privacyListener;
    private OnLimitInvestorListener investorListener;
    private boolean isPrivate;
    private boolean limitInvestor;
    private boolean edit;
    private int limitNumber;
    private String limitText;

    public CommentPrivatePublicSwitchView(Context context) {
        this(context, null);
    }

    public CommentPrivatePublicSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        switchView = new TextView(context);
        switchView.setTextColor(Color.parseColor("#3D8BE0"));
        limitView = new TextView(context);
        limitView.setTextColor(Color.GRAY);
        limitView.setGravity(Gravity.END);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(limitView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView.setOnClickListener(this::onSwitchClick);
        setSwitchViewText(0);
        setLimitNumber(0);
    }

    private void onSwitchClick(View v) {
        if (edit) {
            return;
        }
        if (limitInvestor) {
            if (investorListener != null) {
                investorListener.onClick();
            }
            return;
        }
        setPrivate(!isPrivate);
        if (privacyListener != null) {
            privacyListener.onStateChange(isPrivate);
        }
    }

    /** 0 public, 1 private, 2 legal investors only. */
    public void setSwitchViewText(int state) {
        switchView.setText(STATE_TEXTS[state >= 0 && state < STATE_TEXTS.length ? state : 0]);
        isPrivate = state == 1;
    }

    public void setPrivate(boolean isPrivate) {
        setSwitchViewText(isPrivate ? 1 : 0);
    }

    /** An edited status keeps its visibility: the switch no longer reacts. */
    public void setEdit(boolean edit) {
        this.edit = edit;
        switchView.setEnabled(!edit);
    }

    /** The user may limit a post to legal investors: a tap opens the range choice instead of toggling. */
    public void setLimitInvestor(boolean limitInvestor) {
        this.limitInvestor = limitInvestor;
    }

    public void setOnLimitInvestorListener(OnLimitInvestorListener listener) {
        this.investorListener = listener;
    }

    public void setOnPrivacyStateChangeListener(OnPrivacyStateChangeListener listener) {
        this.privacyListener = listener;
    }

    public void setLimitNumberVisibility(boolean visible) {
        limitView.setVisibility(visible || limitText != null ? VISIBLE : INVISIBLE);
        if (visible) {
            setLimitNumber(limitNumber);
        }
    }

    public void setLimitNumber(int number) {
        limitNumber = number;
        if (limitText == null) {
            limitView.setText(number + "字");
        }
    }

    /** A note in place of the length (e.g. how far the title runs over). */
    public void setLimitText(String text) {
        limitText = text;
        limitView.setVisibility(VISIBLE);
        limitView.setText(text);
    }

    public void clearLimitText() {
        limitText = null;
        limitView.setText(limitNumber + "字");
    }
}
