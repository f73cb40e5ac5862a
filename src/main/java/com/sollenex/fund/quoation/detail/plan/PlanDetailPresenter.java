/*
 * Builds one mixed item list for a fund manager detail screen and pushes it to an attached View2.
 * loadDetail parses the manager JSON into a header at index 0, followed by a title row. loadPage
 * appends parsed articles, plus an empty-state marker when a page has none. Both share the same
 * items list, so the header and the pages can arrive in either order. Each subscriber is handed to
 * the view through addPageSubscription before its request starts. Requests are skipped when the
 * bundle gave no fund code.
 */
package com.sollenex.fund.quoation.detail.plan;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.adapter.EmptyStateDelegate;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.quoation.detail.feed.ArticleAdapter;
import com.sollenex.fund.quoation.detail.feed.ManagerHeaderAdapter;
import com.sollenex.fund.quoation.detail.feed.TitleAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlanDetailPresenter implements PlanContract.Presenter {
    PlanContract.View2 view;
    /**
     * Shared by the detail and page callbacks. The header, if present, sits at index 0 with its
     * title row at index 1, and articles follow in arrival order.
     */
    private List<Object> items = new ArrayList<>();
    String fundCode;

    /**
     * Kept so that a later detail response can find and remove the previous header before
     * inserting the new one.
     */
    private ManagerHeaderAdapter.Manager headerItem;

    public PlanDetailPresenter(Bundle bundle) {
        if (bundle != null) {
            // Without this key, fundCode stays null and both load methods return without making a
            // request.
            fundCode = bundle.getString("key_code");
        }
    }

    @Override
    public void attachView(BaseView2 view) {
        // The cast throws ClassCastException if the attached view is not a PlanContract.View2.
        this.view = (PlanContract.View2) view;
    }

    @Override
    public void detachView() {
        if (this.view != null) {
            this.view = null;
        }
    }

    @Override
    public void loadDetail() {
        if (FundStringUtil.isEmpty(fundCode)) {
            return;
        }

        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                onDetailLoaded(response);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            public void onDetailLoaded(JsonObject response) {
                if (response == null) return;
                Gson gson = new Gson();
                try {
                    // Replacing a header: remove the old one, then the title row that followed it,
                    // which has moved to index 0. A reload therefore keeps exactly one header and
                    // one title. Example: [Manager, Title, A1] becomes [A1], then [NewManager,
                    // Title, A1].
                    if (items.contains(headerItem)) {
                        items.remove(headerItem);
                        if (!items.isEmpty() && items.get(0) instanceof TitleAdapter.TitleItem) {
                            items.remove(0);
                        }
                    }
                    ManagerHeaderAdapter.Manager manager = gson.fromJson(response, ManagerHeaderAdapter.Manager.class);
                    headerItem = manager;
                    items.add(0, headerItem);
                    items.add(1, new TitleAdapter.TitleItem());
                } catch (Exception e) {
                    LogManager.instance.error(e.toString());
                } finally {
                    if (view != null) {
                        view.showItems(items);
                    }

                }
            }
        };

        if (view != null) {
            // Registered with the view before the request is issued.
            view.addPageSubscription(subscriber);
        }
        FundHttpManager.getInstance()
                .getRankApi().getManagerDetail(fundCode, subscriber);

    }

    @Override
    public void insertHeader() {
        headerItem = new ManagerHeaderAdapter.Manager();
        // Inserts a blank Manager at index 0 with no title row. A later loadDetail finds it
        // through headerItem and removes it, then removes index 0 only if that item is a
        // TitleItem.
        items.add(0, headerItem);
        if (view != null) {
            view.showItems(items);
        }

    }

    @Override
    public void loadPage(int page,int pageSize) {
        if (FundStringUtil.isEmpty(fundCode)) {
            return;
        }
        HttpSubscriber<JsonObject> subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                onPageLoaded(response);
            }

            public void onPageLoaded(JsonObject response) {
                Gson gson = new Gson();
                EmptyStateDelegate.EmptyStateData emptyStateData = null;
                try {
                    // current_page and total_items reach the view only when they are present in
                    // the response.
                    if (response.has("current_page")) {
                        view.setCurrentPage(response.get("current_page").getAsInt());
                    }
                    if (response.has("items")) {
                        Type listType = new TypeToken<List<ArticleAdapter.Article>>() {
                        }.getType();
                        List<ArticleAdapter.Article> list = gson.fromJson(response.get("items"), listType);
                        if (list != null) {
                            items.addAll(list);
                        }
                        // One empty-state marker is prepared if items is missing, parses to null
                        // or an empty list, total_items is 0, or the JSON cannot be mapped;
                        // several such conditions still yield a single marker.
                        if (list == null || list.size()==0) {
                            emptyStateData = new EmptyStateDelegate.EmptyStateData();
                        }
                    }else{
                        emptyStateData = new EmptyStateDelegate.EmptyStateData();
                    }
                    if (response.has("total_items")) {
                        int totalItem = response.get("total_items").getAsInt();
                        view.setTotalItems(totalItem);
                        if (totalItem == 0) {
                            emptyStateData = new EmptyStateDelegate.EmptyStateData();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    emptyStateData = new EmptyStateDelegate.EmptyStateData();
                    e.printStackTrace();
                } finally {
                    // The marker goes after this page's articles, so each empty page adds another
                    // marker to the shared list.
                    if (emptyStateData != null) {
                        items.add(emptyStateData);
                    }
                    if (view != null) {
                        view.showItems(items);
                    }
                }
            }
        };
        if (view != null) {
            view.addPageSubscription(subscriber);
        }
        FundHttpManager.getInstance()
                .getRankApi().getManagerArticles(fundCode, subscriber, page, pageSize);
    }

}
