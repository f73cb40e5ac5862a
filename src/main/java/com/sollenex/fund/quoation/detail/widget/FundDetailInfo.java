/*
 * A white, vertical card that fills its labels from a FundDetail and wires seven clickable
 * regions. Each region records an analytics event, then opens the same routed page with a Bundle
 * that differs only in key_page_id. init runs from every constructor, so all child views are found
 * before bindDetail is called. The click handlers read fundCode when the click happens, not when
 * they are bound, so setFundCode can be called before or after bindDetail. key_page_id is 0 for
 * the container, info and company regions, then 1, 2, 3 and 4 for manager, holdings, notices and
 * share.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;

public class FundDetailInfo extends LinearLayout {


    protected LinearLayout fundContainer;
    protected DINTextView fundInfoText;
    protected LinearLayout fundInfoContainer;
    protected TextView fundCompany;
    protected LinearLayout fundCompanyContainer;
    protected TextView fundManagerName;
    protected LinearLayout fundManagerContainer;
    protected TextView fundHoldingText;
    protected LinearLayout fundHoldingContainer;
    protected LinearLayout fundNoticeContainer;
    protected LinearLayout fundShareContainer;

    /**
     * Read by the fundContainer and fundInfoContainer handlers to pick which event, if any, is
     * recorded. It stays null until setFundCode is called.
     */
    public String fundCode;

    public FundDetailInfo(Context context) {
        super(context);
        init();
    }

    public FundDetailInfo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FundDetailInfo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflation must come before bindViews, because bindViews looks up ids inside the layout that
     * was just inflated into this view.
     */
    void init() {
        ViewInflater.inflate(R.layout.fund_detail_info, this);
        bindViews(this);
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.white));
    }

    /**
     * Sets the four labels. The info line joins two optional parts: with found_date "2015-01-01"
     * and totshare "12.3" it becomes "2015-01-01成立 规模12.3". With an empty found_date it becomes "
     * 规模12.3", keeping the leading space. With both empty it is "".
     */
    void bindData(FundDetail fundDetail) {
        fundCompany.setText(fundDetail.keeper_name);
        fundManagerName.setText(fundDetail.manager_name);
        final String info = ((TextUtils.isEmpty(fundDetail.found_date) ? "" : fundDetail.found_date + "成立") +
                (TextUtils.isEmpty(fundDetail.totshare) ? "" : " 规模" + fundDetail.totshare));
        fundInfoText.setText(info);
        fundHoldingText.setText(fundDetail.stock_position_names);

    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    /**
     * A null detail returns at once, which leaves the text and listeners from any earlier call in
     * place. Otherwise every call refills the text and replaces all seven listeners, and each
     * listener captures this controller and detail.
     */
    public void bindDetail(final WindowController controller, final FundDetail fundDetail) {

        if (fundDetail == null) {
            return;
        }
        bindData(fundDetail);
        fundContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                // Fund-type codes log event 10700 with 7 and mf-type codes log 10730 with 7. In
                // any other case no tracking call is made.
                if (ProductTypeManager.isFundType(fundCode)) {
                    EventUtils.trackEventWithProperties(10700, 7, keyValuePair);
                } else if (ProductTypeManager.isMfType(fundCode)) {
                    EventUtils.trackEventWithProperties(10730, 7, keyValuePair);
                } else {
                    ProductTypeManager.isFiscalType(fundCode);
                }
                // Every handler passes the code, the name and the whole detail as a Parcelable.
                // Only key_page_id changes between regions.
                final Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", fundDetail.fd_code);
                bundle.putString("key_name", fundDetail.fd_name);
                bundle.putInt("key_page_id", 0);
                if (fundDetail != null) {
                    bundle.putParcelable("key_fund_detail", fundDetail);
                }
                // All seven handlers open page 23 through the same controller.
                RouteManager.getInstance().openPage(controller,
                        23, bundle);
            }
        });
        fundInfoContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                // Only fund-type codes record an event here (10700, 16). The mf type and all other
                // types open the page without tracking.
                if (ProductTypeManager.isFundType(fundCode)) {
                    EventUtils.trackEventWithProperties(10700, 16, keyValuePair);
                } else if (!ProductTypeManager.isMfType(fundCode)) {
                    ProductTypeManager.isFiscalType(fundCode);
                }
                final Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", fundDetail.fd_code);
                bundle.putString("key_name", fundDetail.fd_name);
                bundle.putInt("key_page_id", 0);
                if (fundDetail != null) {
                    bundle.putParcelable("key_fund_detail", fundDetail);
                }
                RouteManager.getInstance().openPage(controller,
                        23, bundle);
            }
        });
        fundCompanyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                // Unlike the first two regions, this one records 10700/4 whatever type fundCode
                // is.
                EventUtils.trackEventWithProperties(10700, 4, keyValuePair);
                final Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", fundDetail.fd_code);
                bundle.putString("key_name", fundDetail.fd_name);
                bundle.putInt("key_page_id", 0);
                if (fundDetail != null) {
                    bundle.putParcelable("key_fund_detail", fundDetail);
                }
                RouteManager.getInstance().openPage(controller,
                        23, bundle);
            }
        });
        fundManagerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                EventUtils.trackEventWithProperties(10700, 5, keyValuePair);
                final Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", fundDetail.fd_code);
                bundle.putString("key_name", fundDetail.fd_name);
                // key_page_id 1 sets this entry apart from the 0 used by the container, info and
                // company regions.
                bundle.putInt("key_page_id", 1);
                if (fundDetail != null) {
                    bundle.putParcelable("key_fund_detail", fundDetail);
                }
                RouteManager.getInstance().openPage(controller,
                        23, bundle);
            }
        });
        fundHoldingContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                EventUtils.trackEventWithProperties(10700, 17, keyValuePair);
                final Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", fundDetail.fd_code);
                bundle.putString("key_name", fundDetail.fd_name);
                // Page index 2 for the holdings entry.
                bundle.putInt("key_page_id", 2);
                if (fundDetail != null) {
                    bundle.putParcelable("key_fund_detail", fundDetail);
                }
                RouteManager.getInstance().openPage(controller,
                        23, bundle);
            }
        });
        // View.findViewById also checks the view's own id. Because the container carries
        // fund_notice_container, this returns the container itself, and the listener is attached
        // to it.
        fundNoticeContainer.findViewById(R.id.fund_notice_container)
                 .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                EventUtils.trackEventWithProperties(10700, 18, keyValuePair);
                final Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", fundDetail.fd_code);
                bundle.putString("key_name", fundDetail.fd_name);
                // Page index 3 for the notices entry.
                bundle.putInt("key_page_id", 3);
                if (fundDetail != null) {
                    bundle.putParcelable("key_fund_detail", fundDetail);
                }
                RouteManager.getInstance().openPage(controller,
                        23, bundle);
            }
        });
        fundShareContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                EventUtils.trackEventWithProperties(10700, 19, keyValuePair);
                final Bundle bundle = new Bundle();
                bundle.putString("key_fd_code", fundDetail.fd_code);
                bundle.putString("key_name", fundDetail.fd_name);
                // Page index 4 for the share entry.
                bundle.putInt("key_page_id", 4);
                if (fundDetail != null) {
                    bundle.putParcelable("key_fund_detail", fundDetail);
                }
                RouteManager.getInstance().openPage(controller,
                        23, bundle);
            }
        });
    }

    /**
     * Every id must be present in fund_detail_info. A missing one leaves its field null, and
     * bindData or bindDetail would then fail when they touch it.
     */
    private void bindViews(View rootView) {


        fundContainer = rootView.findViewById(R.id.fund_container);
        fundInfoText = rootView.findViewById(R.id.fund_info_text);
        fundInfoContainer = rootView.findViewById(R.id.fund_info_container);
        fundCompany = rootView.findViewById(R.id.fund_company);
        fundCompanyContainer = rootView.findViewById(R.id.fund_company_container);
        fundManagerName = rootView.findViewById(R.id.fund_manager_name);
        fundManagerContainer = rootView.findViewById(R.id.fund_manager_container);
        fundHoldingText = rootView.findViewById(R.id.fund_holding_text);
        fundHoldingContainer = rootView.findViewById(R.id.fund_holding_container);
        fundNoticeContainer = rootView.findViewById(R.id.fund_notice_container);
        fundShareContainer = rootView.findViewById(R.id.fund_share_container);


    }
}
