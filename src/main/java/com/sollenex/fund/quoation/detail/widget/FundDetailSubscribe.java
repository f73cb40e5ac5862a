/*
 * A vertical block that shows the subscription period as "start~end" and a note whose last two
 * characters are tinted. Clicks on the note are passed to a host-supplied Callback. The handler
 * reads callback when the click happens, so setCallback must have been called before the note is
 * tapped. setData writes the period only when both timestamps are non-zero and otherwise leaves
 * the label as it was.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

public class FundDetailSubscribe extends LinearLayout {


    protected TextView subscribeDay;
    protected TextView fundStart;
    protected TextView privateFund;
    protected TextView fundOpen;
    protected TextView buyFirstWarn;
    /**
     * Assigned only through setCallback and read only when buyFirstWarn is clicked.
     */
    private Callback callback;

    public FundDetailSubscribe(Context context) {
        super(context);
        init();
    }

    public FundDetailSubscribe(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FundDetailSubscribe(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        ViewInflater.inflate(R.layout.fund_detail_first, this);
        bindViews(this);
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
    }

    public void setData(FundDetail fundDetail) {
        // The two values are treated as epoch milliseconds. If either is 0, the earlier text is
        // left unchanged rather than cleared.
        if (0 != fundDetail.ipo_start_date && 0 != fundDetail.ipo_end_date) {
            try {
                final String start = DateUtils.formatDate(new Date(fundDetail.ipo_start_date), DateUtils.datePattern);
                final String end = DateUtils.formatDate(new Date(fundDetail.ipo_end_date), DateUtils.datePattern);

                // Both ends use DateUtils.datePattern, joined with "~".
                final String sub = start + "~" + end;
                subscribeDay.setText(sub);
            } catch (Exception e) {
                // If formatting fails, the label is blanked instead of showing a partial range.
                subscribeDay.setText("");
            }
        }

    }

    private void bindViews(View rootView) {
        subscribeDay = rootView.findViewById(R.id.subscribe_day);
        fundStart = rootView.findViewById(R.id.fund_start);
        privateFund = rootView.findViewById(R.id.private_fund);
        fundOpen = rootView.findViewById(R.id.fund_open);
        buyFirstWarn = rootView.findViewById(R.id.tv_buy_first_warn);
        SpannableString buyFirstString = new SpannableString("注：认购期及封闭运行期仅供参考，具体以基金公告为准。详情");
        // The span runs from length-2 to length, so only the trailing "详情" is tinted. Changing the
        // text requires keeping that offset in step.
        buyFirstString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_support_color)),
                buyFirstString.length() - 2,
                buyFirstString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyFirstWarn.setText(buyFirstString);
        buyFirstWarn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onWarnClick();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The host implements this to react when the subscription note is tapped.
     */
    public interface Callback {

        void onWarnClick();
    }
}
