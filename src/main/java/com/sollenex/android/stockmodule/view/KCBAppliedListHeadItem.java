/*
 * Renders one header cell of an applied-company list: an audit status label, its count out of a
 * total, and a ring filled with that fraction. bind picks the label wording from the status code
 * and the colours from whether the code is one of the red codes.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.XmlCustomRelativeLayout;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.widget.CircularProgressView;
import com.sollenex.android.stockmodule.model.KCBAppliedBean;

import org.jetbrains.annotations.NotNull;

public class KCBAppliedListHeadItem extends XmlCustomRelativeLayout {

    private CircularProgressView progressView;
    private TextView keyText;
    private AutoAdjustSizeTextView valueText;

    public KCBAppliedListHeadItem(Context context) {
        this(context, null);
    }

    public KCBAppliedListHeadItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.kcb_applied_list_head_item, this, false));
        progressView = findViewById(R.id.progress);
        keyText = findViewById(R.id.key_text);
        valueText = findViewById(R.id.value_text);
        valueText.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The status code must be non-null, because switching on a null String throws
     * NullPointerException.
     */
    public void bind(@NotNull KCBAppliedBean appliedBean, int totalCount) {
        // Codes "3" and "4" put "审核会议" on a line above the status name.
        if ("3".equals(appliedBean.getAuditStatusCode()) || "4".equals(appliedBean.getAuditStatusCode())) {
            keyText.setText(String.format("审核会议\n%s：", appliedBean.getAuditStatus()));
        } else {
            keyText.setText(appliedBean.getAuditStatus() + "：");
        }
        // Shows the count over the total; for example, 3 and 12 give "3/12".
        valueText.setText(String.format("%d/%d", appliedBean.getCount(), totalCount));
        switch (appliedBean.getAuditStatusCode()) {
            // Codes 4, 7, 9 and 10 get a red ring and the not-pass background. Every other code,
            // including 3, gets green and the pass background.
            case "4":
            case "7":
            case "9":
            case "10":
                progressView.setProgressColor(getResources().getColor(R.color.red));
                setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_kcb_applied_not_pass_bg, getContext()));
                break;
            default:
                progressView.setProgressColor(getResources().getColor(R.color.grn));
                setDefaultBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_kcb_applied_pass_bg, getContext()));
                break;
        }

        // Float division, e.g. 3 of 12 gives 0.25. A totalCount of 0 shows an empty ring.
        progressView.setProgress(totalCount == 0 ? 0f : appliedBean.getCount() * 1.0f / totalCount);

    }
}
