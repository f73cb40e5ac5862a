// Stand-in for jfeinstein's SlidingMenu (com.slidingmenu.lib, served by no registry): the content
// above and the menu behind it. It does not drag: showMenu moves the content aside (all but the
// behind offset) over the shown menu, showContent brings it back. Ignored views, the fade and the
// touch mode are kept only.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    private View mContent;
    private View mMenu;
    private boolean mMenuShowing;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mTouchModeAbove;
    private final List<View> mIgnoredViews = new ArrayList<View>();

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showState();
    }

    public void setMenu(View view) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showState();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        showState();
    }

    public void showContent() {
        mMenuShowing = false;
        showState();
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showState() {
        if (mMenu != null) {
            mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
        }
        if (mContent != null) {
            mContent.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
        }
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset((int) getContext().getResources().getDimension(resId));
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void addIgnoredView(View view) {
        mIgnoredViews.add(view);
    }

    public void clearIgnoredViews() {
        mIgnoredViews.clear();
    }
}
