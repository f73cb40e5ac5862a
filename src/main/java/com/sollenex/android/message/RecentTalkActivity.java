/*
 * Lists the unfolded talks from TalkCache, filtered by name or pinyin, and changes the title in
 * response to connection broadcasts. reload rebuilds the list on every onResume, after a search
 * and after clearing unread counts. A banner asking to turn on notifications stays visible while
 * they are off for the app.
 */
package com.sollenex.android.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * The recent talks: every stored talk that is not folded away, pinned ones first, then the latest.
 * The title shows the state of the message connection; tapping it clears the unread counts; a
 * row opens its chat.
 */
public class RecentTalkActivity extends AppBaseActivity {
    /**
     * These views are used only after onCreate calls ButterKnife.bind. The connection receiver
     * also touches titleView and tipView.
     */
    TextView titleView;
    ListView listView;
    View emptyView;
    ViewGroup rootView;
    View tipView;
    RelativeLayout noticeLayout;
    TextView noticeTextView;

    private TalkAdapter adapter;
    /**
     * An empty filter matches every talk, since every string contains the empty string.
     */
    private String filter = "";

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ready restores the normal title and hides the tip. Loading changes only the title
            // and leaves the tip as it was. Lost changes the title and shows the tip.
            if ("com.sollenex.android.action.connectionReady".equals(action)) {
                titleView.setText(R.string.title_recent_talk);
                tipView.setVisibility(View.GONE);
            } else if ("com.sollenex.android.action.connectionLoading".equals(action)) {
                titleView.setText(R.string.recent_talk_connecting);
            } else if ("com.sollenex.android.action.connectionLost".equals(action)) {
                titleView.setText(R.string.recent_talk_not_connected);
                tipView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_talk);
        // Must run before the first use of titleView below.
        ButterKnife.bind(this);
        titleView.setText(R.string.title_recent_talk);
        adapter = new TalkAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // A row opens its chat, as the older RecentTalkFragment's rows do (folded talks are not listed here).
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("talk", (Parcelable) adapter.getItem(position));
            startActivity(intent);
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sollenex.android.action.connectionReady");
        intentFilter.addAction("com.sollenex.android.action.connectionLoading");
        intentFilter.addAction("com.sollenex.android.action.connectionLost");
        // Registered for the activity's whole life, not only while it is visible, and removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so the banner goes away once notifications are turned on in
        // settings.
        noticeLayout.setVisibility(NotificationManagerCompat.from(this).areNotificationsEnabled() ? View.GONE : View.VISIBLE);
        reload();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean shouldShowActionBar() {
        return false;
    }

    /**
     * Rebuilds the rows from the cache in the order TalkCache returns them. A missing name or
     * pinyin counts as empty.
     */
    private void reload() {
        List<Talk> shown = new ArrayList<>();
        for (Talk talk : TalkCache.getInstance().getTalks(false)) {
            String name = talk.getName() == null ? "" : talk.getName();
            String pinyin = talk.getPinyin() == null ? "" : talk.getPinyin();
            // The name test is case-sensitive and the pinyin test is not. For example, filter "Zh"
            // keeps a talk with pinyin "zhangsan" even if its name does not contain "Zh".
            if (name.contains(filter) || pinyin.toLowerCase().contains(filter.toLowerCase())) {
                shown.add(talk);
            }
        }
        // clear and addAll each notify the list, which shows the empty view when nothing matched.
        adapter.clear();
        adapter.addAll(shown);
    }

    void clearUnreadCount() {
        // Only unfolded talks are reset; folded ones keep their counts. The whole list is saved
        // back before the rows are rebuilt.
        List<Talk> talks = TalkCache.getInstance().getTalks(false);
        for (Talk talk : talks) {
            talk.setUnread(0);
        }
        TalkCache.getInstance().saveTalks(talks);
        reload();
    }

    void noticeClick() {
        // Opens the system details page for this app, where notifications can be switched on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    void close() {
        // Hides the banner only until the next onResume, which shows it again if notifications are
        // still off.
        noticeLayout.setVisibility(View.GONE);
    }

    void back() {
        finish();
    }

    void search() {
        final EditText input = new EditText(this);
        // The dialog starts with the current filter. OK stores the trimmed text and reloads;
        // Cancel leaves the filter unchanged.
        input.setText(filter);
        new AlertDialog.Builder(this)
                .setTitle(R.string.recent_talk_search)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    filter = input.getText().toString().trim();
                    reload();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void more() {
        startActivity(new Intent(this, GroupCreateActivity.class));
    }

    /** One row a talk: its name with the unread count, and the summary of its last message. */
    private class TalkAdapter extends ArrayAdapter<Talk> {
        TalkAdapter() {
            // The base class never inflates resource 0, because getView inflates its own row
            // layout.
            super(RecentTalkActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only its two texts are set again.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Talk talk = getItem(position);
            // A talk without a name shows its id. An unread count above zero is appended, so
            // "Alice" with 3 unread shows "Alice (3)".
            String name = talk.getName() == null ? String.valueOf(talk.getId()) : talk.getName();
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    talk.getUnread() > 0 ? name + " (" + talk.getUnread() + ")" : name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(talk.getSummary());
            return view;
        }
    }
}
