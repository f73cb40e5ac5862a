/*
 * Stacks the children so the last child is the page on top and the child below it shows through as
 * that page slides sideways, driven either by a horizontal drag or by showNext and showPrevious.
 * Touches go through onInterceptTouchEvent and shouldIntercept, which decide when a rightward,
 * mostly horizontal move becomes a drag. onTouchEvent then shifts the top page and moves the lower
 * page by a smaller parallax amount, and on release finishDrag chooses between completing the
 * switch and springing back. The scroller animates the offset through computeScroll, dispatchDraw
 * shades the uncovered strip, and resetState settles visibility and notifies every registered
 * TouchAnimationListener. Fields such as animationState, dragging, animating and reverseDirection
 * carry one gesture across these calls, and the up handling and resetState clear them.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewFlipper;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom view that switches the current view with a swipe gesture.
 */
public class GestureViewFlipper extends ViewFlipper {

    /**
     * Static, so every instance shares it, and each constructor overwrites the default of 30 with
     * the platform's scaled slop. Drag distances subtract it so the page starts moving from zero
     * once the finger has passed the slop.
     */
    private static int touchSlop = 30;
    /**
     * Width in pixels of the strips at the left and right screen edges where an edge-mode drag may
     * begin. It is read from a dimension resource in the constructor.
     */
    private int edgeWidth = 0;
    private VelocityTracker velocityTracker;
    private int downX = 0;
    private int downY = 0;
    private SBScroller scroller;
    /**
     * Travel of the top page as 0 to 100 of the screen width. It sets the mask alpha, and at touch
     * down it decides whether a running animation may still be grabbed.
     */
    private float scrollPercent = 0;
    /**
     * Pixels the top page is shifted to the right; it is never negative, because the page is drawn
     * with scrollTo(-scrollOffset, 0).
     */
    private int scrollOffset = 0;
    /**
     * Offset captured by startSwipe when a touch catches a running animation. It is added to the
     * finger distance so the drag resumes where the page was, and it is cleared on up.
     */
    private int baseOffset = 0;
    private Rect drawRect;
    /**
     * How far the lower page lags behind. With a width of 1080, parallaxOffset is 378 and the
     * lower page scrolls to 378 - 0.35 * scrollOffset, which reaches 0 when the top page has moved
     * the full width.
     */
    private float parallaxRatio = 0.35f;
    private int parallaxOffset = 0;
    /**
     * A release shorter than this fraction of the width is settled by distance. A longer one is
     * settled by fling direction.
     */
    private float dragThresholdRatio = 0.5f;
    /**
     * Within the short-release range, a distance above this fraction of the width completes the
     * switch instead of springing back.
     */
    private float velocityThresholdRatio = 0.2f;
    /**
     * The last child; prepareViews and the switch methods reassign it at the start of each drag or
     * switch.
     */
    View currentView;
    /**
     * The child just below currentView; it is revealed and given a parallax scroll while the top
     * page moves.
     */
    View adjacentView;
    /**
     * Consulted only for edge-mode drags that start near the right edge, and only once per gesture
     * cycle, to allow or refuse that reverse drag.
     */
    public SwitchCallback switchCallback;
    private Drawable shadowLeft;
    private Drawable shadowRight;
    private int screenWidth;
    private int screenHeight;
    private Paint maskPaint;
    private Drawable maskDrawable;
    /**
     * Set by shouldIntercept when a move is claimed as a drag. onTouchEvent moves pages only while
     * it is true.
     */
    private boolean dragging = false;
    /**
     * Ensures listeners get isTouchMoveStart once per drag; it is restored on up or cancel.
     */
    private boolean firstMove = true;
    private boolean editMode = false;
    private boolean editModeNeedScroll = false;
    boolean functionWindowNeedGesture = false;
    public boolean hasAdjacent = false;
    /**
     * Makes shouldIntercept decline the first qualifying move in whole-screen mode. This happens
     * once after construction and again after each up that ends a drag.
     */
    private boolean skipFirstIntercept = true;
    private boolean tabGestureFlag = false;
    private boolean functionWindowGesture = true;
    private boolean lockScreen = false;
    private boolean switchFlag = false;
    /**
     * Switches from whole-screen drags to drags that must start within edgeWidth of the left or
     * right edge.
     */
    public boolean edgeTouchMode = false;
    public boolean customTouchFlag = false;
    private boolean switchAllowed = false;
    /**
     * True until the right-edge callback has been asked in the current cycle; resetState re-arms
     * it.
     */
    private boolean callbackPending = true;
    /**
     * Set for drags started at the right edge. Offsets are then measured from the right, and the
     * end states are mirrored.
     */
    private boolean reverseDirection = false;
    public boolean gestureEnabled = true;
    List<TouchAnimationListener> animationListeners = new ArrayList<>();
    /**
     * Gesture phase: -1 idle, 0 top page leaving, 1 dragging or springing back to rest, 2 top page
     * entering. Listener calls also pass 4 for two-child drags and 100 for the first animation
     * frame.
     */
    int animationState = -1;
    private boolean hasStartScroll = false;
    private boolean hasStartSwitch = false;
    private boolean needSpring = true;
    private Context context;
    public boolean customStateFlag = false;
    private boolean enableSyncAnimationEnd = true;
    private boolean showContentAreaSkin = false;
    public boolean customLayoutFlag = false;
    boolean defaultFlag = true;
    /**
     * Visibility given to the lower page when a next switch ends. showNext passes GONE, and
     * resetState restores GONE afterwards.
     */
    private int hiddenVisibility = View.GONE;
    /**
     * True while a switch or spring animation is running.
     */
    public boolean animating = false;
    /**
     * False until computeScroll has handled the first frame of the current animation, which sends
     * a different report from the rest.
     */
    boolean animationStarted = false;
    /**
     * Offset reported to listeners on the first frame of a non-spring animation: 0 for previous,
     * the full width for next, the release distance for drags.
     */
    int pendingOffset = 0;
    /**
     * True from the end of an animation with deferred completion until the posted runnable clears
     * animating. dispatchTouchEvent swallows every touch in between.
     */
    boolean finishing = false;
    /**
     * Makes shouldIntercept let two qualifying moves pass to the children before it claims the
     * drag.
     */
    boolean delayScroll = false;
    /**
     * Marks that a delayed gesture has passed its first qualifying move; it is cleared on each
     * down.
     */
    boolean gestureStarted = false;
    int delayCount = 0;
    /**
     * Once set, further moves in the gesture are never intercepted. dispatchTouchEvent sets it
     * when a delayed gesture's later events are handled.
     */
    boolean interceptBlocked = true;
    /**
     * Marks an animation started from a drag release so that its first frame reports live progress
     * instead of pendingOffset.
     */
    boolean springBack = false;

    public GestureViewFlipper(Context context) {
        super(context);
        // initViews runs before the context field is assigned, so it must use the parameter.
        initViews(context);
        this.context = context;
        edgeWidth = ResourceUtil
                .getDimensionPixelOffset(R.dimen.common_gesture_edge);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNeedSpring(boolean needSpring) {
        this.needSpring = needSpring;
    }

    public void setEnableSyncAnimationEnd(boolean enableSyncAnimationEnd) {
        this.enableSyncAnimationEnd = enableSyncAnimationEnd;
    }

    public void setHasStartSwitch(boolean hasStartSwitch) {
        this.hasStartSwitch = hasStartSwitch;
    }

    public void setHasStartScroll(boolean hasStartScroll) {
        this.hasStartScroll = hasStartScroll;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEditModeNeedScroll(boolean editModeNeedScroll) {
        this.editModeNeedScroll = editModeNeedScroll;
    }

    public void setAnimationListener(TouchAnimationListener listener) {
        this.animationListeners.add(listener);
    }

    public void setNeedLockScreen(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }

    /**
     * Screen size is measured only here. The parallax offset is derived from it once, and the
     * scroller and mask are created for reuse across every gesture.
     */
    private void initViews(Context context) {
        this.screenHeight = FundViewUtils.getDefaultDisplayHeight(context);
        this.screenWidth = FundViewUtils.getDefaultDisplayWidth(context);
        this.parallaxOffset = (int) (parallaxRatio * (float) this.screenWidth);
        this.scroller = new SBScroller(context);

        this.maskPaint = new Paint();
        this.shadowLeft = null;
        this.shadowRight = null;
        this.maskDrawable = ResourceUtil
                .getDrawable(R.drawable.viewflipper_mask);
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.drawRect = new Rect();
    }

    public void setFunctionWindowGestureMode(boolean functionWindowGesture) {
        this.functionWindowGesture = functionWindowGesture;
    }

    /**
     * Called at the end of each switchPrevious and switchNext so a soft keyboard does not stay
     * over the new page.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily and recycled by finishDrag, so each drag starts with fresh velocity
        // samples.
        if (this.velocityTracker == null)
            this.velocityTracker = VelocityTracker.obtain();
        this.velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Edge mode refuses a down during any animation. Whole-screen mode lets a touch
                // grab an animation unless it is a next switch or more than 90 percent along.
                if (this.edgeTouchMode) {
                    if (this.animating)
                        return false;
                } else {
                    if (this.animating && scrollPercent < 90 && this.animationState != 2) {
                        return this.startSwipe();
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                int mx = (int) event.getX() - this.downX;
                int my = (int) event.getY() - this.downY;
                // When no child took the gesture, moves reach here directly, so the same intercept
                // test decides whether a drag begins.
                if (!this.dragging && !this.animating && this.animationState != 2) {
                    if (!this.shouldIntercept(mx, my))
                        return false;
                }
                // For example, a finger 130 px right of its down point with no base offset and a
                // slop of 30 gives an offset of 100.
                this.scrollOffset = mx + baseOffset - touchSlop;

                // A right-edge drag uses the finger distance itself when fresh. When resuming a
                // caught animation, it combines the distance with the width left after the base
                // offset.
                if (reverseDirection) {
                    if (this.baseOffset == 0) {
                        this.scrollOffset = Math.abs(mx);
                    } else {
                        int width = screenWidth - this.baseOffset;
                        this.scrollOffset = Math.abs(-mx + width);
                    }
                }
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                if (this.dragging) {
                    if (!this.prepareViews())
                        return false;
                    if (!this.isSinglePage() && this.firstMove) {
                        this.firstMove = false;

                        boolean lockScreen = this.lockScreen;
                        for (TouchAnimationListener listener : animationListeners) {
                            listener.isTouchMoveStart();
                        }
                    }
                    // The division is done in integers before storing, so an offset of 270 on a
                    // width of 1080 gives exactly 25.
                    scrollPercent = Math.abs(Math.abs(scrollOffset) * 100 / screenWidth);
                    animationState = 1;

                    // Clamps a drag past the full width so the page stops at one screen and
                    // progress stops at 100.
                    if (scrollPercent > 100) {
                        scrollOffset = this.screenWidth;
                        scrollPercent = 100;
                    } else if (scrollPercent < 0) {
                        scrollPercent = 0;
                    }
                    if (functionWindowGesture) {
                        // With two children, only the top page moves and listeners get state 4,
                        // and only when hasAdjacent is set; with more, the lower page also gets
                        // its parallax scroll.
                        if (this.getChildCount() == 2) {
                            if (hasAdjacent) {
                                this.currentView.scrollTo(-this.scrollOffset, 0);
                                for (TouchAnimationListener listener : animationListeners) {
                                    listener.onAnimation(this.scrollOffset, 4);
                                }
                            }
                        } else if (this.getChildCount() > 2) {
                            this.currentView.scrollTo(-this.scrollOffset, 0);
                            int xOffset = (int) (this.parallaxOffset - this.scrollOffset
                                    * this.parallaxRatio);
                            this.adjacentView.scrollTo(xOffset, 0);
                            this.invalidate();
                            for (TouchAnimationListener listener : animationListeners) {
                                listener.onAnimation(scrollPercent, animationState);
                                listener.onAnimation(scrollOffset, animationState);
                            }
                        }
                    } else {
                        // Turns the distance from the right edge into how far the top page is
                        // still displaced, so it moves in from the right as the finger travels.
                        if (reverseDirection)
                            this.scrollOffset = screenWidth - this.scrollOffset;
                        if (hasAdjacent || this.getChildCount() != 2) {
                            this.currentView.scrollTo(-this.scrollOffset, 0);
                            int xOffset = (int) (this.parallaxOffset - this.scrollOffset
                                    * this.parallaxRatio);
                            this.adjacentView.scrollTo(xOffset, 0);
                            this.invalidate();
                            for (TouchAnimationListener listener : animationListeners) {
                                listener.onAnimation(scrollPercent, animationState);
                                listener.onAnimation(scrollOffset, animationState);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:

                // Recomputed as on move but not clamped at zero. A finger that ends left of its
                // start therefore gives finishDrag a non-positive distance.
                mx = (int) event.getX() - this.downX;
                mx += baseOffset;
                mx -= touchSlop;
                if (reverseDirection) {
                    if (this.baseOffset == 0) {
                        mx = Math.abs((int) event.getX() - this.downX);
                    } else {
                        int width = screenWidth - this.baseOffset;
                        mx = Math.abs(-((int) event.getX() - this.downX)
                                + width);
                    }
                }
                mx = mx <= this.screenWidth ? mx : this.screenWidth;
                baseOffset = 0;
                firstMove = true;
                // With two children and no adjacent page, up leaves dragging set and starts no
                // animation.
                if (this.dragging) {
                    if (!this.prepareViews())
                        return false;
                    else if (getChildCount() == 2 && !hasAdjacent)
                        break;
                    else {
                        this.dragging = false;
                    }
                    this.finishDrag(mx);
                }
                break;
            default:
        }

        return true;
    }

    /**
     * Picks the top two children and makes both visible. It returns false when fewer than two
     * exist, because getChildAt yields null for an index out of range.
     */
    private boolean prepareViews() {
        this.currentView = this.getChildAt(this.getChildCount() - 1);
        this.adjacentView = this.getChildAt(this.getChildCount() - 2);
        if (null != this.currentView && null != this.adjacentView) {
            this.currentView.setVisibility(View.VISIBLE);
            this.adjacentView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showPrevious() {
        this.switchPrevious(true);
    }

    /**
     * Animated, the scroller runs x from 0 to -screenWidth so the top page slides right off the
     * screen, and computeScroll's end branch later hides it through resetState. Not animated, it
     * jumps straight to that end state.
     */
    public void switchPrevious(boolean animate) {
        // A single child has nothing beneath it to switch back to.
        if (this.getChildCount() - 1 == 0)
            return;

        if (animate) {
            this.animating = true;
            // Listeners hear the start before the null check below, so they may get a start with
            // no matching end.
            for (TouchAnimationListener listener : this.animationListeners) {
                listener.onAnimationStart(0);
            }
            this.currentView = this.getChildAt(this.getChildCount() - 1);
            this.adjacentView = this.getChildAt(this.getChildCount() - 2);
            if (null == this.adjacentView || null == this.currentView)
                return;

            this.adjacentView.invalidate();
            this.adjacentView.setVisibility(View.VISIBLE);
            this.currentView.setVisibility(View.VISIBLE);
            this.animationState = 0;

            boolean lockScreen = this.lockScreen;
            this.animationStarted = false;
            this.springBack = false;
            this.pendingOffset = 0;
            this.scroller.startScroll(0, 0, -this.screenWidth, 0, Integer.MAX_VALUE);
            this.invalidate();
        } else {
            this.animationState = 0;
            if (this.getChildCount() < 2)
                return;

            this.adjacentView = this.getChildAt(this.getChildCount() - 2);
            this.currentView = super.getChildAt(this.getChildCount() - 1);
            if (this.adjacentView == null)
                return;

            this.adjacentView.setVisibility(View.VISIBLE);
            this.adjacentView.invalidate();
            this.resetState();
        }

        this.hideKeyboard();
    }

    @Override
    public void showNext() {
        this.switchNext(true, View.GONE);
    }

    public void setFunctionWindowNeedGesture(boolean functionWindowNeedGesture) {
        this.functionWindowNeedGesture = functionWindowNeedGesture;
    }

    /**
     * Animated, x runs from -screenWidth to 0 so the top page slides in from the right over the
     * lower one. When it ends, updateVisibility gives the lower page the requested visibility.
     */
    public void switchNext(boolean animate, int visibility) {
        this.hiddenVisibility = visibility;
        if (animate) {
            this.animating = true;
            for (TouchAnimationListener listener : this.animationListeners) {
                listener.onAnimationStart(2);
            }
            Logger.debug("devuser", "pre index:" + (this.getChildCount() - 2));
            Logger.debug("devuser", "curr index:" + (this.getChildCount() - 1));
            this.adjacentView = this.getChildAt(this.getChildCount() - 2);
            this.currentView = this.getChildAt(this.getChildCount() - 1);
            if (null == this.currentView || null == this.adjacentView)
                return;

            this.adjacentView.setVisibility(View.VISIBLE);
            this.currentView.setVisibility(View.VISIBLE);
            this.animationState = 2;

            boolean lockScreen = this.lockScreen;
            this.animationStarted = false;
            this.springBack = false;
            // The first animation frame reports the full width, since the page starts entirely off
            // screen.
            this.pendingOffset = this.screenWidth;

            this.scroller.startScroll(-this.screenWidth, 0, this.screenWidth, 0, Integer.MAX_VALUE);
            this.invalidate();
        } else {
            this.animationState = 2;
            this.currentView = this.getChildAt(this.getChildCount() - 1);
            if (this.currentView == null)
                return;

            this.currentView.setVisibility(View.VISIBLE);
            if (super.getChildCount() > 1) {
                this.adjacentView = super.getChildAt(this.getChildCount() - 2);
            }

            this.resetState();
        }

        this.hideKeyboard();
    }

    /**
     * In edit mode, a drag is claimed only when editModeNeedScroll allows page scrolling.
     */
    private boolean checkEditModeDrag() {
        if (this.editModeNeedScroll) {
            this.dragging = true;
            return true;
        } else {
            this.dragging = false;
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.gestureStarted = false;
                this.interceptBlocked = false;
                this.downX = (int) event.getX();
                this.downY = (int) event.getY();
                if (this.animating && this.functionWindowNeedGesture)
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
                int mx = (int) event.getX() - this.downX;
                int my = (int) event.getY() - this.downY;
                return this.shouldIntercept(mx, my);
            case MotionEvent.ACTION_UP:
                // An up that ends a drag is claimed and re-arms skipFirstIntercept for the next
                // gesture.
                if (this.dragging) {
                    this.skipFirstIntercept = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel that is not part of a drag falls through to the default and is not
                // intercepted.
                if (this.dragging) {
                    return true;
                }
            default:
                return false;
        }
        return false;
    }

    /**
     * Claims a move as a drag only if gestures are on and no scroll or switch is flagged. The move
     * must also be rightward and at least three times its vertical movement: mx 90 with my 20
     * passes (90 >= 60), while mx 90 with my 40 fails.
     */
    private boolean shouldIntercept(int mx, int my) {
        if (!this.functionWindowNeedGesture) {
            this.dragging = false;
            return false;
        } else if (!this.gestureEnabled) {
            return false;
        } else if (mx >= Math.abs(my) * 3 && !this.hasStartScroll && !this.hasStartSwitch
                && !this.interceptBlocked) {
            // Moves shorter than the slop stay with the children.
            if (mx < GestureViewFlipper.touchSlop) {
                this.dragging = false;
                return false;
            } else if (this.delayScroll && !this.gestureStarted) {
                this.delayCount = 0;
                this.gestureStarted = true;
                return false;
            } else {
                // when scrolling is delayed, skip one more move event before intercepting
                if (this.delayScroll && this.gestureStarted && delayCount < 1) {
                    delayCount++;
                    return false;
                }
                if (!this.edgeTouchMode) {
                    if (!this.functionWindowGesture && this.isSinglePage()) {
                        this.dragging = false;
                        return false;
                    }

                    if (this.editMode) {
                        return this.checkEditModeDrag();
                    } else if (this.skipFirstIntercept) {
                        this.skipFirstIntercept = false;
                        this.dragging = false;
                        return false;
                    } else if (this.getChildCount() == 2 && !this.hasAdjacent) {
                        this.dragging = false;
                        return false;
                    } else {
                        this.dragging = true;
                        return true;
                    }
                } else if (this.downX < this.edgeWidth) {
                    if (this.editMode) {
                        return this.checkEditModeDrag();
                    } else if (!this.functionWindowGesture && this.isSinglePage()) {
                        this.dragging = false;
                        return false;
                    } else {
                        this.dragging = true;
                        return true;
                    }
                } else if (this.downX > this.screenWidth - this.edgeWidth) {
                    // The callback's answer is cached in switchAllowed until resetState, so it is
                    // asked at most once per cycle.
                    if (this.switchCallback != null && this.callbackPending) {
                        this.callbackPending = false;
                        this.switchAllowed = this.switchCallback.canSwitch();
                    }

                    if (this.editMode) {
                        return this.checkEditModeDrag();
                    } else if (this.switchAllowed) {
                        // A permitted right-edge drag switches offset handling and end states to
                        // the mirrored form.
                        this.reverseDirection = true;
                        this.dragging = true;
                        return true;
                    } else {
                        this.dragging = false;
                        return false;
                    }
                } else {
                    this.dragging = false;
                    return false;
                }
            }
        } else {
            this.dragging = false;
            return false;
        }
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            this.scrollOffset = Math.abs(this.scroller.getCurrX());
            this.scrollPercent = Math.abs(this.scrollOffset * 100.0F / this.screenWidth);
            // Progress counts the remaining gap when a page is entering. For example, x of -810 on
            // a width of 1080 gives an offset of 810 and progress (1080 - 810) / 1080 * 100 = 25.
            if (this.animationState == 2 || this.reverseDirection) {
                this.scrollPercent = Math
                        .abs((this.screenWidth - this.scrollOffset) * 100.0F / this.screenWidth);
            }

            // After the first frame, and on every frame of a spring animation, listeners get live
            // progress and offset.
            if (this.animationStarted) {
                for (TouchAnimationListener listener : animationListeners) {
                    listener.onAnimation(scrollPercent, animationState);
                    listener.onAnimation(scrollOffset, animationState);
                }
            } else {
                if (this.springBack) {
                    for (TouchAnimationListener listener : animationListeners) {
                        listener.onAnimation(scrollPercent, animationState);
                        listener.onAnimation(scrollOffset, animationState);
                    }
                } else {
                    // first frame of the animation reports the starting offset
                    for (TouchAnimationListener listener : animationListeners) {
                        listener.onAnimation(pendingOffset, 100);
                    }
                }

                this.animationStarted = true;
            }

            if (this.currentView != null) {
                this.currentView.scrollTo(-this.scrollOffset, 0);
            }

            if (this.functionWindowGesture) {
                // With two children in function-window mode, the pages are re-read by index and
                // the lower page gets no parallax shift.
                if (this.getChildCount() == 2) {
                    this.adjacentView = this.getChildAt(0);
                    this.currentView = this.getChildAt(1);
                } else if (this.adjacentView != null) {
                    int xo = (int) (this.parallaxOffset - this.scrollOffset * this.parallaxRatio);
                    this.adjacentView.scrollTo(xo, 0);
                }
            } else if (this.adjacentView != null) {
                int xo = (int) (this.parallaxOffset - this.scrollOffset * this.parallaxRatio);
                this.adjacentView.scrollTo(xo, 0);
            }

            // Requesting another draw keeps computeScroll running each frame until the scroller
            // reports it has finished.
            this.postInvalidate();
        } else {
            this.animationStarted = false;
            this.springBack = false;
            // The end work runs once: not during a drag, and not again while a deferred completion
            // is pending.
            if (!this.dragging && this.animating && !this.finishing) {
                this.scrollOffset = 0;
                this.resetState();
                // Deferred completion keeps animating true until the next message-loop turn, and
                // finishing swallows touches until then.
                if (this.enableSyncAnimationEnd) {
                    this.animating = false;
                    this.finishing = false;
                } else {
                    this.finishing = true;
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                            finishing = false;
                        }
                    });

                }
            }
        }
    }

    public void setDelayScroll(boolean delayScroll) {
        this.delayScroll = delayScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.finishing)
            return true;
        else {
            boolean handled = true;
            try {
                handled = super.dispatchTouchEvent(event);
            } catch (Exception e) {
                Logger.error(e);
            }

            // Once a delayed gesture has started, any later non-down event reported as handled
            // stops this view from intercepting the rest of that gesture.
            if (handled && event.getAction() != 0
                    && this.gestureStarted) {
                this.interceptBlocked = true;
            }

            return handled;
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {

            stopFlipping();
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setShowContentAreaSkin(boolean showContentAreaSkin) {
        this.showContentAreaSkin = showContentAreaSkin;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null != this.maskDrawable) {
            if (this.getChildCount() == 2) {
                // Both branches share the same rules. In the two-child branch the child-count test
                // below is always false, so hasAdjacent alone decides; an idle, non-reverse state
                // draws no mask.
                if (this.animationState != 0 && this.animationState != 1
                        || this.reverseDirection) {
                    if (this.animationState == 2 || this.reverseDirection) {
                        this.maskDrawable.setAlpha((int) (this.scrollPercent * 168.0F / 100.0F));
                        this.maskDrawable.setBounds(0, 0, this.scrollOffset, this.getHeight());
                        this.maskDrawable.draw(canvas);
                    }
                } else if (this.getChildCount() != 2 || this.hasAdjacent) {
                    this.maskDrawable.setAlpha((int) ((100.0F - this.scrollPercent) * 168.0F / 100.0F));
                    this.maskDrawable.setBounds(0, 0, this.scrollOffset, this.getHeight());
                    this.maskDrawable.draw(canvas);
                }
            } else if (this.animationState != 0 && this.animationState != 1
                    || this.reverseDirection) {
                if (this.animationState == 2 || this.reverseDirection) {
                    this.maskDrawable.setAlpha((int) (this.scrollPercent * 168.0F / 100.0F));
                    this.maskDrawable.setBounds(0, 0, this.scrollOffset, this.getHeight());
                    this.maskDrawable.draw(canvas);
                }
            } else if (this.getChildCount() != 2 || this.hasAdjacent) {
                this.maskDrawable.setAlpha((int) ((100.0F - this.scrollPercent) * 168.0F / 100.0F));
                this.maskDrawable.setBounds(0, 0, this.scrollOffset, this.getHeight());
                this.maskDrawable.draw(canvas);
            }
        }

    }

    /**
     * Settles visibility for the phase that just ended and notifies listeners with that phase. It
     * then returns every per-gesture flag to idle, which re-arms the edge callback.
     */
    private void resetState() {

        this.updateVisibility();

        for (TouchAnimationListener listener : this.animationListeners) {
            listener.onAnimationEnd(this.animationState);
        }

        this.animationState = -1;
        this.reverseDirection = false;
        this.switchFlag = false;
        this.callbackPending = true;
        this.switchAllowed = false;
        this.hiddenVisibility = View.GONE;
    }

    /**
     * After a leaving phase, the top page is hidden and the lower page shown and unscrolled. After
     * an entering or rest phase, the lower page takes hiddenVisibility and both pages are
     * unscrolled. Reverse drags map phases the mirrored way, and the idle state and state 4 change
     * nothing.
     */
    private void updateVisibility() {
        if (!this.reverseDirection) {
            if (this.adjacentView != null && this.currentView != null) {
                if (this.animationState != 2 && this.animationState != 1) {
                    if (this.animationState == 0) {
                        this.adjacentView.scrollTo(0, 0);
                        this.adjacentView.setVisibility(View.VISIBLE);
                        this.currentView.setVisibility(View.GONE);
                    }
                } else {
                    this.adjacentView.setVisibility(this.hiddenVisibility);
                    this.adjacentView.scrollTo(0, 0);
                    this.currentView.setVisibility(View.VISIBLE);
                    this.currentView.scrollTo(0, 0);
                }
            }
        } else if (this.adjacentView != null && this.currentView != null) {
            if (this.animationState == 2) {
                this.adjacentView.setVisibility(View.GONE);
                this.adjacentView.scrollTo(0, 0);
                this.currentView.setVisibility(View.VISIBLE);
                this.currentView.scrollTo(0, 0);
            } else if (this.animationState == 0 || this.animationState == 1) {
                this.adjacentView.scrollTo(0, 0);
                this.adjacentView.setVisibility(View.VISIBLE);
                this.currentView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Both branches give the same result, which depends only on whether the distance exceeds 20
     * percent of the width: more than 216 px on a 1080 px screen.
     */
    private boolean isDistancePastThreshold(int distance) {
        this.velocityTracker.computeCurrentVelocity(1000);
        this.velocityTracker.getXVelocity();
        if (this.reverseDirection) {
            return (float) distance > (float) this.screenWidth * this.velocityThresholdRatio;
        } else {
            return (float) distance > (float) this.screenWidth * this.velocityThresholdRatio;
        }
    }

    /**
     * Velocity is in pixels per second. A normal drag counts as flung back when the finger moves
     * left faster than 20 px/s, and a reverse drag when it moves right faster than that.
     */
    private boolean isFlingFast() {
        this.velocityTracker.computeCurrentVelocity(1000);
        int velocityX = (int) this.velocityTracker.getXVelocity();
        if (this.reverseDirection) {
            return velocityX > 20;
        } else {
            return velocityX < -20;
        }
    }

    /**
     * Chooses the animation after a release. With a width of 1080: 150 px springs back, 300 px
     * completes the leave, and 700 px springs back only if flung the other way.
     */
    private void finishDrag(int distance) {
        this.animationStarted = false;
        this.animating = true;
        // A release at or left of the start needs no animation; animating is still set, so
        // computeScroll's end branch will settle the state.
        if (distance <= 0) {
            this.updateVisibility();
            for (TouchAnimationListener listener : this.animationListeners) {
                listener.onAnimationEnd(1);
            }
        } else if (distance <= (int) (this.dragThresholdRatio * (float) this.screenWidth)) {
            this.pendingOffset = distance;
            if (this.isDistancePastThreshold(distance)) {
                this.springBack = true;
                for (TouchAnimationListener listener : this.animationListeners) {
                    listener.onAnimationStart(2);
                }
                this.animationState = 0;
                if (this.reverseDirection) {
                    this.animationState = 2;
                    this.scroller.startScroll(-(this.screenWidth - distance), 0, this.screenWidth - distance, 0, Integer.MAX_VALUE);
                } else {
                    // The scroller moves from the released position to -screenWidth, which carries
                    // the top page fully off the screen.
                    this.scroller.startScroll(-distance, 0, -(this.screenWidth - distance), 0, Integer.MAX_VALUE);
                }

                this.invalidate();
            } else {
                for (TouchAnimationListener listener : this.animationListeners) {
                    listener.onAnimationStart(1);
                }
                this.animationState = 1;
                if (this.reverseDirection) {
                    // A reverse spring-back continues until the page sits a full width out again,
                    // leaving the top page hidden at the end.
                    this.scroller.startScroll(-(this.screenWidth - distance), 0, -distance, 0, Integer.MAX_VALUE);
                } else {
                    // A normal spring-back runs x from -distance back to 0, returning the top page
                    // to rest.
                    this.scroller.startScroll(-distance, 0, distance, 0, Integer.MAX_VALUE);
                }

                this.invalidate();
            }
        } else {
            this.pendingOffset = distance;
            if (this.isFlingFast()) {
                this.springBack = true;
                for (TouchAnimationListener listener : this.animationListeners) {
                    listener.onAnimationStart(1);
                }
                this.animationState = 1;
                if (this.reverseDirection) {
                    this.scroller.startScroll(-(this.screenWidth - distance), 0, -distance, 0, Integer.MAX_VALUE);
                } else {
                    this.scroller.startScroll(-distance, 0, distance, 0, Integer.MAX_VALUE);
                }

                this.invalidate();
            } else {
                for (TouchAnimationListener listener : this.animationListeners) {
                    listener.onAnimationStart(0);
                }
                this.animationState = 0;
                if (this.reverseDirection) {
                    this.animationState = 2;
                    this.scroller.startScroll(-(this.screenWidth - distance), 0, this.screenWidth - distance, 0, Integer.MAX_VALUE);
                } else {
                    this.scroller.startScroll(-distance, 0, -(this.screenWidth - distance), 0, Integer.MAX_VALUE);
                }

                this.invalidate();
            }
        }

        // The tracker is released after every release decision, and onTouchEvent obtains a new one
        // on the next event.
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

    }

    private boolean isSinglePage() {
        return this.getChildCount() == 1;
    }

    /**
     * Stops the running animation at its current x and turns it into a drag. For example, an
     * animation stopped at x -400 gives a base offset of 400, so the following moves continue from
     * 400 px instead of jumping back.
     */
    private boolean startSwipe() {
        if (!this.prepareViews()) {
            return false;
        } else {
            this.dragging = true;
            this.scroller.forceFinished(true);
            this.animationStarted = false;
            this.springBack = false;
            this.baseOffset = Math.abs(this.scroller.getCurrX());
            this.currentView.scrollTo(this.scroller.getCurrX(), 0);
            return true;
        }
    }

    /**
     * Supplies the allow or refuse answer for right-edge drags in edge mode.
     */
    public interface SwitchCallback {
        boolean canSwitch();
    }
}
