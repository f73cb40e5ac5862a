/*
 * Feeds cube search results and a recent-selection history to a CubeListCallback. start loads the
 * stored history first and then searches with the constructor keyword, page 1, size 20. An empty
 * keyword makes loadCubes return the history instead of calling the server. onCubeSelected moves
 * the chosen cube to the front of the history, removing an earlier entry with the same symbol, and
 * writes at most 20 entries as JSON under search_cube_history, the key readHistory reads.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.listener.CubeSearchCallbacks;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合的搜索Presenter
 *
 */
public class CubeSearchPresenter implements CubeSearchCallbacks.CubeSelectCallback {

    private CubeSearchCallbacks.CubeListCallback callback;

    private String keyword;
    /**
     * Filled by loadHistory, and passed to the callback as is when the keyword is empty, so
     * loadHistory has to run before loadCubes; start keeps that order.
     */
    private ArrayList<Cube> cubeHistory;

    private long searchStartTime;

    public CubeSearchPresenter(CubeSearchCallbacks.CubeListCallback callback, String keyword) {
        this.callback = callback;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        loadHistory();
        loadCubes(keyword, 1, 20, false);
    }

    @Override
    public void loadCubes(final String keyword, int page, int size, final boolean loadMore) {
        if (TextUtils.isEmpty(keyword)) {
            callback.onCubesReceived(cubeHistory);
            return;
        }
        // searchStartTime is one field, so a second search started before the first answers
        // overwrites it, and the first search's duration is then measured from the later start.
        searchStartTime = System.currentTimeMillis();
        ApiManager.getInstance();
        ApiManager.getHttpClient().search(keyword, 4, "1", page, size, new ResponseListener<SearchInfo>() {
            @Override
            public void onResponse(SearchInfo searchInfo) {
                // A null response gives the callback nothing but is still timed and reported. On
                // error, the callback gets a null list with the same loadMore flag and no event is
                // sent.
                if (searchInfo != null) {
                    callback.onCubesLoaded(keyword, searchInfo.getCubeList(), loadMore);
                }
                // 搜索时间上报
                TrackEvent event = new TrackEvent(2200, 11);
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - searchStartTime));
                event.addProperty("search_tab_name", "组合");
                EventFacade.report(event);
            }

            @Override
            public void onErrorResponse(SNBFClientException snbfClientException) {
                callback.onCubesLoaded(keyword, null, loadMore);
            }
        });
    }


    @Override
    public void destroy() {

    }

    /**
     * Any exception while reading or parsing the stored JSON is logged and replaced by an empty
     * list, so later calls have a list to work with.
     */
    public void loadHistory() {
        try {
            cubeHistory = this.readHistory();
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
            cubeHistory = new ArrayList<>();
        }
    }

    @Override
    public void onCubeSelected(Cube cube) {
        if (cubeHistory == null) {
            cubeHistory = new ArrayList<Cube>();
        }
        // The break right after remove ends the loop before the iterator advances again, which
        // would otherwise throw ConcurrentModificationException; only the first entry with a
        // matching symbol is removed.
        for (Cube c : cubeHistory) {
            if (c.getSymbol().equals(cube.getSymbol())) {
                cubeHistory.remove(c);
                break;
            }
        }
        cubeHistory.add(0, cube);
        int historyLen = cubeHistory.size();
        // Only the saved copy is capped: with 25 entries the first 20 are written, with 3 all 3
        // are written, while the in-memory list keeps every entry.
        int limit = historyLen > 20 ? 20 : historyLen;
        PreferenceHelper.putString("search_cube_history",
                new Gson().toJson(cubeHistory.subList(0, limit), new TypeToken<List<Stock>>() {
                }.getType()));
    }

    private ArrayList<Cube> readHistory() {
        String history = PreferenceHelper.getString("search_cube_history", "");
        return new Gson().fromJson(history, new TypeToken<List<Cube>>() {
        }.getType());
    }
}
