/*
 * Notice bar view that inflates its own layout, exposes its tag text, message and button through
 * getters, and turns vertical swipes into slide callbacks. The callback listener must be set
 * before the first touch.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * 顶部公告栏的提示View
 */
public class TopNoticeBar extends RelativeLayout {

    /**
     * Y of the last ACTION_DOWN in this view's coordinates, reset to 0 on ACTION_UP.
     */
    private float downY;
    private RadioButton messageView;
    private TextView tagMessageText;
    private TextView buttonText;
    private NoticeBarController.PlanDetailContract slipListener;

    public TopNoticeBar(Context context) {
        this(context, null);
    }

    public TopNoticeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopNoticeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_top_notice_bar, this);
        tagMessageText = view.findViewById(R.id.tag_message_text);
        messageView = view.findViewById(R.id.message_text);
        buttonText = view.findViewById(R.id.button);
        setClickable(true);
    }

    public TextView getTagMessageText() {
        return tagMessageText;
    }

    public RadioButton getMessageView() {
        return messageView;
    }

    public TextView getButtonText() {
        return buttonText;
    }


    public void setSlipListener(NoticeBarController.PlanDetailContract slipListener) {
        this.slipListener = slipListener;
    }

    /**
     * The upward distance is downY minus the current y. Each ACTION_MOVE at 80px or more calls
     * onSlideUp, so it can fire several times in one gesture. An ACTION_UP under 80px calls
     * onSlideCancel. For a down at 200 and a move to 110 the distance is 90, so onSlideUp fires;
     * lifting at 150 gives 50, so onSlideCancel fires. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY - event.getY() < 80f) {
                    slipListener.onSlideCancel();
                }
                downY = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - event.getY() >= 80f) {
                    slipListener.onSlideUp();
                }
                break;
        }
        return true;
    }
}
