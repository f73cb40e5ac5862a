/*
 * Hosts the topic list as the view side of TopicsContract. getView builds the RecyclerView and
 * queues a presenter loadData call on a DeferredRunner, and firstVisible then calls execute on it.
 * Results come back through showTopics into TopicsMultiAdapter. While the page is visible, it
 * listens on EventBus for UrlEvent, reports a usage event, and hands each URL to the presenter to
 * open.
 */
package com.sollenex.fund.quoation.topic;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;
import com.sollenex.fund.djbasiclib.utils.async.DeferredRunner;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专题列表页
 */
@DJRouteNode(pageId = 63,desc = "示例专题页",path = "/topics")
public class TopicsPage
        extends MVPPage
        implements TopicsContract.TopicsView {

    private RecyclerView recyclerView;
    private TopicsMultiAdapter adapter;
    private DeferredRunner loader = new DeferredRunner();

    @Override
    protected BasePresenter getPresenter() {
        // Each call builds a new presenter through createPresenter, which a subclass can override
        // to supply another implementation.
        return createPresenter();
    }

    public TopicsPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
    }

    @Override
    public Context getHostContext() {
        return getHostActivity();
    }

    @Override
    public void showTopics(List<Object> data) {
        adapter.updateItems(data);
    }

    protected TopicsContract.TopicsPresenter createPresenter() {
        // The page bundle is handed to the presenter, which reads "ttype" and "source" from it.
        return new TopicsPresenterImpl(getData());
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("示例专题");
    }

    @Override
    public View getView() {
        View view = ViewInflater.inflate(R.layout.page_topics, null, false);
        initViews(view);
        // This only queues the load task; the request itself is started from firstVisible.
        startLoading();
        return view;
    }

    private void initViews(View rootView){
        recyclerView = rootView.findViewById(R.id.can_content_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false));

        adapter = new TopicsMultiAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void startLoading(){
        loader.setTask(new Runnable() {
            @Override
            public void run() {
                ((TopicsContract.TopicsPresenter) presenter).loadData();
            }
        });
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Runs the task queued in startLoading, so the first fetch waits until the page is first
        // shown.
        loader.execute();
    }

    @Override
    public void visible() {
        super.visible();
        // visible and invisible must alternate, because EventBus throws if the same subscriber is
        // registered twice. Pairing them limits URL handling to the time the page is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void invisible() {
        super.invisible();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler routes to another page through the
     * WindowController.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UrlEvent event){
        // Reports a usage event through EventManager before the presenter opens the URL.
        EventManager.getInstance().report(new DJEvent(10110, 1));
        ((TopicsContract.TopicsPresenter) presenter).openUrl(mWindowController, event.url);
    }

    @Override
    public int getPageID() {
        return 63;
    }
}
