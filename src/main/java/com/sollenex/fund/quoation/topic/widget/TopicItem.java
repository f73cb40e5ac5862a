/*
 * A FrameLayout card for one fund entry. Its constructors settle which layout to use, and
 * initViews inflates it once and caches the child views. Callers then fill the card through
 * setters, which format their values. setRiseText colors a percentage by its sign and shows "-.--"
 * for a missing or unparsable value. setSales and setBtnBuyEnable adjust colors and backgrounds
 * together with the content. setDeadline renders an HTML string, clearing the text and logging if
 * parsing fails.
 */
package com.sollenex.fund.quoation.topic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.text.span.SpannableBuilder;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;

public class TopicItem extends FrameLayout {

    TextView fundName;
    TextView riseText;
    TextView salesText;
    Button buyButton;
    TextView yieldName;
    TextView tipsText;
    TextView deadlineText;

    private String fundType;

    /**
     * This is the default layout. Only the fundType constructor can swap it, and it does so before
     * initViews runs.
     */
    private int layoutRes = R.layout.item_fund_topic;

    public TopicItem(Context context) {
        super(context);
        initViews();
    }

    public TopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TopicItem(Context context, String fundType) {
        super(context);
        this.fundType = fundType;
        // A null fundType throws NullPointerException in this string switch. "licai" and "fiscal"
        // select the licai layout; any other value keeps the default.
        switch (fundType) {
            case "licai":
            case "fiscal":
                layoutRes = R.layout.item_fund_topic_licai;
                break;
        }
        initViews();
    }

    /**
     * Inflates with attachToRoot true, so the layout becomes this view's child. The setters use
     * the cached fields without null checks, so each id must exist in whichever layout was chosen.
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        ViewInflater.inflate(layoutRes, this, true);

        fundName = findViewById(R.id.tv_fund_name);
        riseText = findViewById(R.id.tv_month_rise);
        salesText = findViewById(R.id.tv_sale_count);
        buyButton = findViewById(R.id.btn_buy);
        yieldName = findViewById(R.id.tv_yield_name);
        tipsText = findViewById(R.id.tv_tips);
        deadlineText = findViewById(R.id.tv_deadline);
    }


    public void setFundName(String name) {
        fundName.setText(name);
    }

    /**
     * The value is styled by sign. "1.23" becomes "+1.23" at 24 dp in the up color, followed by a
     * smaller "%". "-0.5" keeps its own minus sign and uses the down color. "0" gets the balance
     * color. Empty or unparsable input shows "-.--" in level-3 grey.
     */
    public void setRiseText(String rise) {
        SpannableBuilder builder = new SpannableBuilder();
        int color = 0;
        double temp;
        if (TextUtils.isEmpty(rise)) {
            color = ResourceUtil.getColor(R.color.dj_text_level3_color);
            builder.append("-.--", new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18), false));
        } else {
            try {
                temp = Double.parseDouble(rise);
            } catch (NumberFormatException e) {
                // Setting NaN marks the parse failure, so the sign block below is skipped; the
                // placeholder has already been appended.
                temp = Double.NaN;
                color = ResourceUtil.getColor(R.color.dj_text_level3_color);
                builder.append("-.--", new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18), false));
            }
            if (!Double.isNaN(temp)) {
                if (temp > 0) {
                    color = ResourceUtil.getColor(R.color.dj_fund_up);
                    rise = "+" + rise;
                } else if (temp < 0) {
                    color = ResourceUtil.getColor(R.color.dj_fund_down);
                } else {
                    color = ResourceUtil.getColor(R.color.dj_fund_balance);
                }
                // The true flag makes 24 a dp size, whereas the placeholder and "%" use pixel
                // sizes read from dimension resources.
                builder.append(rise, new AbsoluteSizeSpan(24, true));
                builder.append("%", new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_10), false));
            }
        }
        riseText.setTextColor(color);
        riseText.setText(builder);
    }

    public void setSales(String sales) {
        // For licai-category types, sales are shown as given, with no placeholder and no color
        // change.
        if (ProductTypeManager.isLicaiCategory(this.fundType)) {
            salesText.setText(sales);
            return;
        }
        // The color is set on both branches, so the result never depends on an earlier call's
        // color.
        if (TextUtils.isEmpty(sales)) {
            salesText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            salesText.setText("--");
        } else {
            salesText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            salesText.setText(sales);
        }
    }

    public void setBtnBuyText(String text) {
        buyButton.setText(text);
    }

    public void setBtnBuyEnable(boolean isEnable) {
        // The background drawable is switched together with the enabled flag, so the look always
        // matches whether taps are accepted.
        if (isEnable) {
            buyButton.setBackgroundResource(R.drawable.bg_round_button_blue);
        } else {
            buyButton.setBackgroundResource(R.drawable.bg_round_button_disable);
        }
        buyButton.setEnabled(isEnable);
    }

    public void setYieldName(String name) {
        yieldName.setText(name);
    }

    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    public void setDeadline(String deadline) {
        try {
            // A null deadline is turned into an empty string before HTML parsing. Any exception
            // from parsing clears the text and is logged instead of propagating.
            deadlineText.setText(Html.fromHtml(deadline == null ? "" : deadline));
        } catch (Exception e) {
            deadlineText.setText("");
            Logger.d(e);
        }
    }
}
