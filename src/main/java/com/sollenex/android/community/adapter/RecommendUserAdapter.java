/*
 * Fills a list where each row shows one group of recommended users as a swipeable pager with a dot
 * indicator and the group's recommendation reason. A row splits its group's first nine users into
 * pages of three, each page a RecommendUserFragment with a grid of avatars, names, reasons and
 * follow buttons. An inner FragmentStatePagerAdapter serves those pages and records each fragment
 * it hands out in the outer list returned by getFragments. In the grid, a follow tap flips the
 * user's flag at once and sends a request, while an avatar tap opens the profile; both report a
 * tracking event.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and, cast to FragmentActivity, to reach the fragment manager for each
     * row's pager, so it must be a FragmentActivity.
     */
    private Context context;
    private List<RecommendUserGroup> groups;
    /**
     * Every RecommendUserFragment that any row's pager has served, without duplicates; it only
     * grows, since nothing here removes from it.
     */
    private List<RecommendUserFragment> fragments = new ArrayList<>();

    /**
     * The group list is kept by reference; a null list shows no rows.
     */
    public RecommendUserAdapter(Context context, List<RecommendUserGroup> data) {
        this.context = context;
        this.groups = data;
        notifyDataSetChanged();
    }

    /**
     * Replaces the groups and redraws; each visible row is rebuilt with new fragments, because
     * getView does not reuse convertView.
     */
    public void refreshData(List<RecommendUserGroup> data) {
        LogManager.logger.d("refreshData data = " + data);
        this.groups = data;
        notifyDataSetChanged();
    }

    public List<RecommendUserFragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups != null ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount is 0 when the groups are null, so a list view does not normally ask for a row
        // then.
        if (groups == null) {
            return null;
        }
        // A fresh row is inflated on every call instead of reusing convertView, so each row gets
        // its own pager, indicator and fragment set.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recommend_user_list, parent, false);
        PagerViewHolder viewHolder = new PagerViewHolder();
        viewHolder.viewPager = (SNBViewPager) itemView.findViewById(R.id.vp_user_list);
        viewHolder.reasonView = (TextView) itemView.findViewById(R.id.tv_recommend_reason);
        viewHolder.indicator = (CirclePageIndicator) itemView.findViewById(R.id.cp_indicator);
        // The indicator dots get a radius of 2 dp, converted to pixels.
        viewHolder.indicator.setRadius(DensityUtils.dp2px(2.0F));
        bindView(viewHolder, position);
        return itemView;
    }

    /**
     * 绑定推荐用户分页、指示器和推荐理由
     */
    private void bindView(PagerViewHolder viewHolder, int position) {
        List<RecommendUserFragment> fragmentList = buildFragments(position);
        LogManager.logger.d("handleView fragmentList = " + fragmentList + " position = " + position);
        // Each row's pager gets a newly generated view id. FragmentStatePagerAdapter adds its
        // fragments to the container with that id, so rows sharing one id would put their pages
        // into the wrong pager.
        int id = DensityUtils.generateViewId();
        viewHolder.viewPager.setId(id);
        LogManager.logger.d("handleView id = " + id);
        // The row is freshly inflated, so the pager carries only this listener; every page change
        // reports the same tracking pair, whichever page was selected.
        viewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogManager.logger.d("onPageSelected position = " + position);
                EventFacade.reportPosition(2701, 3);
            }
        });
        // An empty or null group leaves the pager with no adapter and no pages.
        if (fragmentList != null && fragmentList.size() > 0) {
            // All rows share the activity's support fragment manager; this cast is why the context
            // must be a FragmentActivity.
            RecommendPagerAdapter recommendUserByUserPagerAdapter = new RecommendPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragmentList);
            viewHolder.viewPager.setAdapter(recommendUserByUserPagerAdapter);
        }
        // Pager and indicator both start on the first page.
        int currentItem = 0;
        viewHolder.viewPager.setMinimumWidth(100);
        viewHolder.viewPager.setCurrentItem(currentItem);
        viewHolder.indicator.setViewPager(viewHolder.viewPager);
        viewHolder.indicator.setCurrentItem(currentItem);
        // The reason comes from the same group whose users filled the pages.
        viewHolder.reasonView.setText(groups.get(position).getRecommendReason());
    }
    /**
     * Splits the group's first nine users, in order, into pages of three. A page is closed when
     * the index is 2, 5 or 8 (i % 3 == 2), and whatever is left after the last user becomes a
     * shorter page. For 5 users, indices 0 to 2 form page one, and at index 4, the last, the two
     * left form page two. For 12 users the loop stops after index 8 with three full pages, and the
     * rest are dropped. A null group or user list gives an empty list.
     */
    private List<RecommendUserFragment> buildFragments(int position) {
        List<RecommendUserFragment> fragments = new ArrayList<>();
        if (groups.get(position) == null || groups.get(position).getList() == null) {
            return fragments;
        }
        ArrayList<User> sourceList = groups.get(position).getList();
        ArrayList<User> targetList = new ArrayList<>();
        for (int i = 0; i < sourceList.size() && i < 9; i++) {
            targetList.add(sourceList.get(i));
            //recreate new fragment
            if (i % 3 == 2) {
                //use new and addAll in order to avoid using by reference
                ArrayList<User> newUserList = new ArrayList<>();
                newUserList.addAll(targetList);
                targetList.clear();
                RecommendUserFragment fragment = RecommendUserFragment.newInstance(newUserList);
                fragments.add(fragment);
            }
            //the last data list not be empty, but the count is smaller than 3. such as 5 data has been split two to page
            if (i == sourceList.size() - 1) {
                // When the last user also closed a full page, the working list is already empty
                // and no extra page is made; with exactly 9 users this check adds nothing.
                if (targetList.size() > 0) {
                    ArrayList<User> newUserList = new ArrayList<>();
                    newUserList.addAll(targetList);
                    targetList.clear();
                    RecommendUserFragment fragment = RecommendUserFragment.newInstance(newUserList);
                    fragments.add(fragment);
                }
            }
        }
        return fragments;
    }

    /**
     * Holds a row's three views for bindView; it is not set as the row's tag, since rows are not
     * reused.
     */
    private static class PagerViewHolder {
        SNBViewPager viewPager;
        TextView reasonView;
        CirclePageIndicator indicator;
    }

    /**
     * Serves one row's prebuilt fragments to its pager. As a state adapter it may destroy a page
     * and later ask for the same position again.
     */
    private class RecommendPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private List<RecommendUserFragment> fragments;

        public RecommendPagerAdapter(FragmentManager fm, List<RecommendUserFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment served is registered with the outer adapter. The contains check keeps
            // it from being listed twice when a position is requested again.
            RecommendUserFragment fragment = fragments != null ? fragments.get(position) : null;
            if (!RecommendUserAdapter.this.fragments.contains(fragment)) {
                RecommendUserAdapter.this.fragments.add(fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    /**
     * Shows one page of up to three users in a grid. The users travel in the fragment's arguments
     * under "arg_recommend_user", so instances must come from newInstance; onCreate reads them
     * before onCreateView builds the grid.
     */
    public static class RecommendUserFragment extends Fragment {

        private View rootView;
        private GridView gridView;
        private RecommendGridAdapter gridAdapter;
        private List<User> recommendUsers;

        /**
         * putParcelableArrayList takes the list as is, which requires User to be Parcelable.
         */
        public static RecommendUserFragment newInstance(ArrayList<User> users) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("arg_recommend_user", users);
            RecommendUserFragment fragment = new RecommendUserFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Null until the fragment's view has been created for the first time.
         */
        public RecommendGridAdapter getGridAdapter() {
            return gridAdapter;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LogManager.logger.d("RecommendUserFragment onCreateView");
            // The first inflated view is kept and returned on later calls, so the grid and its
            // adapter are built once per fragment instance.
            if (rootView != null) {
                return rootView;
            }
            rootView = inflater.inflate(R.layout.fragment_recommend_user, container, false);
            initViews(rootView);
            return rootView;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments() is non-null only for fragments made through newInstance.
            recommendUsers = getArguments().getParcelableArrayList("arg_recommend_user");
            LogManager.logger.d("RecommendUserFragment onCreate mRecommendUsers = " + recommendUsers);
        }

        private void initViews(View rootView) {
            gridView = rootView.findViewById(R.id.gv_recommend_user);
            // Built empty, then filled through refreshData with this page's users, the same list
            // object the fragment holds.
            gridAdapter = new RecommendGridAdapter(getContext(), null);
            gridView.setAdapter(gridAdapter);
            gridAdapter.refreshData(recommendUsers);
        }

        /**
         * Binds each user of the page to a grid cell with avatar, name, reason and follow toggle;
         * cells are reused through a GridViewHolder tag.
         */
        public class RecommendGridAdapter extends BaseAdapter {

            private List<User> users;
            private Context context;

            public RecommendGridAdapter(Context context, List<User> data) {
                this.context = context;
                this.users = data;
                notifyDataSetChanged();
            }

            public List<User> getUsers() {
                return users;
            }

            public void refreshData(List<User> data) {
                LogManager.logger.d("RecommendGridAdapter refreshData data = " + data);
                this.users = data;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return users != null ? users.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return users != null ? users.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (users == null) {
                    return null;
                }
                GridViewHolder viewHolder;
                // A new cell gets its holder stored as its tag; a reused cell reads the holder
                // back, and every view in it is rebound below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_recommend_user, parent, false);
                    viewHolder = new GridViewHolder();
                    viewHolder.avatarView = convertView.findViewById(R.id.iv_avatar);
                    viewHolder.nameView = convertView.findViewById(R.id.tv_name);
                    viewHolder.descriptionView = convertView.findViewById(R.id.tv_description);
                    viewHolder.followView = convertView.findViewById(R.id.iv_add_attention);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (GridViewHolder) convertView.getTag();
                }
                ImageLoader.loadImage(viewHolder.avatarView, users.get(position).getProfileLargeImageUrl());
                // The click handlers capture this cell's position and read the user from the list
                // when tapped.
                viewHolder.avatarView.setOnClickListener((View v) -> openProfile(position, v));
                viewHolder.nameView.setText(users.get(position).getScreenName());
                viewHolder.descriptionView.setText(users.get(position).getRecommendReason());
                updateFollowIcon(users.get(position).isFollowing(), viewHolder.followView);
                viewHolder.followView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogManager.logger.d("container onClick");
                        User user = users.get(position);
                        // The local follow flag flips as soon as the tap happens, before the
                        // server answers. On error the callbacks show a toast and restore the flag.
                        if (user.isFollowing()) {
                            users.get(position).setFollowing(false);
                            ApiManager.getInstance();
                            // The cast requires the adapter's context to implement Liveness;
                            // HostBoundListener is built from it along with the callbacks.
                            ApiManager.getHttpClient().unfollowUser(user.getUserId(),
                                    new HostBoundListener<RequestResult2>((Liveness) context) {
                                        @Override
                                        public void onResponse(RequestResult2 response) {
                                            logUnfollowResponse(response);
                                        }

                                        @Override
                                        public void onErrorResponse(SNBFClientException error) {
                                            ToastUtils.showError(error);
                                            // The error path restores the flag on the User object
                                            // captured at tap time, then redraws so the icon
                                            // switches back.
                                            user.setFollowing(true);
                                            RecommendGridAdapter.this.notifyDataSetChanged();
                                            LogManager.logger.d("un followLayout User onErrorResponse error = " + error);
                                        }

                                        public void logUnfollowResponse(RequestResult2 response) {
                                            LogManager.logger.d("un followLayout User onResponse response = " + response);
                                        }
                                    });
                            // 记录取消关注的事件
                            TrackEvent trackEvent = new TrackEvent(2701, 1);
                            // The user's id is attached as a string property named "id" before the
                            // event is reported.
                            trackEvent.addProperty("id", String.valueOf(users.get(position).getUserId()));
                            EventFacade.report(trackEvent);
                        } else {
                            users.get(position).setFollowing(true);
                            ApiManager.getInstance();
                            ApiManager.getHttpClient().followUser(user.getUserId(),
                                    new HostBoundListener<RequestResult2>((Liveness) context) {
                                        @Override
                                        public void onResponse(RequestResult2 response) {
                                            logFollowResponse(response);
                                        }

                                        @Override
                                        public void onErrorResponse(SNBFClientException error) {
                                            ToastUtils.showError(error);
                                            user.setFollowing(false);
                                            RecommendGridAdapter.this.notifyDataSetChanged();
                                            LogManager.logger.d("onErrorResponse error = " + error);
                                        }

                                        public void logFollowResponse(RequestResult2 response) {
                                            LogManager.logger.d("onResponse isSuccess = " + response.getSuccess());
                                        }
                                    });
                            // 记录关注的事件
                            TrackEvent trackEvent = new TrackEvent(2701, 2);
                            // Same property as the unfollow event; only the event's second code
                            // differs, 2 here against 1.
                            trackEvent.addProperty("id", String.valueOf(users.get(position).getUserId()));
                            EventFacade.report(trackEvent);
                        }
                        // Redraws at once so the icon shows the flipped flag before any response
                        // arrives.
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }

            /**
             * Opens the profile screen with the whole User as extra "extra_user", then reports an
             * event carrying the user's id.
             */
            private void openProfile(int position, View v) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("extra_user", users.get(position));
                context.startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(2701, 0);
                trackEvent.addProperty("id", String.valueOf(users.get(position).getUserId()));
                EventFacade.report(trackEvent);
            }

            /**
             * true shows the followed icon, false the follow icon; the flag comes from the user's
             * local follow state.
             */
            private void updateFollowIcon(boolean flag, ImageView followButton) {
                if (flag) {
                    followButton.setImageResource(R.drawable.followed_icon);
                } else {
                    followButton.setImageResource(R.drawable.follow_icon);
                }
            }

            private class GridViewHolder {
                NetImageView avatarView;
                TextView nameView;
                TextView descriptionView;
                ImageView followView;
            }
        }

    }
}
