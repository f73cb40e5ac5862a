/*
 * Shows a holding period tip row from the holding_period layout and reports taps on it to a
 * PeriodListener.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;

public class HoldingPeriod extends LinearLayout {
    View periodLayout;
    TextView periodText;
    PeriodListener callback;

    public HoldingPeriod(@NonNull Context context) {
        super(context);
        initView();
    }

    public HoldingPeriod(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingPeriod(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView(){
        ViewInflater.inflate(R.layout.holding_period,this);
        setOrientation(LinearLayout.VERTICAL);
        periodLayout = findViewById(R.id.ll_period);
        periodText = (TextView) findViewById(R.id.holding_peroid_text);
    }

    /**
     * The row gets its click handler only here, so taps do nothing before the first call. Each
     * call replaces the handler, and the handler reads callback when tapped, so setCallBack may
     * come before or after this call.
     */
    public void setHoldingFundStatus(String tips) {
        periodText.setText(tips);
        periodLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.onPeriodClick();
                }
            }
        });
    }

    public void setCallBack(PeriodListener callBack) {
        this.callback = callBack;
    }

    public interface PeriodListener{
        void onPeriodClick();
    }
}
