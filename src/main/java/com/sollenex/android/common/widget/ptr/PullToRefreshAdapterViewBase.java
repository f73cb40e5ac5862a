/*
 * Adds list-specific behaviour to a pull-to-refresh container wrapping an AbsListView: it decides
 * from the list's scroll position when a pull may start, reports when the last item comes into
 * view, and shows an empty view over the list. The constructors register this object as the list's
 * scroll listener, so every scroll event passes through onScroll and onScrollStateChanged before
 * going on to the listener set with setOnScrollListener. addRefreshableView places the list inside
 * a FrameLayout that also hosts the empty view, which setEmptyView relies on.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends
    PullToRefreshBase<T> implements AbsListView.OnScrollListener {

  /** Last first visible item, used for calling OnLastItemVisibleListener */
  private int lastFirstVisiblePosition = -1;

  private AbsListView.OnScrollListener scrollListener;
  private OnLastItemVisibleListener lastItemVisibleListener;

  private View emptyView;
  private FrameLayout emptyViewContainer;

  public PullToRefreshAdapterViewBase(Context context) {
    super(context);
    refreshableView.setOnScrollListener(this);
  }

  public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    refreshableView.setOnScrollListener(this);
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // Fires when the final adapter item is on screen, for example 20 items with the first visible
    // at 15 and 5 visible; later callbacks at the same first position are ignored, so the listener
    // runs once until that position changes.
    if (lastItemVisibleListener != null) {
      // detect if last item is visible
      if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
        // to make sure call only once
        if (firstVisibleItem != lastFirstVisiblePosition) {
          lastFirstVisiblePosition = firstVisibleItem;
          lastItemVisibleListener.onLastItemVisible();
        }
      }
    }
    // The client listener still receives every event, whether or not the last-item callback fired.
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }
  }


  /**
   * Set's the view to show when the the adapter is empty
   */
  public final void setEmptyView(View emptyView) {
    // Both removal and insertion go through emptyViewContainer, which exists only after
    // addRefreshableView has run.
    if (null != this.emptyView) {
      this.emptyViewContainer.removeView(this.emptyView);
    }

    if (null != emptyView) {
      // A view may have only one parent, so it is detached from any current one before being
      // added; passing null just removes the old view.
      ViewParent newEmptyViewParent = emptyView.getParent();
      if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
        ((ViewGroup) newEmptyViewParent).removeView(emptyView);
      }
      this.emptyViewContainer.addView(emptyView, ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.FILL_PARENT);
    }

    // The list is given the view so it can show or hide it against its adapter contents; a list
    // implementing CustomEmptyViewHandler handles it itself.
    if (refreshableView instanceof CustomEmptyViewHandler) {
      ((CustomEmptyViewHandler) refreshableView).setCustomEmptyView(emptyView);
    } else {
      refreshableView.setEmptyView(emptyView);
    }
    this.emptyView = emptyView;
  }

  /**
   * Sets the Listener to be called when the last Item becomes visible.
   */
  public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
    lastItemVisibleListener = listener;
  }

  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    this.scrollListener = listener;
  }

  protected AbsListView.OnScrollListener getScrollListener() {
    return this.scrollListener;
  }


  @Override
  protected void addRefreshableView(Context context, T refreshableView) {
    emptyViewContainer = new FrameLayout(context);
    emptyViewContainer.addView(refreshableView, ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT);

    // In a LinearLayout parent, a height of 0 with weight 1 gives the container all the remaining
    // space.
    this.addView(emptyViewContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
  }

  @Override
  protected boolean isReadyForPullStart() {
    return isAtTop();
  }
  @Override
  protected boolean isReadyForPullEnd() {
    return isAtBottom();
  }
  private boolean isAtTop() {
    // An empty list counts as being at both ends, so a pull is allowed in either direction.
    if (refreshableView.getCount() == 0) {
      return true;
    } else if (refreshableView.getFirstVisiblePosition() == 0) {

      View firstVisibleChild = refreshableView.getChildAt(0);
      if (firstVisibleChild != null) {
        return firstVisibleChild.getTop() >= refreshableView.getTop();
      }
    }

    return false;
  }

  public boolean isAtBottom() {
    if (refreshableView.getCount() == 0) {
      return true;
    } else if (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1) {

      // getChildAt indexes only on-screen children, so the adapter position is turned into a child
      // index; for example, first 10 and last 19 give child 9.
      int lastVisibleChildIndex = refreshableView.getLastVisiblePosition()
          - refreshableView.getFirstVisiblePosition();
      View lastVisibleChild = refreshableView.getChildAt(lastVisibleChildIndex);
      if (lastVisibleChild != null) {
        return lastVisibleChild.getBottom() <= refreshableView.getBottom();
      }
    }

    return false;
  }

  /**
   * Each concrete subclass must supply this.
   */
  @Override
  public abstract ContextMenu.ContextMenuInfo getContextMenuInfo();
}
