/*
 * Talks are swapped in up to three steps. setTalks parks a new list in pending. reload, if called,
 * fills names and pictures on the pending list, or on the shown list when nothing is pending.
 * update then posts to the main thread, which moves pending into talks and redraws. When the apply
 * entry is shown it takes position 0, and every talk moves down by one.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.message.model.TalkSessionList;

import java.util.List;

/**
 * The rows of the recent talks (RecentTalkFragment): while requests to join the user's groups
 * wait, the entry of the apply list on top (view type 1), then one row a talk (view type 0) with
 * its picture, name, unread count and last message; the folded talks stand as one row.
 */
public class RecentTalkAdapter extends BaseAdapter {
    private final Context context;
    private final boolean collapsed;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options;
    /**
     * Tied to the main looper, so the runnable that update posts runs on the UI thread whichever
     * thread calls update.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Talk> talks;
    /**
     * setTalks may write this from another thread while the posted runnable reads it; volatile
     * lets the runnable see the latest write.
     */
    private volatile List<Talk> pending;
    /**
     * Null until set; while it is null or its count is 0, no apply entry is shown.
     */
    private TalkSessionList talkSessionList;

    /** collapsed: the rows are the folded talks, with no apply list entry. */
    public RecentTalkAdapter(Context context, List<Talk> talks, boolean collapsed) {
        this.context = context;
        this.talks = talks;
        this.collapsed = collapsed;
        // The same placeholder is shown for an empty address, a failed load and a load in
        // progress.
        this.options = ImageCacheUtil.getOptionsBuilder().showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnFail(R.drawable.profile_blue_30).showImageOnLoading(R.drawable.profile_blue_30).build();
    }

    /** The talks the next update() shows. */
    public void setTalks(List<Talk> talks) {
        this.pending = talks;
    }

    public List<Talk> getTalks() {
        return talks;
    }

    /** Names and pictures the talks anew from the stored users and groups (off the main thread). */
    public void reload() {
        // Filling in the pending list first means the rows show names as soon as update swaps the
        // list in.
        List<Talk> list = pending != null ? pending : talks;
        UserStore store = UserStore.getInstance(context);
        for (Talk talk : list) {
            // A folded row stands for several talks and has no single user or group to fill in.
            if (talk.isCollapsed()) {
                continue;
            }
            if (talk.isGroup()) {
                IMGroup group = store.getIMGroup(talk.getId());
                // When nothing is stored for this id, the talk keeps the group or user it already
                // had.
                if (group != null) {
                    talk.setGroup(group);
                }
            } else {
                User user = store.getUser(talk.getId());
                if (user != null) {
                    talk.setUser(user);
                }
            }
        }
    }

    /** Shows the talks last set and redraws the rows, on the main thread. */
    public void update() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If setTalks is called twice before this runs, only the second list is shown;
                // without setTalks, update only redraws.
                if (pending != null) {
                    talks = pending;
                    pending = null;
                }
                notifyDataSetChanged();
            }
        });
    }

    /** Drops the redraws not yet done. */
    public void release() {
        // Removes every callback posted on this handler, so a swap not yet done is dropped and
        // pending keeps its list until the next update.
        handler.removeCallbacksAndMessages(null);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setTalkSessionList(TalkSessionList talkSessionList) {
        this.talkSessionList = talkSessionList;
    }

    private boolean showsApplies() {
        return !collapsed && talkSessionList != null && talkSessionList.getGroupApplyCount() > 0;
    }

    @Override
    public int getCount() {
        // For example, 5 talks with 2 waiting requests give 6 rows; with no waiting requests, 5
        // rows.
        return talks.size() + (showsApplies() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (showsApplies()) {
            // For example, with the apply entry shown, position 3 maps to talks.get(2).
            return position == 0 ? talkSessionList : talks.get(position - 1);
        }
        return talks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so every id shifts by one when the apply entry appears or goes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showsApplies() && position == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both view types use the same layout, so a recycled view of either type can be refilled
        // as the other.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.recent_talk_item, parent, false);
        ImageView avatar = (ImageView) view.findViewById(R.id.recent_talk_avatar);
        TextView name = (TextView) view.findViewById(R.id.recent_talk_name);
        TextView summary = (TextView) view.findViewById(R.id.recent_talk_summary);
        if (getItemViewType(position) == 1) {
            avatar.setImageResource(R.drawable.profile_blue_30);
            // For example, 3 waiting requests give the recent_talk_group_apply text followed by "
            // (3)".
            name.setText(context.getString(R.string.recent_talk_group_apply) + " (" + talkSessionList.getGroupApplyCount() + ")");
            // Clears any summary left in a recycled talk row.
            summary.setText(null);
            return view;
        }
        Talk talk = (Talk) getItem(position);
        // The title is the folded label for a folded row, otherwise the talk's name, or its id as
        // text when the talk has no name.
        String title = talk.isCollapsed() ? context.getString(R.string.recent_talk_collapsed)
                : talk.getName() == null ? String.valueOf(talk.getId()) : talk.getName();
        // For example, a talk named Ann with 2 unread shows "Ann (2)"; with 0 unread it shows only
        // "Ann".
        name.setText(talk.getUnread() > 0 ? title + " (" + talk.getUnread() + ")" : title);
        summary.setText(talk.getSummary());
        // A folded row passes a null address, so the empty-address placeholder set in the
        // constructor is shown.
        imageLoader.displayImage(talk.isCollapsed() ? null : talk.getProfileImageUrl(), avatar, options);
        return view;
    }
}
