/*
 * Shows the payment channel chosen for a trade order as a clickable bar: an icon, the channel name
 * with numbers highlighted, an optional explanation with one part colored, and a default-card tag
 * in some sale cases. Every constructor inflates the layout and wires the views through init.
 * Callers then set the order and a callback, and call bindChannel whenever the chosen channel
 * changes. A tap anywhere on the bar only forwards to the callback.
 */
package com.sollenex.fund.trade.ui.widget;

import com.sollenex.fund.trade.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

public class TradeChannelBar extends FrameLayout {
    /**
     * Must be set before bindChannel, which reads order.action to decide the red tip and the
     * default-card tag.
     */
    Order order;
    /**
     * May be null, in which case clicks on the bar do nothing.
     */
    OnBarClickListener callback;

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setCallback(OnBarClickListener callback) {
        this.callback = callback;
    }

    public interface OnBarClickListener {
        void onChannelClick();
    }

    /**
     * Each constructor ends in init, so the bar is ready whether it is built in code or from XML.
     */
    public TradeChannelBar(@NonNull Context context) {
        super(context);
        init();
    }

    public TradeChannelBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TradeChannelBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected SimpleDraweeView icon;
    protected DINTextView titleView;
    protected DINTextView explainView;
    protected TextView toChargeView;
    protected View redTips;
    protected ImageView rightIcon;
    protected View line;
    protected FrameLayout paymentItem;

    private void init() {
        // Inflates the layout into this FrameLayout itself, so bindViews has to run afterwards to
        // find the children.
        ViewInflater.inflate(R.layout.trade_channel_item, this);
        bindViews(this);


        // Before any bind, the red tip shows whenever the user hasn't checked the cash option yet.
        // findViewById on a view returns that view itself when its own id matches, so the else
        // branch hides redTips.
        if (!UserSettings.getInstance().hasCheckedIsCash()) {
            redTips.setVisibility(View.VISIBLE);
        } else {
            redTips.findViewById(R.id.red_tips).setVisibility(View.GONE);
        }

        rightIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_common_arrow));
        rightIcon.setVisibility(View.VISIBLE);
        // The whole bar is the click target, and it only forwards to the callback when one is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onChannelClick();
                }
            }
        });
    }

    /**
     * A null payChannel returns at once and leaves the bar as it was. A null channel falls back to
     * the first bank channel of payChannel.
     */
    public void bindChannel(PayChannel.Channel channel, PayChannel payChannel) {
        if (payChannel == null) {
            return;
        }

        if (channel == null) {
            channel = payChannel.getFirstBankChannel();
        }

        // The red tip is narrowed here to buy orders while the cash option is still unchecked.
        if (!UserSettings.getInstance().hasCheckedIsCash() && Action.isBuy(order.action)) {
            redTips.setVisibility(View.VISIBLE);
        } else {
            redTips.setVisibility(View.GONE);
        }

        // A cash channel uses a bundled icon; any other channel gets its bank's icon looked up by
        // bank_serial.
        if (PayChannel.isCashChannel(channel)) {
            icon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_transaciton_xjb));
        } else {
            BankCardMap.setBankIcon(channel.bank_serial, icon);
        }

        titleView.setText(FontUtils.highlightNumbers(getContext(), channel.name));
        if (TextUtils.isEmpty(channel.explain)) {
            explainView.setVisibility(GONE);
        } else {
            explainView.setVisibility(VISIBLE);

            // The highlight value is turned into text with String.valueOf and located by its first
            // occurrence in explain; with explain "limit 5000 per day" and highlight 5000,
            // characters 6 to 10 turn orange. If the text is not found, indexOf returns -1 and
            // setSpan throws, so the catch runs and the string stays without a span.
            SpannableString string = new SpannableString(channel.explain);
            try {
                String highlightText = String.valueOf(channel.highlight);
                int highlightStart = channel.explain.indexOf(highlightText);
                int highlightEnd = channel.explain.indexOf(highlightText) + highlightText.length();
                string.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange)),
                        highlightStart, highlightEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                explainView.setText(channel.explain);
            }

            explainView.setText(string);
        }
        // The default-card tag shows only for the master channel on a sale order when payChannel
        // is not multi_account. setBounds is needed because setCompoundDrawables draws with the
        // drawable's bounds, which are otherwise empty.
        if (channel.master && Action.isSale(order.action) && !payChannel.multi_account) {
            Drawable drawable = ResourceUtil.getDrawable(R.drawable.tag_transaciton_defaultcard);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
            titleView.setCompoundDrawablePadding(
                    ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp));
        } else {
            // Clears the tag so that rebinding to a different channel drops it.
            titleView.setCompoundDrawables(null, null, null, null);
        }


    }

    /**
     * Looks up and caches the child views from the inflated layout; the lint suppression covers
     * the casts to the declared field types.
     */
    @SuppressLint("WrongViewCast")
    private void bindViews(View view) {
        icon = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        explainView = view.findViewById(R.id.text);
        toChargeView = view.findViewById(R.id.tv_to_charge);
        redTips = view.findViewById(R.id.red_tips);
        rightIcon = view.findViewById(R.id.right_icon);
        line = view.findViewById(R.id.line);
        paymentItem = view.findViewById(R.id.payment_item);

    }

}
