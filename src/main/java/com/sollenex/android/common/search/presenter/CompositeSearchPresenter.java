/*
 * Runs the composite search for a CompositeSearchFragment and sends the results back to it. search
 * gets an Observable from requestSearch, which wraps ApiManager's compositeSearch call in an
 * ObservableCallback tied to the fragment. Results are observed on the main thread, rendered by
 * the fragment, and timed into a TrackEvent. The keyword given to the constructor is stored, but
 * search uses the keyword passed to each call; start and destroy do nothing.
 */
package com.sollenex.android.common.search.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.CompositeSearchFragment;
import com.sollenex.android.common.search.listener.SearchCallback;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 综合搜索Presenter
 */
public class CompositeSearchPresenter implements SearchCallback {

    private CompositeSearchFragment fragment;

    private String keyword;

    public CompositeSearchPresenter(CompositeSearchFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void start() {

    }

    /**
     * The placeholder shimmer appears only for a fresh search, where both loadMore and desc are
     * false; loadMore=true or desc=true keeps the current content on screen. searchStartTime is
     * taken before the request, so the reported duration covers the network round trip and
     * delivery to the main thread.
     */
    public void search(String keyword, String viewType, int size, int from, String sortBy, final boolean desc, final boolean loadMore) {
        final long searchStartTime = System.currentTimeMillis();
        if (!loadMore && !desc) {
            fragment.showShimmer();
        }
        requestSearch(keyword, viewType, size, from, sortBy)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is rendered as a null SearchInfo with the same desc and
                        // loadMore flags, which leaves the fragment to decide how to show an empty
                        // or failed page.
                        fragment.renderSearchInfo(null, desc, loadMore);
                    }

                    @Override
                    public void onNext(SearchInfo searchInfo) {
                        // The shimmer is hidden before rendering, so the results replace the
                        // placeholder rather than sitting under it.
                        fragment.hideShimmer();
                        fragment.renderSearchInfo(searchInfo, desc, loadMore);

                        TrackEvent event = new TrackEvent(2200, 11);
                        // The duration is elapsed milliseconds as text: a start at 1000 and
                        // delivery at 1350 give "350". It is only reported on success.
                        event.addProperty("duration", String.valueOf(System.currentTimeMillis() - searchStartTime));
                        event.addProperty("search_tab_name", "综合");
                        EventFacade.report(event);
                    }

                });
    }

    @Override
    public void destroy() {

    }

    public Observable<SearchInfo> requestSearch(final String keyword, String viewType, int size, int from, String sortBy) {
        ObservableCallback<SearchInfo> callback = new ObservableCallback<>(fragment);
        // The literal 1 sits between viewType and sortBy, and size and from come after sortBy, so
        // this argument order differs from search's own parameters. observeFragment turns the
        // filled callback into the Observable bound to the fragment.
        ApiManager.getHttpClient().compositeSearch(keyword, viewType, 1, sortBy, size, from, callback);
        return callback.observeFragment(fragment);
    }

}
