/*
 * Inflates the issuer section and shows the adviser manager's name and a collapsible description
 * from a PeDetailRsp. Each constructor inflates the same layout and wires a tap on the description
 * area that raises the line limit to 100 and hides the expand marker. setData makes the view
 * visible, hides the description area when the text is empty, and shows the marker only when the
 * text has reached the current line limit.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;

public class ZgIssuerView extends LinearLayout {
    private TextView issuerNameView, issuerDescView, expandView;
    private LinearLayout descContainer;
    private PeDetailRsp detail;

    public ZgIssuerView(Context context) {
        super(context);
        initView();
    }

    public ZgIssuerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ZgIssuerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ViewInflater.inflate(R.layout.layout_zg_issuer, this);
        findViews();
    }

    private void findViews() {
        issuerNameView = findViewById(R.id.tv_issuer_name);
        issuerDescView = findViewById(R.id.tv_issuer_desc);
        expandView = findViewById(R.id.tv_expend);
        descContainer = findViewById(R.id.ll_issuer_desc_container);
        descContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                issuerDescView.setMaxLines(100);
                expandView.setVisibility(GONE);
            }
        });
    }

    /**
     * detail must be non-null, since its fields are read at once.
     */
    public void setData(PeDetailRsp detail) {
        setVisibility(VISIBLE);
        this.detail = detail;
        if (TextUtils.isEmpty(detail.investmentAdviserManagerDesc)) {
            descContainer.setVisibility(GONE);
        } else {
            issuerDescView.setText(detail.investmentAdviserManagerDesc);
            descContainer.setVisibility(VISIBLE);
        }
        // For example, with a limit of 3, a 2-line text hides the marker and a 3-line text shows
        // it.
        expandView.setVisibility((issuerDescView.getLineCount() < issuerDescView.getMaxLines()) ? GONE : VISIBLE);
        issuerNameView.setText(this.detail.investmentAdviserManager);
    }
}
