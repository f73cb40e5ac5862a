/*
 * Declares the contract for a community screen: an empty Presenter-derived interface and the view
 * callbacks. The callbacks show users, statuses, recommended stocks and cubes, and set the
 * refreshing and empty states. They also cover load start and end. Click handlers take users,
 * stocks, cubes, keywords and topics, and a retry hook is included.
 */
package com.sollenex.android.community.profile;

import android.view.View;

import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;

public interface CommunityCallbacks {

    interface CommunityBaseCallback extends Presenter {

    }

    interface CommunityCallback {
        void showUsers(List<User> users);
        void showStatuses(ArrayList<Status> statuses);
        void showStocks(List<RecommendStock> stocks);
        void showCubes(ArrayList<Cube> cubes);
        void setRefreshing(boolean refreshing);
        void setEmpty(boolean empty);
        void onUserClick(User user, View view);
        void onStockClick(RecommendStock stock, View view);
        /**
         * Cube clicks carry the CubeCardAdapter row holder rather than a plain View, so
         * implementations get that adapter's row views.
         */
        void onCubeClick(Cube cube, CubeCardAdapter.CubeViewHolder holder);
        void onRetry();

        void onKeywordClick(String keyword);

        void onTopicClick(TopicInfo topicInfo);

        void onLoadStart();
        void onLoadEnd();
    }

}
