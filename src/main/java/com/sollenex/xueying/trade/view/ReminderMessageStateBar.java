/*
 * A network state bar that can show a server-side reminder message in a marquee row in place of
 * its network state. It has two children, the inherited stateBarView and the inflated reminder
 * content. The overridden setVisibility chooses between them, while the private methods call
 * super.setVisibility to change the whole bar without that logic. loadReminder fetches a reminder
 * through TradeService and shows it; tapping the content opens a dialog, and tapping close or a
 * dialog button marks the reminder read through markNotifyRead, after which the bar is hidden.
 * While the reminder field is set, hiding the network state reveals the reminder instead of hiding
 * the bar.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.MarqueeText;
import com.sollenex.android.commonui.widget.NetworkStateBar;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.model.ReminderMessage;

public class ReminderMessageStateBar extends NetworkStateBar implements View.OnClickListener {

    private Context context;
    private final View contentView;
    private MarqueeText contentText;
    private ImageView closeButton;
    private TextView detailText;

    /**
     * The reminder being shown, or null when there is none; setVisibility and the read request
     * both depend on it.
     */
    private ReminderMessage reminder;


    public ReminderMessageStateBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and added with match-parent size; it stays hidden until a
        // reminder arrives.
        contentView = inflate(context,R.layout.reminder_message_state_bar, null);
        contentView.setVisibility(GONE);

        stateBarView.setVisibility(View.GONE);
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentText = contentView.findViewById(R.id.mtv_content);
        closeButton = contentView.findViewById(R.id.iv_close);
        detailText = contentView.findViewById(R.id.tv_detail);
    }

    /**
     * A null reminder is ignored and leaves the bar as it was.
     */
    private void setReminderMessageVisibility(ReminderMessage reminder) {
        if (reminder == null) {
            return;
        }
        // Calls super so the override below does not switch the bar back to the network state.
        super.setVisibility(View.VISIBLE);

        this.reminder = reminder;

        stateBarView.setVisibility(View.GONE);
        contentView.setVisibility(VISIBLE);
        contentText.setText(reminder.getContent());

        // A closable reminder shows the close button and hides the detail text; a non-closable one
        // shows the detail text instead. Tapping the content opens the dialog in both cases.
        if (reminder.isCloseEnabled()) {
            closeButton.setVisibility(VISIBLE);
            detailText.setVisibility(View.GONE);

            closeButton.setOnClickListener(this);
            contentView.setOnClickListener(this);
        } else {
            closeButton.setVisibility(GONE);
            detailText.setVisibility(View.VISIBLE);

            contentView.setOnClickListener(this);
        }
    }

    /**
     * VISIBLE shows the network state and hides the reminder content, but keeps the reminder. Any
     * other value hides the network state: with no reminder the whole bar takes that value, and
     * with one the reminder content is shown again.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            super.setVisibility(visibility);
            stateBarView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            stateBarView.setVisibility(View.GONE);
            if (reminder == null) {
                super.setVisibility(visibility);
            } else {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the whole bar directly; contentView keeps its own visibility, so the next
     * setVisibility call decides what shows.
     */
    private void clearReminder() {
        reminder = null;

        super.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == contentView) {
            if (reminder == null) {
                return;
            }

            CommonDialog dialog = CommonDialog.create(context);
            dialog.setTitleText(context.getString(R.string.warm_prompt))
                    .setContent((CharSequence) reminder.getContent())
                    .setRightButton(context.getString(R.string.have_learned))
                    .setRightButtonTextColor(DisplayUtils.getThemeColor(R.attr.attr_blue, context))
                    .setListener(new CommonDialog.OnItemClickListener() {
                        @Override
                        public void click(CommonDialog dialog, int position) {
                            // 0 opens the link of the reminder
                            if (position == 0) {
                                DefaultUrlOpener.INSTANCE.open(context, reminder.getUrlPath());
                            }
                            // Positions 0 and 2 both mark the reminder read; any other position
                            // leaves it unread.
                            if (position == 0 || position == 2) {
                                setReadState(view);
                            }
                        }
                    });

            // The left button is added only when the reminder has both a link text and a link
            // path.
            if (!TextUtils.isEmpty(reminder.getUrlText())
                    && !TextUtils.isEmpty(reminder.getUrlPath())) {
                dialog.setLeftButton(reminder.getUrlText());
            }

            dialog.setCancelable(false);
            dialog.show();
        } else if (view == closeButton) {
            setReadState(view);
        }
    }

    /**
     * Does nothing without an account session and a positive xid. The response is cast to
     * ReminderMessage: a null one leaves the bar unchanged, while an error clears any reminder and
     * hides the bar.
     */
    public void loadReminder(String ouid, String page) {
        if (AccountManager.getInstance() == null
                || AccountManager.getInstance().getSession() == null
                || AccountManager.getInstance().getXid() <= 0) {
            return;
        }

        TradeService.getInstance().getNotifyInfo(
                AccountManager.getInstance().getXid(), ouid, page,
                new ResponseListener() {
                    @Override
                    public void onResponse(Object reminderInfo) {
                        handleReminder((ReminderMessage) reminderInfo);
                    }

                    public void handleReminder(ReminderMessage reminder) {
                        setReminderMessageVisibility(reminder);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        clearReminder();
                    }
                });
    }

    /**
     * The tapped view stays disabled for the length of the request to block repeated taps, and is
     * enabled again on every exit: a failed guard, a success or an error. Only a success clears
     * the reminder; an error leaves it showing.
     */
    private void setReadState(final View view) {
        view.setEnabled(false);

        if (AccountManager.getInstance() == null
                || AccountManager.getInstance().getSession() == null
                || AccountManager.getInstance().getXid() <= 0
                || reminder == null) {
            view.setEnabled(true);
            return;
        }

        TradeService.getInstance().markNotifyRead(
                AccountManager.getInstance().getXid(), String.valueOf(reminder.getNotifyId()),
                new ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object result) {
                        clearReminder();

                        view.setEnabled(true);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        view.setEnabled(true);
                    }
                });
    }
}
