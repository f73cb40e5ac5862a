/*
 * Base for the plan detail content pages: a subclass builds its views and child binders, and this
 * class wires every PageBinder in childPresenters to itself as the PlanPageActions they call back
 * into. Plan data arrives through updatePlanData, which stores it, passes it to the presenter and
 * hands it to each child. PlanDataView children get setPlanData, so they also learn whether the
 * data came from cache. The shared planInfo field gates the navigation, sharing, chart and article
 * actions, most of which do nothing or show a message until it is set. Presenter calls go through
 * casts to GroupPlanDetailContract.GroupPlanDetailPresenter.
 */
package com.sollenex.fund.quoation.detail.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.basePages.mvp.PresenterPage;
import com.sollenex.fund.commonlib.basePages.mvp.Presenter;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.chart.BigChartActivity;
import com.sollenex.fund.quoation.detail.widget.chartactivity.BigXQChartActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public abstract class AbstractPlanPage extends PresenterPage implements PlanDetailContract.PlanPageActions {
    /**
     * Latest plan passed to updatePlanData; null until the first delivery, and checked by the
     * actions below before use.
     */
    protected PlanInfo planInfo;
    protected View rootView;
    /**
     * Child binders that receive the page in the constructor and each plan update in
     * updatePlanData; subclasses fill it during initViews or initPresenter.
     */
    protected List<PageBinder> childPresenters = new ArrayList<>();

    @Override
    protected Presenter createPresenter(WindowController windowController) {
        return createPlanDetailPresenter(windowController);
    }

    /**
     * After the superclass constructor, runs initViews, then initPresenter, then
     * bindChildPresenters. Subclass field initializers run only once this constructor returns, so
     * the two abstract init methods run before any such field is assigned and should rely on
     * fields of this class.
     */
    public AbstractPlanPage(WindowController wc, Bundle arguments) {
        super(wc, arguments);
        initViews();
        initPresenter();
        bindChildPresenters();
    }

    /**
     * Binds only the children already in the list; a binder added after the constructor still gets
     * plan data but never receives the page.
     */
    private void bindChildPresenters() {
        if (childPresenters != null && childPresenters.size() > 0) {
            for (PageBinder subPage : childPresenters) {
                subPage.setPage(this);
            }
        }
    }

    abstract void initViews();

    abstract void initPresenter();

    public String getPlanType() {
        return "plan";
    }

    /**
     * fromCache is true when the plan came from the local cache and false when it came from the
     * network; only PlanDataView children receive that flag, all others get setData with the plan
     * alone.
     */
    public void updatePlanData(PlanInfo planInfo, boolean fromCache) {
        this.planInfo = planInfo;

        ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).showPlanInfo(this.planInfo);
        if (childPresenters != null && childPresenters.size() > 0) {
            for (PageBinder subPage : childPresenters) {
                if (subPage instanceof PlanDetailContract.PlanDataView) {
                    ((PlanDetailContract.PlanDataView) subPage).setPlanData(this.planInfo, fromCache);
                } else {
                    subPage.setData(this.planInfo);
                }
            }
        }
    }

    /**
     * Supplied by subclasses; its value is sent as the key_chart_time extra and as the mTime
     * tracking property when a chart is opened.
     */
    protected abstract String getChartTime();


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    @Override
    public abstract View getView();

    @Override
    public void onPageRefresh() {

    }

    @Override
    public void navigateTo(int pageId) {
        // Page 138 is YieldListPage, which reads the plan code from key_code; an empty code is
        // sent when no plan is loaded yet.
        if (pageId == 138) {
            final Bundle bundle = new Bundle();
            bundle.putString("key_code", planInfo != null ? planInfo.planCode : "");
            RouteManager.getInstance().openPage(mWindowController, pageId, bundle);
        } else if (pageId == 60) {
            // Page 60 needs the plan code, so the request is dropped without feedback until
            // planInfo is set.
            if (planInfo != null) {
                FundRouter.openPlanWindow(mWindowController, planInfo.planCode);
            }
        } else {
            // Any other id is opened with no arguments.
            RouteManager.getInstance().openPageSimple(mWindowController, pageId);
        }
    }

    @Override
    public void navigateToWithArgs(int pageId, Bundle arguments) {
        RouteManager.getInstance().openPage(mWindowController, pageId, arguments);
    }

    @Override
    public void goBack() {
        mWindowController.showPrevious();
    }


    @Override
    public void openUrl(String url) {
        RouteManager.getInstance().openUrlSimple(mWindowController, url);
    }

    /**
     * Despite the name, this shares the plan through ShareManager rather than showing a dialog. A
     * tracking event is recorded first, with one id for isAip plans and another for isAllocation
     * plans, and none for other types.
     */
    @Override
    public void showPlanInfoDialog() {
        if (planInfo != null && planInfo.isAip()) {
            EventUtils.trackEventWithProperties(10740, 5, new Pair<String, String>("symbol", planInfo.planCode));
        } else if (planInfo != null && planInfo.isAllocation()) {
            EventUtils.trackEventWithProperties(10750, 5, new Pair<String, String>("symbol", planInfo.planCode));
        }
        if (planInfo != null) {
            String desc = null;
            // recomDesc is treated as HTML and reduced to plain text; desc stays null when opFund
            // is absent.
            if (planInfo.opFund != null) {
                desc = Html.fromHtml(planInfo.opFund.recomDesc).toString();
            }
            ShareManager.shareFund(getHostActivity(), planInfo.planCode, planInfo.planName, desc, null);
        } else {
            // Before the first plan update arrives, the user gets a short toast asking them to
            // wait while the plan loads.
            Toast.makeText(getHostActivity(), "计划加载中,请稍等", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @Deprecated
    public void openBigChart() {
        // The type and chart-time extras are set before the null check, but the activity is
        // started only inside it, so nothing opens until planInfo is loaded.
        Intent intent = new Intent(getHostActivity(), BigChartActivity.class);
        intent.putExtra("key_type", "plan");
        intent.putExtra("key_chart_time", getChartTime());
        if (planInfo != null) {
            intent.putExtra("key_sub_type", planInfo.type);
            if (planInfo.isAip()) {
                EventUtils.trackEventWithProperties(10740, 9
                        , new Pair<String, String>("mTime", getChartTime())
                        , new Pair<String, String>("symbol", planInfo.planCode));
            } else if (planInfo.isAllocation()) {
                EventUtils.trackEventWithProperties(10750, 9
                        , new Pair<String, String>("mTime", getChartTime())
                        , new Pair<String, String>("symbol", planInfo.planCode));
            }
            intent.putExtra("key_code", planInfo.planCode);
            intent.putExtra("key_name", planInfo.planName);
            intent.putExtra("key_type", "plan");
            intent.putExtra("key_chart_time", getChartTime());
            getHostActivity().startActivity(intent);
        }
    }

    @Override
    public void openBigXQChart() {
        Intent intent = new Intent(getHostActivity(), BigXQChartActivity.class);
        intent.putExtra("key_type", "plan");
        intent.putExtra("key_chart_time", getChartTime());
        if (planInfo != null) {
            intent.putExtra("key_sub_type", planInfo.type);
            if (planInfo.isAip()) {
                EventUtils.trackEventWithProperties(10740, 9
                        , new Pair<String, String>("mTime", getChartTime())
                        , new Pair<String, String>("symbol", planInfo.planCode));
            } else if (planInfo.isAllocation()) {
                EventUtils.trackEventWithProperties(10750, 9
                        , new Pair<String, String>("mTime", getChartTime())
                        , new Pair<String, String>("symbol", planInfo.planCode));
            }
            intent.putExtra("key_code", planInfo.planCode);
            intent.putExtra("key_name", planInfo.planName);
            intent.putExtra("key_type", "plan");
            intent.putExtra("key_chart_time", getChartTime());
            getHostActivity().startActivity(intent);
        }
    }

    @Override
    public void openArticle() {
        if (planInfo == null) {
            return;
        }
        // Only isAip and isAllocation plans have an article; for any other type, or before data
        // loads, nothing happens.
        if (planInfo.isAip()) {
            EventUtils.trackEventWithProperties(10740, 1, new Pair<String, String>("symbol", planInfo.planCode));
            RouteManager.getInstance().openUrlSimple(mWindowController, "https://fundapp.example/article/542.html");
        } else if (planInfo.isAllocation()) {
            EventUtils.trackEventWithProperties(10750, 1, new Pair<String, String>("symbol", planInfo.planCode));
            RouteManager.getInstance().openUrlSimple(mWindowController, "https://fundapp.example/article/543.html");
        }
    }

    @Override
    public void setLoading(boolean loading) {
        ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).setLoading(loading);
    }

    @Override
    public void openPlanDetail() {
        if (planInfo == null) {
            return;
        }
        FundRouter.openFdNameWindow(mWindowController, "plan", planInfo.planCode, planInfo.planName);
    }

    @Override
    public WindowController getWindowController() {
        return mWindowController;
    }

    @Override
    public void subscribeTo(Subscriber subscriber) {
        this.addSubscription(subscriber);
    }

    /**
     * Default presenter. The casts in this class assume whatever is returned here implements
     * GroupPlanDetailContract.GroupPlanDetailPresenter.
     */
    protected GroupPlanDetailContract.GroupPlanDetailPresenter createPlanDetailPresenter(WindowController windowController) {
        return new PlanDetailPresenter(windowController, getData());
    }

    /**
     * Logged-in users get an income refresh through the presenter; everyone else sees an alert
     * instead.
     */
    protected void showBuyDialog() {
        if (((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).isLoggedIn()) {
            ((GroupPlanDetailContract.GroupPlanDetailPresenter) presenter).refreshIncome();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            // With a plan loaded the message is its statusDesc, where or() supplies a fixed
            // please-try-later fallback; with no plan it says data is being fetched.
            builder.setMessage(planInfo != null ? (String) planInfo.statusDesc.or("暂时无法购买，请稍后再来") : "获取数据中");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
