package com.sollenex.android.tactic.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.callback.TacticPushCallbacks;
import com.sollenex.android.tactic.model.TacticPush;

import java.util.ArrayList;

/**
 * Loads the tactic pushes of MyPushListActivity, a page of 20 at a time: the first load fills the
 * list, a pull asks for the pushes newer than the first shown and a "more" tap for those older
 * than the last shown. A page as long as asked for means more may follow.
 */
public class MyPushListPresenter implements TacticPushCallbacks.TacticPushCallbackBase {

    static final int PAGE_SIZE = 20;

    private final TacticPushCallbacks.TacticPushListener view;

    private long firstId = 0;
    private long lastId = 0;

    public MyPushListPresenter(TacticPushCallbacks.TacticPushListener view) {
        this.view = view;
    }

    @Override
    public void start() {
        view.showLoading();
        loadPushes(false);
    }

    @Override
    public void destroy() {
    }

    /** more: the page older than the last push shown; otherwise the pushes newer than the first. */
    public void loadPushes(final boolean more) {
        final boolean first = firstId == 0;
        ApiManager.getInstance();
        ApiManager.getHttpClient().getTacticPushes(more ? 0 : firstId, more ? lastId : 0, PAGE_SIZE,
                new ResponseListener<ArrayList<TacticPush>>() {
                    @Override
                    public void onResponse(ArrayList<TacticPush> pushes) {
                        if (first && !more && pushes.isEmpty()) {
                            view.setRefreshing(false);
                            view.showEmpty();
                            return;
                        }
                        if (!pushes.isEmpty()) {
                            if (!more) {
                                firstId = pushes.get(0).getId();
                            }
                            if (more || first) {
                                lastId = pushes.get(pushes.size() - 1).getId();
                            }
                        }
                        if (more) {
                            view.setPushes(pushes);
                        } else {
                            view.setPushes(pushes, first);
                        }
                        if (more || first) {
                            view.setRefreshing(pushes.size() >= PAGE_SIZE);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        view.setRefreshing(false);
                        if (first) {
                            view.showEmpty();
                        }
                    }
                });
    }
}
