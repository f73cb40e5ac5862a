/*
 * Defines the view and presenter pair for the group plan detail screen. The view shows growth
 * data, notices and the bottom bar state, and exposes its Activity; the extra view adds banners
 * and a URL notice. The presenter takes plan info and offers separate refresh calls for income,
 * chart, header, holdings, ads and rank, plus login state and the Aip action.
 */
package com.sollenex.fund.quoation.detail.group;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.basePages.mvp.Presenter;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;

public interface GroupPlanDetailContract {
    interface GroupPlanDetailView extends BaseView2<GroupPlanDetailPresenter> {
        void showGrowth(Growth growth);

        void showPlanNotice(String url, String title);

        void setBottomVisible(boolean showBottom);

        Activity getActivity();
    }

    /**
     * Implemented by GroupPlanDetailPage, which reads "top" and "bottom" objects from the banner
     * JSON.
     */
    interface GroupPlanDetailExtraView extends GroupPlanDetailView {
        void showBanners(JsonObject banners);
        void showNotice(String url);
    }

    /**
     * The page casts its presenter to this type and calls it on each plan update.
     */
    interface GroupPlanDetailPresenter extends Presenter<GroupPlanDetailView> {
        void showSymbol(String planCode);

        void setLoading(boolean refresh);

        void showPlanInfo(PlanInfo info);

        boolean isLoggedIn();

        void refreshIncome();

        void refreshChart();

        void refreshHeader();

        void refreshHoldings();

        void refreshAds();

        void refreshRank();

        void onAipClick();
    }
}
