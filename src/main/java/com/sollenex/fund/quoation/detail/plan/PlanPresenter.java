package com.sollenex.fund.quoation.detail.plan;

import android.app.Activity;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.model.IndexDiscovery;

/**
 * Presenter of a fund topic page (FundTopicPage): loads a topic by its page code and plan type,
 * tells whether the page offers sharing, and shares a topic.
 */
public abstract class PlanPresenter extends BasePresenter<PlanTopicView> {

    public abstract boolean isLoaded();

    public abstract void loadData(String pageCode, String currentPlanType);

    public abstract void onTopicClick(Activity activity, IndexDiscovery.ItemTopic topic);
}
