/*
 * Shows a topic page whose items and title are fetched for the id passed in the bundle. Each time
 * the page becomes visible, loadData first replays the cached response for that id and then
 * requests fresh data over HTTP. Both paths push items into TopicDynamicAdapter and rebuild the
 * title bar, and the network result overwrites the cache. The loading dialog opens at the start of
 * loadData and is dismissed only inside the cache callback.
 */
package com.sollenex.fund.quoation.topic;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.topics.TopicsDynamicRsp;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;

@DJRouteNode(pageId = 163, desc = "后台动态配置的专题页", path = "/mk-topic")
public class TopicsDynamicPage extends FunctionPage {

    private String topicId;

    private RecyclerView recyclerView;
    private TopicDynamicAdapter adapter;

    private TopicsDynamicRsp rsp;

    public TopicsDynamicPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // topicId comes from the "id" bundle key and is used as both the cache-key suffix and the
        // request parameter. A missing key leaves it null, which concatenation turns into the text
        // "null".
        topicId = bundle.getString("id");
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title starts empty; loadData replaces it once cached or fetched data arrives.
        return TitleBar.createTitleConfig("");
    }

    @Override
    public View getView() {
        View view = ViewInflater.inflate(R.layout.page_topics, null, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.can_content_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false));

        adapter = new TopicDynamicAdapter(mWindowController);
        recyclerView.setAdapter(adapter);
    }

    public void loadData() {
        showLoadingDialog();
        // Each topic id gets its own cache slot; for example, id 12 gives the key
        // key_cache_topics_dynamic_12.
        final String cacheKey = "key_cache_topics_dynamic_" + topicId;
        // the cache holds the whole response written below, so it is read back with the same type
        CacheManager.getInstance(getHostActivity().getApplicationContext()).getWithCallback(cacheKey,
                new TypeToken<TopicsDynamicRsp>() {}.getType(), new ResultCallback<TopicsDynamicRsp>() {
            @Override
            public void onSuccess(TopicsDynamicRsp data) {
                adapter.setItems(data.items);

                // A fresh title config is built from getTitlebarParams each time, and its first
                // center item carries the title. An empty cached title falls back to a fixed
                // placeholder string.
                TitleBar.TitleBarConfig config = getTitlebarParams();
                config.centerItems.get(0).title = data.title;
                if (FundStringUtil.isEmpty(data.title)) {
                    config.centerItems.get(0).title = "示例专题";
                } else {
                    config.centerItems.get(0).title = data.title;
                }
                mWindowController.refreshTitleBar(config, TopicsDynamicPage.this);

                rsp = data;
                dismissLoadingDialog();

            }

            @Override
            public void onFailure(Exception e) {
                // A cache miss or read error only closes the dialog; the network request below is
                // still made.
                dismissLoadingDialog();
            }
        });

        // The request is sent whatever the cache outcome, so a page filled from cache can be
        // replaced shortly afterwards by fresh items.
        HttpSubscriber<TopicsDynamicRsp> subscriber = new HttpSubscriber<TopicsDynamicRsp>() {
            @Override
            public void onNext(TopicsDynamicRsp rsp) {
                TitleBar.TitleBarConfig config = getTitlebarParams();
                // Unlike the cache path, the fetched title is used as-is, with no placeholder when
                // it is empty.
                config.centerItems.get(0).title = rsp.title;
                mWindowController.refreshTitleBar(config, TopicsDynamicPage.this);
                adapter.setItems(rsp.items);

                // The response is stored under the same key that the cache read uses, so the next
                // visit shows it at once.
                CacheManager.getInstance(getHostActivity().getApplicationContext()).put(cacheKey, rsp);
            }

            @Override
            public void onCompleted() {

            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTopicApi().fetchMkTopic(topicId, subscriber);
    }

    @Override
    public void visible() {
        super.visible();
        // Runs on every visible call, not only the first, so returning to the page reads the cache
        // and requests again.
        loadData();
    }

    @Override
    public int getPageID() {
        return 163;
    }
}
