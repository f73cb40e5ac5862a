/*
 * Declares an empty Presenter-derived interface and callbacks that show topics or topic infos and
 * track has-more and refreshing state. A further callback reports an empty result.
 */
package com.sollenex.android.community.profile;

import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;

public interface TopicCallbacks {

    interface TopicBaseCallback extends Presenter {

    }

    interface TopicCallback {
        void showTopics(List<Topic> topics);
        /**
         * The refresh flag travels with the list, so the receiver can tell which kind of load
         * produced it.
         */
        void showTopicInfos(boolean refresh, ArrayList<TopicInfo> topicInfos);
        void setHasMore(boolean hasMore);
        void setRefreshing(boolean refreshing);
        void onEmpty();
    }

}
