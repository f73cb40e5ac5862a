/*
 * Supplies the topic search screen with keyword results, the category list, the topics of one
 * category, and a combined first load of recommended topics plus the general topic list. loadData
 * zips its two requests, caches each result as it arrives, and marks the data loaded only once
 * both have been shown. After that, later calls redraw from the cache with no request. start only
 * loads the categories; the other methods must be called on their own.
 */
package com.sollenex.android.community.presenter;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.TopicSearchActivity;
import com.sollenex.android.community.model.SearchTopic;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.community.profile.CallbackMarker;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class TopicSearchPresenter implements CallbackMarker  {
    private TopicSearchActivity activity;
    /**
     * Cached by loadData as soon as its response arrives, even if the other request later fails.
     */
    private PagedList<Topic> pagedTopics;
    private ArrayList<Topic> topics;
    /**
     * Set only inside the zip function, which means both requests succeeded and both lists were
     * shown.
     */
    private boolean loaded = false;

    public TopicSearchPresenter(TopicSearchActivity activity) {
        this.activity = activity;
    }


    public void searchTopics(final String keyword) {
        ApiManager.getHttpClient().searchTopics(keyword, new HostBoundListener<List<SearchTopic>>(activity) {
            
            @Override
            public void onResponse(List<SearchTopic> searchTopics) {
                this.onSearchResults(searchTopics);
            }
            
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                 ToastUtils.showError(exception);
            }
            
            private void onSearchResults(List<SearchTopic> searchTopics) {
                LogManager.INSTANCE.debug("onResponse response = " + searchTopics);
                // The keyword is passed back with the results so the activity receives it together
                // with the list it produced.
                activity.showSearchResults(searchTopics, keyword);
            }
        });
    }
    
    public void loadData() {
        // Reuse the cached results once both requests have completed
        if (loaded && pagedTopics != null && topics != null) {
            activity.showRecommendHeader(pagedTopics);
            activity.showTopics(topics);
            return;
        }
        
        // Each doOnNext stores its result before zip pairs them. After a single failure the cache
        // can hold one list while loaded stays false, so the next call fetches both again.
        ObservableCallback<PagedList<Topic>> pagedCallback = new ObservableCallback<PagedList<Topic>>(activity);
        ObservableCallback<ArrayList<Topic>> topicCallback = new ObservableCallback<ArrayList<Topic>>(activity);

        Observable.zip(pagedCallback.observe().doOnNext(new Action1<PagedList<Topic>>() {
            @Override
            public void call(PagedList<Topic> topicPagedList) {
                cachePagedList(topicPagedList);
            }

            private void cachePagedList(PagedList<Topic> topicPagedList) {
                pagedTopics = topicPagedList;
            }
        }), topicCallback.observe().doOnNext(new Action1<ArrayList<Topic>>() {

          @Override
          public void call(ArrayList<Topic> topicArrayList) {
              cacheTopics(topicArrayList);
          }

          private void cacheTopics(ArrayList<Topic> topicArrayList) {
              topics = topicArrayList;
          }
        }), new Func2<PagedList<Topic>, ArrayList<Topic>, Object>(){
              @Override
              public Object call(PagedList<Topic> topicPagedList, ArrayList<Topic> topicArrayList) {
                  // This first display shows the topic list before the header, while the cached
                  // path above shows the header first.
                  activity.showTopics(topicArrayList);
                  activity.showRecommendHeader(topicPagedList);
                  loaded = true;
                  return null;
              }
          }
        ).subscribe(
                new Action1() {
                    @Override
                    public void call(Object o) {

                    }
                }, 
                new Action1() {

                    // Errors from either request are shown as a toast, and loaded stays false.
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    private void onError(Throwable throwable) {
                        // Only SNBFClientException errors are toasted; any other throwable is
                        // dropped without a message.
                        if (throwable instanceof SNBFClientException) {
                            ToastUtils.showError((SNBFClientException) throwable);
                        }
                    }
                });

        // Both requests are sent only after the zip subscription above is in place.
        ApiManager.getHttpClient().getRecommendTopics(1, 3, pagedCallback);
        ApiManager.getHttpClient().getTopics(1, 50, topicCallback);
    }
    
    public void loadTopicsByCategory(int categoryId) {
        // Shows the category's topics in place of the current list; a failed request leaves the
        // current list unchanged.
        ApiManager.getHttpClient().getTopicsByCategory(categoryId, 1, 50, new HostBoundListener<ArrayList<Topic>>(activity) {

            @Override
            public void onResponse(ArrayList<Topic> topicArrayList) {
                this.onCategoryTopics(topicArrayList);
            }

            private void onCategoryTopics(ArrayList<Topic> topicArrayList) {
                activity.showTopics(topicArrayList);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }
    
    public void loadCategories() {
        ApiManager.getHttpClient().getCategories(new HostBoundListener<ArrayList<TopicCategory>>(activity) {

            @Override
            public void onResponse(ArrayList<TopicCategory> topicCategoryArrayList) {
                this.onCategoriesLoaded(topicCategoryArrayList);
            }

            private void onCategoriesLoaded(ArrayList<TopicCategory> topicCategoryArrayList) {
                activity.showCategories(topicCategoryArrayList);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // On failure showCategories receives null, so the activity has to accept a null
                // list.
                activity.showCategories(null);
            }
        });
    }

    @Override
    public void start() {
        loadCategories();
    }

    @Override
    public void destroy() {

    }


}
