/*
 * Flattens groups and their children into one RecyclerView position range, with each group header
 * followed by its children while the group is expanded. Subclasses supply the counts, holders and
 * binding. getItemCount first resizes expandedStates to the group count and then counts headers
 * plus the children of expanded groups. resolvePosition walks the same states to turn a flat
 * position into a group index and a child index. Clicking a header flips its state, runs the
 * expand or collapse hook and the listener, and reloads the whole list.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.log.debug.LogManager;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupedRecyclerAdapter<GroupVH extends RecyclerView.ViewHolder, ChildVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
  /**
   * View type of every group header. onCreateViewHolder treats any other type as a child type, so
   * getChildViewType overrides must not return this value.
   */
  private static int GROUP_VIEW_TYPE = -10000;
  private static int CHILD_VIEW_TYPE = 10001;
  private OnGroupToggleListener toggleListener;
  private boolean toggleEnabled = true;
  /**
   * One entry per group index, true meaning expanded; each state follows the index, not the group
   * object.
   */
  protected List<Boolean> expandedStates = new ArrayList<>();

  public interface OnGroupToggleListener {
    void onGroupExpanded(int groupPosition);
    void onGroupCollapsed(int groupPosition);
  }

  /**
   * The list is stored as given, so later toggles and resizing write into the caller's list.
   */
  public void setExpandedStates(List<Boolean> expandedStates) {
    this.expandedStates = expandedStates;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LogManager.INSTANCE.d("xyz onCreateViewHolder() type: " + viewType);
    if (viewType == GROUP_VIEW_TYPE) {
      return createGroupViewHolder(parent);
    } else {
      return createChildViewHolder(parent, viewType);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    LogManager.INSTANCE.d("xyz onBindViewHolder() " + position);
    int[] position_items = resolvePosition(position);
    int viewType = getItemViewType(position);
    if (viewType == GROUP_VIEW_TYPE) {
      // The listener is set again on every bind so it captures the group index of the current
      // position.
      holder.itemView.setOnClickListener(view -> onGroupClick(holder, position_items, view));
      bindGroupViewHolder((GroupVH) holder, position_items[0]);
    } else {
      bindChildViewHolder((ChildVH) holder, position_items[0], position_items[1], viewType);
    }
  }

  private void onGroupClick(RecyclerView.ViewHolder holder, int[] positions, View view) {
    toggleGroup((GroupVH) holder, positions[0]);
  }

  /**
   * Groups without a state entry are ignored. The old state is passed on, so true means the group
   * was expanded and now collapses; notifyDataSetChanged then rebuilds every position because
   * child rows appear or vanish.
   */
  private void toggleGroup(GroupVH groupHolder, int groupPosition) {
    if (!toggleEnabled) {
      return;
    }
    if (groupPosition < expandedStates.size()) {
      boolean isExpanded = expandedStates.get(groupPosition);
      expandedStates.set(groupPosition, !isExpanded);
      notifyGroupToggle(groupHolder, groupPosition, isExpanded);
      notifyDataSetChanged();
    }
  }

  private void notifyGroupToggle(GroupVH groupHolder, int groupPosition, boolean isExpanded) {
    if (isExpanded) {
      onGroupCollapse(groupHolder, groupPosition);
      if (toggleListener != null) {
        toggleListener.onGroupCollapsed(groupPosition);
      }
    } else {
      onGroupExpand(groupHolder, groupPosition);
      if (toggleListener != null) {
        toggleListener.onGroupExpanded(groupPosition);
      }
    }
  }

  /**
   * Subclass hooks, called with the clicked header's holder before the listener; both do nothing
   * by default.
   */
  protected void onGroupExpand(GroupVH groupHolder, int groupPosition) {}

  protected void onGroupCollapse(GroupVH groupHolder, int groupPosition) {}

  @Override
  public final int getItemCount() {
    // The states are filled in before counting, so new groups count as expanded from the first
    // call: 3 groups of 2 children and empty states give 9.
    ensureGroupStates(getGroupCount());
    int childCount = 0;
    for (int i = 0; i < getGroupCount(); i++) {
      if (i < expandedStates.size()) {
        if (expandedStates.get(i)) {
          childCount += getChildCount(i);
        }
      }
    }
    int total = getGroupCount() + childCount;
    LogManager.INSTANCE.d("xyz getItemCount() " + total);
    return total;
  }

  /**
   * With no groups the states are left alone. Otherwise missing entries are appended as expanded
   * and extra ones are trimmed from the end, so the remaining indexes keep their states; for
   * example, 3 states and 5 groups gain two true entries.
   */
  private void ensureGroupStates(int groupCount) {
    if (groupCount == 0) {
      return;
    }
    if (expandedStates.isEmpty()) {
      for (int i = 0; i < groupCount; i++) {
        expandedStates.add(true);
      }
    } else if (expandedStates.size() != groupCount) {
      if (expandedStates.size() > groupCount) {
        while (expandedStates.size() > groupCount) {
          expandedStates.remove(expandedStates.size() - 1);
        }
      } else {
        while (expandedStates.size() < groupCount) {
          expandedStates.add(true);
        }
      }
    }
  }

  public abstract int getGroupCount();

  public abstract int getChildCount(int groupPosition);

  public abstract GroupVH createGroupViewHolder(@NonNull ViewGroup parent);

  public abstract ChildVH createChildViewHolder(@NonNull ViewGroup parent, int viewType);

  public abstract void bindGroupViewHolder(@NonNull GroupVH holder, int groupPosition);

  public abstract void bindChildViewHolder(@NonNull ChildVH holder, int groupPosition, int childPosition, int type);

  // 返回 {组下标, 组内子项下标}，子项下标为 -1 表示组头
  private int[] resolvePosition(int position) {
    // Position 0 always maps to the first group's header, even when there are no groups.
    if (position == 0) {
      return new int[]{0, -1};
    } else {
      // The position becomes a 1-based count compared with the running total of rows. Example:
      // group 0 is expanded with 2 children and group 1 is collapsed. Position 1 becomes 2, group
      // 0 brings the total to 1 and then 3, and 2 - (3 - 2) - 1 gives child 0. Position 3 becomes
      // 4, and group 1's header brings the total to 4, giving {1, -1}.
      position += 1;
      int total_count = 0;
      for (int g = 0; g < getGroupCount(); g++) {
        if (g < expandedStates.size()) {
          if (expandedStates.get(g)) {
            total_count += 1;
            if (total_count == position) {
              return new int[]{g, -1};
            }
            int child = getChildCount(g);
            total_count += child;
            if (total_count == position) {
              return new int[]{g, child - 1};
            } else if (total_count > position) {
              return new int[]{g, child - (total_count - position) - 1};
            }
          } else {
            total_count += 1;
            if (total_count == position) {
              return new int[]{g, -1};
            }
          }
        } else {
          total_count += 1;
          if (total_count == position) {
            return new int[]{g, -1};
          }
        }
      }
    }
    // Positions past the last row give {-1, -1}.
    return new int[]{-1, -1};
  }

  private int typeForPosition(int[] position_items) {
    if (position_items[1] < 0) {
      return GROUP_VIEW_TYPE;
    } else {
      return CHILD_VIEW_TYPE;
    }
  }

  /**
   * Receives the child index within its group, not the adapter position; by default every child
   * has the same type.
   */
  public int getChildViewType(int positionInGroup) {
    return CHILD_VIEW_TYPE;
  }

  @Override
  public final int getItemViewType(int position) {
    int[] position_items = resolvePosition(position);
    int globalType = typeForPosition(position_items);
    if (globalType == CHILD_VIEW_TYPE) {
      return getChildViewType(position_items[1]);
    } else {
      return globalType;
    }
  }

  public void setOnGroupToggleListener(OnGroupToggleListener listener) {
    this.toggleListener = listener;
  }
}
