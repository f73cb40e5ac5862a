/*
 * Shows the signed-in user's in-site messages as a paged list, ten per request. The first load
 * starts in firstVisible, pull-to-refresh reloads page 1, and scrolling to the end asks for the
 * page after the adapter's current one. Page 1 replaces the adapter contents and later pages are
 * appended. Each successful load ends the refresh indicators, removes the loading view and then
 * requests recommendation data. Tapping a row reports an event and routes to the message detail
 * page.
 */
package com.sollenex.fund.account.message.inner;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.Date;
import java.util.regex.Pattern;

@DJRouteNode(path = "/inner/msg", pageId = 25, desc = "站内信")
public class InnerMessagePage extends FunctionPage {
    CommonRefreshLayout refreshLayout;
    /**
     * Starts as "" and is replaced by the "source" argument when args exist. It is null if args
     * lack that key.
     */
    String source = "";

    public InnerMessagePage(WindowController windowController, Bundle args) {
        super(windowController, args);
        if (args != null) {
            source = args.getString("source");
        }
        initViews();
        // Only the loading view is shown here; no request is made until firstVisible.
        showBgLoading();
    }

    InnerMessageAdapter adapter;

    private void initViews() {
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPage(1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Continues from the adapter's page counter, e.g. current page 2 requests page 3.
                loadPage(adapter.items.getCurrentPage() + 1);
            }
        });

        adapter = new InnerMessageAdapter();

        ListView listView = refreshLayout.getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
    }

    /**
     * Each call builds its own subscriber and registers it with the page before fetching 10
     * messages for the given page number.
     */
    public void loadPage(int page) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onGroupLoaded((PagedGroup<InnerMsg>) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);

                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshWithDelay();

                // A network failure swaps the loading view for an error view. Its retry reloads
                // page 1 and shows loading again.
                dismissDefaultView();
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadPage(1);
                        showBgLoading();
                    }
                }, true);
            }

            @Override
            public void onRspError(int code, String msg) {
                // A response error only stops the refresh indicators. The list and any loading
                // view stay as they were.
                super.onRspError(code, msg);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshWithDelay();
            }

            public void onGroupLoaded(PagedGroup<InnerMsg> o) {
                // With a source set, every message URL is rewritten through replaceSourceParam
                // before it is stored, so routing from a row carries the source.
                if (o != null && !NumberFormatUtils.isEmptyString(source)) {
                    for (int i = 0; i < o.size(); i++) {
                        o.get(i).url = NumberFormatUtils.replaceSourceParam(o.get(i).url, source);
                    }
                }
                if (page == 1) {
                    // An empty first page shows a different hint depending on whether the user is
                    // logged in.
                    if (o == null || o.size() == 0) {
                        if (LoginManager.getInstance().isLoggedIn()) {
                            refreshLayout.setEmptyView(FunctionPage.createEmptyView("暂无消息通知哦～", R.drawable.image_empty_nomessage));
                        } else {
                            refreshLayout.setEmptyView(FunctionPage.createEmptyView("请登录后查看消息", R.drawable.image_empty_nomessage));
                        }

                    }
                }
                if (page == 1) {
                    adapter.replaceItems(o);
                } else {
                    adapter.appendItems(o);
                }

                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshWithDelay();

                dismissDefaultView();

                // Runs after every successful page load, including refreshes and empty pages.
                loadExtra();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundHttpApi().fetchMessages(10, page, subscriber);
    }

    private class InnerMessageAdapter extends BaseAdapter {
        /**
         * Holds the rows and also the number of the last page merged in, which load-more and
         * appendItems both read.
         */
        public PagedGroup<InnerMsg> items = new PagedGroup<InnerMsg>();

        void replaceItems(PagedGroup<InnerMsg> items) {
            // The old group is cleared first. A non-empty result then replaces the reference, so
            // the adapter keeps the passed group itself. An empty or null result leaves the list
            // empty.
            this.items.clear();
            if (items != null && items.size() != 0) {
                this.items = items;
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }

        void appendItems(PagedGroup<InnerMsg> appendList) {
            if (appendList == null || appendList.size() == 0) {
                return;
            }
            // Only pages newer than the current one are appended
            if (appendList.getCurrentPage() > items.getCurrentPage()) {
                // E.g. with current page 2, a reply for page 3 is added and the counter becomes 3,
                // while a repeated page-2 reply is dropped.
                items.addAll(appendList);
                items.setCurrentPage(appendList.getCurrentPage());
                notifyDataSetChanged();
            }

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Recycled rows are rebound below, so every field a row shows must be set on each
                // call.
                view = ViewInflater.inflate(R.layout.inner_msg_item, viewGroup, false);
            }

            bindItem(view, items.get(position));

            if (position == items.size() - 1) {//最后一个显示边距
                view.findViewById(R.id.margin).setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled row may have been the last one before.
                view.findViewById(R.id.margin).setVisibility(View.GONE);
            }
            return view;
        }

        private void bindItem(View view, final InnerMsg msg) {
            ((TextView) view.findViewById(R.id.title)).setText(msg.title);
            ((TextView) view.findViewById(R.id.time)).setText(DateUtils
                    .formatDateTime(new Date(Long.valueOf(msg.ts))));
            // A "title：" prefix is stripped once from the summary. For title "A" and summary
            // "A：hi" the text becomes "hi". Pattern.quote keeps regex characters in the title
            // literal. A summary that contains the title without that prefix is left unchanged.
            String text = msg.summary;
            if (msg.summary.contains(msg.title)) {
                text = msg.summary.replaceFirst(Pattern.quote(msg.title + "："), "");
            }
            ((TextView) view.findViewById(R.id.text)).setText(text);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is reported before the route, so it is sent on every tap.
                    EventManager.getInstance().report(new DJEvent(10140, 1));
                    FundRouter.routeInnerMsgInWindow(mWindowController, msg);
                }
            });
        }
    }

    @Override
    public View getView() {
        return refreshLayout;
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.message));
    }

    /**
     * Asks for recommendation data with a subscriber registered to the page like loadPage's.
     */
    private void loadExtra() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onJsonLoaded((JsonObject) o);
            }

            public void onJsonLoaded(JsonObject json) {
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundHttpApi().getInnerMessageRecommand(subscriber);

    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // The first load waits until the page is first visible rather than running in the
        // constructor.
        loadPage(1);
    }

    @Override
    public int getPageID() {
        // Same id as the pageId in the route annotation.
        return 25;
    }
}
