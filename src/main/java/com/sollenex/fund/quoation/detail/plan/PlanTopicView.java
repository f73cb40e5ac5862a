/*
 * Lets a topic presenter push a topic header, an error message and a built list of card models to
 * its screen. It also exposes the Context the presenter uses for cache lookups.
 */
package com.sollenex.fund.quoation.detail.plan;

import android.content.Context;

import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.model.fund.FundTopicResp;

import java.util.List;

public interface PlanTopicView extends BaseView2 {

    void showTopic(FundTopicResp topicResp, boolean login);

    void showError(String msg);

    void showCards(List<Object> items);

    Context getContext();
}
