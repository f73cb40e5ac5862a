/*
 * Renders a fixed-income product detail screen reached by the /licai route or the alternate
 * /licai/ and /bam/ id patterns. The constructor hands the route arguments to the presenter.
 * getView builds the detail container, inflates the content layout, binds its views and then asks
 * the presenter to load. The presenter calls back into showModel, which fills the income card and
 * the detail rows, and into updateBuyButton for the bottom bar. Document rows carry their link and
 * tracking id as view tags, which one shared click listener reads.
 */
package com.sollenex.fund.quoation.detail.licai;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.FixedincomeModel;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.quoation.detail.group.BaseDetailView;
import com.sollenex.fund.quoation.detail.widget.FixedincomeBottomView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The named group id in the alternate patterns matches the "id" argument the presenter falls back
 * to, and pageId matches getPageID.
 */
@DJRouteNode(path = "/licai", pageId = 71,
        alternate = {"^/licai/(?<id>\\S+)", "^/bam/(?<id>\\S+)"},
        desc = "银行理财产品详情页")
public class FixedincomePage extends MVPPage implements FixedincomeContract.FixedincomeView {
    private BaseDetailView detailView;
    private FixedincomeBottomView bottomView;

    protected ImageView roundLeftIcon;
    protected ImageView roundCenterIcon;
    protected ImageView roundRightIcon;

    protected DINTextView openDateView;
    protected DINTextView confirmDateView;
    protected DINTextView withdrawDateView;
    protected DINTextView endTradeDateView;

    protected TextView descView;

    protected TextView productNameLabel;
    protected TextView productNameView;

    protected TextView administrationLabel;
    protected TextView administrationView;

    protected TextView issuingScaleLabel;
    protected DINTextView issuingScaleView;

    protected FrameLayout contractLayout;
    protected FrameLayout manualLayout;
    protected FrameLayout riskLayout;

    // Day-only format for the open, confirm and withdraw dates; the end trade date uses its own
    // month-day-time format.
    private SimpleDateFormat dateFormat;
    private TagClickListener clickListener;

    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }


    public FixedincomePage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        ((FixedincomeContract.FixedincomePresenter) presenter).parseArguments(arguments);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        clickListener = new TagClickListener();
        // Reports a page event with sub id 0. The same event id is reported with document page ids
        // 1 to 3 on clicks and 4 on buy.
        EventManager.getInstance().report(new DJEvent(10720, 0));
    }

    @Override
    public void showModel(FixedincomeModel model) {
        // May run twice per load, once for a cached model and once for the network result, so
        // every bind overwrites earlier values rather than adding to them.
        bindIncomeCard(model);
        bindDetails(model);


        // Clears mono and header after binding, so the card shows neither.
        detailView.setMono(null);
        detailView.setImgHeader(null);
    }

    protected FixedincomeContract.FixedincomePresenter createPresenter() {
        return new FixedincomePresenterImpl();
    }

    @Override
    public View getView() {
        BaseDetailView view = new BaseDetailView(getHostActivity());
        bottomView = new FixedincomeBottomView(getHostActivity());
        view.bindWindowBack(mWindowController);
        // Inflated without a parent; addContent attaches it to the detail container.
        View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.view_fixedincome, null, false);
        bindViews(contentView);
        view.addContent(contentView);
        view.addBottomTips();
        view.addBottomView(bottomView);
        // Stored before loadDetail so that callbacks into showModel find detailView and bottomView
        // set.
        detailView = view;
        detailView.setTopMarginVisibility(View.GONE);
        detailView.setImgHeader(null);
        detailView.setOnShareButtonClickListener(new BaseDetailView.ActionClickListener() {
            @Override
            public void onClick(View lastClickView) {
                ((FixedincomeContract.FixedincomePresenter) presenter).share(getHostActivity());
            }
        });
        detailView.searchClickListener = new BaseDetailView.ActionClickListener() {
            @Override
            public void onClick(View lastClickView) {
                // The search service may be unregistered, in which case the tap does nothing.
                ISearchService searchService = ServiceRegistry.getInstance().getSearchService();
                if (searchService != null) {
                    searchService.openSearchPage(mWindowController, "licaidetail_buy");
                }
            }
        };
        ((FixedincomeContract.FixedincomePresenter) presenter).loadDetail();
        return view;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
    }


    private void bindIncomeCard(FixedincomeModel model) {
        detailView.getIncomeCard().yieldName.setText("业绩基准(年化)");
        detailView.setSubTitle(model.fdCode);
        detailView.getIncomeCard().setYield(model.yield);
        detailView.getIncomeCard().yieldNameT.setText("理财期限");
        // Shows the term in days; for example, days 90 gives "90天".
        detailView.getIncomeCard().yieldTView.setText(String.valueOf(model.days + "天"));
        detailView.getIncomeCard().yieldTView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        detailView.getIncomeCard().unitNavTitle.setText("起购金额");
        detailView.getIncomeCard().unitNavValue.setText(FundStringUtil.buildDefaultAmount(model.initAmount));
        detailView.getIncomeCard().unitNavValue.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        detailView.getIncomeCard().salesView.setText(model.sales);

        // Without opFund, the tags are cleared with null rather than left over from a previous
        // bind.
        if (model.opFund != null) {
            detailView.getIncomeCard().setFundTags(model.opFund.fundTags);
        } else {
            detailView.getIncomeCard().setFundTags(null);
        }
        detailView.getIncomeCard().tipNavIcon.setVisibility(View.GONE);
    }

    private void bindDetails(FixedincomeModel model) {
        // Month-day with hour and minute, for example "03月15日 14:30", used only for the end trade
        // date.
        DateFormat dateFormat2 = new SimpleDateFormat("MM月dd日 HH:mm");
        clickListener = new TagClickListener();
        if (model != null) {
            // Dates are epoch-millisecond values; a null value shows "--" instead of a date.
            openDateView.setText(model.openDate == null ? "--" : dateFormat.format(new Date(model.openDate)));
            confirmDateView.setText(model.confirmDate == null ? "--" : dateFormat.format(new Date(model.confirmDate)));
            withdrawDateView.setText(model.withdrawDate == null ? "--" : dateFormat.format(new Date(model.withdrawDate)));
            endTradeDateView.setText(model.endTradeDate == null ? "--" : String.format("%s", dateFormat2.format(new Date(model.endTradeDate))));

            productNameView.setText(model.fdName);
            administrationView.setText(model.keeperName);
            // The quota is cast through long, dropping any fraction. For example, 1500000.75
            // becomes 1500000.0 before formatting.
            issuingScaleView.setText(FundStringUtil.buildDefaultAmount((double) (long) model.quota));

            // Each document row carries its link and a tracking page id (1 contract, 2 manual, 3
            // risk), which TagClickListener reads back.
            contractLayout.setTag(R.string.key_url, model.contractUrl);
            contractLayout.setTag(R.string.key_page_id, 1);

            manualLayout.setTag(R.string.key_url, model.productManual);
            manualLayout.setTag(R.string.key_page_id, 2);

            riskLayout.setTag(R.string.key_url, model.riskManual);
            riskLayout.setTag(R.string.key_page_id, 3);

            // An empty trade note keeps the description the layout already shows.
            if (!FundStringUtil.isEmpty(model.tradeNote)) {
                descView.setText(model.tradeNote);
            }

            detailView.setTitle(model.fdName);
        }
        // Listeners are attached even when model is null. Rows without tags then do nothing on
        // click, unless an earlier bind set them.
        contractLayout.setOnClickListener(clickListener);
        manualLayout.setOnClickListener(clickListener);
        riskLayout.setOnClickListener(clickListener);

        // The buy click goes to the presenter, which ignores it until a model has loaded.
        bottomView.setOnBuyButtomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FixedincomeContract.FixedincomePresenter) presenter).buy(mWindowController);
            }
        });
    }

    private void bindViews(View contentView) {
        roundLeftIcon = contentView.findViewById(R.id.iv_round_left);
        roundCenterIcon = contentView.findViewById(R.id.iv_round_center);
        roundRightIcon = contentView.findViewById(R.id.iv_round_right);

        openDateView = contentView.findViewById(R.id.tv_open_date);
        confirmDateView = contentView.findViewById(R.id.tv_confirm_date);
        withdrawDateView = contentView.findViewById(R.id.tv_withdraw_date);
        endTradeDateView = contentView.findViewById(R.id.tv_close_date);

        descView = contentView.findViewById(R.id.tv_desc);

        productNameLabel = contentView.findViewById(R.id.tv_product_name_label);
        productNameView = contentView.findViewById(R.id.tv_product_name_value);

        administrationLabel = contentView.findViewById(R.id.tv_administration_label);
        administrationView = contentView.findViewById(R.id.tv_administration_value);

        issuingScaleLabel = contentView.findViewById(R.id.tv_issing_scale_label);
        issuingScaleView = contentView.findViewById(R.id.tv_issing_scale_value);

        contractLayout = contentView.findViewById(R.id.vg_product_contract);
        manualLayout = contentView.findViewById(R.id.vg_product_manual);
        riskLayout = contentView.findViewById(R.id.vg_product_risk);

    }

    @Override
    public Context getHostContext() {
        return getHostActivity();
    }

    // One instance serves all three document rows; its behaviour comes from the tags on the
    // clicked view.
    private class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final String url = (String) v.getTag(R.string.key_url);
            // A missing page id tag becomes -1, which skips the report, and an empty url skips
            // navigation, so either step can run alone.
            final int pageId = v.getTag(R.string.key_page_id) == null ? -1 : (int) v.getTag(R.string.key_page_id);
            if (pageId > 0) {
                EventManager.getInstance().report(new DJEvent(10720, pageId));
            }
            if (!TextUtils.isEmpty(url)) {
                RouteManager.getInstance().openUrlSimple(mWindowController, url);
            }
        }
    }

    @Override
    public void updateBuyButton(boolean isEnable, String buyString, String message) {
        bottomView.updateBuyState(isEnable, buyString, message);
    }

    @Override
    public int getPageID() {
        // Kept equal to the pageId in the route annotation.
        return 71;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }
}
