/*
 * Topic search contracts. TopicLoadCallback is a Presenter that loads topics for a keyword, and
 * TopicListCallback receives the list with its key and hasNext flag.
 */
package com.sollenex.android.common.search.listener;

import com.sollenex.android.cube.model.TopicModel;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

/**
 * 话题搜索Callback
 */
public class TopicSearchCallbacks {
    public interface TopicLoadCallback extends Presenter {
        // 载入新搜索结果
        void loadTopics(String keyword, int rows, int requestType, boolean local);
    }

    public interface TopicListCallback {
        void onTopicsLoaded(String key, ArrayList<TopicModel> lives, boolean hasNext);
    }
}
