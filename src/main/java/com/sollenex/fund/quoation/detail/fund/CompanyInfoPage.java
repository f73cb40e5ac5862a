/*
 * Builds a fund's overview tab: basic fund facts, a company description and a table of share
 * changes, all written into one `rootView` that is inflated in the constructor. The constructor
 * fills eight fact fields, either from a `FundDetail` passed in the arguments or from a detail
 * fetched for `fundCode` when none was passed. `loadData` then starts two independent requests,
 * one for the company description and one for the unit changes. Every subscriber is handed to the
 * hosting `FunctionPage` before its request is issued, and each writes only into its own part of
 * `rootView` when the result arrives. The constructor must run before `loadData`, since both
 * requests read `fundCode` and write into `rootView`.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.FundCompany;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.fund.FundUnitChangeRsp;
import com.sollenex.fund.commonlib.ui.widget.ExpandTextView;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.List;

public class CompanyInfoPage implements FundInfoPage.FundInfoTab {

    /**
     * Starts as the detail from the arguments; it is replaced by the fetched detail when the
     * arguments carry none.
     */
    FundDetail fundDetail;
    private final FunctionPage page;
    private WindowController windowController;
    private Bundle args;
    /**
     * Created once in the constructor, and every later update looks up its children inside this
     * same view.
     */
    View rootView;
    /**
     * The key passed to every request made by this class.
     */
    String fundCode;

    public CompanyInfoPage(FunctionPage page, Bundle args) {
        this.page = page;
        this.windowController = page.mWindowController;
        this.args = args;
        // `args` is dereferenced directly, so it must be non-null; a missing "key_fd_code" leaves
        // `fundCode` null and that null goes into each request.
        fundCode = this.args.getString("key_fd_code");
        fundDetail = this.args.getParcelable("key_fund_detail");
        // Inflated without a parent, so the view is attached only once the tab host takes it from
        // getTabView().
        rootView = ViewInflater.inflate(R.layout.fund_company_info,null);
        // Both branches fill the same eight fields. When the arguments already carry a detail, no
        // request is made.
        if (fundDetail != null) {
            ((TextView) rootView.findViewById(R.id.fund_company_name)).setText(fundDetail.keeper_name);
            ((TextView) rootView.findViewById(R.id.fund_name)).setText(fundDetail.fd_name);
            ((TextView) rootView.findViewById(R.id.fund_code)).setText(fundDetail.fd_code);
            ((TextView) rootView.findViewById(R.id.fund_type)).setText(fundDetail.type_desc);
            ((TextView) rootView.findViewById(R.id.fund_scale)).setText(fundDetail.totshare);
            ((TextView) rootView.findViewById(R.id.fund_score)).setText(fundDetail.rating_desc);
            ((TextView) rootView.findViewById(R.id.fund_start_time)).setText(fundDetail.found_date);
            ((TextView) rootView.findViewById(R.id.fund_bank)).setText(fundDetail.trup_name);
        } else {
            //获取基金详情
            HttpSubscriber<FundDetail> httpSubscriber = new HttpSubscriber<FundDetail>() {
                // The error handler has an empty body, so a failed fetch leaves the eight fields
                // as the layout defines them.
                @Override
                public void onHttpError(VolleyError volleyError) {
                }

                public void onNext(FundDetail detail) {
                    showDetail(detail);
                }

                // Stores the fetched detail in the outer field first, so any later reader of
                // `fundDetail` sees it, then sets the eight fields exactly as the constructor
                // branch does.
                public void showDetail(FundDetail fundDetail) {
                    CompanyInfoPage.this.fundDetail = fundDetail;
                    ((TextView) rootView.findViewById(R.id.fund_company_name)).setText(CompanyInfoPage.this.fundDetail.keeper_name);
                    ((TextView) rootView.findViewById(R.id.fund_name)).setText(CompanyInfoPage.this.fundDetail.fd_name);
                    ((TextView) rootView.findViewById(R.id.fund_code)).setText(CompanyInfoPage.this.fundDetail.fd_code);
                    ((TextView) rootView.findViewById(R.id.fund_type)).setText(CompanyInfoPage.this.fundDetail.type_desc);
                    ((TextView) rootView.findViewById(R.id.fund_scale)).setText(CompanyInfoPage.this.fundDetail.totshare);
                    ((TextView) rootView.findViewById(R.id.fund_score)).setText(CompanyInfoPage.this.fundDetail.rating_desc);
                    ((TextView) rootView.findViewById(R.id.fund_start_time)).setText(CompanyInfoPage.this.fundDetail.found_date);
                    ((TextView) rootView.findViewById(R.id.fund_bank)).setText(CompanyInfoPage.this.fundDetail.trup_name);
                }
            };
            page.addSubscription(httpSubscriber);
            FundHttpManager.getInstance().getTradeApi2().fetchFundDetail(fundCode,httpSubscriber);
        }
    }

    @Override
    public View getTabView() {
        return rootView;
    }

    /**
     * A null company returns early and leaves the expandable text as inflated; otherwise only the
     * `fund_company` text is shown.
     */
    void showCompanyInfo(FundCompany company){
        if (company == null){
            return;
        }
        ((ExpandTextView)rootView.findViewById(R.id.fund_company_info)).setString(company.fund_company);
    }

    /**
     * Builds the table as a divider, a header and another divider, then one row plus one divider
     * per item. For two items that adds 3 + 2×2 = 7 views. A null or empty list hides the whole
     * container instead.
     */
    void showShareChanges(List<FundUnitChangeRsp> list){
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.total_share);
        if (list == null || list.size() == 0){
            container.setVisibility(View.GONE);
            return;
        }
        container.addView(createDivider());
        container.addView(createShareHeader(container));
        container.addView(createDivider());
        for (FundUnitChangeRsp itemData : list){
            // Each numeric column defaults to "--" and is replaced only when its value is not NaN.
            String t2 = "--";
            String t3 = "--";
            String t4 = "--";
            // The first column shows the item's `end_date` text unchanged.
            String changeStartTime = itemData.end_date;
            if (!Double.isNaN(itemData.appl_shares)){
                // Divides by 100000000 and keeps two decimals. For example, `appl_shares` of
                // 250000000 gives 2.5, which is shown as "2.50".
                t2 = String.format("%.2f", itemData.appl_shares / 100000000d);
            }
            if (!Double.isNaN(itemData.redeem_shares)){
                t3 = String.format("%.2f", itemData.redeem_shares / 100000000d);
            }
            if (!Double.isNaN(itemData.end_shares_merge)){
                t4 = String.format("%.2f", itemData.end_shares_merge / 100000000d);
            }
            container.addView(createShareItem(container, changeStartTime,t2,t3,t4));
            container.addView(createDivider());
        }
    }

    /**
     * Inflated with the parent but not attached, so the caller must add the returned row itself.
     * The four cells get the medium font.
     */
    View createShareItem(ViewGroup parent, String one,String two, String three,String four){
        View myView = ViewInflater.inflate(R.layout.share_change_item, parent, false);
        ((TextView)myView.findViewById(R.id.one)).setText(one);
        ((TextView)myView.findViewById(R.id.two)).setText(two);
        ((TextView)myView.findViewById(R.id.three)).setText(three);
        ((TextView)myView.findViewById(R.id.four)).setText(four);

        FontUtils.applyMediumFont(parent.getContext(),((TextView)myView.findViewById(R.id.one)));
        FontUtils.applyMediumFont(parent.getContext(),((TextView)myView.findViewById(R.id.two)));
        FontUtils.applyMediumFont(parent.getContext(),((TextView)myView.findViewById(R.id.three)));
        FontUtils.applyMediumFont(parent.getContext(),((TextView)myView.findViewById(R.id.four)));
        return myView;
    }

    /**
     * Reuses the row layout as the header and keeps that layout's own cell texts. It only recolors
     * the four cells to the level-3 text color and switches them to the regular font.
     */
    View createShareHeader(ViewGroup parent){
        View myView = ViewInflater.inflate(R.layout.share_change_item, parent, false);

        ((TextView)myView.findViewById(R.id.one)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        ((TextView)myView.findViewById(R.id.two)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        ((TextView)myView.findViewById(R.id.three)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        ((TextView)myView.findViewById(R.id.four)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

        FontUtils.applyRegularFont(parent.getContext(),((TextView)myView.findViewById(R.id.one)));
        FontUtils.applyRegularFont(parent.getContext(),((TextView)myView.findViewById(R.id.two)));
        FontUtils.applyRegularFont(parent.getContext(),((TextView)myView.findViewById(R.id.three)));
        FontUtils.applyRegularFont(parent.getContext(),((TextView)myView.findViewById(R.id.four)));
        return myView;
    }

    /**
     * Creates a full-width line whose height is the `line_size_1px` dimension. Its context comes
     * from the host activity, so `windowController` must already be set.
     */
    View createDivider(){
        View line = new View(getActivity());
        line.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px)));
        return line;
    }

    @Override
    public void loadData(){
        //获取概况
        HttpSubscriber<FundCompany> httpSubscriber = new HttpSubscriber<FundCompany>() {
            public void onNext(FundCompany data) {
                handleCompany(data);
            }
            public void handleCompany(FundCompany company) {
                showCompanyInfo(company);
            }
        };
        page.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getFundCompany(fundCode,httpSubscriber);

        //获取份额变化
        HttpSubscriber<List<FundUnitChangeRsp>> subscriber = new HttpSubscriber<List<FundUnitChangeRsp>>(){
            public void onNext(List<FundUnitChangeRsp> data) {
                handleChanges(data);
            }
            public void handleChanges(List<FundUnitChangeRsp> list) {
                showShareChanges(list);
            }
        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getFundUnitChanges(fundCode,subscriber);
    }

    /**
     * Reads the host activity through the controller captured in the constructor, which supplies
     * the context for dividers.
     */
    private Activity getActivity() {
        return windowController.getHostActivity();
    }


    @Override
    public String getTitle() {
        return "概况";
    }
}
