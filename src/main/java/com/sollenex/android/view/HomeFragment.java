/*
 * Shows a timeline of statuses in five fixed categories plus the user's custom groups, chosen from
 * a navigation menu on the action bar. onCreate loads cached statuses from UserStore. The selected
 * menu item decides which Group backs the list: ids 0–4 map to the fixed groups, and any other id
 * is matched to a custom group by its name. The pull-to-refresh list calls
 * onPullToRefresh/onGetMore, which build a request whose paging ids come from that group. While
 * the fragment is started, a handler refreshes comment and repost counts every 30 seconds; on
 * stop, the first 20 statuses of each group are written back to UserStore if the user is logged
 * in.
 */
package com.sollenex.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.zalrino.message.client.MessengerService;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.UserGroup;
import com.sollenex.android.model.parser.GroupParser;
import com.sollenex.android.model.parser.UserGroupParser;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.StatusListAdapter;
import com.sollenex.android.view.widget.NavBarWithMenu;
import com.sollenex.android.view.widget.NavBarWithMenu.NavMenuItem;
import com.sollenex.android.view.widget.NavBarWithMenu.NavMenuListener;
import com.sollenex.android.view.widget.NavBarWithMenu.OnEditGroupItemClickedListener;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页Fragment，显示用户的时间线信息流
 */
public class HomeFragment extends BaseFragment implements IWeiboHandler.Request, SBListView.SBListDataRequestListener<Status> {
    
    @SuppressWarnings("unused")
    private static final String TAG = "HomeFragment";
    
    public String since_id;
    
    /**
     * Status type sent to getStatuses; set by mNavMenuListener on each selection, and overwritten
     * with the discuss type by refreshStatusData while a custom group is selected.
     */
    String currentStatusType = "";
    
    private static final int MENU_ITEM_WRITE = 1;
    private static final int MENU_ITEM_TALK = 2;
    
    /**
     * Each fixed group is stored in UserStore under its own category number (all 1, discuss 2,
     * news 3, notice 4, trade 6). These differ from the menu item ids 0–4 used by
     * getCurrentStatusData and the menu listener.
     */
    Group<Status> allStatusData = null; // 首页数据信息流
    Group<Status> discussStatusData = null; // 讨论信息流
    Group<Status> newsStatusData = null; // 行情讯息
    Group<Status> noticeStatusData = null; // 公告信息流
    Group<Status> tradeStatusData = null; // 交易信息流
    /**
     * Statuses per custom group. Entries are filled from UserStore when non-empty, or created
     * empty when a custom item is selected. insertStatusToDB writes every entry back under groupId
     * + orderId.
     */
    Map<UserGroup, Group<Status>> cachedGroupedStatusData = new HashMap<UserGroup, Group<Status>>();
    private BroadcastReceiver sucessRefreshTokenBR = null; // refresh success
                                                           // broadcast
                                                           // receiver
    
    NavBarWithMenu mNavBarWithMenu = null;
    /**
     * Created in onCreateView, so receivers and the count task check it for null before using it.
     */
    StatusSBListView mSWListView = null;
    private StatusListAdapter mStatusAdapter = null;
    
    private boolean mRefreshing = false;
    
    /**
     * Non-null only while a custom group item is selected; reset to null at every menu selection.
     * refreshStatusData sends its group id, and sends 0 otherwise.
     */
    UserGroup currentUserGroup = null;
    
    /**
     * Set from outside through setUnReadStatusCount. A non-zero value forces a refresh even when
     * the same menu item is reselected; it is reset to 0 when a request completes.
     */
    int unReadStatusCount = 0;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment; it
     * runs the periodic count refresh and the delayed save from onStop.
     */
    Handler mHandler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UserStore userStore = UserStore.getInstance(getContext());
        // The category numbers read here are the same ones insertStatusToDB writes, so a stop
        // followed by a new create restores up to 20 statuses per category.
        allStatusData = new Group<Status>(userStore.queryStatuses(1));
        discussStatusData = new Group<Status>(userStore.queryStatuses(2));
        newsStatusData = new Group<Status>(userStore.queryStatuses(3));
        noticeStatusData = new Group<Status>(userStore.queryStatuses(4));
        tradeStatusData = new Group<Status>(userStore.queryStatuses(6));
        new StringBuilder("all = ").append(allStatusData.size()).append("dis= ").append(discussStatusData.size()).append("news= ")
                .append(newsStatusData.size()).append("notic=").append(noticeStatusData.size());
        DebugLog.d();
        
        IntentFilter refreshTokenSucessFilter = new IntentFilter();
        refreshTokenSucessFilter.addAction("com.sollenex.android.intent.action.REFRESH_TOKEN_SUCCESS");
        sucessRefreshTokenBR = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                
                // Only the all-statuses group is checked for emptiness, whichever menu item is
                // currently selected; a non-empty cache means no automatic refresh.
                if (mSWListView != null && allStatusData.size() == 0) {
                    mSWListView.toRefreshing();
                }
            }
        };
        getActivity().registerReceiver(sucessRefreshTokenBR, refreshTokenSucessFilter);
        
        // 首次安装显示新手指引，不需要显示升级页面
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The flag defaults to true when absent, so a fresh install takes this branch; this branch
        // does not write if_first_time itself.
        if (sp.getBoolean(getString(R.string.if_first_time), true)) {
            
            Intent intent = new Intent(getContext(), GuideTutorialActivity.class);
            intent.putExtra("extra_which_view", getString(R.string.guide_tutorial));
            startActivity(intent);
            
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // Writing false here makes the else-if branch below skip the upgrade page on later
            // launches.
            editor.putBoolean(getString(R.string.has_shown_upgrade_page), false);
            editor.commit();
        } else if (sp.getBoolean(getString(R.string.has_shown_upgrade_page), true)) {
            Intent intent = new Intent(getContext(), GuideTutorialActivity.class);
            intent.putExtra("extra_which_view", getString(R.string.has_shown_upgrade_page));
            startActivity(intent);
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        setHasOptionsMenu(true); // 显示ActionBar菜单
        
        // init nav menu on ActionBar
        mNavBarWithMenu = new NavBarWithMenu(getActionBar());
        
        enableClickedActionBarThenBackToTop(true);
        setBackToTopListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View paramView) {
                if (mSWListView != null) {
                    mSWListView.scrollToTop();
                }
            }
        });
        
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        RemoteResourceManager manager = ((SnowBallApplication) (getActivity().getApplication())).getCacheManager();
        PullToRefreshListViewWithMore mPullToRefreshListView = (PullToRefreshListViewWithMore) rootView.findViewById(R.id.pull_refresh_list);
        
        // init pull to refresh listview
        mSWListView = new StatusSBListView(mPullToRefreshListView, this);
        mSWListView.setEmptyDataDesc(getString(R.string.empty_status_tip_all));
        
        // init list adapter
        if (mStatusAdapter == null) {
            mStatusAdapter = new StatusListAdapter(getActivity(), manager);
        }
        mSWListView.setAdapter(mStatusAdapter);
        mSWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read at position - 1, so list position 1 maps to adapter item 0.
                Status status = (Status) mSWListView.getAdapter().getItem(position - 1);
                
                Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                intent.putExtra("status", (Parcelable) status);
                // Request code 1 is matched in onActivityResult, where result code 2 removes a
                // deleted status.
                startActivityForResult(intent, 1);
            }
        });
        
        // Runs after mSWListView and its adapter exist, because the navigation listener installed
        // there calls into mSWListView.
        initNavMenu();
        
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (SnowBallApplication.isMessengerEnabled(getContext())) {
            final Intent messengerService = new Intent(getContext().getApplicationContext(), MessengerService.class);
            getContext().startService(messengerService);
            final Intent intent = new Intent("com.sollenex.android.action.updateClientVersion");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        
    }
    
    /**
     * Fills the menu, installs the selection listener, and restores the item saved in
     * onDestroyView when the view is recreated.
     */
    private void initNavMenu() {
        
        addMenuItems();
        mNavBarWithMenu.setListNavigationCallbacks(mNavMenuListener);
        if (mSelectedItem != null) {
            mNavBarWithMenu.setSelectedNavigationItem(mSelectedItem);
        }
        
        // register receiver for user groups change
        getActivity().registerReceiver(userGroupBr, new IntentFilter("intent_update_user_groups"));
    }
    
    /**
     * Add menu items of status categories
     */
    final void addMenuItems() {
        
        // The switch statements use these ids, not the display order. Trade is shown third but has
        // id 4.
        mNavBarWithMenu.addMenuItem(0, getString(R.string.item_status_all));
        mNavBarWithMenu.addMenuItem(1, getString(R.string.item_discuss));
        mNavBarWithMenu.addMenuItem(4, getString(R.string.item_trade));
        mNavBarWithMenu.addMenuItem(2, getString(R.string.item_news));
        mNavBarWithMenu.addMenuItem(3, getString(R.string.item_notice));
        
        // init user groups
        initUserGroupAndStatus();
        
        // Custom groups get ids that start at the current item count. With the five fixed items
        // added, the first group gets 5, the next 6, and so on; every such id falls to the switch
        // default, which matches groups by name.
        int itemId = mNavBarWithMenu.getNavigationItemCount();
        if (mUserGroups != null && mUserGroups.size() > 0) {
            for (UserGroup group : mUserGroups) {
                mNavBarWithMenu.addMenuItem(itemId, group.getName());
                itemId++;
            }
        }
        // Id 99 marks the edit entry; clicks on it reach the listener below, which opens
        // ManageGroupInfoActivity instead of switching the list.
        mNavBarWithMenu.addMenuItem(99, "编辑用户分组");
        mNavBarWithMenu.setOnEditGroupItemClickedListener(new OnEditGroupItemClickedListener() {
            @Override
            public void onEditGroupItemClicked() {
                Intent intent = new Intent(getActivity(), ManageGroupInfoActivity.class);
                intent.putExtra("group_type_extra", 1);
                startActivity(intent);
            }
        });
    }
    
    private BroadcastReceiver userGroupBr = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // The menu is rebuilt whenever the cached custom groups have been read, including when
            // none remain.
            initUserGroupAndStatus();
            if (mUserGroups != null) {
                // All items are removed first because addMenuItems re-adds the five fixed items;
                // addMenuItems also parses the cache again through initUserGroupAndStatus.
                mNavBarWithMenu.removeAllItems();
                addMenuItems();
            }
        }
    };
    
    /**
     * Null until the cached JSON is parsed successfully. It then holds only custom groups, because
     * ids 0 and 1 are removed.
     */
    Group<UserGroup> mUserGroups = null;
    
    @SuppressWarnings("unchecked")
    final void initUserGroupAndStatus() {
        
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // If the key is absent or the JSON fails to parse, mUserGroups and the cached statuses
        // keep their previous values; on a parse failure the error also goes to ErrorHandler.
        String cacheData = sp.getString("user_groups_cache_data", null);
        if (cacheData != null) {
            
            try {
                mUserGroups = new GroupParser(new UserGroupParser()).parse(new JSONArray(cacheData));
                
                // remove default groups (id 0 and 1)
                Iterator<UserGroup> iter = mUserGroups.iterator();
                while (iter.hasNext()) {
                    UserGroup userGroup = iter.next();
                    if (userGroup.getGroupId() == 0L || userGroup.getGroupId() == 1L) {
                        iter.remove();
                    }
                }
                
                queryCachedUserGroupStatuses(mUserGroups);
            } catch (JSONException e) {
                ErrorHandler.handle(getActivity(), e);
            }
        }
    }
    
    /**
     * 根据分组的到该组中的所有人的动态信息
     */
    private void queryCachedUserGroupStatuses(Group<UserGroup> userGroups) {
        long fromTime = System.currentTimeMillis();
        
        for (UserGroup userGroup : userGroups) {
            // The UserStore category is groupId + orderId; for example, group 12 with order 3
            // reads category 15. insertStatusToDB uses the same sum, so reads match writes.
            // intValue keeps only the low 32 bits of the id.
            int catID = Long.valueOf(userGroup.getGroupId()).intValue() + userGroup.getOrderId();
            List<Status> statuses = UserStore.getInstance(getContext()).queryStatuses(catID);
            // Only non-empty results are stored. A group with no cached statuses gets an empty
            // Group when its menu item is selected.
            if (statuses != null && statuses.size() > 0) {
                Group<Status> statusGroup = new Group<Status>(statuses);
                cachedGroupedStatusData.put(userGroup, statusGroup);
            }
        }
        String.format("---- queryCachedUserGroupStatuses : [time:%d] ----", (System.currentTimeMillis() - fromTime));
        DebugLog.trace();
    }
    
    @Override
    public void onDestroyView() {
        // Remembered so initNavMenu can restore the selection, and so the menu listener can tell
        // whether the same item was chosen again.
        mSelectedItem = mNavBarWithMenu.getSelectedNavigationItem();
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(sucessRefreshTokenBR);
        getActivity().unregisterReceiver(userGroupBr);
        super.onDestroy();
    }
    
    /**
     * Returns the stored group itself, not a copy, so callers that add to it change the cached
     * data. A fresh empty group is returned when nothing is selected or no custom group name
     * matches the title, for example the edit item 99.
     */
    public Group<Status> getCurrentStatusData() {
        
        Group<Status> data = new Group<Status>();
        
        if (mNavBarWithMenu.getSelectedNavigationItem() != null) {
            switch (mNavBarWithMenu.getSelectedNavigationItem().getItemId()) {
            case 0: // all
                data = allStatusData;
                break;
            case 1: // discussion
                data = discussStatusData;
                break;
            case 2: // news
                data = newsStatusData;
                break;
            case 3: // notice
                data = noticeStatusData;
                break;
            case 4: // trade
                data = tradeStatusData;
                break;
            
            default:
                // custom user group
                if (mUserGroups != null) {
                    for (UserGroup userGroup : mUserGroups) {
                        // The loop has no break, so if two groups share a name the last one wins.
                        if (userGroup.getName().equals(mNavBarWithMenu.getSelectedNavigationItem().getItemTitle())) {
                            // The empty group is stored before it is returned, so statuses later
                            // added to it stay in the cache.
                            if (!cachedGroupedStatusData.containsKey(userGroup)) {
                                cachedGroupedStatusData.put(userGroup, new Group<Status>());
                            }
                            data = cachedGroupedStatusData.get(userGroup);
                        }
                    }
                }
                break;
            }
        }
        
        return data;
    }
    
    /**
     * 将首页信息流数据放入缓存
     */
    final void insertStatusToDB() {
        
        final long fromTime = System.currentTimeMillis();
        
        if (allStatusData != null && allStatusData.size() > 0) {
            UserStore.getInstance(getContext()).insertStatuses(allStatusData.size() > 20 ? allStatusData.subList(0, 20) : allStatusData, 1);
        }
        
        if (discussStatusData != null && discussStatusData.size() > 0) {
            UserStore.getInstance(getContext()).insertStatuses(discussStatusData.size() > 20 ? discussStatusData.subList(0, 20) : discussStatusData, 2);
        }
        
        if (newsStatusData != null && newsStatusData.size() > 0) {
            UserStore.getInstance(getContext()).insertStatuses(newsStatusData.size() > 20 ? newsStatusData.subList(0, 20) : newsStatusData, 3);
        }
        
        if (noticeStatusData != null && noticeStatusData.size() > 0) {
            UserStore.getInstance(getContext()).insertStatuses(noticeStatusData.size() > 20 ? noticeStatusData.subList(0, 20) : noticeStatusData, 4);
        }
        
        if (tradeStatusData != null && tradeStatusData.size() > 0) {
            UserStore.getInstance(getContext()).insertStatuses(tradeStatusData.size() > 20 ? tradeStatusData.subList(0, 20) : tradeStatusData, 6);
        }
        
        Iterator<Map.Entry<UserGroup, Group<Status>>> it = cachedGroupedStatusData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UserGroup, Group<Status>> e = it.next();
            UserGroup ug = e.getKey();
            Group<Status> statuses = e.getValue();
            
            int catID = Long.valueOf(ug.getGroupId()).intValue() + ug.getOrderId();
            UserStore.getInstance(getContext()).insertStatuses(statuses.size() > 20 ? statuses.subList(0, 20) : statuses, catID);
        }
        String.format("---- insertStatusToDB : [time:%d] ----", (System.currentTimeMillis() - fromTime));
        DebugLog.trace();
    }
    
    @Override
    public Request<Group<Status>> onPullToRefresh(ResponseListener<Group<Status>> listener) {
        return refreshStatusData(false, listener);
    }
    
    @Override
    public Request<Group<Status>> onGetMore(ResponseListener<Group<Status>> listener) {
        return refreshStatusData(true, listener);
    }
    
    /**
     * 刷新用户动态信息流
     *
     * @param isLoadMore
     *            true:加载更多，false:刷新新微博
     * @param l
     *            数据返回回调
     * @return 请求对象
     */
    private Request<Group<Status>> refreshStatusData(boolean isLoadMore, ResponseListener<Group<Status>> l) {
        
        // Set here and cleared in onRequestDataComplete.
        mRefreshing = true;
        
        long sinceId = 0;
        long maxId = 0;
        Group<Status> statuses = getCurrentStatusData();
        
        // Paging uses the group's ends. With ids [105, 104, 98], a refresh sends sinceId 105 and
        // maxId 0, while load-more sends sinceId 0 and maxId 98. An empty group sends 0 for both.
        if (statuses.size() != 0) {
            if (!isLoadMore) {
                sinceId = statuses.get(0).getStatusId();
            } else {
                Status lastStatus = statuses.get(statuses.size() - 1);
                maxId = lastStatus.getStatusId();
            }
        }
        
        SnowBallClient requestManager = ((SnowBallApplication) (getActivity().getApplication())).getRequestManager();
        long currentGID = 0;
        
        // For a custom group the request carries the group id and the discuss type; fixed items
        // send group id 0 and the type set by the menu listener.
        if (currentUserGroup != null) { // 自定义组
            currentGID = currentUserGroup.getGroupId();
            currentStatusType = getString(R.string.status_type_discuss);
        }
        return requestManager.statusApi.getStatuses(currentStatusType, sinceId, maxId, currentGID, l);
    }
    
    @Override
    public void onRequestDataComplete(Group<Status> data, Exception exception, boolean isLoadMore) {
        
        // the fragment may already be detached
        if (getActivity() == null) {
            return;
        }
        
        if (exception != null) {
            ErrorHandler.handle(getActivity(), exception);
        }
        
        // A null result becomes an empty group so the size checks below need no null guard; an
        // exception is reported above, but processing still continues.
        if (data == null) {
            data = new Group<Status>();
        } else {
            data.size();
        }
        
        Group<Status> statuses = getCurrentStatusData();
        
        // Returned statuses are copied into the stored group only when that group is empty, as on
        // the first load of a category.
        if (statuses.size() == 0) {
            statuses.addAll(data);
        }
        
        // A refresh that returns exactly 20 statuses clears the list's data; fewer leaves it as
        // is.
        if (!isLoadMore && data.size() == 20) {
            // 刷新新微博时清除旧微博
            mSWListView.clearData();
        }
        
        ((MainActivity) getActivity()).updateItemUnreadCount("status", 0);
        
        mRefreshing = false;
        unReadStatusCount = 0;
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 2) {
                // With result code 2 the returned intent carries the deleted id; a missing extra
                // gives 0.
                long deleteId = data.getLongExtra("delete_status_id", 0L);
                Group<Status> statuses = mSWListView.getAdapter().getGroup();
                // Stops at the first status with that id, then removes it from UserStore and
                // redraws the list.
                for (Status s : statuses) {
                    if (s.getStatusId() == deleteId) {
                        statuses.remove(s);
                        break;
                    }
                }
                UserStore.getInstance(getContext()).deleteStatus(deleteId);
                mSWListView.getAdapter().notifyDataSetChanged();
            }
        }
    }
    
    NavMenuItem mSelectedItem;
    
    /**
     * For each selection, sets the status type, the backing group and the empty-list text, then
     * decides whether to fetch or keep the cached data.
     */
    private NavMenuListener mNavMenuListener = new NavMenuListener() {
        
        @Override
        public boolean onNavMenuItemSelected(NavMenuItem item) {
            
            Group<Status> statuses = null;
            // Cleared first so a fixed item never inherits the group id of a previously selected
            // custom group.
            currentUserGroup = null;
            
            switch (item.getItemId()) {
            case 0: // all
                currentStatusType = "";
                statuses = allStatusData;
                mSWListView.setEmptyDataDesc(getString(R.string.empty_status_tip_all));
                break;
            case 1: // discussion
                currentStatusType = getString(R.string.status_type_discuss);
                statuses = discussStatusData;
                mSWListView.setEmptyDataDesc(getString(R.string.empty_status_tip_discuss));
                break;
            case 2: // news
                currentStatusType = getString(R.string.status_type_news);
                statuses = newsStatusData;
                mSWListView.setEmptyDataDesc(getString(R.string.empty_status_tip_news));
                break;
            case 3: // notice
                currentStatusType = getString(R.string.status_type_notice);
                statuses = noticeStatusData;
                mSWListView.setEmptyDataDesc(getString(R.string.empty_status_tip_notice));
                break;
            case 4: // trade
                currentStatusType = getString(R.string.status_type_trade);
                statuses = tradeStatusData;
                mSWListView.setEmptyDataDesc(getString(R.string.empty_status_tip_trade));
                break;
            
            default:
                // custom user group
                if (mUserGroups != null) {
                    for (UserGroup userGroup : mUserGroups) {
                        
                        if (userGroup.getName().equals(item.getItemTitle())) {
                            currentUserGroup = userGroup;
                            if (!cachedGroupedStatusData.containsKey(userGroup)) {
                                
                                cachedGroupedStatusData.put(userGroup, new Group<Status>());
                            }
                            
                            statuses = cachedGroupedStatusData.get(userGroup);
                        }
                    }
                }
                
                // Custom groups reuse the discussion empty-list text.
                mSWListView.setEmptyDataDesc(getString(R.string.empty_status_tip_discuss));
                break;
            }
            
            // mSelectedItem is assigned only in onDestroyView, so this compares against the item
            // remembered at the last view teardown. It counts as the same group when nothing was
            // remembered yet.
            boolean isSameGroupClicked = mSelectedItem != null && mSelectedItem.getItemId() != item.getItemId() ? false : true;
            mSWListView.setGroup(statuses);
            
            // A pending request from showLastestNotices always refreshes once and is then cleared.
            if (toShowLastestNotices) {
                toShowLastestNotices = false;
                mSWListView.toRefreshing();
            } else if (!isSameGroupClicked || statuses.size() == 0 || unReadStatusCount != 0) {
                mSWListView.toRefreshing();
            } else {
                mSWListView.stopRequesting();
                mSWListView.onRequestDataComplete(new Group<Status>(), null, false);
            }
            return true;
        }
    };
    
    boolean toShowLastestNotices = false;
    
    /**
     * The flag is set before selecting, so if the selection reaches the menu listener it refreshes
     * instead of showing cached data.
     */
    public void showLastestNotices() {
        toShowLastestNotices = true;
        NavMenuItem navMenuItem = mNavBarWithMenu.getNavMenuItem(3); // 获取公告
        // NavMenuItem := noitce
        mNavBarWithMenu.setSelectedNavigationItem(navMenuItem);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The icon is looked up from a theme attribute; the TypedArray is recycled once its
        // resource id has been read.
        TypedArray iconResIds = getActivity().getTheme().obtainStyledAttributes(new int[] { R.attr.iconAddStatus });
        menu.add(0, MENU_ITEM_WRITE, 0, "发讨论").setIcon(iconResIds.getResourceId(0, 0)) // add icon
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        iconResIds.recycle();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_WRITE) {
            Intent intent = new Intent(getActivity(), WriteStatusActivity.class);
            // Write type 3 is passed to WriteStatusActivity through extra_write_type.
            intent.putExtra("extra_write_type", 3);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == MENU_ITEM_TALK) {
            Intent intent = new Intent(getActivity(), RecentTalkActivity.class);
            startActivity(intent);
        }
        return false;
    }
    
    @Override
    public void onRequest(BaseRequest baseRequest) {
    }
    
    /**
     * 设置未读微博数
     */
    public void setUnReadStatusCount(int count) {
        unReadStatusCount = count;
    }
    
    RefreshCommentAndRepostCountTask mRefreshCommentAndRepostCountTask = null;
    
    /**
     * Reschedules itself every 30 seconds. A new task starts only when none exists or the last one
     * has finished, so overlapping ticks never run two tasks from here at once. The task holds the
     * fragment through a WeakReference.
     */
    Runnable refreshCommentAndRepostCountRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (mRefreshCommentAndRepostCountTask == null || mRefreshCommentAndRepostCountTask.getStatus() == AsyncTask.Status.FINISHED) {
                mRefreshCommentAndRepostCountTask = new RefreshCommentAndRepostCountTask(new WeakReference<HomeFragment>(HomeFragment.this));
                mRefreshCommentAndRepostCountTask.execute();
            }
            mHandler.postDelayed(refreshCommentAndRepostCountRunnable, 30000);
        }
    };
    
    @Override
    public void onStart() {
        // The first count refresh runs one second after start; onStop removes pending runs, but a
        // task already executing continues.
        mHandler.postDelayed(refreshCommentAndRepostCountRunnable, 1000L);
        super.onStart();
    }
    
    @Override
    public void onStop() {
        mHandler.removeCallbacks(refreshCommentAndRepostCountRunnable);
        
        // The save is delayed by one second and happens only for a logged-in user; it runs
        // insertStatusToDB on the handler's thread.
        if (((SnowBallApplication) getActivity().getApplication()).isLoggedIn()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    insertStatusToDB();
                }
            }, 1000);
        }
        super.onStop();
    }
}
