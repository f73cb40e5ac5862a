/*
 * Inflates the fund manager section and shows the manager's name and a collapsible description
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

public class ZgManagerView extends LinearLayout {
    private TextView managerNameView, managerDescView, expandView;
    private PeDetailRsp detail;
    private LinearLayout descContainer;

    public ZgManagerView(Context context) {
        super(context);
        initView();
    }

    public ZgManagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ZgManagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ViewInflater.inflate(R.layout.layout_zg_manager, this);
        findViews();
    }

    private void findViews() {
        managerNameView = findViewById(R.id.tv_manager_name);
        managerDescView = findViewById(R.id.tv_manager_desc);
        descContainer = findViewById(R.id.ll_manager_desc_container);
        expandView = findViewById(R.id.tv_expend);
        descContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                managerDescView.setMaxLines(100);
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
        managerNameView.setText(detail.managerName);
        if (TextUtils.isEmpty(detail.fundManagerDesc)) {
            descContainer.setVisibility(GONE);
        } else {
            managerDescView.setText(detail.fundManagerDesc);
            descContainer.setVisibility(VISIBLE);
        }
        // For example, with a limit of 3, a 2-line description hides the marker and a 4-line one
        // shows it.
        expandView.setVisibility((managerDescView.getLineCount() < managerDescView.getMaxLines()) ? GONE : VISIBLE);
    }
}
