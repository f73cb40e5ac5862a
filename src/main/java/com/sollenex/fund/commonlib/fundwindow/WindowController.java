/*
 * Manages a stack of function pages shown above a main tabbed view, all inside one gesture-driven
 * flipper container attached to the host activity's root. Each pushed page is wrapped in a
 * WindowPage whose frame layout holds the page content, an optional title bar and an optional
 * loading, empty or error overlay. mPages and the container's children stay in step, with the main
 * controller's view as child 0, so page i sits at child i+1. Pushes and pops can run slide
 * animations, and the container calls back through the animation listener methods, which move
 * mCurrentViewIndex and queue main-looper messages that toggle page visibility and remove a popped
 * page. While a transition runs, the isAnimating flag makes new pushes, pops and back presses
 * return early, and intent handling routes notification and URL extras to tab switches, page
 * pushes or router calls.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.download.UpdateManager;
import com.sollenex.fund.commonlib.mainwindow.BaseMainPage;
import com.sollenex.fund.commonlib.mainwindow.MainWindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.NotificationRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the back-press listener of every title bar it creates and as the container's animation
 * listener, so title-bar back taps and gesture transitions both arrive here.
 */
@Keep
public class WindowController implements TitleBar.OnBackPressListener, TouchAnimationListener {

    final private String TAG = "FunctionWindowController";
    /**
     * Host activity, used as the context for views, animations and system services. It is finished
     * when returning to the main view without a main controller.
     */
    protected AppCompatActivity mHostActivity;
    /**
     * Owns the tabbed main view at child 0. When the page stack is empty, back presses and
     * current-page lookups fall through to it.
     */
    public MainWindowController mMainWindowController;
    protected GestureViewFlipper mContainer;

    /**
     * Pushed pages, bottom to top. Entry i's pageLayout is container child i+1, and addToStack
     * keeps this by inserting views at insertIndex + 1.
     */
    private ArrayList<WindowPage> mPages = new ArrayList<WindowPage>();
    /**
     * Set when a slide starts and cleared when it ends. While true, showNext returns null,
     * showPrevious returns and onBackPressed consumes the press.
     */
    private boolean isAnimating = false;

    /**
     * Index into mPages of the page on screen, or -1 for the main view. setCurrentIndex derives it
     * from the child count and onAnimationEnd steps it by one, so during a slide it can trail
     * getLastPage.
     */
    int mCurrentViewIndex = -1;

    /**
     * Message codes for mHandler, sent from onAnimationEnd.
     */
    private final int SHOW_PREVIOUS = 0x0001;
    private final int SHOW_NEXT = 0x0002;
    private final int RESET_ANIMATION = 0x003;

    /**
     * Bundle handed through reVisible to the page revealed by the next pop, then cleared after
     * that one use.
     */
    private Bundle dataCache;

    public void setDataCache(Bundle bundle) {
        this.dataCache = bundle;
    }

    /**
     * Bound to the main looper, so these messages and every runnable posted to it (delayed
     * removals, overlay builders) run on the UI thread in queue order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs after onAnimationEnd has already decremented the index, so the page at
                // index + 1 is the one leaving and the page at index is revealed. Example: pages A
                // and B with index 1 become index 0 after a pop, so next is B and previous is A.
                case SHOW_PREVIOUS:
                    Logger.log("mCurrentViewIndex  : " + mCurrentViewIndex);
                    FunctionPage next = null;
                    if (mCurrentViewIndex >= -1 && mPages.size() > mCurrentViewIndex + 1) {
                        next = mPages.get(mCurrentViewIndex + 1).page;
                    }
                    FunctionPage previous = null;
                    if (mCurrentViewIndex >= 0 && mPages.size() > mCurrentViewIndex) {
                        previous = mPages.get(mCurrentViewIndex).page;
                    }
                    if (next != null) {
                        next.invisible();
                    }
                    if (previous != null) {
                        previous.visible();
                        // The cache is consumed once, so only the first page revealed after
                        // showPrevious(cache) receives it.
                        if (dataCache != null) {
                            previous.reVisible(dataCache);
                            dataCache = null;
                        }
                    }
                    // Removing the leaving page also recomputes mCurrentViewIndex from the
                    // container's child count.
                    if (next != null) {
                        removePage(next);
                    }
                    // With the stack emptied, the main page is on screen again and is told so.
                    if (mPages.size() == 0 && mMainWindowController != null && mMainWindowController.getCurrentPage() != null) {
                        mMainWindowController.getCurrentPage().visible();
                    }
                    break;
                // Runs after the index was incremented. Index 0 means the first page now covers
                // the main view; otherwise the page just below is hidden. The new top is then
                // marked visible.
                case SHOW_NEXT:
                    Logger.log("mCurrentViewIndex  : " + mCurrentViewIndex);
                    if (mCurrentViewIndex >= 0) {
                        if (mCurrentViewIndex == 0) {
                            if (mMainWindowController != null && mMainWindowController.getCurrentPage() != null) {
                                mMainWindowController.getCurrentPage().invisible();
                            }
                        } else {
                            mPages.get(mCurrentViewIndex - 1).page.invisible();
                        }
                        if (mPages.size() > mCurrentViewIndex) {
                            mPages.get(mCurrentViewIndex).page.visible();
                        }
                    }
                    break;
                // Queued after SHOW_NEXT or SHOW_PREVIOUS, so the flag clears only once their
                // visibility work has run.
                case RESET_ANIMATION:
                    isAnimating = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds and attaches the container during construction, so the main activity supplied by
     * ActivityHandler must already exist.
     */
    public WindowController(AppCompatActivity host) {
        mHostActivity = host;
        initUI();
    }

    /**
     * Title-bar back taps take the same path as a hardware back press.
     */
    @Override
    public void onBackPress() {
        onBackPressed();
    }

    /**
     * Order matters: the container is attached and gets the main view as child 0 before the
     * gesture settings and listener are applied.
     */
    private void initUI() {
        mContainer = new GestureViewFlipper(mHostActivity);
        addViewToActivity(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initController();
    }

    /**
     * Subclasses may override this to attach with other layout params. Bringing the container to
     * front puts it above the root's other children before the main view is added into it.
     */
    protected void addViewToActivity(FrameLayout.LayoutParams params) {
        ((ActivityHandler.getInstance().getFundMainActivity())).addViewToMainRootWithParams(mContainer, params);
        mContainer.bringToFront();
        initMainController();
    }

    /**
     * Turns on edge-swipe gestures and registers this controller as the listener, which is how the
     * container's slide start and end reach onAnimationStart and onAnimationEnd.
     */
    protected void initController() {
        mContainer.setFunctionWindowNeedGesture(true);
        mContainer.edgeTouchMode = true;
        mContainer.hasAdjacent = true;
        mContainer.gestureEnabled = true;
        mContainer.setFunctionWindowGestureMode(false);
        mContainer.setAnimationListener(this);
    }

    /**
     * Adding this view right after attach makes the main view child 0, the offset every index
     * calculation in this class relies on.
     */
    private void initMainController() {
        mMainWindowController = new MainWindowController(getHostActivity(), this);
        mContainer.addView(mMainWindowController.getContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FunctionPage createFunctionPage(int pageID, Bundle data) {
        Logger.log(TAG, "pageID is wrong ID :" + pageID);
        return null;
    }

    /**
     * Wraps a page for the stack. The title bar exists only when the page returns a config, and
     * without one the content is not treated as overlaying. The layout is tagged with the page's
     * simple class name.
     */
    protected WindowPage createWindowPage(FunctionPage page) {
        WindowPage result = new WindowPage();
        result.page = page;
        result.contentView = page.getView();
        result.titlebarParams = page.getTitlebarParams();
        if (result.titlebarParams != null) {
            result.titlebar = createTitlebar(result.titlebarParams);
        }
        result.pageLayout = createPageLayout(result.titlebar, result.contentView, result.titlebarParams == null ? false : result.titlebarParams.overlay);
        result.pageLayout.setTag(page.getClass().getSimpleName());
        return result;
    }

    private void addToStack(WindowPage page) {
        addToStack(page, -1);
    }

    /**
     * insertIndex -1 appends; any other value is a position in mPages, and the view goes one slot
     * higher because child 0 is the main view. Example: insertIndex 0 puts the page at list index
     * 0 and child 1. A null page is ignored, and neither branch moves mCurrentViewIndex.
     */
    private void addToStack(WindowPage page, int insertIndex) {
        if (null != page) {
            if (insertIndex == -1) {
                mPages.add(page);
                mContainer.addView(page.pageLayout);
            } else {
                mPages.add(insertIndex, page);
                mContainer.addView(page.pageLayout, insertIndex + 1);
            }
        }
    }

    @Deprecated
    public void addPageToStack(int pageID, Bundle data, int insertIndex) {
        addToStack(createWindowPage(createFunctionPage(pageID, data)), insertIndex);
        setCurrentIndex();
    }


    /**
     * Null when the page is not on the stack or was built without a title bar config.
     */
    public TitleBar getTitleBar(FunctionPage page) {
        WindowPage windowPage = getWindowPage(page);
        if (null == windowPage)
            return null;
        else
            return windowPage.titlebar;
    }

    /**
     * Acts on the page at mCurrentViewIndex, not on the top of the stack. Does nothing when the
     * index is -1 or the page has no title bar.
     */
    public void setTitleBarContentViewColor(int color) {
        if (getCurrentWindowPage() == null)
            return;
        TitleBar appTitleBarView = getCurrentWindowPage().titlebar;
        if (null != appTitleBarView) {
            appTitleBarView.setContentViewColor(color);
            appTitleBarView.invalidate();
        }
    }

    /**
     * A plain color background is replaced by the nav_background color with the given alpha, so
     * the bar's previous color is not kept. Other drawables keep their image and only get
     * setAlpha, which takes 0 to 255.
     */
    public void setTitlebarBgAlpha(int alpha) {
        if (getCurrentWindowPage() == null)
            return;
        TitleBar appTitleBarView = getCurrentWindowPage().titlebar;
        if (null != appTitleBarView) {
            if (appTitleBarView.getBackground() instanceof ColorDrawable) {
                appTitleBarView.setBackgroundColor(ResourceUtil.withAlpha(ResourceUtil.getColor(R.color.nav_background), alpha));
            } else {
                appTitleBarView.getBackground().setAlpha(alpha);
            }
            appTitleBarView.invalidate();
        }
    }

    /**
     * Also updates the first center item's title in the stored config, so a later applyConfig with
     * this config keeps the new text.
     */
    public void updateTitle(String title, FunctionPage page) {
        WindowPage windowPage = getWindowPage(page);
        if (null == windowPage || null == windowPage.titlebarParams || null == windowPage.titlebar)
            return;
        if (windowPage.titlebarParams.centerItems != null && windowPage.titlebarParams.centerItems.size() > 0) {
            windowPage.titlebarParams.centerItems.get(0).title = title;
        }
        windowPage.titlebar.setCenterTitle(title);
    }

    /**
     * The new config is stored either way. For a page built without a title bar, the layout is
     * rebuilt: removeAllViews also detaches any loading, empty or error overlay shown on it. The
     * content is then re-added, pushed down by the bar height unless the config overlays, and the
     * bar is added after it so it draws on top.
     */
    public void refreshTitleBar(TitleBar.TitleBarConfig params, FunctionPage page) {
        WindowPage windowPage = getWindowPage(page);
        if (null == windowPage)
            return;
        windowPage.titlebarParams = params;
        if (null != windowPage.titlebar) {
            // 刷新TitleBar的UI
            windowPage.titlebar.applyConfig(params);
        } else {
            // 添加TitleBar到ContentView上去，同时让ContentView向下排
            View contentView = windowPage.contentView;
            FrameLayout pageLayout = windowPage.pageLayout;
            pageLayout.removeAllViews();

            TitleBar titlebar = createTitlebar(params);
            windowPage.titlebar = titlebar;

            FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!params.overlay) {
                contentLp.topMargin = TitleBar.titleBarHeight;
            }
            pageLayout.addView(contentView, contentLp);
            pageLayout.addView(titlebar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TitleBar.titleBarHeight, Gravity.TOP | Gravity.LEFT));
        }
    }

    /**
     * Like setTitlebarLeftAlpha below, this targets the page at mCurrentViewIndex and does nothing
     * when there is no title bar.
     */
    public void setTitlebarCenterAlpha(int alpha) {
        if (getCurrentWindowPage() == null)
            return;
        TitleBar appTitleBarView = getCurrentWindowPage().titlebar;
        if (null != appTitleBarView) {
            appTitleBarView.setCenterAlpha(alpha);
        }
    }

    public void setTitlebarLeftAlpha(int alpha) {
        if (getCurrentWindowPage() == null)
            return;
        TitleBar appTitleBarView = getCurrentWindowPage().titlebar;
        if (null != appTitleBarView) {
            appTitleBarView.setLeftAlpha(alpha);
        }
    }

    /**
     * Passes this controller to the bar, so the bar's back press reaches onBackPress.
     */
    public TitleBar createTitlebar(TitleBar.TitleBarConfig initParams) {
        TitleBar result = new TitleBar(getHostActivity(), this);
        result.applyConfig(initParams);
        return result;
    }

    /**
     * Children draw in the order they are added, so the title bar added after the content sits on
     * top. When translucent, the content starts at the top edge beneath the bar; otherwise its top
     * margin equals the bar height.
     */
    private FrameLayout createPageLayout(TitleBar titlebar, View contentView, boolean translucent) {
        FrameLayout result = new FrameLayout(getHostActivity());
        if (null != titlebar) {
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TitleBar.titleBarHeight);
            FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!translucent) {
                contentLp.topMargin = TitleBar.titleBarHeight;
            }
            result.addView(contentView, contentLp);
            result.addView(titlebar, lp1);
        } else {
            result.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return result;
    }

    /**
     * Removes every page except exceptPage, matched by identity, calling onRemoved and detaching
     * each view; passing null removes every page. Visibility of what remains is not touched, and
     * only the index is recomputed.
     */
    public void removePageExceptPage(FunctionPage exceptPage) {
        Iterator<WindowPage> it = mPages.iterator();
        while (it.hasNext()) {
            WindowPage page = it.next();
            if (page.page != exceptPage) {
                it.remove();
                page.page.onRemoved();
                mContainer.removeView(page.pageLayout);
            }
        }
        setCurrentIndex();
    }

    /**
     * Matches by ID, so with duplicate IDs the lowest page on the stack is found first. The same
     * holds for getPageByPageId and removePage(int).
     */
    public boolean hasPage(int pageId) {
        for (WindowPage page : mPages) {
            if (page.page.getPageID() == pageId)
                return true;
        }
        return false;
    }

    public FunctionPage getPageByPageId(int pageId) {
        for (WindowPage page : mPages) {
            if (page.page.getPageID() == pageId)
                return page.page;
        }
        return null;
    }

    public void removePage(int pageId) {
        WindowPage closePage = null;
        for (WindowPage page : mPages) {
            if (page.page.getPageID() == pageId) {
                closePage = page;
                break;
            }
        }
        removeWindowPage(closePage);
    }

    /**
     * Matches by identity; indexOf then looks the entry up again, by equals.
     */
    public int getPageIndex(FunctionPage page) {
        int pageIndex = -1;
        for (WindowPage windowPage : mPages) {
            if (windowPage.page == page) {
                pageIndex = mPages.indexOf(windowPage);
                break;
            }
        }
        return pageIndex;
    }

    /**
     * Children are the main view plus one per page, so the top page index is childCount - 2.
     * Example: the main view and three pages give 4 children and index 2; with no pages the index
     * is -1.
     */
    private void setCurrentIndex() {
        mCurrentViewIndex = mContainer.getChildCount() - 2;
        Logger.log("setCurrentIndex  :  " + mCurrentViewIndex);
    }

    /**
     * After detaching, if the new top child is hidden it is shown, and the matching page gets
     * visible(), or the main page does when the stack is empty. onRemoved runs only after the view
     * is gone, and the index is recomputed last.
     */
    private void removeWindowPage(WindowPage closePage) {
        if (closePage != null) {
            mPages.remove(closePage);
            mContainer.removeView(closePage.pageLayout);
            // 如果显示不正确，说明前页面没显示出来
            if (mContainer.getChildCount() > 0 && mContainer.getChildAt(mContainer.getChildCount() - 1).getVisibility() != View.VISIBLE) {
                mContainer.getChildAt(mContainer.getChildCount() - 1).setVisibility(View.VISIBLE);
                if (mPages.size() > 0) {
                    mPages.get(mPages.size() - 1).page.visible();
                } else if (mPages.size() == 0 && mMainWindowController != null) {
                    BasePage page = mMainWindowController.getCurrentPage();
                    if (page != null) {
                        page.visible();
                    }
                }
            }
            closePage.page.onRemoved();
            setCurrentIndex();
        } else {
            Logger.log(TAG, "remove failed because stack has not this page");
        }
    }

    public TitleBar.TitleBarConfig getTitlebarParams(FunctionPage page) {
        for (WindowPage windowPage : mPages) {
            if (windowPage.page == page) {
                return windowPage.titlebarParams;
            }
        }
        return null;
    }

    /**
     * A null or unknown page only logs. Otherwise this shares removeWindowPage with
     * removePage(int).
     */
    public void removePage(FunctionPage page) {
        if (page == null) {
            Logger.log(TAG, "remove failed because page is null");
            return;
        }
        WindowPage removePage = null;
        for (WindowPage windowPage : mPages) {
            if (windowPage.page == page) {
                removePage = windowPage;
                break;
            }
        }
        removeWindowPage(removePage);
    }

    /**
     * Toggles the container's gesture handling, which initController turns on.
     */
    public void needGesture(boolean need) {
        mContainer.setFunctionWindowNeedGesture(need);
    }

    /**
     * Removes the top page at once, with no slide. On an empty stack the null page only logs.
     */
    public void removeLastPage() {
        removePage(getLastPage());
    }

    private FunctionPage getPage(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < mPages.size()) {
            return mPages.get(pageIndex).page;
        }
        return null;
    }

    /**
     * Returns the top of the stack regardless of mCurrentViewIndex, so during a push it is already
     * the incoming page.
     */
    public FunctionPage getLastPage() {
        if (mPages.size() <= 0)
            return null;
        else
            return mPages.get(mPages.size() - 1).page;
    }

    /**
     * Returns the page at mCurrentViewIndex, or the main page when the stack is empty. Returns
     * null if the index is out of range while pages remain.
     */
    @Deprecated
    public BasePage getCurrentPage() {
        if (mPages.size() > mCurrentViewIndex && mCurrentViewIndex >= 0) {
            return mPages.get(mCurrentViewIndex).page;
        } else if (mPages.size() == 0 && mMainWindowController != null) {
            return mMainWindowController.getCurrentPage();
        }
        return null;
    }

    /**
     * Identity lookup used by the title bar, overlay and refresh methods. Null once the page has
     * been removed.
     */
    WindowPage getWindowPage(FunctionPage page) {
        for (WindowPage windowPage : mPages) {
            if (windowPage.page == page) {
                return windowPage;
            }
        }
        return null;
    }

    /**
     * 返回当前窗口页面的布局，参数page未使用
     */
    public FrameLayout getWindowFrame(FunctionPage page) {
        WindowPage windowPage = getCurrentWindowPage();
        if (windowPage == null) return null;
        return windowPage.pageLayout;
    }

    /**
     * Null whenever the index is -1, including while the main view is current.
     */
    WindowPage getCurrentWindowPage() {
        if (mPages.size() > mCurrentViewIndex && mCurrentViewIndex >= 0) {
            return (mPages.get(mCurrentViewIndex));
        } else {
            return null;
        }
    }

    public boolean isInAnimation() {
        return isAnimating;
    }

    /**
     * Keeps the top page on screen while the rest are removed, then slides it away; see
     * returnToMainPage(int, FunctionPage).
     */
    public void returnToMainPage() {
        returnToMainPage(getLastPage());
    }

    public void returnToMainPage(FunctionPage exceptPage) {
        returnToMainPage(10001, exceptPage);
    }

    /**
     * The need-check flag is set before the switch and cleared in the checkLock callback.
     * exceptPage stays over the main view while every other page is dropped, and it is removed by
     * ID 400 ms later; that lookup removes the first page with the ID. Without a main controller
     * the host activity is finished instead.
     */
    public void returnToMinePageAndCheckLock(final FunctionPage exceptPage){

        LockManager.getInstance().setNeedCheckLock(true);
        if (exceptPage != null) {
            removePageExceptPage(exceptPage);
        }
        if (mMainWindowController != null) {
            mMainWindowController.switchPage(10001, null);
            LockManager.getInstance().checkLock(new LockManager.LockCallback() {
                        @Override
                        public void onResult(int status) {
                            LockManager.getInstance().setNeedCheckLock(false);
                        }
                    });

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (exceptPage != null) {
                        removePage(exceptPage.getPageID());
                    }
                }
            }, 400);
        } else {
            getHostActivity().finish();
        }
    }

    /**
     * Runs the same removal sequence but switches to tab 10003 without calling checkLock, so the
     * flag set here is not cleared by this method. The delayed removal runs even without a main
     * controller.
     */
    public void returnToMainPageWithoutVerify(final FunctionPage exceptPage) {
        LockManager.getInstance().setNeedCheckLock(true);
        if (exceptPage != null) {
            removePageExceptPage(exceptPage);
        }
        if (mMainWindowController != null) {
            mMainWindowController.switchPage(10003, null);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exceptPage != null) {
                    removePage(exceptPage.getPageID());
                }
            }
        }, 400);
    }

    /**
     * Strips all pages but exceptPage at once; 100 ms later showPrevious slides exceptPage off to
     * reveal the main view, which by then has switched to targetTab. A null exceptPage leaves the
     * stack untouched and only switches the tab.
     */
    public void returnToMainPage(int targetTab, FunctionPage exceptPage) {
        if (exceptPage != null) {
            removePageExceptPage(exceptPage);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrevious();
                }
            }, 100);
        }
        if (mMainWindowController != null)
            mMainWindowController.switchPage(targetTab, null);
    }

    /**
     * The overloads fill in animation on and animation type 8.
     */
    public FunctionPage showNext(FunctionPage page) {
        return showNext(page, true);
    }

    public FunctionPage showNext(FunctionPage page, boolean isNeedAnimation) {
        return showNext(page, isNeedAnimation, 8);
    }

    public FunctionPage showNext(int pageID) {
        return showNext(pageID, null);
    }

    public FunctionPage showNext(int pageId, Bundle parameter) {
        return showNext(pageId, parameter, true);
    }

    public FunctionPage showNext(int pageId, boolean isNeedAnimation) {
        return showNext(pageId, null, isNeedAnimation, 8);
    }

    public FunctionPage showNext(int pageId, Bundle parameter, boolean isNeedAnimation) {
        return showNext(pageId, parameter, isNeedAnimation, 8);
    }

    /**
     * 去掉从pageId起的所有页面，连同pageId也被去掉
     */
    public FunctionPage removePagesFrom(int pageID) {
        // Removes pages from the top down to and including the first page with this ID. Example:
        // IDs [5,7,9] with pageID 7 give index 1, so 9 then 7 are removed and page 5 is returned.
        // An absent ID returns null and removes nothing.
        if (hasPage(pageID)) {
            int index = getPageIndex(pageID);
            for (int i = mPages.size() - 1; i >= index; i--) {
                WindowPage windowPage = mPages.get(i);
                removePage(windowPage.page);
            }
            return getLastPage();
        } else {
            return null;
        }
    }

    /**
     * Each ID removes only its first matching page; unknown IDs just log.
     */
    public void removePagesById(int... pageIds) {
        for (int pageId : pageIds) {
            removePage(pageId);
        }
    }

    /**
     * Removes every page above the first page with this ID, top first. An absent ID gives index
     * -1, so the loop clears the whole stack and returns null.
     */
    public FunctionPage removePageAfterPage(int pageID) {
        int index = getPageIndex(pageID);
        for (int i = mPages.size() - 1; i > index; i--) {
            Logger.log("removePage", mPages.get(i).page.getClass().getSimpleName());
            removePage(mPages.get(i).page);
        }
        return getLastPage();
    }

    private int getPageIndex(int pageID) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).page.getPageID() == pageID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null while a transition runs. Otherwise it dismisses the current page's loading
     * dialog, pushes the page and returns it. The index is not moved here; it advances when the
     * container reports type 2 to onAnimationEnd.
     */
    public FunctionPage showNext(FunctionPage page, boolean isNeedAnimation, final int animationType) {
        if (isAnimating) {
            Logger.log(TAG, "somthing is wrong can not show next   animation : " + isAnimating);
            return null;
        }
        if (getCurrentPage() != null) {
            getCurrentPage().dismissLoadingDialog();
        }

        if (page != null) {
            addToStack(createWindowPage(page));
        } else {
            Logger.error("page instance did not create successfully!");
            return null;
        }
        int animResId = page.getSlideInAnimation();
        // The slide-in resource is used only when it is not -1 and animation was requested.
        if (animResId != -1 && isNeedAnimation) {
            // The just-added layout is the last child. It stays hidden until the animation starts,
            // and fillBefore applies the first frame from the start.
            final View slideView = mContainer.getChildAt(mContainer.getChildCount() - 1);
            Animation animation = AnimationUtils.loadAnimation(getHostActivity(), animResId);
            slideView.setVisibility(View.INVISIBLE);
            animation.setFillBefore(true);
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Logger.log("page jump", mContainer.getChildCount());
                    // childCount - 2 is the layout below the new page; it is made visible so it
                    // shows behind the slide.
                    View bottomView = mContainer.getChildAt(mContainer.getChildCount() - 2);
                    if (bottomView != null) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                    if (slideView != null) {
                        slideView.setVisibility(View.VISIBLE);
                    }
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Deferred by a post, so this runs after the animation callback returns. The
                    // under view is set GONE, then the container switches with no animation of its
                    // own, passing animationType through.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View bottomView = mContainer.getChildAt(mContainer.getChildCount() - 2);
                            if (bottomView != null) {
                                bottomView.setVisibility(View.GONE);
                            }
                            isAnimating = false;
                            mContainer.switchNext(false, animationType);
                            slideView.clearAnimation();
                        }
                    }, 1);
                }
            });
            page.prepareToShow();
            slideView.startAnimation(animation);
        } else {
            Logger.log("jdoe", "no anim showNext");
            page.prepareToShow();
            mContainer.switchNext(isNeedAnimation, animationType);
        }
        return page;
    }

    public FunctionPage showNext(int nextPageID, Bundle parameter, boolean isNeedAnimation, final int animationType) {
        if (isAnimating) {
            Logger.log(TAG, "somthing is wrong can not show next   animation : " + isAnimating);
            return null;
        }
        if (getCurrentPage() != null) {
            getCurrentPage().dismissLoadingDialog();
        }
        FunctionPage nextPage = createFunctionPage(nextPageID, parameter);
        if (nextPage == null) {
            return null;
        }
        addToStack(createWindowPage(nextPage));
        if (nextPage == null) {
            Logger.error("function page is null");
            return null;
        }

        int animResId = nextPage.getSlideInAnimation();
        if (nextPage == null) {
            Logger.log(TAG, "somthing is wrong can not show next  createFunctionPage succ  : " + nextPage);
            return null;
        }
        if (animResId != -1 && isNeedAnimation) {
            final View slideView = mContainer.getChildAt(mContainer.getChildCount() - 1);
            Animation animation = AnimationUtils.loadAnimation(getHostActivity(), animResId);
            slideView.setVisibility(View.INVISIBLE);
            animation.setFillBefore(true);
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    View bottomView = mContainer.getChildAt(mContainer.getChildCount() - 2);
                    if (bottomView != null) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                    if (slideView != null) {
                        slideView.setVisibility(View.VISIBLE);
                    }
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View bottomView = mContainer.getChildAt(mContainer.getChildCount() - 2);
                            if (bottomView != null) {
                                bottomView.setVisibility(View.GONE);
                            }
                            isAnimating = false;
                            mContainer.switchNext(false, animationType);
                            slideView.clearAnimation();
                        }
                    }, 1);
                }
            });
            nextPage.prepareToShow();
            slideView.startAnimation(animation);
        } else {
            nextPage.prepareToShow();
            mContainer.switchNext(isNeedAnimation, animationType);
        }
        return nextPage;
    }

    /**
     * Defaults to an animated pop.
     */
    public void showPrevious() {
        showPrevious(true);
    }

    /**
     * The cache is stored before the animation check, so it is kept even when this call returns
     * early, and it goes to the next page revealed.
     */
    public void showPrevious(Bundle cache, boolean isNeedAnimation) {
        if (cache != null) {
            this.dataCache = cache;
        }
        if (isAnimating) {
            Logger.log(TAG, "is in animation can not show previous");
            return;
        }
        if (getCurrentPage() != null) {
            getCurrentPage().dismissLoadingDialog();
        }
        // The slide-out resource comes from the top page; an empty stack gives -1 and falls
        // through to the container's own switch.
        FunctionPage lastPage = getLastPage();
        int currentAnimID = -1;
        if (lastPage != null) {
            currentAnimID = lastPage.getSlideOutAnimation();
        }
        if (currentAnimID != -1 && isNeedAnimation) {
            // The top layout slides out while the layout under it is made visible, and fillAfter
            // keeps it at its end frame. The popped page is not removed here; SHOW_PREVIOUS does
            // that once the container reports type 0.
            View slideView = mContainer.getChildAt(mContainer.getChildCount() - 1);
            Animation animation = AnimationUtils.loadAnimation(getHostActivity(), currentAnimID);
            animation.setFillBefore(true);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    View bottomView = mContainer.getChildAt(mContainer.getChildCount() - 2);
                    if (bottomView != null) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    mContainer.switchPrevious(false);
                }
            });
            slideView.startAnimation(animation);
        } else {
            mContainer.switchPrevious(isNeedAnimation);
        }

    }

    public void showPrevious(Bundle cache) {
        showPrevious(cache, true);
    }

    public void showPrevious(boolean isNeedAnimation) {
        showPrevious(null, isNeedAnimation);
    }

    /**
     * 跳转页面时，使用的routerURL
     */
    public void openUrl(String openUrl) {
        // Resolves the URL through the shared RouteManager, with this controller as the window.
        RouteManager.getInstance().openUrlSimple(this, openUrl);
    }

    public AppCompatActivity getHostActivity() {
        return mHostActivity;
    }

    /**
     * Returns whether the press was consumed, and swallows it during a slide. The top page may
     * handle it itself; a single page with no main controller returns false so the activity
     * handles it; otherwise the page is popped. With no pages the press goes to the main
     * controller.
     */
    public boolean onBackPressed() {
        if (isAnimating) {
            return true;
        }
        if (getLastPage() != null) {
            FunctionPage lastPage = getLastPage();
            if (lastPage.onBackPressed()) {
                return true;
            } else if (isLastPage() && mMainWindowController == null) {
                return false;
            } else {
                showPrevious();
                return true;
            }
        } else {
            return mMainWindowController.onBackPressed();
        }
    }

    /**
     * Uses the container as the target view for showing, and its window token for hiding.
     */
    public void showInputBoard() {
        InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContainer, 0);
    }

    public void hideInputBoard() {
        InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContainer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A drag on the container hides the keyboard first.
     */
    @Override
    public void isTouchMoveStart() {
        hideInputBoard();

    }

    @Override
    public void onAnimation(int move, int moveBound) {

    }

    @Override
    public void onAnimation(float toDegreesOffset, int moveBound) {
    }

    /**
     * Type 2 advances and type 0 steps back, as onAnimationEnd's index updates show. When
     * advancing, the index still points at the page underneath, so both that page and the incoming
     * top (getLastPage) are told. When stepping back, the current page and the one below it are
     * told.
     */
    @Override
    public void onAnimationStart(int type) {
        isAnimating = true;
        hideInputBoard();
        if (type == 2) {
            WindowPage nextWindowPage = getCurrentWindowPage();
            if (nextWindowPage != null) {
                nextWindowPage.page.onAnimationStart();
            }
            FunctionPage previousPage = getLastPage();
            if (previousPage != null) {
                previousPage.onAnimationStart();
            }

        } else if (type == 0) {
            WindowPage nextWindowPage = getCurrentWindowPage();
            if (nextWindowPage != null) {
                nextWindowPage.page.onAnimationStart();
            }
            FunctionPage previousPage = getPage(mCurrentViewIndex - 1);
            if (previousPage != null) {
                previousPage.onAnimationStart();
            }
        }
    }

    /**
     * Moves the index by one per finished slide and queues the visibility work. RESET_ANIMATION is
     * queued for every type, so the flag clears even for types that change nothing.
     */
    @Override
    public void onAnimationEnd(int type) {
        if (type == 2) {
            mCurrentViewIndex++;
            mHandler.sendEmptyMessage(SHOW_NEXT);
        } else if (type == 0) {
            mCurrentViewIndex--;
            mHandler.sendEmptyMessage(SHOW_PREVIOUS);
        }
        mHandler.sendEmptyMessageDelayed(RESET_ANIMATION, 0);
    }

    private boolean isLastPage() {
        if (mPages.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Calls onRemoved on each page but leaves mPages and the container's views as they are.
     */
    void notifyCloseAll() {
        for (WindowPage page : mPages) {
            if (null != page.page) {
                page.page.onRemoved();
            }
        }
    }

    /**
     * Child mCurrentViewIndex is the view one below the current page, because page i is child i+1.
     * Example: index 1 targets child 1, the layout of page 0, and index 0 targets the main view.
     */
    public void setPreviousVisibility(int visible) {
        if (mCurrentViewIndex >= 0) {
            mContainer.getChildAt(mCurrentViewIndex).setVisibility(visible);
        }
    }

    /**
     * Per-page record: pageLayout is the container child, and it holds contentView, titlebar and,
     * when shown, overlayView.
     */
    protected static class WindowPage {
        FunctionPage page;
        View contentView;
        TitleBar titlebar;
        TitleBar.TitleBarConfig titlebarParams;
        FrameLayout pageLayout;
        /**
         * 用于显示网络错误/加载中/空页面的页面
         */
        ViewGroup overlayView;
    }

    /**
     * Defaults to not showing immediately.
     */
    public void handleIntent(final Intent intent) {
        handleIntent(intent, false);
    }

    /**
     * Checks the extras in order and acts on the first branch that applies: the helper key, a
     * notification payload, an openUrl string, then a data URI.
     */
    public void handleIntent(final Intent intent, boolean immediateShow) {
        if (intent == null)
            return;
        Logger.log("intent uri  : " + intent.getData());
        Logger.log("intent  : " + intent.getStringExtra("openUrl"));
        String key = intent.getStringExtra("notification_helper_key");
        // The extra must equal its own key name; then the Fund plugin is initialized when it is
        // registered.
        if (!FundStringUtil.isEmpty(key) && "notification_helper_key".equals(key)) {//主页或其他界面help push跳转
            AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            if (appService != null) {
                appService.initialize();
            }
        } else if (intent.getParcelableExtra("notification_key") != null) {

            NotificationRsp parcelableExtra = intent.getParcelableExtra("notification_key");
            // An event is reported for every notification payload, before the page and key checks
            // below can return early.
            EventManager.getInstance().report(new DJEvent(10000, 10));
            if (parcelableExtra == null)
                return;
            Logger.log("notification   action  : " + parcelableExtra.v);
            Logger.log("notification   action  K  : " + parcelableExtra.k);
            FunctionPage lastPage = getLastPage();
            // 最后一页为32号页面时不处理推送跳转
            if (lastPage != null && lastPage.getPageID() == 32) {
                return;
            }
            Logger.log("key = " + parcelableExtra.k);
            if (TextUtils.isEmpty(parcelableExtra.k))
                return;

            // Unknown keys are ignored. Only fund and url use the value v, and fund with an empty
            // v opens page 59 with an empty bundle instead of routing a fund code.
            switch (parcelableExtra.k) {
                case "home"://跳转主页
                    // Returns to tab 10003, keeping the last page until the delayed pop.
                    returnToMainPage(10003, lastPage);
                    break;
                case "holding"://跳转我的持仓
                    //返回首页
                    returnToMainPage();
                    break;
                case "fund"://跳转基金详情页
                    if (TextUtils.isEmpty(parcelableExtra.v)) {
                        Bundle parameter = new Bundle();
                        showNext(59, parameter);
                    } else {
                        FundRouter.routeFundCode(this, parcelableExtra.v);
                    }
                    break;
                case "client_upgrade"://跳转更新页
                    UpdateManager.getInstance(getHostActivity()).checkUpdate(getHostActivity());
                    break;
                case "url"://跳转目标页面
                    RouteManager.getInstance().openUrlSimple(this, parcelableExtra.v);
                    break;
                default:
                    break;
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("openUrl"))) {
            Bundle args = new Bundle();
            // key_immediate carries immediateShow to the router for the in-window open.
            args.putBoolean("key_immediate", immediateShow);
            RouteManager.getInstance().openUrlInWindow(this, intent.getStringExtra("openUrl"), args);
        } else {
            Uri data = intent.getData();
            if (data != null) {
                // Only https URIs whose host matches the fixed host compared here are routed; any
                // other URI is ignored.
                if ("https".equalsIgnoreCase(data.getScheme()) && "app.example".equalsIgnoreCase(data.getHost())) {
                    RouteManager.getInstance().openUrlSimple(this, data.toString());
                }
            }
        }
    }

    public void onDestroy() {
        // Pages are notified first, then the current page gets the host destroy. The main
        // controller is dereferenced without a null check, so it must exist when this runs.
        notifyCloseAll();
        if (getCurrentPage() != null) {
            getCurrentPage().hostActivityOnDestroy(getHostActivity());
        }
        mMainWindowController.clearPages();
    }

    void showBgLoading(final FunctionPage page) {
        // Posted to the main looper, so this can be called from any thread; it uses the default
        // loading text and icon.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showBgLoading(page, "加载中...", R.drawable.common_icon_loading);
            }
        });
    }

    void showBgLoading(FunctionPage page, String msg, int resId) {
        // Replaces any attached overlay. The new overlay takes the content view's own layout
        // params, so it covers the same area as the content, below the title bar unless the config
        // overlays, while the content is set GONE.
        WindowPage windowPage = getWindowPage(page);
        if (null == windowPage)
            return;
        if (windowPage.overlayView != null) {
            if (windowPage.overlayView.getParent() != null) {
                windowPage.pageLayout.removeView(windowPage.overlayView);
            }
        }
        windowPage.overlayView = createBgLoading(msg, resId);
        View contentView = windowPage.contentView;
        FrameLayout pageLayout = windowPage.pageLayout;

        ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
        contentView.setVisibility(View.GONE);
        pageLayout.addView(windowPage.overlayView, contentLp);
    }

    public interface RetryListener {
        void onRetry();
    }

    /**
     * Static, so callers can build the view without a page. The top image gets the placeholder but
     * is hidden, the progress view is shown and the explain line is hidden.
     */
    public static ViewGroup createBgLoading(String msg, int resId) {
        ViewGroup errorView = (ViewGroup) ViewInflater.inflate(R.layout.default_bg_loading_view, null, false);
        SimpleDraweeView topImage = (SimpleDraweeView) errorView.findViewById(R.id.top_image);
        topImage.setVisibility(View.GONE);
        topImage.getHierarchy().setPlaceholderImage(resId);
        errorView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        TextView contentText = (TextView) errorView.findViewById(R.id.content_text);
        contentText.setText(msg);

        TextView explainText = (TextView) errorView.findViewById(R.id.explain_text);
        explainText.setVisibility(View.GONE);
        return errorView;
    }

    void showEmptyView(final FunctionPage page) {
        // Posted to the main looper with the default empty text and icon.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showEmptyView(page, "还没有发现内容", R.drawable.image_empty_nomessage);
            }
        });
    }

    /**
     * Same replace-then-cover steps as showBgLoading, using the default empty layout.
     */
    void showEmptyView(FunctionPage page, String contentMsg, int resId) {
        WindowPage windowPage = getWindowPage(page);
        if (null == windowPage)
            return;
        if (windowPage.overlayView != null) {
            if (windowPage.overlayView.getParent() != null) {
                windowPage.pageLayout.removeView(windowPage.overlayView);
            }
        }
        windowPage.overlayView = createEmptyView(contentMsg, resId);
        View contentView = windowPage.contentView;
        FrameLayout pageLayout = windowPage.pageLayout;

        ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
        contentView.setVisibility(View.GONE);
        pageLayout.addView(windowPage.overlayView, contentLp);
    }

    /**
     * Unlike the loading view, the top image keeps its layout's visibility; only the explain line
     * is hidden.
     */
    public static ViewGroup createEmptyView(String contentMsg, int resId) {
        ViewGroup errorView = (ViewGroup) ViewInflater.inflate(R.layout.default_view, null, false);
        SimpleDraweeView topImage = (SimpleDraweeView) errorView.findViewById(R.id.top_image);
        topImage.getHierarchy().setPlaceholderImage(resId);

        TextView contentText = (TextView) errorView.findViewById(R.id.content_text);
        contentText.setText(contentMsg);

        TextView explainText = (TextView) errorView.findViewById(R.id.explain_text);
        explainText.setVisibility(View.GONE);

        return errorView;
    }

    void showErroView(final FunctionPage page, final RetryListener retryListener, final boolean showTitlebar, boolean isNetWorkError) {
        // The flag only picks the timing: true builds the error view right away on the calling
        // thread, and false posts it to the main looper. Both use the same default text and
        // network-error icon.
        if (isNetWorkError) {
            showErroView(page, "网络不给力，轻触屏幕刷新", "", R.drawable.image_empty_networkerror, retryListener, showTitlebar);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErroView(page, "网络不给力，轻触屏幕刷新", "", R.drawable.image_empty_networkerror, retryListener, showTitlebar);
                }
            });

        }

    }

    void showEmptyView(final FunctionPage page, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showEmptyView(page, message, R.drawable.image_empty_nomessage);
            }
        });
    }

    void showErroView(final FunctionPage page, final String contentMsg, final String explainMsg, final RetryListener retryListener, final boolean showTitlebar, boolean isNetworkError) {
        // Same timing rule as above, with caller-supplied texts.
        if (isNetworkError) {
            showErroView(page, contentMsg, explainMsg, R.drawable.image_empty_networkerror, retryListener, showTitlebar);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErroView(page, contentMsg, explainMsg, R.drawable.image_empty_networkerror, retryListener, showTitlebar);
                }
            });
        }
    }

    void showErroView(final FunctionPage page, String contentMsg, String explainMsg, int resId, final RetryListener retryListener, boolean showTitlebar) {
        // Replaces any attached overlay with the default layout, inflated against pageLayout for
        // its layout params. With showTitlebar, an empty-title bar is inserted at position 0,
        // which needs the layout root to be a LinearLayout. Tapping anywhere on the overlay calls
        // retryListener when it is non-null, and unlike the empty view the explain line is shown.
        WindowPage basePage = getWindowPage(page);
        if (null == basePage)
            return;
        if (basePage.overlayView != null) {
            if (basePage.overlayView.getParent() != null) {
                basePage.pageLayout.removeView(basePage.overlayView);
            }
        }
        basePage.overlayView = createDefaultView(basePage.pageLayout);
        if (showTitlebar) {
            TitleBar titlebar = createTitlebar(TitleBar.createTitleConfig(""));
            ((LinearLayout) basePage.overlayView).addView(titlebar, 0);
        }
        final ViewGroup errorView = basePage.overlayView;
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) retryListener.onRetry();
            }
        });
        SimpleDraweeView topImage = (SimpleDraweeView) errorView.findViewById(R.id.top_image);
        topImage.getHierarchy().setPlaceholderImage(resId);

        TextView contentText = (TextView) errorView.findViewById(R.id.content_text);
        contentText.setText(contentMsg);

        TextView explainText = (TextView) errorView.findViewById(R.id.explain_text);
        explainText.setVisibility(View.VISIBLE);
        explainText.setText(explainMsg);
        View contentView = basePage.contentView;
        FrameLayout pageLayout = basePage.pageLayout;

        ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
        contentView.setVisibility(View.GONE);
        pageLayout.addView(errorView, contentLp);
    }

    void dismissDefaultView(FunctionPage page) {
        // Detaches the overlay and shows the content again only if the page is visible. The
        // overlayView field keeps the detached view, which the show methods skip because it has no
        // parent.
        WindowPage windowPage = getWindowPage(page);
        if (null == windowPage)
            return;
        if (windowPage.overlayView != null) {
            if (windowPage.overlayView.getParent() != null) {
                windowPage.pageLayout.removeView(windowPage.overlayView);
                if (page.isVisible()) {
                    windowPage.contentView.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    /**
     * 创建包含一个小icon跟文字的默认View
     */
    private ViewGroup createDefaultView(ViewGroup parent) {
        ViewGroup errorView = (ViewGroup) ViewInflater.inflate(R.layout.default_view, parent, false);
        return errorView;
    }

    /**
     * Both listed paths go to the tab keyed by the my_money string. Any other non-empty URL, an
     * empty URL or a null intent goes to the hot_sell tab, with tab IDs taken from
     * BaseMainPage.pageIds by those strings.
     */
    public void switchMainPageByUrl(Intent intent) {
        if (intent != null) {
            String url = intent.getStringExtra("key_open_url");
            if (!FundStringUtil.isEmpty(url)) {
                switch (url) {
                    case "/outer/openaccount":
                    case "/my-money":
                        mMainWindowController.switchPage(BaseMainPage.pageIds.get(ResourceUtil.getString(R.string.my_money)), null);
                        break;
                    default:
                        mMainWindowController.switchPage(BaseMainPage.pageIds.get(ResourceUtil.getString(R.string.hot_sell)), null);
                }
                return;
            }
        }
        mMainWindowController.switchPage(BaseMainPage.pageIds.get(ResourceUtil.getString(R.string.hot_sell)), null);
    }

    /**
     * True only when no page is over the main view and a main page is present.
     */
    public boolean isMainPage() {
        if (mCurrentViewIndex == -1 && mMainWindowController != null && mMainWindowController.getCurrentPage() != null) {
            return true;
        }
        return false;
    }
}
