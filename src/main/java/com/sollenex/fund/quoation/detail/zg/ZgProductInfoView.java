/*
 * Fills a vertical panel of product details from a detail response, then fetches
 * performance-and-risk data for the same fund code. setData stores the code, copies the non-empty
 * text fields into their views and starts the request. The response is cached under tab keys 2 and
 * 3, and the bind method for the current tabType runs if that tab is 2 or 3. loadedTabType records
 * which tab is already bound so repeat binds return early, and showPlaceholder(true) resets it to
 * -1. Every request subscription is kept in one list that is unsubscribed when the view leaves the
 * window.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.pe.PePerformanceAndRiskRsp;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * Inflates its layout and binds the child views in each constructor, so the field views exist
 * before any setData call.
 */
public class ZgProductInfoView extends LinearLayout {

    private TextView fullNameView;
    private TextView bakNoView;
    private TextView adviserView;
    private TextView helpManageCompanyView;
    private TextView strategyView;
    private TextView riskLevelView;
    private TextView startDateView;
    private TextView startAmountView;
    private TextView lowestAddAmountView;
    private TextView closePeriodView;
    private TextView openDateView;
    private TextView endDateView;
    protected BottomTips bottomTips;

    /**
     * Set by setData and read by loadPerformance as the request key, so it must be assigned before
     * the request starts.
     */
    String fundCode;
    /**
     * Starts at 1, which is neither 2 nor 3. With this value a performance response is only cached
     * and no tab bind method runs.
     */
    int tabType = 1;
    /**
     * -1 means no performance tab is bound. A value of 2 or 3 makes the matching bind method
     * return at once.
     */
    int loadedTabType = -1;
    View noContentView;
    // Performance/risk responses keyed by tab type
    SparseArray<Object> cache = new SparseArray<>();

    /**
     * Holds every request subscription so onDetachedFromWindow can cancel them together.
     */
    private final SubscriptionList subscriptions = new SubscriptionList();


    public ZgProductInfoView(Context context) {
        super(context);
        initView();
        // Passing false only inflates the placeholder view ahead of time; it leaves loadedTabType
        // at -1.
        showPlaceholder(false);
    }

    public ZgProductInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        showPlaceholder(false);
    }

    public ZgProductInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        showPlaceholder(false);
    }

    private void initView() {
        setOrientation(VERTICAL);
        ViewInflater.inflate(R.layout.layout_zg_base_info, this);
        // Runs after inflation because the lookups search the children just added to this view.
        bindViews(this);

    }



    public void setData(PeDetailRsp detail) {
        if (detail == null) {
            return;
        }
        // Stored before loadPerformance, which sends this code with the request.
        this.fundCode = detail.fdCode;

        bindDetail(detail);
        loadPerformance();

    }

    /**
     * Binds tab 3 from the cache rather than from the network. A missing or empty response shows
     * the placeholder, which sets loadedTabType back to -1, so a later call tries again.
     */
    private void bindPeriodsTab3() {
        if (loadedTabType == 3) {
            return;
        }

        PePerformanceAndRiskRsp cachedData = (PePerformanceAndRiskRsp) cache.get(3);
        // An empty item list is handled the same way as a missing response.
        if (cachedData != null && cachedData.items.size() > 0) {

            for (PePerformanceAndRiskRsp.Item item : cachedData.items) {
                periodText(item.period);
            }
            loadedTabType = 3;
        } else {
            showPlaceholder(true);
        }

        // Runs on both branches so the parent measures the content or the placeholder again.
        requestLayout();
    }

    /**
     * Same flow as the tab 3 method, but it reads cache key 2 and records 2 as loaded.
     */
    private void bindPeriodsTab2() {
        if (loadedTabType == 2) {
            return;
        }

        PePerformanceAndRiskRsp cachedData = (PePerformanceAndRiskRsp) cache.get(2);
        if (cachedData != null && cachedData.items.size() > 0) {

            for (PePerformanceAndRiskRsp.Item item : cachedData.items) {
                periodText(item.period);
            }
            loadedTabType = 2;
        } else {
            showPlaceholder(true);
        }

        requestLayout();
    }

    /**
     *
     * Get the display text for the period
     *
     * May return {@code null} if don't know how to display given period
     *
     * @param period The period key
     * @return The localized period text
     */
    @Nullable
    private String periodText(String period) {
        // A string switch throws NullPointerException on a null period. For example, "6m" gives
        // "近6月", both "ty" and "tyear" give "今年以来", and "5y" falls through to null.
        switch (period) {
            case "1m": {
                return "近1月";
            }
            case "3m": {
                return "近3月";
            }
            case "6m": {
                return "近6月";
            }
            case "1y": {
                return "近1年";
            }
            case "2y": {
                return "近2年";
            }
            case "ty":
            case "tyear": {
                 return "今年以来";
            }
            case "all": {
                return "成立以来";
            }
            default:
                return null;
        }
    }


    private void loadPerformance() {
        HttpSubscriber sub = new HttpSubscriber() {
            @Override
            public void onNext(Object fundPerformanceRsp) {
                // The cast expects the API to deliver a PePerformanceAndRiskRsp; any other type
                // throws ClassCastException.
                handlePerformance((PePerformanceAndRiskRsp) fundPerformanceRsp);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // On error nothing is cached, so a later bind for tab 2 or 3 also finds no data
                // and shows the placeholder.
                if (tabType == 3 || tabType == 2) {
                    showPlaceholder(true);
                }
            }

            @Override
            public void onCompleted() {

            }

            public void handlePerformance(PePerformanceAndRiskRsp rsp) {
                // One response object is stored under both keys, so tabs 2 and 3 read the same
                // data.
                cache.put(2, rsp);
                cache.put(3, rsp);

                // Only the tab currently selected is bound now; the other tab is bound later from
                // the cache.
                if (tabType == 2) {
                    bindPeriodsTab2();
                }
                if (tabType == 3) {
                    bindPeriodsTab3();
                }
            }
        };

        // Registered before the request is sent so a request still in flight is cancelled if the
        // view detaches.
        addSubscription(sub);
        FundHttpManager.getInstance().getFundApi().getProfitRisk(fundCode, sub);
    }

    /**
     * 添加RxJava订阅
     */
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An RxJava SubscriptionList stays unsubscribed after this call, so any subscription added
        // afterwards is unsubscribed as soon as it is added.
        subscriptions.unsubscribe();
    }

    private void bindDetail(PeDetailRsp detail) {

        // Each view is written only when its field is neither null nor empty. A blank field keeps
        // the text already shown, whether that is the layout default or a value from an earlier
        // setData.
        if (!TextUtils.isEmpty(detail.fullName)) {
            fullNameView.setText(detail.fullName);
        }

        if (!TextUtils.isEmpty(detail.investmentAdviser)) {
            adviserView.setText(detail.investmentAdviser);
        }

        if (!TextUtils.isEmpty(detail.trustCompName)) {
            helpManageCompanyView.setText(detail.trustCompName);
        }

        if (!TextUtils.isEmpty(detail.investmentStrategy)) {
            strategyView.setText(detail.investmentStrategy);
        }

        if (!TextUtils.isEmpty(detail.openDay)) {
            openDateView.setText(detail.openDay);
        }

        if (!TextUtils.isEmpty(detail.closePeriod)) {
            closePeriodView.setText(detail.closePeriod);
        }

        if (!TextUtils.isEmpty(detail.purchaseAmount)) {
            // Appends the unit 万元 (ten thousand yuan), so "100" is shown as "100万元". The other
            // amounts are shown as they arrive.
            startAmountView.setText(detail.purchaseAmount + "万元");
        }

        if (!TextUtils.isEmpty(detail.addAmount)) {
            lowestAddAmountView.setText(detail.addAmount);
        }

        if (!TextUtils.isEmpty(detail.riskRating)) {
            riskLevelView.setText(detail.riskRating);
        }

        if (!TextUtils.isEmpty(detail.fdCode)) {
            // The fund code is the value written to the bakNoView field.
            bakNoView.setText(detail.fdCode);
        }

        if (!TextUtils.isEmpty(detail.expireDay)) {
            endDateView.setText(detail.expireDay);
        }

        if (!TextUtils.isEmpty(detail.launchDate)) {
            startDateView.setText(detail.launchDate);
        }
    }

    /**
     * Inflates the placeholder once without a parent and reuses it on later calls. Passing true
     * sets loadedTabType to -1 and sets the height to the dimension from getFundDimension(220);
     * passing false only does the inflation.
     */
    public void showPlaceholder(boolean bVisibility) {
        if (noContentView == null) {
            noContentView = ViewInflater.inflate(R.layout.no_content_view, null);
        }
        if (bVisibility) {
            loadedTabType = -1;
            noContentView.getLayoutParams().height = (int) FundViewUtils.getFundDimension(220);
        }
    }

    public void setStatus(String fundStatus) {
        // Returns early for an empty status. A non-numeric status makes Integer.valueOf throw
        // NumberFormatException.
        if (FundStringUtil.isEmpty(fundStatus)) {
            return;
        }

        int fundStatusIntVal = Integer.valueOf(fundStatus);
    }

    private void bindViews(View rootView) {
        // findViewById returns null for an id that is not in the inflated layout, so each field
        // depends on the ids in layout_zg_base_info.
        fullNameView = (TextView) rootView.findViewById(R.id.tv_product_full_name);
        bakNoView = (TextView) rootView.findViewById(R.id.tv_bak_no);
        adviserView = (TextView) rootView.findViewById(R.id.tv_adviser);
        strategyView = (TextView) rootView.findViewById(R.id.tv_stretagy);
        riskLevelView = (TextView) rootView.findViewById(R.id.tv_risk_level);
        adviserView = (TextView) rootView.findViewById(R.id.tv_adviser);
        helpManageCompanyView = (TextView) rootView.findViewById(R.id.tv_help_manage_company);
        startDateView = (TextView) rootView.findViewById(R.id.tv_start_date);
        startAmountView = (TextView) rootView.findViewById(R.id.tv_start_amount);
        lowestAddAmountView = (TextView) rootView.findViewById(R.id.tv_lowest_add_amount);
        closePeriodView = (TextView) rootView.findViewById(R.id.tv_close_period);
        openDateView = (TextView) rootView.findViewById(R.id.tv_open_date);
        endDateView = (TextView) rootView.findViewById(R.id.tv_end_date);
        bottomTips = (BottomTips) rootView.findViewById(R.id.bottom_tips);
    }
}
