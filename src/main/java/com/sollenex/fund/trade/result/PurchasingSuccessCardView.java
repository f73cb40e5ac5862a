/*
 * A card on a purchase result that shows an account name in bold, a QR image and a subtitle chosen
 * by card type. Each constructor inflates the layout into this view and binds the child views.
 * bindCard then fills them from a PurchaseSucessCard, or hides the card when it is already bound
 * or its type is -1. Tapping copy puts the account name on the clipboard, and a long press on the
 * QR image saves it to the gallery. Both actions report the same tracking event with the given
 * symbol.
 */
package com.sollenex.fund.trade.result;

import com.sollenex.fund.trade.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.ImageSaveUtils;
import com.sollenex.fund.commonlib.model.purchase.PurchaseSucessCard;

public class PurchasingSuccessCardView extends LinearLayout {

    FrameLayout bindContainer;

    SimpleDraweeView qrCodeView;

    TextView subTitleText;
    TextView methodTitleText;
    TextView copyText;

    View contentView = null;

    public PurchasingSuccessCardView(Context context) {
        super(context);
        initViews();
    }

    public PurchasingSuccessCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PurchasingSuccessCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this view as the parent with attach set to true puts the layout directly inside
        // the card.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.buy_result_wechat_card_view, this, true);
        bindContainer = contentView.findViewById(R.id.bind_view);
        qrCodeView = contentView.findViewById(R.id.wechat_rc_code);
        subTitleText = contentView.findViewById(R.id.attention_sub_title);
        methodTitleText = contentView.findViewById(R.id.method_second_title);
        copyText = contentView.findViewById(R.id.attention_copy);
    }

    public void bindCard(Activity activity, PurchaseSucessCard card, String symbol) {
        // A null card changes nothing, so the container keeps whatever visibility it already had.
        if (card != null) {
            if (card.getBind() || card.getType() == -1) {
                // 已绑定或类型为-1时隐藏
                bindContainer.setVisibility(View.GONE);
                return;
            }
            // The text is the resource prefix followed by the account name, with bold applied from
            // index 0 to the name's length so that only the name is bold.
            SpannableStringBuilder style = new SpannableStringBuilder(ResourceUtil.getString(R.string.attention_method_second_title));
            SpannableString wechatSpan = new SpannableString(card.getWeAccount());
            wechatSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, wechatSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(wechatSpan);
            methodTitleText.setText(style);
            copyText.setOnClickListener(v -> onCopyClick(symbol, card, v));
            qrCodeView.setImageURI(card.getQrCode());
            qrCodeView.setOnLongClickListener(v -> onQrLongClick(activity, card, symbol, v));

            // Types 0, 1 and 3 share one subtitle and type 2 uses another. Any other type leaves
            // the existing subtitle text unchanged, but the card is still shown.
            switch (card.getType()) {
                case 3:
                case 0:
                case 1:
                    subTitleText.setText(ResourceUtil.getString(R.string.attention_subtitle_other));
                    break;
                case 2:
                    subTitleText.setText(ResourceUtil.getString(R.string.attention_subtitle_aip));
                    break;
            }

            bindContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The file name comes from the current time in milliseconds, for example
     * "fundapp_<millis>.jpg". Returning true consumes the long press so that no click follows it.
     */
    private static boolean onQrLongClick(Activity activity, PurchaseSucessCard card, String symbol, View v) {
        String filePath = "fundapp_" + System.currentTimeMillis() + ".jpg";
        ImageSaveUtils.saveImageToDcim(activity, filePath, card.getQrCode());
        EventUtils.trackEventWithProperties(10630, 4, new Pair<>("symbol", symbol));
        return true;
    }

    /**
     * Reports the event before copying, so the event is still sent even if the copy fails.
     */
    private void onCopyClick(String symbol, PurchaseSucessCard card, View v) {
        EventUtils.trackEventWithProperties(10630, 4, new Pair<>("symbol", symbol));
        FundStringUtil.copyToClipboard(getContext(), card.getWeAccount());
    }
}
