/*
 * Shows the recent conversations list and keeps it current. The root view is inflated once and
 * reused each time the view is recreated. onViewCreated and onResume each start a background
 * thread that reads talks from UserStore, sorts them, and then either refreshes the existing
 * adapter or builds one and posts its attachment to the main thread. A local broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, turns connection broadcasts into
 * ActionBar titles and reloads the group-apply count. Taps open a chat, a collapsed-talk list or
 * the apply list depending on the row type, and a long press offers deletion.
 */
package com.sollenex.android.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.R;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.message.adapter.RecentTalkAdapter;
import com.sollenex.android.message.model.TalkSessionList;
import com.sollenex.android.util.ActionSender;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.ImageCacheUtil;
import com.sollenex.android.view.BaseFragment;
import com.sollenex.android.view.GuideTutorialActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Fields are shared between the UI thread and the loader threads; the loaders assign talks and
 * adapter while holding the fragment's monitor.
 */
public class RecentTalkFragment extends BaseFragment {
    // 聊天列表Adapter
    RecentTalkAdapter adapter;
    // 聊天列表
    ListView listView;
    /**
     * Kept so onDestroyView can unregister the receiver on the same manager it was registered
     * with.
     */
    LocalBroadcastManager localBroadcastManager;
    BroadcastReceiver connectionReceiver;
    /**
     * The field outlives onDestroyView, so a later onCreateView reuses this view instead of
     * inflating it again.
     */
    View rootView;
    // 会话数据
    List<Talk> talks;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The first call inflates the layout; later calls reuse the cached view, which may still
        // be attached to the previous container, and a view that already has a parent cannot be
        // added again, so it is detached first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recent_talk, container, false);
            listView = (ListView) rootView.findViewById(R.id.list);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // 设置 ActionBar 标题
        getActionBar().setTitle(getString(R.string.title_recent_talk));
        // 显示 Fragment 菜单
        setHasOptionsMenu(true);

        // A missing preference counts as first use, so the tutorial opens on every view creation
        // until something stores false under this key.
        boolean isFristRm = PreferenceManager
                .getDefaultSharedPreferences(getContext()).getBoolean(
                        getString(R.string.key_is_first_using_recent_talk_fragment),
                        true);
        if (isFristRm) {
            Intent intent = new Intent(getContext(), GuideTutorialActivity.class);
            intent.putExtra("extra_which_view", getString(R.string.tutorial_which_view_recent_talk_guide));
            startActivity(intent);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sollenex.android.action.connectionReady");
        intentFilter.addAction("com.sollenex.android.action.connectionLoading");
        intentFilter.addAction("com.sollenex.android.action.connectionLost");
        intentFilter.addAction("com.sollenex.android.action.refreshGroupApply");
        // A fresh receiver is created on each onCreateView, and onDestroyView unregisters it, so
        // registrations stay paired with view lifetimes.
        connectionReceiver = new BroadcastReceiver() {
            // 当前连接状态
            private int connectionState = -1;

            // 改变标题
            @Override
            public final void onReceive(Context context, Intent intent) {
                // 当 fragment detach 时, 防崩
                try {
                    // getActionBar can throw or return null once the fragment is detached; either
                    // case ends handling without touching the title.
                    if (getActionBar() == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // connectionState starts at -1, so the first connection broadcast always sets a
                // title. After that, a repeat of the current state is ignored; for example, two
                // connectionLost broadcasts in a row set the title only once. refreshGroupApply is
                // never filtered.
                if (intent.getAction().equals("com.sollenex.android.action.connectionReady")
                        && connectionState != 0) {
                    connectionState = 0;
                    getActionBar().setTitle("聊天");
                } else if (intent.getAction().equals("com.sollenex.android.action.connectionLoading")
                        && connectionState != 1) {
                    connectionState = 1;
                    getActionBar().setTitle("连接中...");
                } else if (intent.getAction().equals("com.sollenex.android.action.connectionLost")
                        && connectionState != 2) {
                    connectionState = 2;
                    getActionBar().setTitle("未连接");
                } else if (intent.getAction().equals("com.sollenex.android.action.refreshGroupApply")) {
                    loadGroupApplyCount();
                }
            }
        };

        // 设定监听
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(connectionReceiver, intentFilter);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up from the view passed in, which is the same cached rootView returned by
        // onCreateView.
        listView = (ListView)view.findViewById(R.id.list);

        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Locking on the fragment keeps this load and the one started from onResume from
                // interleaving their writes to talks and adapter.
                synchronized (RecentTalkFragment.this) {
                    Talk p = null;
                    try {
                        // Talk List
                        talks = UserStore.getInstance(getContext())
                                .getTalks(false);
                        p = UserStore.getInstance(getContext())
                                .getExtraTalk();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a read failure nothing is refreshed, and the list keeps whatever it
                        // showed before.
                        return;
                    }

                    // The extra talk is appended before sorting, so Talk.COMPARATOR decides its
                    // position rather than it always sitting last.
                    if (p != null) {
                        talks.add(p);
                    }
                    Collections.sort(talks, Talk.COMPARATOR);

                    // The adapter is created only once; later loads hand it the new list and
                    // reload it.
                    if (adapter != null) {
                        adapter.setTalks(talks);
                        adapter.reload();
                    } else {
                        // The adapter is built off the main thread but attached to the ListView
                        // only inside the posted runnable, because views must be touched on the
                        // main looper.
                        adapter = new RecentTalkAdapter(getActivity(), talks, false);

                        // 回到主线程设置 ListView
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        // The empty tip is added to rootView only when no empty
                                        // view is set yet, so repeated attachments never stack
                                        // several tip views.
                                        if (listView.getEmptyView() == null) {
                                            TextView emptyView = new TextView(getContext());
                                            emptyView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dim40), 0, 0);
                                            emptyView.setText(R.string.recent_talk_fragment_empty_tip);
                                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity
                                            // 1 is CENTER_HORIZONTAL.
                                            emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                                            emptyView.setGravity(1);
                                            // Unit 0 is pixels, which matches getDimension, since
                                            // that already returns the size in pixels.
                                            emptyView.setTextSize(0, getResources().getDimension(R.dimen.font18));
                                            emptyView.setTextColor(getResources().getColor(R.color.color_text_black));
                                            ((ViewGroup)rootView).addView(emptyView, new ViewGroup.LayoutParams(-1, -1));
                                            listView.setEmptyView(emptyView);

                                        }
                                        listView.setAdapter(adapter);
                                        // Image loading keeps running during a slow touch scroll
                                        // and pauses only while the list is flinging.
                                        listView.setOnScrollListener(new PauseOnScrollListener(adapter.getImageLoader(), false, true));
                                    }
                                }
                        );

                    }
                    // ListView 适配器更新
                    adapter.update();
                    // Each load also re-queries the pending group-apply count so that row matches
                    // the freshly loaded talks.
                    loadGroupApplyCount();
                }
            }
        }).start();


        // CHAT LISTVIEW ITEM CLICK listener
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // 0 -> Chat view 1 -> groupApply view
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Type 0 rows are talks and type 1 is the group-apply entry; any other
                        // type ignores taps.
                        if (adapter.getItemViewType(pos) == 0) {
                            // Collapsed
                            if (((Talk) adapter.getItem(pos)).isCollapsed()) {
                                // A collapsed row stands for several talks, so it opens a list
                                // screen flagged as collapsed instead of a single chat.
                                Intent intent = new Intent(parent.getContext(), TalkListActivity.class);
                                intent.putExtra("extra_collapsed_boolean", true);

                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(parent.getContext(), ChatActivity.class);
                                // The Talk is passed whole as a Parcelable extra under the key
                                // "talk".
                                intent.putExtra("talk", (Parcelable) adapter.getItem(pos));
                                startActivity(intent);
                            }
                        } else if (adapter.getItemViewType(pos) == 1) {
                            Intent intent = new Intent(parent.getContext(), ApplyListActivity.class);
                            startActivity(intent);
                        }
                    }
                }
        );

        // LONG CLICK
        listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int pos, long l) {
                        // Only ordinary talk rows get the delete dialog; for collapsed rows and
                        // other types, returning false leaves the long press unconsumed.
                        if (adapter.getItemViewType(pos) == 0) {
                            final Talk talk = (Talk)adapter.getItem(pos);
                            if (!talk.isCollapsed()) {
                                (new AlertDialog.Builder(view.getContext())).setTitle(R.string.recent_talk_delete).setItems(new String[]{RecentTalkFragment.this.getString(R.string.favorites_delete)}, new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // The dialog has a single item, so index 0 is the delete
                                        // choice.
                                        if (which == 0) {
                                            RecentTalkFragment.this.deleteTalk(talk);
                                        }

                                    }
                                }).show();
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
        );

        // 请求会话扩展信息
        ActionSender.send(getContext(), "com.sollenex.android.action.getMessageSessionsExts", null, null);
        // Records an analytics event each time the list view is created.
        MobclickAgent.onEvent(getContext(), "IM_home");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it, a later onCreateView would
        // leave two receivers changing the title.
        localBroadcastManager.unregisterReceiver(connectionReceiver);
        if (adapter != null) {
            adapter.release();
        }

        // 清理caches
        final Context applicationContext = getActivity().getApplicationContext();
        (new Thread(
                new Runnable() {
                    @Override
                    public final void run() {
                        // The thread holds the application context captured before teardown, not
                        // the activity, so it can finish after the fragment's view is gone.
                        try {
                            try {
                                File cacheDir = new File(ImageCacheUtil.getCachePath(applicationContext));
                                // The whole cache is cleared only when the directory holds more
                                // than 1000 entries; for example, 1001 files triggers clearing and
                                // 1000 does not.
                                if (cacheDir.exists() && cacheDir.isDirectory() && cacheDir
                                        .list().length > 1000) {
                                    ImageCacheUtil.clearCache(applicationContext);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "ClearCachedImages"
        )
        ).start();


        super.onDestroyView();
    }


    /**
     * Removes the row immediately, then marks the talk inactive and saves it rather than deleting
     * it. It then broadcasts the talk on setTalkState so other local receivers can update.
     */
    public final void deleteTalk(Talk talk) {
        adapter.getTalks().remove(talk);
        adapter.notifyDataSetChanged();
        talk.setActive(false);
        UserStore.getInstance(this.getContext()).saveTalk(talk);
        Intent intent = new Intent("com.sollenex.android.action.setTalkState");
        intent.putExtra("extra_talk", talk);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重新加载会话列表
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Same load as in onViewCreated, so returning to the screen picks up talks changed
                // elsewhere; if both loads run together, the lock makes the second wait.
                synchronized (RecentTalkFragment.this) {
                    Talk p = null;
                    try {
                        // Talk List
                        talks = UserStore.getInstance(getContext())
                                .getTalks(false);
                        p = UserStore.getInstance(getContext())
                                .getExtraTalk();

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (p != null) {
                        talks.add(p);
                    }
                    Collections.sort(talks, Talk.COMPARATOR);

                    if (adapter != null) {
                        adapter.setTalks(talks);
                        adapter.reload();
                    } else {
                        adapter = new RecentTalkAdapter(getActivity(), talks, false);

                        // 回到主线程设置 ListView
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (listView.getEmptyView() == null) {
                                            TextView emptyView = new TextView(getContext());
                                            emptyView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dim40), 0, 0);
                                            emptyView.setText(R.string.recent_talk_fragment_empty_tip);
                                            emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                                            emptyView.setGravity(1);
                                            emptyView.setTextSize(0, getResources().getDimension(R.dimen.font18));
                                            emptyView.setTextColor(getResources().getColor(R.color.color_text_black));
                                            ((ViewGroup)rootView).addView(emptyView, new ViewGroup.LayoutParams(-1, -1));
                                            listView.setEmptyView(emptyView);

                                        }
                                        listView.setAdapter(adapter);
                                        listView.setOnScrollListener(new PauseOnScrollListener(adapter.getImageLoader(), false, true));
                                    }
                                }
                        );

                    }
                    // ListView 适配器更新
                    adapter.update();
                    loadGroupApplyCount();
                }
            }
        }).start();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The plus icon is resolved from the theme attribute, so it follows the active theme;
        // getResourceId yields 0 when the theme lacks it.
        int[] attrs = new int[] { R.attr.iconPlus };

        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);

        // Item id 1 is the value onOptionsItemSelected checks for.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, getContext().getString(R.string.create_new_group));
        item.setIcon(ta.getResourceId(0, 0));
        // The TypedArray is recycled as soon as the resource id has been read.
        ta.recycle();
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            Intent intent = new Intent(getContext(), GroupCreateActivity.class);
            Bundle bundle = new Bundle();
            // Passes create_chat=true to GroupCreateActivity; super still runs for every item,
            // including this one.
            bundle.putBoolean("create_chat", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    // 加载Group apply 数量
    final void loadGroupApplyCount() {
        // Response
        ResponseListener<TalkSessionList> response = new ResponseListener<TalkSessionList>() {
            @Override
            public final void onResponse(TalkSessionList talkSessionList) {
                // Hands the fetched session list to the adapter and redraws, so the apply row
                // reflects the new count.
                adapter.setTalkSessionList(talkSessionList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public final void onErrorResponse(VolleyError error) {
                // Failures go to the shared error handler, and the adapter keeps its previous
                // apply data.
                ErrorHandler.handle(getContext(), error);
            }
        };

        // Send query
        getSnowBallClient().messageApi.getGroupApplyCount(response);
    }

}
