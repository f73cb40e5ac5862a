/*
 * Card view of one product in a fund topic list: it inflates item_fund_topic and exposes setters
 * that the host calls to fill the name, rise, sales, buy button, yield label, tips and deadline.
 * Each setter writes only its own view, so they can be called in any order and called again when
 * data changes. The rise and sales setters pick colors by value, and the deadline setter renders
 * HTML.
 */
package com.sollenex.fund.trade.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;

public class TopicItem extends FrameLayout {
    TextView fundNameView;
    TextView monthRiseView;
    TextView saleCountView;
    Button buyButton;
    TextView yieldNameView;
    TextView tipsView;
    TextView deadlineView;
    /**
     * Read by initViews; the field initializer runs before each constructor body, so it is set
     * when the layout is inflated.
     */
    private int layoutId = R.layout.item_fund_topic;
    /**
     * setSales passes this to isLicaiCategory to choose its branch.
     */
    private String fundCode;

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

    private void initViews() {
        ViewInflater.inflate(layoutId, this, true);
        fundNameView = (TextView) findViewById(R.id.tv_fund_name);
        monthRiseView = (TextView) findViewById(R.id.tv_month_rise);
        saleCountView = (TextView) findViewById(R.id.tv_sale_count);
        buyButton = (Button) findViewById(R.id.btn_buy);
        yieldNameView = (TextView) findViewById(R.id.tv_yield_name);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        deadlineView = (TextView) findViewById(R.id.tv_deadline);

    }


    public void setFundName(String fundName) {
        fundNameView.setText(fundName);
    }

    public void setRiseText(String riseString) {
        int color;
        SpannableBuilder builder = new SpannableBuilder();
        // Starts as NaN so the placeholder paths skip the sign block below.
        double rice = Double.NaN;
        // Empty input shows "-.--" at the 18 font size in the muted level-3 color, with no percent
        // sign.
        if (TextUtils.isEmpty(riseString)) {
            color = ResourceUtil.getColor(R.color.dj_text_level3_color);
            String sb = "-.--";
            builder.append(sb, new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18), false));
        } else {
            try {
                rice = Double.parseDouble(riseString);
                // Only a placeholder, since every finite parsed value gets a color below. The
                // string "NaN" parses to NaN, skips that block and leaves empty text in this
                // transparent color.
                color = Color.TRANSPARENT;
            } catch (NumberFormatException e) {
                color = ResourceUtil.getColor(R.color.dj_text_level3_color);
                String sb = "-.--";
                builder.append(sb, new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_18), false));
            }

            // The original string is kept as given, not reformatted: "1.5" shows "+1.5%" in the up
            // color, "-0.8" shows "-0.8%" in the down color, and "0" shows "0%" in the balance
            // color.
            if (!Double.isNaN(rice)) {
                if (rice > 0) {
                    color = ResourceUtil.getColor(R.color.dj_fund_up);
                    String sb = riseString;
                    sb = "+" + sb;
                    // The digits use 24 dip, while the placeholder and the percent sign use pixel
                    // sizes from dimension resources.
                    builder.append(sb, new AbsoluteSizeSpan(24, true));
                } else if (rice < 0) {
                    color = ResourceUtil.getColor(R.color.dj_fund_down);
                    String sb = riseString;
                    builder.append(sb, new AbsoluteSizeSpan(24, true));
                } else {
                    color = ResourceUtil.getColor(R.color.dj_fund_balance);
                    String sb = riseString;
                    builder.append(sb, new AbsoluteSizeSpan(24, true));
                }
                String sb = "%";
                builder.append(sb, new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_10), false));
            }
        }

        monthRiseView.setTextColor(color);
        monthRiseView.setText(builder);
    }

    public void setSales(String saleString) {
        // Licai rows show the text as given, empty included, and keep whatever text color an
        // earlier call set.
        if (ProductTypeManager.isLicaiCategory(fundCode)) {
            saleCountView.setText(saleString);
        } else {
            // Other rows show "--" in the level-3 color when empty, else the text in the level-1
            // color.
            if (TextUtils.isEmpty(saleString)) {
                saleCountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                saleCountView.setText("--");
            } else {
                saleCountView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                saleCountView.setText(saleString);
            }
        }
    }

    public void setBtnBuyText(String buyBtnText) {
        buyButton.setText(buyBtnText);
    }

    public void setBtnBuyEnable(boolean buyButtonEnable) {
        // Background and enabled state change together, so a disabled button also looks disabled.
        if (buyButtonEnable) {
            buyButton.setBackgroundResource(R.drawable.bg_round_button_blue);
        } else {
            buyButton.setBackgroundResource(R.drawable.bg_round_button_disable);
        }
        buyButton.setEnabled(buyButtonEnable);
    }


    public void setYieldName(String yieldName) {
        yieldNameView.setText(yieldName);
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    public void setDeadline(String deadline) {
        try {
            // null becomes empty; any exception while parsing the HTML leaves the deadline blank
            // and is logged.
            deadlineView.setText(Html.fromHtml(deadline == null ? "" : deadline));
        } catch (Exception e) {
            deadlineView.setText("");
            Logger.d(e);
        }
    }
}
