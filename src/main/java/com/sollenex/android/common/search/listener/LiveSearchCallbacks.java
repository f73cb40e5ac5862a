/*
 * Live search contracts. LiveLoadCallback is a Presenter asked to load results for a keyword.
 * LiveResultCallback receives result lists with their key and hasNext flag, a done signal, and
 * future prediction data for a code.
 */
package com.sollenex.android.common.search.listener;

import com.sollenex.android.cube.model.LivePredictionModel;
import com.sollenex.android.cube.model.LiveSearchModel;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播搜索Callback
 */
public class LiveSearchCallbacks {
    public interface LiveLoadCallback extends Presenter {
        // 载入新搜索结果
        void loadLives(String keyword, int rows, int requestType, boolean local);
    }

    public interface LiveResultCallback {
        void onLivesReceived(ArrayList<LiveSearchModel> lives);

        // 搜索结果返回
        void onLivesLoaded(String key, List<LiveSearchModel> lives, boolean hasNext);

        // 搜索返回
        void onSearchDone();

        // 反馈期货
        void onFuturePredictions(String code, List<LivePredictionModel.FutureData> futureDatas);
    }
}
