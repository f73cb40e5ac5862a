/*
 * Defines the MVP contract for the topic list. The view supplies a Context and a showTopics
 * callback that takes ready row objects. The presenter loads that data and opens a tapped URL
 * through a WindowController.
 */
package com.sollenex.fund.quoation.topic;

import android.content.Context;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

import java.util.List;

public interface TopicsContract {

    interface TopicsView extends BaseView2 {

        Context getHostContext();

        void showTopics(List<Object> data);
    }

    abstract class TopicsPresenter extends BasePresenter<TopicsView> {

        public abstract void loadData();

        public abstract void openUrl(WindowController windowController, String url);
    }
}
