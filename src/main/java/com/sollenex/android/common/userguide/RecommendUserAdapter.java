/*
 * Feeds an expandable list with one group per stock, titled by its nameSymbol, whose children are
 * the users recommended for that stock. Each child row shows an avatar, a name, a comment count
 * and a reason. Tapping the row toggles the user's following flag, which here marks a deselected
 * user, then redraws and reports the new selection to the OnUserSelectListener. isGroupValid
 * guards the group lookups in the count, child and view methods against a null list, a null group
 * or a null user list.
 */
package com.sollenex.android.common.userguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import java.util.List;
import java.util.Locale;

/**
 * 推荐用户适配器
 */
public class RecommendUserAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * May be null, and any group or its users may be null; such groups report no children.
     */
    private List<RecommendUserByStock> groups;
    private OnUserSelectListener listener;

    public RecommendUserAdapter(Context context, List<RecommendUserByStock> groups) {
        this.context = context;
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnUserSelectListener(OnUserSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Keeps the caller's list reference and refreshes; RecommendUserActivity fills it after
     * preselecting all users.
     */
    public void setGroups(List<RecommendUserByStock> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return (groups != null) ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (!isGroupValid(groups, groupPosition)) {
            return 0;
        }
        return groups.get(groupPosition).users.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups != null ? groups.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (!isGroupValid(groups, groupPosition)) {
            return false;
        }
        return groups.get(groupPosition).users.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_recommend_user_title, parent, false);
            viewHolder = new GroupViewHolder();
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        if (!isGroupValid(groups, groupPosition)) {
            return convertView;
        }
        // The first group hides its divider so no line sits above the first title. Recycled views
        // need the explicit VISIBLE for later groups.
        if (groupPosition == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        viewHolder.title.setText(groups.get(groupPosition).nameSymbol);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_recommend_user, parent, false);
            viewHolder.container = (RelativeLayout) convertView
                    .findViewById(R.id.rl_container);
            viewHolder.avatar = (NetImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.comments = (TextView) convertView.findViewById(R.id.tv_comments);
            viewHolder.description = (TextView) convertView
                    .findViewById(R.id.tv_description);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // For an invalid group or an empty user list, the recycled view is returned showing
        // whatever it last held.
        if (!isGroupValid(groups, groupPosition)) {
            return convertView;
        }
        if (groups.get(groupPosition).users.size() < 1) {
            return convertView;
        }
        LogManager.INSTANCE.debug("getChildView image url = " + groups.get(groupPosition).users
                .get(childPosition).getProfileDefaultImageUrl());
        String url = groups.get(groupPosition).users.get(childPosition)
                .getProfileDefaultImageUrl();
        // Every field is bound on each call because convertView may be a recycled row that showed
        // another user.
        ImageLoader.display(viewHolder.avatar, url);
        bindSelectIcon(groups.get(groupPosition).users.get(childPosition),
                viewHolder.select);
        // The listener captures the positions and looks the user up again at tap time, so it sees
        // the current groups list.
        final int p = groupPosition;
        final int c = childPosition;
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // following 为 true 表示取消选中
                User user = groups.get(p).users.get(c);
                if (!user.isFollowing()) {
                    user.setFollowing(true);
                } else {
                    user.setFollowing(false);
                    TrackEvent unrecTrackEvent = new TrackEvent(2601, 6);
                    unrecTrackEvent.addProperty("uid", String.valueOf(user.getUserId()));
                    EventFacade.report(unrecTrackEvent);
                }

                // After the toggle, the refresh redraws the select icon and the listener receives
                // the inverse of following as isSelect. For example, a fresh user with following
                // false becomes true and is reported as deselected.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onUserSelected(user, !user.isFollowing(), c);
                }
            }
        });
        viewHolder.name.setText(groups.get(groupPosition).users.get(childPosition)
                .getScreenName());
        // Formats the comments_count resource with the user's status count in the China locale.
        viewHolder.comments.setText(String.format(Locale.CHINA,
                context.getResources().getString(R.string.comments_count),
                groups.get(groupPosition).users.get(childPosition).getStockStatusCount()));
        viewHolder.description.setText(groups.get(groupPosition).users.get(childPosition)
                .getRecommendReason());

        return convertView;
    }

    /**
     * Only null checks are made; groupPosition must be within the list size, or get throws
     * IndexOutOfBoundsException.
     */
    private boolean isGroupValid(List<RecommendUserByStock> groups, int groupPosition) {
        if (groups == null) {
            return false;
        }
        if (groups.get(groupPosition) == null) {
            return false;
        }
        if (groups.get(groupPosition).users == null) {
            return false;
        }
        return true;
    }

    /**
     * A user not marked following shows the follow icon, the selected state; a following user
     * shows the empty circle.
     */
    private void bindSelectIcon(User user, ImageView view) {
        if (!user.isFollowing()) {
            view.setImageResource(R.drawable.icon_follow_user);
        } else {
            view.setImageResource(R.drawable.icon_circle_unselect);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private static class GroupViewHolder {
        View divider;
        TextView title;
    }

    private static class ChildViewHolder {
        RelativeLayout container;
        NetImageView avatar;
        TextView name;
        TextView comments;
        TextView description;
        ImageView select;
    }

    /**
     * Called after each tap; position is the child index within its group, not a flat list
     * position.
     */
    public interface OnUserSelectListener {
        void onUserSelected(User user, boolean isSelect, int position);
    }
}
