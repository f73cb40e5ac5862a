/*
 * Shows a company's listing-declaration details as nine label/value rows, with an optional link
 * and an empty state. The host must call setStockQuote before setInfo. A null quote leaves the
 * labels as the layout has them, and setInfo falls back to the empty state. setInfo fills each
 * value with its text or "--" and chooses between the content block and the empty view. showEmpty
 * can switch back to the empty state at any time.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.KCBF10DeclareInfo;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.rensara.framework.router.DefaultUrlOpener;

import java.util.Date;

public class F10KCBDeclareInfoView extends LinearLayout {

    private Context context;
    private LinearLayout contentLayout;

    private TextView subTitleView;
    private TextView companyNameTitle, industryTitle, statusTitle, amountTitle, dateTitle, updateTitle, recommendTitle, accountTitle, lawTitle;
    private TextView companyNameView, industryView, statusView, amountView, dateView, updateView, recommendView, accountView, lawView;

    private View emptyView;
    /**
     * Row labels by index: 0 company name, 1 industry, 2 audit status, 3 financing amount, 4
     * acceptance date, 5 update date, 6 sponsor, 7 accounting firm, 8 law firm. fillTitles applies
     * them in this same order.
     */
    private String[] titles = new String[]{"公司名称", "所属行业", "审核状态", "融资金额", "受理日期", "更新日期", "保荐机构", "会计事务所", "律师事务所"};
    /**
     * Assigned only through setStockQuote and used only as a null check. It gates both fillTitles
     * and setInfo.
     */
    private StockQuote stockQuote;

    public F10KCBDeclareInfoView(Context context) {
        this(context, null);
    }

    public F10KCBDeclareInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10KCBDeclareInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        // Runs after setOrientation, so the inflated rows are stacked vertically under this view.
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout's children to this view. rootView is
        // therefore this view, and each lookup below searches the inflated tree.
        View rootView = inflate(context, R.layout.widget_f10_kcb_declare_info, this);

        subTitleView = rootView.findViewById(R.id.declare_info_sub_title);
        contentLayout = rootView.findViewById(R.id.declare_info_content);
        emptyView = rootView.findViewById(R.id.empty_view_for_all);

        companyNameView = rootView.findViewById(R.id.company_name);
        companyNameTitle = rootView.findViewById(R.id.company_name_title);
        industryView = rootView.findViewById(R.id.company_industry);
        industryTitle = rootView.findViewById(R.id.company_industry_title);
        statusView = rootView.findViewById(R.id.company_status);
        statusTitle = rootView.findViewById(R.id.company_status_title);
        amountView = rootView.findViewById(R.id.company_amount);
        amountTitle = rootView.findViewById(R.id.company_amount_title);
        dateView = rootView.findViewById(R.id.company_date);
        dateTitle = rootView.findViewById(R.id.company_date_title);
        updateView = rootView.findViewById(R.id.company_update);
        updateTitle = rootView.findViewById(R.id.company_update_title);
        recommendView = rootView.findViewById(R.id.company_recommend);
        recommendTitle = rootView.findViewById(R.id.company_recommend_title);
        accountView = rootView.findViewById(R.id.company_account);
        accountTitle = rootView.findViewById(R.id.company_account_title);
        lawView = rootView.findViewById(R.id.company_law);
        lawTitle = rootView.findViewById(R.id.company_law_title);
    }

    /**
     * Needs a non-null stockQuote from an earlier setStockQuote call, even though the quote's
     * contents are never read. The link is shown only when showLinkButton is true and linkUrl is
     * non-empty.
     */
    public void setInfo(KCBF10DeclareInfo declareInfo, Boolean showLinkButton, String linkUrl) {
        // This early return leaves subTitleView's visibility as it was. showEmpty is the path that
        // also hides the link.
        if (declareInfo == null || stockQuote == null) {
            contentLayout.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            return;
        }
        contentLayout.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);

        // Null and empty strings both become "--", so a blank field still occupies its row.
        String name = TextUtils.isEmpty(declareInfo.getIssuerFullName()) ? "--" : declareInfo.getIssuerFullName();
        String industry = TextUtils.isEmpty(declareInfo.getCsrcIndustry()) ? "--" : declareInfo.getCsrcIndustry();
        String auditStatus = TextUtils.isEmpty(declareInfo.getAuditStatus()) ? "--" : declareInfo.getAuditStatus();
        String amount = TextFormatter.formatLargeNumber(declareInfo.getAmountOfFinancing());
        // Both dates are read as millisecond timestamps through java.util.Date and shown as
        // "yyyy-MM-dd". A null timestamp becomes "--".
        String dateOfAcceptance = declareInfo.getDateOfAcceptance() != null ? DateUtil.format(new Date(declareInfo.getDateOfAcceptance()), "yyyy-MM-dd") : "--";
        String updateTime = declareInfo.getUpdateDate() != null ? DateUtil.format(new Date(declareInfo.getUpdateDate()), "yyyy-MM-dd") : "--";
        String recommend = TextUtils.isEmpty(declareInfo.getSponsorOrg()) ? "--" : declareInfo.getSponsorOrg();
        String account = TextUtils.isEmpty(declareInfo.getCpas()) ? "--" : declareInfo.getCpas();
        String law = TextUtils.isEmpty(declareInfo.getLawFirm()) ? "--" : declareInfo.getLawFirm();

        companyNameView.setText(name);
        industryView.setText(industry);
        statusView.setText(auditStatus);
        amountView.setText(amount);
        dateView.setText(dateOfAcceptance);
        updateView.setText(updateTime);
        recommendView.setText(recommend);
        accountView.setText(account);
        lawView.setText(law);

        if (showLinkButton && !TextUtils.isEmpty(linkUrl)) {
            subTitleView.setVisibility(VISIBLE);
            // Each call replaces the previous listener, so the click always opens the latest
            // linkUrl.
            subTitleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_url_path", linkUrl);
                    // Opens the "/web" route through the framework's URL opener. The target URL is
                    // passed under the "extra_url_path" key.
                    DefaultUrlOpener.INSTANCE.open(F10KCBDeclareInfoView.this.getContext(), "/web", bundle);
                }
            });
        } else {
            // Hidden whenever either condition fails, for example when showLinkButton is false but
            // a URL is given.
            subTitleView.setVisibility(GONE);
        }
    }

    /**
     * Copies titles into the nine label views. It runs only once a non-null quote is set, and a
     * null entry shows as "--".
     */
    private void fillTitles() {
        if (stockQuote == null) {
            return;
        }
        // Indexes 0 through 8 are read without a length check. This guard only rejects a missing
        // or empty array, so titles must keep at least nine entries.
        if (titles == null || titles.length <= 0) {
            return;
        }
        companyNameTitle.setText(titles[0] == null ? "--" : titles[0]);
        industryTitle.setText(titles[1] == null ? "--" : titles[1]);
        statusTitle.setText(titles[2] == null ? "--" : titles[2]);
        amountTitle.setText(titles[3] == null ? "--" : titles[3]);
        dateTitle.setText(titles[4] == null ? "--" : titles[4]);
        updateTitle.setText(titles[5] == null ? "--" : titles[5]);
        recommendTitle.setText(titles[6] == null ? "--" : titles[6]);
        accountTitle.setText(titles[7] == null ? "--" : titles[7]);
        lawTitle.setText(titles[8] == null ? "--" : titles[8]);
    }

    /**
     * Setting the quote is what fills the labels. Passing null leaves the labels untouched, and
     * setInfo then shows the empty state.
     */
    public void setStockQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        fillTitles();
    }

    /**
     * Unlike the empty path in setInfo, this also hides the link subtitle.
     */
    public void showEmpty() {
        contentLayout.setVisibility(GONE);
        subTitleView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }
}
