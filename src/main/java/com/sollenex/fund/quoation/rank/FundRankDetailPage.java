/*
 * A routed page that shows a fund's return and rank for eight periods in a vertical container. The
 * constructor parses a FundDetail from the "key_data" JSON string in params and draws its embedded
 * fund_derived data at once. On first visibility loadDerived requests fresh derived data by fund
 * code and redraws the same container. If parsing fails or yields null, the page stays empty and
 * no request is made.
 */
package com.sollenex.fund.quoation.rank;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.djbasiclib.json.GsonHolder;

@DJRouteNode(desc = "排行详情页", pageId = 12, path = "/rank/detail")
public class FundRankDetailPage extends FunctionPage {

    LinearLayout container;
    private View rootView;
    private FundDetail fundDetail;

    public FundRankDetailPage(WindowController controller, Bundle params) {
        super(controller, params);
        // Bad JSON is only logged, leaving fundDetail null so initView and loadDerived skip their
        // work.
        try {
            fundDetail = GsonHolder.getGson().fromJson(params.getString("key_data"), FundDetail.class);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        initView();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        loadDerived();
    }

    private void initView() {
        // Inflated with no parent; getView returns rootView for the host to attach.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.dj_fund_rank_detail, null);
        container = rootView.findViewById(R.id.rank_container);
        // Rows are drawn from the cached data first so the page has content before the request
        // returns.
        if (fundDetail != null) {
            renderDerived(fundDetail.fund_derived);
        }
    }

    private View createTitleItem(ViewGroup rootView) {
        return LayoutInflater.from(getHostActivity()).inflate(R.layout.dj_fund_rank_detail_title_item, rootView, false);
    }

    private View createRankItem(String label, String rate, SpannableString rank, ViewGroup root) {
        View v = LayoutInflater.from(getHostActivity()).inflate(R.layout.dj_fund_rank_detail_item, root, false);
        TextView dateV = v.findViewById(R.id.rank_date);
        dateV.setText(label);
        TextView rateV = v.findViewById(R.id.rank_increase);
        bindIncrease(rateV, rate);
        TextView rankV = v.findViewById(R.id.rank_rank);
        rankV.setText(rank);
        return v;
    }

    /**
     * Null or empty shows "--"; otherwise the sign picks the color and only positive values get a
     * plus sign, so "1.234" shows "+1.23%" in the up color, "-0.5" shows "-0.50%" in the down
     * color and "0" shows "0.00%" in the balance color. Double.valueOf throws
     * NumberFormatException on a non-numeric string.
     */
    private void bindIncrease(TextView inc, String rateStr) {
        if (TextUtils.isEmpty(rateStr)) {
            inc.setText("--");
        } else {
            double rate = Double.valueOf(rateStr);
            if (rate > 0) {
                inc.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                inc.setText("+" + String.format("%.2f", rate) + "%");
            } else if (rate < 0) {
                inc.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                inc.setText(String.format("%.2f", rate) + "%");
            } else {
                inc.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                inc.setText(String.format("%.2f", rate) + "%");
            }
        }
    }

    private void loadDerived() {
        if (fundDetail == null) {
            return;
        }
        // addSubscription hands the subscriber to the FunctionPage base class.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                renderDerived((FundDerived) o);
            }

            // The qualified call is needed because an unqualified renderDerived inside this
            // anonymous class would resolve to this same method and call itself.
            public void renderDerived(FundDerived derived) {
                FundRankDetailPage.this.renderDerived(derived);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getFundDerived(fundDetail.fd_code, subscriber);
    }

    private void renderDerived(FundDerived derived) {
        // A null result leaves the rows already shown in place.
        if (derived == null) {
            return;
        }
        // Clearing first makes the network result replace the rows drawn from cached data instead
        // of adding a second set.
        container.removeAllViews();
        container.addView(createTitleItem(container));
        // Each row pairs a period label with that period's growth-rate field and its rank string;
        // a missing rank shows "--" through toSpannable.
        container.addView(createRankItem("近1月", derived.nav_grl1m, toSpannable(derived.srank_l1m), container));
        container.addView(createRankItem("近3月", derived.nav_grl3m, toSpannable(derived.srank_l3m), container));
        container.addView(createRankItem("近6月", derived.nav_grl6m, toSpannable(derived.srank_l6m), container));
        container.addView(createRankItem("今年以来", derived.nav_grlty, toSpannable(derived.srank_lty), container));
        container.addView(createRankItem("近1年", derived.nav_grl1y, toSpannable(derived.srank_l1y), container));
        container.addView(createRankItem("近3年", derived.nav_grl3y, toSpannable(derived.srank_l3y), container));
        container.addView(createRankItem("近5年", derived.nav_grl5y, toSpannable(derived.srank_l5y), container));
        container.addView(createRankItem("成立以来", derived.nav_grbase, toSpannable(derived.srank_base), container));
    }

    private SpannableString toSpannable(String s) {
        if (TextUtils.isEmpty(s)) {
            s = "--";
        }
        return new SpannableString(s);
    }

    @Override
    public View getView() {
        return rootView;
    }
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams(){
        return TitleBar.createTitleConfig("业绩表现");
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 12;
    }
}
