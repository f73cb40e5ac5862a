/*
 * Hosts three tabs in a ViewPager with a TabPageIndicator. Each tab is a StatusesFragment whose
 * "view_which" argument selects today's topics, hot discussions or newly published statuses. Each
 * fragment wraps its pull-to-refresh list in a StatusSBListView and serves as its data listener.
 * The list view asks for a request on refresh or on load-more, and the fragment builds it from
 * SnowBallClient according to its tab and page number. The result then comes back through
 * onRequestDataComplete. Swipe-back is offered only while the first tab is showing.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Status;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.StatusListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

public class HotStatusActivity extends SNBSherlockFragmentActivity {

    /**
     * Argument key whose value is one of the three tab constants below.
     */
    private static final String VIEW_WHICH = "view_which";
    private static final int TOPIC_TODAY = 1;
    private static final int HOT_DISCUSS = 2;
    private static final int NEW_PUBLISH = 3;

    /**
     * The titles and fragments arrays are parallel and follow the tab constant order.
     */
    String[] tabTiles = null;
    Fragment[] tabFragments = null;

    public static class StatusesFragment extends BaseFragment implements
            SBListView.SBListDataRequestListener<Status> {

        StatusSBListView mSWListView = null;
        private StatusListAdapter statusAdapter = null;
        /**
         * Overwritten in onViewCreated from the arguments. A missing key gives 0, which matches no
         * branch in refreshStatusData, so no request is built.
         */
        private int viewWhich = TOPIC_TODAY;

        /**
         * Reset to 1 on refresh, incremented before each load-more, and decremented again when a
         * request fails.
         */
        private int pageNo = 1;

        private static final int TOTAL_COUNT = 20;
        /**
         * Fixed type and scope for the hot discussion request, which takes no page number.
         */
        private static final String DEFUALT_HOT_STATUS_TYPE = "comment";
        private static final String DEFUALT_HOT_DISCUSS_SCOPE = "day";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            return inflater.inflate(R.layout.fragment_hot_status, container,
                    false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Bundle arguments = getArguments();
            viewWhich = arguments.getInt(VIEW_WHICH, 0);
            ensureUi();
            // Hot discussions have no paging, so the load-more action is hidden for that tab.
            if (viewWhich == HOT_DISCUSS)
                mSWListView.setShowMoreAction(false);
            // The adapter outlives the view, so returning to a tab that already has statuses skips
            // the automatic refresh.
            if (mSWListView.getAdapter().getCount() == 0)
                mSWListView.toRefreshing();
        }

        private void ensureUi() {
            final RemoteResourceManager mRrm = ((SnowBallApplication) this
                    .getApplication()).getCacheManager();

            // Created once per fragment, so loaded statuses survive view recreation. The
            // StatusSBListView wrapper, however, is rebuilt on each call.
            if (statusAdapter == null) {
                statusAdapter = new StatusListAdapter(this.getActivity(), mRrm);
            }
            PullToRefreshListViewWithMore mListView = (PullToRefreshListViewWithMore) findViewById(R.id.listView);
            mSWListView = new StatusSBListView(mListView, this);
            mSWListView.setAdapter(statusAdapter);
            mSWListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // list positions are offset by one for the header row
                            final Status status = (Status) mSWListView
                                    .getAdapter().getItem(position - 1);
                            Intent intent = new Intent(getContext(),
                                    StatusDetailActivity.class);
                            intent.putExtra("status", (Parcelable) status);
                            startActivityForResult(intent, 1);
                        }
                    });
            if (viewWhich == HOT_DISCUSS)
                mSWListView.setShowMoreAction(false);
        }

        /**
         * Chooses the client call from viewWhich. Topics and new statuses pass the current pageNo.
         * Hot discussions always send the same type and scope. Any other viewWhich returns null.
         */
        private DataRequest<Group<Status>> refreshStatusData(boolean isMore,
                ResponseListener<Group<Status>> listener) {
            final SnowBallClient client = ((SnowBallApplication) this
                    .getApplication()).getRequestManager();
            DataRequest<Group<Status>> request = null;
            if (viewWhich == TOPIC_TODAY) {
                request = client.statuses.getTopicToday(pageNo, listener);
            } else if (viewWhich == HOT_DISCUSS) {
                request = client.statuses.getHotStatuses(DEFUALT_HOT_STATUS_TYPE,
                        DEFUALT_HOT_DISCUSS_SCOPE, listener);
            } else if (viewWhich == NEW_PUBLISH) {
                request = client.statuses.getNewStatuses(pageNo, listener);
            }
            return request;
        }

        @Override
        public Request<Group<Status>> onPullToRefresh(
                ResponseListener<Group<Status>> listener) {
            // Pull-to-refresh always fetches the first page again, whether or not the list is
            // empty, so pageNo is reset before the request.
            pageNo = 1;

            return refreshStatusData(false, listener);
        }

        @Override
        public Request<Group<Status>> onGetMore(
                ResponseListener<Group<Status>> listener) {
            // Incremented before the request, so from page 1 the next load-more asks for page 2.
            pageNo++;

            return refreshStatusData(true, listener);
        }

        @Override
        public void onRequestDataComplete(Group<Status> data, Exception e,
                boolean isMore) {
            // On failure the error is shown and the page is rolled back, with 1 as the floor. For
            // example, a failed request for page 3 leaves pageNo at 2, so the next load-more asks
            // for page 3 again.
            if (data == null) {
                ErrorHandler.handle(this.getActivity(), e);
                data = new Group<Status>();

                if (pageNo > 1) {
                    pageNo--;
                }

                return;
            } else if (data.size() != 0 && !isMore) {
                mSWListView.clearData();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statuses);

        // Titles follow the tab order used for tabFragments.
        tabTiles = new String[] { getString(R.string.topic_today),
                getString(R.string.hot_discuss),
                getString(R.string.new_publish), };

        Fragment topicTodayFragment = new StatusesFragment();
        Bundle topicTodayArgs = new Bundle();
        topicTodayArgs.putInt(VIEW_WHICH, TOPIC_TODAY);
        topicTodayFragment.setArguments(topicTodayArgs);

        Fragment hotDiscussFragment = new StatusesFragment();
        Bundle hotDiscussArgs = new Bundle();
        hotDiscussArgs.putInt(VIEW_WHICH, HOT_DISCUSS);
        hotDiscussFragment.setArguments(hotDiscussArgs);

        Fragment newPublishFragment = new StatusesFragment();
        Bundle newPublishArgs = new Bundle();
        newPublishArgs.putInt(VIEW_WHICH, NEW_PUBLISH);
        newPublishFragment.setArguments(newPublishArgs);

        tabFragments = new Fragment[] {
                topicTodayFragment,
                hotDiscussFragment,
                newPublishFragment };

        // The adapter reads the activity's arrays at call time, so both must be filled before this
        // line.
        FragmentPagerAdapter adapter = new ViewPagerAdapter(this,
                getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final HotStatusActivity activity;

        public ViewPagerAdapter(HotStatusActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index inside the array. With getCount returning 3, positions 0
            // to 2 map directly to the fragments.
            return activity.tabFragments[position % activity.tabFragments.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return activity.tabTiles[position % activity.tabTiles.length];
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, which is three here.
            return activity.tabTiles.length;
        }

    }

    @Override
    protected Boolean shouldSupportSwipeBack() {
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        // Returns true only while the pager shows the first tab, at index 0.
        return pager.getCurrentItem() == 0;
    }
}
