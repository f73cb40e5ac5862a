/*
 * Maps each app bar offset to one of three states: fully expanded when the offset is 0, collapsed
 * once its magnitude reaches the total scroll range, and in between otherwise. onStateChanged
 * fires only when the state differs from the last one recorded, while onPixelOffsetChanged fires
 * on every callback with the absolute offset.
 */
package com.sollenex.android.community.home.listener;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout状态监听器，扩展到折叠状态(COLLAPSED), 扩展状态(EXPANDED), 以及两者之间的状态 (IDLE)
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
  public enum State {
    EXPANDED,
    COLLAPSED,
    IDLE
  }

  /**
   * Starts as IDLE, so a first offset that lands between the two ends reports no state change.
   */
  private State currentState = State.IDLE;

  @Override
  public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (verticalOffset == 0) {
      // 完全展开
      if (currentState != State.EXPANDED) {
        onStateChanged(appBarLayout, State.EXPANDED);
      }
      currentState = State.EXPANDED;
    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
      // 完全折叠
      if (currentState != State.COLLAPSED) {
        onStateChanged(appBarLayout, State.COLLAPSED);
      }
      currentState = State.COLLAPSED;
    } else {
      // 处于两者之间
      if (currentState != State.IDLE) {
        onStateChanged(appBarLayout, State.IDLE);
      }
      currentState = State.IDLE;
    }
    // Runs after the state handling and on every offset, including ones that leave the state
    // unchanged.
    onPixelOffsetChanged(appBarLayout, Math.abs(verticalOffset));
  }

  /**
   * @param appBarLayout
   * @param state        当前状态，可能为EXPANDED,COLLAPSED以及IDLE
   */
  public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

  /**
   * @param appBarLayout
   * @param pixelOffset  位移的绝对值
   */
  public abstract void onPixelOffsetChanged(AppBarLayout appBarLayout, int pixelOffset);
}
