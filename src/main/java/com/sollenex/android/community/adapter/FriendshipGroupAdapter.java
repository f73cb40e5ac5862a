/*
 * Backs a checkbox list of friendship groups and keeps the chosen ones in a map keyed by group id.
 * Rows are bound from the groups list and are drawn checked and bold when their id is in that map.
 * A row click is passed to the listener by position, except for the first row, and toggleSelection
 * flips one entry and redraws every row. setGroups should come before setSelectedGroups, because
 * setSelectedGroups preselects whatever group is first in the list at that moment.
 */
package com.sollenex.android.community.adapter;

import android.graphics.Typeface;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.design.util.ResourceUtils;
import com.sollenex.android.R;
import com.sollenex.android.community.model.FriendshipGroup;

import java.util.ArrayList;
import java.util.List;

public class FriendshipGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selection is matched by group id only, so putting the same id twice keeps a single entry,
     * and a different object with the same id counts as selected.
     */
    private LongSparseArray<FriendshipGroup> selectedGroups = new LongSparseArray();
    private List<FriendshipGroup> groups;
    private GroupSelectionListener listener;

    /**
     * Receives the adapter position of a clicked row; the adapter does not change its own
     * selection on a click.
     */
    public interface GroupSelectionListener {
        void onGroupSelected(int i);
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        CheckBox selectBox;

        public GroupViewHolder(View view) {
            super(view);
            this.groupName = (TextView) view.findViewById(R.id.user_group_text);
            this.selectBox = (CheckBox) view.findViewById(R.id.is_select_box);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_user_friendship_group_item, parent, false);
        return new GroupViewHolder(itemView);
    }

    /**
     * A new click listener is set on every bind because holders are reused, and both positions are
     * captured at bind time, so a click after items move without a rebind reports the old values.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int adapterPosition = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FriendshipGroupAdapter.this.onGroupClick(position, adapterPosition, view);
            }
        });
        bindGroupView(this.groups.get(position), (GroupViewHolder) holder, position);
    }

    /**
     * Does nothing when no listener is set; row 0 is filtered by its bind position, while the
     * listener receives the adapter position.
     */
    private void onGroupClick(int position, int adapterPosition, View view) {
        if (this.listener != null) {
            // the first group cannot be toggled
            if (position == 0) {
                return;
            }
            this.listener.onGroupSelected(adapterPosition);
        }
    }

    /**
     * setGroups must have been given a non-null list before the RecyclerView lays out rows, since
     * this reads its size.
     */
    public int getItemCount() {
        return this.groups.size();
    }

    /**
     * Text color and the plain typeface are reset on every bind, so a recycled row that was bold
     * does not carry that style over to an unselected group.
     */
    public void bindGroupView(FriendshipGroup friendshipGroup, GroupViewHolder groupViewHolder, int position) {
        boolean selected = true;
        groupViewHolder.selectBox.setVisibility(View.VISIBLE);
        groupViewHolder.groupName.setTextColor(ResourceUtils.getThemeColor(groupViewHolder.groupName.getContext(), R.attr.attr_blk_level1));
        groupViewHolder.groupName.setTypeface(Typeface.DEFAULT);
        if (this.selectedGroups.get(friendshipGroup.getId()) == null) {
            selected = false;
        }
        groupViewHolder.groupName.setText(friendshipGroup.getName());
        groupViewHolder.selectBox.setChecked(selected);
        if (selected) {
            groupViewHolder.groupName.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public List<FriendshipGroup> getGroups() {
        return this.groups;
    }

    public void setGroups(List<FriendshipGroup> groups) {
        this.groups = groups;
    }

    /**
     * LongSparseArray keeps its keys in ascending order, so the result follows group id rather
     * than list order, and any entry with id 0 is left out.
     */
    public List<FriendshipGroup> getSelectedGroups() {
        List<FriendshipGroup> selected = new ArrayList();
        for (int i = 0; i < this.selectedGroups.size(); i++) {
            long groupId = this.selectedGroups.keyAt(i);
            if (groupId != 0) {
                selected.add(this.selectedGroups.get(groupId));
            }
        }
        return selected;
    }

    /**
     * Replaces the whole selection: the first group of the current list is always added, even when
     * chosenGroups lacks it, then each chosen group with a nonzero id is added. For example, with
     * groups [A(id 5), B(id 9)] and chosen [B, C(id 0)], the map ends as {5:A, 9:B}.
     */
    public void setSelectedGroups(List<FriendshipGroup> chosenGroups) {
        this.selectedGroups.clear();
        if (this.groups != null && this.groups.size() > 0) {
            this.selectedGroups.put(this.groups.get(0).getId(), this.groups.get(0));
        }
        for (FriendshipGroup friendshipGroup : chosenGroups) {
            if (friendshipGroup.getId() != 0) {
                this.selectedGroups.put(friendshipGroup.getId(), friendshipGroup);
            }
        }
    }

    public void setListener(GroupSelectionListener groupSelectionListener) {
        this.listener = groupSelectionListener;
    }

    /**
     * Removes the group at this list position from the map if its id is present, otherwise adds
     * it; there is no row-0 guard here. notifyDataSetChanged then rebinds every visible row so
     * checkbox and bold state follow the map.
     */
    public void toggleSelection(int position) {
        FriendshipGroup friendshipGroup = this.groups.get(position);
        if (this.selectedGroups.get(friendshipGroup.getId()) != null) {
            this.selectedGroups.remove(friendshipGroup.getId());
        } else {
            this.selectedGroups.put(friendshipGroup.getId(), friendshipGroup);
        }
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return 0;
    }
}
