/*
 * Shows a bonus line for a status and forwards taps to a shared MessageDispatcher. bindData stores
 * the status and shows the row only when the status carries a bonus and a named user. A tap sends
 * a message with code 102 that holds that status. setMsgDispatcher must have been called before
 * the first tap.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.community.model.Status;

public class StatusCardBonus extends FrameLayout {

    private Status status;

    @BindView(R.id.status_bonus_name)
    TextView bonusTitle;

    private View rootView;

    private MessageDispatcher msgDispatcher;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            msg.what = 102;
            msg.obj = status;
            // msgDispatcher comes only from setMsgDispatcher. The message object is the status
            // from the most recent bindData.
            msgDispatcher.sendMessage(msg);
        }
    };

    public StatusCardBonus(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardBonus(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardBonus(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_status_bonus, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindData(Status status) {
        // Stored before the check, so the listener always refers to the latest status, even when
        // the row ends up hidden.
        this.status = status;
        // Both the user and its screen name must be non-null, since getBonusTitle is given the
        // user.
        if (status.isBonus() && status.getUser() != null && status.getUser().getScreenName() != null) {
            setVisibility(VISIBLE);
            bonusTitle.setText(CommentImageUtil.getBonusTitle(status.getUser()));
            // The listener is attached only on this branch. Hiding the row is what keeps taps away
            // when there is no bonus.
            rootView.setOnClickListener(clickListener);
        } else {
            setVisibility(GONE);
        }
    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
