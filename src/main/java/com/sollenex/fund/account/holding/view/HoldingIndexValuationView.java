/*
 * Displays an index valuation card from the holding_eva_index layout. bindEvaluation copies an
 * EvaHoldingRsp into the text views and colors the status text by its evaInt code. The nested
 * builder attaches the jump-to-detail click to a ToDetailListener. The text views are public
 * fields, so once a constructor has run, callers may also set them directly.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;

public class HoldingIndexValuationView extends LinearLayout {

    public TextView indexEvaValueText;
    public TextView indexEvaDescriptionText;
    public TextView pePbNameText;
    public TextView pePbPercentNameText;
    public TextView pePbValueText;
    public TextView pePbPercentValueText;
    public TextView roeValueText;
    public TextView jumpToEvaDetailText;


    public HoldingIndexValuationView(Context context) {
        super(context);
        initView();
    }

    public HoldingIndexValuationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingIndexValuationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates with attachToRoot true, so the returned view is this container and the lookups
     * below search its new children.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.holding_eva_index, this, true);
        indexEvaValueText = view.findViewById(R.id.index_eva_value_text);
        indexEvaDescriptionText = view.findViewById(R.id.index_eva_description_text);
        pePbNameText = view.findViewById(R.id.pe_pb_name_text);
        pePbValueText = view.findViewById(R.id.pe_pb_value_text);
        pePbPercentNameText = view.findViewById(R.id.pe_pb_percent_name_text);
        pePbPercentValueText = view.findViewById(R.id.pe_pb_percent_value_text);
        roeValueText = view.findViewById(R.id.roe_value_text);
        jumpToEvaDetailText = view.findViewById(R.id.jump_to_eva_detail);
    }

    /**
     * A null response leaves every view unchanged. pbFlag only chooses the label, PB when true and
     * PE when false, for the same value field.
     */
    public void bindEvaluation(EvaHoldingRsp evaHoldingRsp) {
        if (evaHoldingRsp != null) {
            indexEvaValueText.setText(evaHoldingRsp.indexEvaStatus);
            indexEvaDescriptionText.setText(evaHoldingRsp.remark);
            if (evaHoldingRsp.pbFlag) {
                pePbNameText.setText("PB");
            } else {
                pePbNameText.setText("PE");
            }
            pePbPercentNameText.setText("百分位");
            pePbValueText.setText(StringFormatter.formatCompact(evaHoldingRsp.value));
            // percent and roe are scaled by 100 before being formatted with 2 decimals; for
            // example, a percent of 0.1234 is passed on as 12.34.
            pePbPercentValueText.setText(StringFormatter.formatZeroPercent(evaHoldingRsp.percent * 100d, 2));
            roeValueText.setText(StringFormatter.formatZeroPercent(evaHoldingRsp.roe * 100d, 2));
            int colorResId = 0;
            // Codes 0, 1, 2 and 99 map to the eva_grn, common_main_color, orange and
            // text_level2_color resources in that order.
            switch (evaHoldingRsp.evaInt) {
                case 0:
                    colorResId = R.color.eva_grn;
                    break;
                case 1:
                    colorResId = R.color.common_main_color;
                    break;
                case 2:
                    colorResId = R.color.orange;
                    break;
                case 99:
                    colorResId = R.color.text_level2_color;
                    break;
            }
            indexEvaValueText.setTextColor(ResourceUtil.getColor(colorResId));
        }
    }

    /**
     * Configure with setToDetailListener, then call build on a constructed view; build returns
     * that same view.
     */
    public static class HoldingIndexValuationBuilder {

        HoldingIndexValuationView view;
        String label = "";
        ToDetailListener listener = null;

        public HoldingIndexValuationBuilder setToDetailListener(ToDetailListener listener) {
            this.listener = listener;
            return this;
        }

        public HoldingIndexValuationView build(HoldingIndexValuationView view) {
            this.view = view;
            // The handler reads the builder's listener at tap time, so calling setToDetailListener
            // after build still takes effect. A null listener makes taps do nothing.
            this.view.jumpToEvaDetailText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.toDetailClick();
                }
            });
            return this.view;
        }
    }

    public interface ToDetailListener {
        void toDetailClick();
    }
}
