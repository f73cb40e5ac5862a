/*
 * Fills a company profile card. The constructor makes this a vertical LinearLayout, inflates a
 * fixed layout into it, caches the child views and sets the section title. setCompanyData then
 * copies fields from an HSF10Company into those views.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.stock.model.HSF10Company;

import java.util.Date;

/**
 * Columns of F10 company info view.
 *
 */
public class F10CompanyInfoView extends LinearLayout {
    private TextView nameView;
    private TextView timeView;
    private TextView addressView;
    private TextView natureView;
    private TextView controlView;
    private ExpandableTextView businessView;
    private TabTitleView titleView;

    /**
     * Kept for inflate in bindViews.
     */
    private Context context;

    public F10CompanyInfoView(Context context) {
        this(context, null);
    }

    public F10CompanyInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CompanyInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        bindViews();
    }

    private void bindViews() {
        // Inflating with this as the root attaches the layout's views as children, so the lookups
        // below search them.
        View root = inflate(context, R.layout.widget_f10_company_info, this);
        nameView = (TextView) root.findViewById(R.id.company_name);
        titleView = (TabTitleView) root.findViewById(R.id.company_title);
        timeView = (TextView) root.findViewById(R.id.company_time);
        addressView = (TextView) root.findViewById(R.id.company_address);
        natureView = (TextView) root.findViewById(R.id.company_nature);
        controlView = (TextView) root.findViewById(R.id.company_control);
        businessView = (ExpandableTextView) root.findViewById(R.id.company_business);

        titleView.setTitleData("公司简介", "", false, null);
    }

    public void setCompanyData(HSF10Company data) {
        // A null company changes nothing, so each view keeps its earlier text.
        if (data != null) {
            nameView.setText(data.getOrgNameCn());
            // The listed date is read as epoch milliseconds and shown as yyyy-MM-dd. When it is
            // null, the time view keeps its earlier text rather than showing "--".
            if (data.getListedDate() != null) {
                String timeString = DateFormatUtil.format(new Date(data.getListedDate()), "yyyy-MM-dd");
                timeView.setText(timeString);
            }
            // This field and the three below show "--" when the value is null or empty.
            addressView.setText(data.getProvincialName() != null && !TextUtils.isEmpty(data.getProvincialName()) ? data.getProvincialName() : "--");
            natureView.setText(data.getClassiName() != null && !TextUtils.isEmpty(data.getClassiName()) ? data.getClassiName() : "--");
            controlView.setText(data.getActualController() != null && !TextUtils.isEmpty(data.getActualController()) ? data.getActualController() : "--");
            businessView.setText(data.getMainOperationBusiness() != null && !TextUtils.isEmpty(data.getMainOperationBusiness()) ? data.getMainOperationBusiness() : "--");
        }
    }
}
