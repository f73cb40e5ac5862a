/*
 * Keeps a stack of secondary pages above a main window inside one gesture-driven container,
 * holding an ArrayList of WindowPage records in step with the container's child views. Each pushed
 * FunctionPage is wrapped in a FrameLayout, with a title bar when the page supplies title params.
 * showNext adds a page and slides it in; showPrevious or a back gesture slides it out. The
 * container's animation callbacks move currentIndex and send messages to a main-looper Handler,
 * which switches page visibility, hands cached data to the revealed page and removes the page that
 * left. While any transition runs, the inAnimation flag blocks showNext, showPrevious and back
 * presses. The class also styles per-page title bars, shows loading, empty and error overlays,
 * returns to main-window tabs and dispatches notification intents.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.app.Activity;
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

import androidx.appcompat.app.AppCompatActivity;

import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.download.UpdateManager;
import com.sollenex.fund.commonlib.mainwindow.MainWindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.NotificationRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * application wide window controller
 */
public class DefaultWindowController extends WindowController implements TitleBar.OnBackPressListener, TouchAnimationListener {

    public MainWindowController mainWindow;  //引用主页槽
    private ArrayList<WindowPage> pages = new ArrayList<>();    //除主页外其他方法入栈的页面，主页的栈信息由主页槽内部维护，

    private boolean inAnimation = false;    //正在动画时，禁止点击事件

    private Bundle dataCache;   //二级页被关闭时，有关于一级页的数据变化缓存在这

    int currentIndex = -1;  //当前显示的一级页的下标, 如果为 -1 则为主页槽

    /**
     * Handler on the main looper, so the page visibility work and the delayed posts below run on
     * the UI thread whichever thread triggers them.
     */
    private Handler mainHandler;
    /**
     * Message codes for mainHandler: MSG_SHOW_PAGE finishes a backward step, MSG_INDEX_CHANGED a
     * forward step, and MSG_ANIMATION_DONE clears inAnimation after either.
     */
    private final int MSG_SHOW_PAGE = 1;
    private final int MSG_INDEX_CHANGED = 2;
    private final int MSG_ANIMATION_DONE = 3;

    public GestureViewFlipper getContainer() {
        return mContainer;
    }

    @Override
    public void setDataCache(Bundle dataCache) {
        // Overwrites any pending bundle; the next MSG_SHOW_PAGE passes it to the revealed page's
        // reVisible and then clears it.
        this.dataCache = dataCache;
    }

    @Override
    public void onBackPress() {
        // Title bars built by createTitlebar get this controller as listener, so their back button
        // follows the same animation lock and stack rules as the hardware back key.
        onBackPressed();
    }

    @Override
    protected void initController() {
        mContainer.setFunctionWindowNeedGesture(true);
        mContainer.edgeTouchMode = true;
        mContainer.hasAdjacent = true;
        mContainer.gestureEnabled = true;
        mContainer.setFunctionWindowGestureMode(false);
        // Registering as animation listener routes the container's transitions to onAnimationStart
        // and onAnimationEnd here, which drive currentIndex and the page messages.
        mContainer.setAnimationListener(this);
    }

    @Override
    protected WindowPage createWindowPage(FunctionPage page) {
        // A title bar is created only when the page returns title params. With null params the
        // content fills the layout alone; with overlay params the content is not pushed below the
        // bar.
        WindowPage windowPage = new WindowPage();
        windowPage.page = page;
        windowPage.contentView = page.getView();
        windowPage.titlebarParams = page.getTitlebarParams();
        if (windowPage.titlebarParams != null) {
            windowPage.titlebar = createTitlebar(windowPage.titlebarParams);
        }
        windowPage.pageLayout = wrapWithTitleBar(windowPage.titlebar, windowPage.contentView, (windowPage.titlebarParams != null && windowPage.titlebarParams.overlay));
        windowPage.pageLayout.setTag(page.getClass().getSimpleName());
        return windowPage;
    }

    private void addPage(final WindowPage windowPage) {
        // Passing -1 appends to both the list and the end of the container, making the page the
        // new top.
        insertPage(windowPage, -1);
    }

    //index 是pages的下标
    private void insertPage(final WindowPage windowPage, int index) {
        if (windowPage == null) { return; }
        if (index == -1) {
            pages.add(windowPage);
            mContainer.addView(windowPage.pageLayout);
        } else {
            // The container slot is index + 1, one position after the list slot, so an insert at
            // list position 0 goes after the container's first child.
            pages.add(index, windowPage);
            mContainer.addView(windowPage.pageLayout, index+1);
        }
    }

    @Override
    public TitleBar getTitleBar(FunctionPage page) {
        // Only pages in the stack are found, so a main-window page or an unknown page yields null.
        WindowPage windowPage =getWindowPage(page);
        if (windowPage == null) { return null; }
        return windowPage.titlebar;
    }

    @Override
    public void setTitleBarContentViewColor(int alpha) {
        // These alpha setters act on the page at currentIndex, not on a caller page. When the main
        // slot is showing (currentIndex -1) they do nothing.
        if (getCurrentWindowPage() == null) { return; }
        TitleBar barToSet = getCurrentWindowPage().titlebar;
        if (barToSet != null) {
            barToSet.setContentViewColor(alpha);
            barToSet.invalidate();
        }
    }

    @Override
    public void setTitlebarBgAlpha(int alpha) {
        if (getCurrentWindowPage() == null) { return; }
        TitleBar barToSet = getCurrentWindowPage().titlebar;
        if (barToSet != null) {
            // A plain colour background is rebuilt from nav_background with the new alpha. Any
            // other drawable gets Drawable.setAlpha, which takes 0 to 255.
            if(barToSet.getBackground() instanceof ColorDrawable) {
                barToSet.setBackgroundColor(ResourceUtil.withAlpha(ResourceUtil.getColor(R.color.nav_background), alpha));
            } else {
                barToSet.getBackground().setAlpha(alpha);
            }
            barToSet.invalidate();
        }
    }

    @Override
    public void updateTitle(String title, FunctionPage caller) {
        WindowPage windowPage =getWindowPage(caller);
        if (windowPage == null || windowPage.titlebarParams == null || windowPage.titlebar == null) {return;}

        // The stored params are updated as well as the live bar, so the first center item in
        // titlebarParams keeps the same title that is shown.
        if (windowPage.titlebarParams.centerItems != null && windowPage.titlebarParams.centerItems.size() >0 ) {
            windowPage.titlebarParams.centerItems.get(0).title = title;
        }
        windowPage.titlebar.setCenterTitle(title);
    }

    @Override
    public void refreshTitleBar(TitleBar.TitleBarConfig config, FunctionPage caller) {
        WindowPage windowPage =getWindowPage(caller);
        if (windowPage == null) {return;}
        // The new config replaces the stored params even when the existing bar is only
        // reconfigured.
        windowPage.titlebarParams = config;
        if(windowPage.titlebar != null){
            windowPage.titlebar.applyConfig(config);
        } else{
            // A page created without a title bar has its layout rebuilt. Content is added first
            // and the new bar last, so the bar draws above the content. Without overlay, the
            // content starts one titleBarHeight below the top.
            View contentView = windowPage.contentView;
            FrameLayout pageLayout = windowPage.pageLayout;
            //remove old
            pageLayout.removeAllViews();
            //create new
            final TitleBar newTitleBar = windowPage.titlebar = createTitlebar(config);
            //replace the wrapper
            FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!config.overlay) {
                contentParam.topMargin = TitleBar.titleBarHeight;
            }
            pageLayout.addView(contentView, contentParam);
            pageLayout.addView(newTitleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TitleBar.titleBarHeight, Gravity.TOP | Gravity.LEFT));
        }
    }

    @Override
    public void setTitlebarCenterAlpha(int alpha) {
        if (getCurrentWindowPage() == null) { return; }
        TitleBar barToSet = getCurrentWindowPage().titlebar;
        if (barToSet != null) {
            barToSet.setCenterAlpha(alpha);
        }

    }
    @Override
    public void setTitlebarLeftAlpha(int alpha) {
        if (getCurrentWindowPage() == null) { return; }
        TitleBar barToSet = getCurrentWindowPage().titlebar;
        if (barToSet != null) {
            barToSet.setLeftAlpha(alpha);
        }
    }

    @Override
    public TitleBar createTitlebar(TitleBar.TitleBarConfig config) {
        // Each bar uses the host activity as context and this controller as its back-press
        // listener.
        TitleBar result = new TitleBar(getHostActivity(), this);
        result.applyConfig(config);
        return result;
    }

    /**
     * pageLayout 包含contentView 和 TitlebarLayout
     */
    private FrameLayout wrapWithTitleBar(TitleBar titlebar, View contentView, boolean translucent) {
        // Same layering as refreshTitleBar: content first, then the bar on top. translucent lets
        // the content run under the bar instead of starting titleBarHeight down.
        FrameLayout pageLayout = new FrameLayout(getHostActivity());
        if(titlebar != null){
            FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TitleBar.titleBarHeight);
            FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!translucent) {
                contentParam.topMargin = TitleBar.titleBarHeight;
            }
            pageLayout.addView(contentView, contentParam);
            pageLayout.addView(titlebar, titleParam);
        } else{
            pageLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return pageLayout;
    }

    @Override
    public void removePageExceptPage(FunctionPage exceptPage) {
        // Identity comparison keeps only exceptPage; if it is not in the list, every page is
        // dropped. Each removed page gets onRemoved and loses its view, then currentIndex is reset
        // from the container's child count. Unlike removeWindowPage, no page is made visible here.
        Iterator<WindowPage> iterator = pages.iterator();
        while (iterator.hasNext()) {
            WindowPage windowPage = iterator.next();
            if (windowPage.page != exceptPage) {
                    iterator.remove();
                    windowPage.page.onRemoved();
                    mContainer.removeView(windowPage.pageLayout);
            }
        }
        updateCurrentIndex();
    }

    @Override
    public boolean hasPage(int id) {
        // The first page with a matching id wins. Pages sharing an id after the first are never
        // seen by hasPage, getPageByPageId, removePage(int) or indexOfPageId.
        for(WindowPage windowPage : pages){
            if (windowPage.page.getPageID() == id){
                return true;
            }
        }
        return false;
    }

    @Override
    public FunctionPage getPageByPageId(int id) {
        for(WindowPage windowPage : pages){
            if (windowPage.page.getPageID() == id){
                return windowPage.page;
            }
        }
        return null;
    }

    /**
     * 根据页面id移除页
     */
    @Override
    public void removePage(int id) {
        // If no page has the id, windowPage stays null and removeWindowPage returns at once.
        WindowPage windowPage = null;
        for (WindowPage page :pages ) {
            if (page.page.getPageID() == id){
                windowPage = page;
                break;
            }
        }
        removeWindowPage(windowPage);
    }

    @Override
    public int getPageIndex(FunctionPage page) {
        for(WindowPage windowPage : pages){
            if (windowPage.page == page){
                return pages.indexOf(windowPage);
            }
        }
        return -1;
    }

    private void updateCurrentIndex(){
        // currentIndex is recomputed from the container's child count, not from the list. Every
        // removal path calls this to bring the index back in step after views are removed.
        currentIndex = mContainer.getChildCount()-1;
        Logger.log("setCurrentIndex  :  "+currentIndex);
    }

    private void removeWindowPage(WindowPage windowPage) {
        if (windowPage == null) { return; }
        pages.remove(windowPage);
        mContainer.removeView(windowPage.pageLayout);
        // A slide-in leaves the covered page GONE, so the new top child may be hidden. It is shown
        // again, and the top list page gets visible(), or the main window's current page when the
        // list is empty. Only after that does the removed page get onRemoved.
        if(mContainer.getChildCount()>0 && mContainer.getChildAt(mContainer.getChildCount()-1).getVisibility() != View.VISIBLE){
            mContainer.getChildAt(mContainer.getChildCount()-1).setVisibility(View.VISIBLE);
            if(pages.size() > 0){
                pages.get(pages.size()-1).page.visible();
            } else if(pages.size() == 0 && mainWindow != null && mainWindow.getCurrentPage() != null){
                mainWindow.getCurrentPage().visible();
            }
        }
        windowPage.page.onRemoved();
        updateCurrentIndex();
    }



    /**
     * 查找指定页面的TitlebarParams
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams(FunctionPage page) {
        for (WindowPage windowPage: pages) {
            if (windowPage.page == page) {
                return windowPage.titlebarParams;
            }
        }
        return null;
    }

    /**
     * 移除指定的页面
     */
    @Override
    public void removePage(FunctionPage page) {
       if(page == null) return;
        //查找需要移除的页面
        WindowPage targetPage = null;
        // Lookup is by identity; a page not in the stack leaves targetPage null and nothing
        // changes.
        for (WindowPage windowPage : pages) {
            if (windowPage.page == page) {
                targetPage = windowPage;
                break;
            }
        }
        removeWindowPage(targetPage);
    }

    /**
     * 一级窗口是否需要手势
     */
    @Override
    public void needGesture(boolean needGesture) {
        mContainer.setFunctionWindowNeedGesture(needGesture);
    }

    /**
     * 查找最后一个页面，并移除该页面
     */
    @Override
    public void removeLastPage() {
        // Removes the top list page directly, with no slide-out animation. With an empty list,
        // getLastPage gives null and removePage returns.
        removePage(getLastPage());
    }

    private FunctionPage getPageAt(int index) {
        // Bounds-checked lookup used for the page below the current one; an out-of-range index,
        // including -1, gives null.
        if (index<0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index).page;
    }

    @Override
    public FunctionPage getLastPage() {
        if(pages.size() <= 0){
            return null;
        } else {
            return pages.get(pages.size()-1).page;
        }
    }

    /**
     * 获取当前显示的一级页面，如果显示的是主页，返回主页的当前页面
     */
    @Override
    @Deprecated
    public BasePage getCurrentPage() {
        // Falls back to the main window's current page only when the list is empty. A non-empty
        // list with currentIndex out of range gives null: with two pages and currentIndex 2, the
        // result is null, not a main page.
        if(pages.size() <= currentIndex || currentIndex < 0) {
            if (pages.size() == 0 && mainWindow != null ) {
                return mainWindow.getCurrentPage();
            }   else {
                return null;
            }
        } else{
            return pages.get(currentIndex).page;
        }
    }

    @Override
    WindowPage getWindowPage(FunctionPage page) {
        for(WindowPage windowPage : pages) {
            if (windowPage.page == page) {
                return windowPage;
            }
        }
        return null;
    }

    /**
     * 获取当前页面的窗口,返回null表示在主页
     */
    @Override
    public FrameLayout getWindowFrame(FunctionPage caller) {
       // caller is ignored. The layout returned belongs to the page at currentIndex, which may not
       // be caller.
       WindowPage windowPage=getCurrentWindowPage();
        if( windowPage == null ) return null;

        return windowPage.pageLayout;
    }

    @Override
    WindowPage getCurrentWindowPage() {
        if(pages.size() <= currentIndex || currentIndex < 0) {
            return null;
        } else{
            return pages.get(currentIndex);
        }
    }

    @Override
    public boolean isInAnimation() {
        return inAnimation;
    }



    /**
     * 一级页面关闭所有二级页面，跳转到主页固定的一个页面
     */
    @Override
    public void returnToMainPage() {
        // The top list page acts as caller, so with an empty list returnToMainPage(int,
        // FunctionPage) does nothing.
        returnToMainPage(getLastPage());
    }

    /**
     * 一级页面关闭所有二级页面，跳转到主页固定的一个页面
     */
    @Override
    public void returnToMainPage(FunctionPage caller) {
        // Tab 10001 is the one value for which returnToMainPage(int, FunctionPage) may hand off to
        // openMainOnMessages.
        returnToMainPage(10001, caller);
    }

    /**
     * When logged in and the "Fund" plugin exists, control goes to openMainOnMessages and no page is
     * removed. Otherwise only the caller is left, the main window switches tab, a lock check runs
     * and clears the flag when it reports, and showPrevious 400 ms later pops the caller.
     */
    @Override
    public void returnToMinePageAndCheckLock(FunctionPage caller) {
        LockManager.getInstance().setNeedCheckLock(true);
        if (caller != null) {
            AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            if (AppConfig.getInstance().isLoggedIn() && appService!=null) {
                appService.openMainOnMessages((Activity) caller.getHostActivity());
            }else {
                removePageExceptPage(caller);
                if (mainWindow != null) {
                    mainWindow.switchPage(10001, null);
                }
                //这里做下锁操作
                LockManager.getInstance().checkLock(new LockManager.LockCallback() {
                    @Override
                    public void onResult(int result) {
                        LockManager.getInstance().setNeedCheckLock(false);
                    }
                });
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPrevious();
                    }
                }, 400);
            }
        }
    }

    /**
     * 跳过验证
     */
    @Override
    public void returnToMainPageWithoutVerify(FunctionPage caller) {
        // Sets the need-check flag and never clears it here. The caller is kept so it can be
        // removed without animation 400 ms after the main window switches to tab 10003.
        LockManager.getInstance().setNeedCheckLock(true);
        if (caller != null) {
            removePageExceptPage(caller);
        }
        mainWindow.switchPage(10003, null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (caller != null) {
                    // Removal by id goes through removeWindowPage, so no slide-out runs and the
                    // page beneath is made visible immediately.
                    removePage(caller.getPageID());
                }

            }
        }, 400);
    }

    @Override
    public void returnToMainPage(int tab, FunctionPage caller) {
        // A null caller does nothing. In the hand-off branch no page is removed. Otherwise every
        // other page is dropped at once, and 100 ms later showPrevious animates the caller out
        // over the main window. The tab switch runs in both branches.
        if (caller != null) {
            AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            if (AppConfig.getInstance().isLoggedIn() && appService!=null && tab == 10001) {
                appService.openMainOnMessages((Activity) caller.getHostActivity());
            }else {
                removePageExceptPage(caller);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPrevious();
                    }
                }, 100);
            }

            if (mainWindow != null) {
                mainWindow.switchPage(tab, null);
            }
        }
    }

    @Override
    public FunctionPage showNext(FunctionPage page) {
        // Defaults forward to true and passes a placeholder of 8 to the full overload.
        return showNext(page, true);
    }

    @Override
    public FunctionPage showNext(FunctionPage page, boolean forward) {
        return showNext(page, forward, 8);
    }


    @Override
    public FunctionPage removePagesFrom(int startIndex){
        // startIndex is a page id. Removal starts at the top, and each removal reshows the page
        // beneath it. With four pages and the id at list position 1, positions 3, 2 and 1 go, and
        // the page at position 0 is returned.
        if (!hasPage(startIndex)){return null;}
        int removeIndex = indexOfPageId(startIndex);
        for (int i = pages.size() - 1; i >= removeIndex; i--) {
            removePage(pages.get(i).page);
        }
       return getLastPage();
    }

    @Override
    public void removePagesById(int... pageIds){
        for (int pageId: pageIds){
            removePage(pageId);
        }

    }

    @Override
    public FunctionPage removePageAfterPage(int startIndex){
        // When the id is absent, removeIndex is -1 and the loop removes every page, then returns
        // null.
        int removeIndex = indexOfPageId(startIndex);
        for (int i = pages.size() - 1; i > removeIndex; i--) {
            Logger.log("removePage", pages.get(i).page.getClass().getSimpleName());
            removePage(pages.get(i).page);
        }
        return getLastPage();

    }

    private int indexOfPageId(int pageId){
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).page.getPageID() == pageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public FunctionPage showNext(final FunctionPage page, boolean forward, final int placeholder) {
        // Returns null and adds nothing while a transition runs or when page is null. The current
        // page's loading dialog is dismissed before the null check.
        if (inAnimation) { return null; }

        if(getCurrentPage() != null){
            getCurrentPage().dismissLoadingDialog();
        }

        if (page == null) {
            Logger.error("page instance did not create successfully!");
            return null;
        }

        final WindowPage windowPage = createWindowPage(page);
        // The page is added as the new top child before the animation is chosen, so
        // getChildAt(childCount - 1) below returns its layout.
        addPage(windowPage);
        final int slide_in_animation = page.getSlideInAnimation();
        if(slide_in_animation != -1 && forward) {
            final View pageView = mContainer.getChildAt(mContainer.getChildCount() - 1);
            Animation slide_out = AnimationUtils.loadAnimation(getHostActivity(), slide_in_animation);
            // The new view stays INVISIBLE until onAnimationStart, so it cannot flash before the
            // first animated frame. Fill-before applies the start transform; fill-after false
            // drops the transform once the animation ends.
            pageView.setVisibility(View.INVISIBLE);
            slide_out.setFillBefore(true);
            slide_out.setFillAfter(false);
            slide_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    Logger.log("page jump" , mContainer.getChildCount());
                    // The child under the new top is the page being covered. It is shown during
                    // the transition and set to GONE afterwards.
                    View oldPage = mContainer.getChildAt(mContainer.getChildCount()-2);
                    if(oldPage != null){
                        oldPage.setVisibility(View.VISIBLE);
                    }
                    if (pageView != null) {
                        pageView.setVisibility(View.VISIBLE);
                    }
                    inAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Cleanup is posted 1 ms later instead of running inside the animation
                    // callback. It hides the covered page, clears inAnimation, calls switchNext
                    // with forward false and the placeholder, and clears the finished animation
                    // from the view.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View oldPage = mContainer.getChildAt(mContainer.getChildCount()-2);
                            if (oldPage != null) {
                                oldPage.setVisibility(View.GONE);
                            }
                            inAnimation = false;
                            mContainer.switchNext(false, placeholder);
                            pageView.clearAnimation();
                        }
                    }, 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // prepareToShow runs before the animation starts here, and before switchNext in the
            // other branch.
            page.prepareToShow();
            pageView.startAnimation(slide_out);
        } else {
            page.prepareToShow();
            // Without a slide-in resource, or when forward is false, the transition is left to
            // switchNext with the caller's forward flag.
            mContainer.switchNext(forward, placeholder);
        }

        return page;
    }

    @Override
    public void showPrevious() {
        showPrevious(true);
    }

    /**
     * switch to previous pages
     */
    @Override
    public void showPrevious(Bundle dataChanged, boolean forward) {
        // The bundle is stored before the animation check. Data passed while a transition runs is
        // therefore kept for the next MSG_SHOW_PAGE, even though this call returns early.
        if (dataChanged != null) {
            dataCache = dataChanged;
        }

        if (inAnimation)  { return;}

        if(getCurrentPage() != null){
            getCurrentPage().dismissLoadingDialog();
        }

       int slide_out_animation = -1;
        // The slide-out resource comes from the top list page. With an empty list it stays -1 and
        // the container path below is taken.
        FunctionPage lastPage = getLastPage();
        if (lastPage != null) {
            slide_out_animation = lastPage.getSlideOutAnimation();
        }

        if(slide_out_animation !=-1 && forward) {
            // Fill-after true holds the top view at its end position until switchPrevious runs, so
            // it does not snap back for a frame.
            final View topView = mContainer.getChildAt(mContainer.getChildCount() - 1);
            Animation slide_out = AnimationUtils.loadAnimation(getHostActivity(), slide_out_animation);
            slide_out.setFillBefore(true);
            slide_out.setFillAfter(true);
            slide_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // With no child below the top there is nothing to reveal, so the host activity
                    // is finished.
                    View oldPage = mContainer.getChildAt(mContainer.getChildCount()-2);
                    if(oldPage != null){
                        oldPage.setVisibility(View.VISIBLE);
                    }else{
                        getHostActivity().finish();
                    }
                    inAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inAnimation = false;
                    mContainer.switchPrevious(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topView.startAnimation(slide_out);
        } else {
            // With one child left, going back would leave no page, so the activity finishes
            // instead.
            if(mContainer.getChildCount() - 1 == 0){
                getHostActivity().finish();
            }else{
                mContainer.switchPrevious(forward);
            }
        }
    }

    @Override
    public void showPrevious(Bundle dataCache) {
        showPrevious(dataCache, true);
    }

    /**
     * 显示上一页
     */
    @Override
    public void showPrevious(boolean forward) {
        showPrevious(null, forward);
    }

    @Override
    public void openUrl(String url) {
        // Delegates to RouteManager with this controller as the first argument.
        RouteManager.getInstance().openUrlSimple(this, url);
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return mHostActivity;
    }

    @Override
    public boolean onBackPressed() {

        // Back presses during a transition are consumed and ignored. Otherwise the top page may
        // consume the press itself; a lone page with no main window finishes the activity; any
        // other case pops the top page. With no list pages the main window decides, and false is
        // returned when there is none.
        if(inAnimation) {return true;}

        if (getLastPage() != null) {
            if (getLastPage().onBackPressed())
                return true;

            if (isSinglePage() && mainWindow == null) {
                mHostActivity.finish();
                return true;
            }
            showPrevious();
            return true;
        }
        if (mainWindow != null) {
            return mainWindow.onBackPressed();
        }
        return false;
    }

    @Override
    public void showInputBoard() {
        // showSoftInput targets the container view; hiding uses the container's window token with
        // HIDE_NOT_ALWAYS.
        InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContainer, 0);
    }

    @Override
    public void hideInputBoard() {
        InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContainer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void isTouchMoveStart() {
        // The keyboard is hidden as soon as a drag on the container starts.
        hideInputBoard();
    }

    @Override
    public void onAnimation(float fraction, int direction) {

    }

    @Override
    public void onAnimation(int type, int direction) {

    }

    @Override
    public void onAnimationStart(int direction) {
        // inAnimation is set when the container's transition starts and cleared only by
        // MSG_ANIMATION_DONE after onAnimationEnd. Direction 2 notifies the current page and the
        // top list page; direction 0 notifies the current page and the one at currentIndex - 1.
        inAnimation = true;
        hideInputBoard();
        if (direction == 2) {
            WindowPage curPage = getCurrentWindowPage();
            if (curPage != null) {
                curPage.page.onAnimationStart();
            }
            FunctionPage nextPage = getLastPage();
            if (nextPage != null) {
                nextPage.onAnimationStart();
            }
        } else if (direction == 0) {
            WindowPage curPage = getCurrentWindowPage();
            if (curPage != null) {
                curPage.page.onAnimationStart();
            }
            FunctionPage nextPage = getPageAt(currentIndex-1);
            if (nextPage != null) {
                nextPage.onAnimationStart();
            }
        }
    }

    @Override
    public void onAnimationEnd(int direction) {
        // Direction 0 steps currentIndex back and MSG_SHOW_PAGE finishes the pop; direction 2
        // steps it forward and MSG_INDEX_CHANGED swaps visibility. MSG_ANIMATION_DONE is queued
        // after either, so inAnimation stays set until that work has run. Any other direction only
        // clears the flag.
        if (direction == 0) {
            currentIndex--;
            mainHandler.sendEmptyMessage(MSG_SHOW_PAGE);
        } else if (direction == 2) {
            currentIndex++;
            mainHandler.sendEmptyMessage(MSG_INDEX_CHANGED);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_ANIMATION_DONE, 0);
    }

    public DefaultWindowController(AppCompatActivity activity) {
        super(activity);
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_PAGE: {
                        Logger.log("window", "mCurrentViewIndex  : " + currentIndex);
                        // Example: three pages, currentIndex moved from 2 to 1. appearingPage is
                        // pages[2], the page leaving; curPage is pages[1]. The leaving page gets
                        // invisible(), the revealed one gets visible() and, once,
                        // reVisible(dataCache). The leaving page is then removed, which resets
                        // currentIndex from the container count.
                        FunctionPage appearingPage = null;
                        if ((currentIndex >= -1) && pages.size() > currentIndex + 1) {
                            appearingPage = pages.get(currentIndex + 1).page;
                        }
                        FunctionPage curPage = null;
                        if ((currentIndex >= 0) && pages.size() > currentIndex) {
                            curPage = pages.get(currentIndex).page;
                        }
                        if (appearingPage != null) {
                            appearingPage.invisible();
                        }
                        if (curPage != null) {
                            //显示当前页面
                            curPage.visible();

                            //检查缓存，刷新页面
                            if(dataCache != null){
                                curPage.reVisible(dataCache);
                                dataCache = null;
                            }
                        }
                        if (appearingPage != null) {

                            removePage(appearingPage);
                        }
                        // Once the last list page is gone, the main window's current page is shown
                        // again.
                        if(pages.size() == 0 && mainWindow != null && mainWindow.getCurrentPage() != null){
                            mainWindow.getCurrentPage().visible();
                        }
                    }
                    break;
                    case MSG_INDEX_CHANGED: {
                        //隐藏上一页，显示当前页
                        Logger.log("window"," mCurrentViewIndex  : " + currentIndex);
                        // Example: currentIndex moved from 0 to 1 hides pages[0] and shows
                        // pages[1]. At 0, the main window's page is hidden instead. The size check
                        // guards against an index past the list.
                        if(currentIndex >= 0){
                            if(currentIndex == 0 ){
                                if (mainWindow != null && mainWindow.getCurrentPage() != null) {
                                    mainWindow.getCurrentPage().invisible();
                                }
                            }else{
                                pages.get(currentIndex-1).page.invisible();
                            }
                            if ((pages.size() > currentIndex)) {
                                pages.get(currentIndex).page.visible();
                            }
                        }
                    }
                    break;
                    case MSG_ANIMATION_DONE: {
                        inAnimation = false;
                    }
                    break;
                }
            }
        };
    }

    private boolean isSinglePage() {
        return pages.size() == 1;
    }

    @Override
    void notifyCloseAll() {
        // Only notifies; the pages stay in the list and their views stay in the container.
        for (WindowPage windowPage : pages) {
            if (windowPage.page != null) {
                windowPage.page.onRemoved();
            }
        }
    }

    @Override
    public void setPreviousVisibility(int visibility) {
        // Acts on container child currentIndex; does nothing while the main slot is current (-1).
        if(currentIndex >= 0){
            mContainer.getChildAt(currentIndex).setVisibility(visibility);
        }
    }

    @Override
    public void handleIntent(Intent mIntent) {
        handleIntent(mIntent, false);
    }

    @Override
    public void handleIntent(Intent mIntent, boolean isImmediate) {
        if (mIntent == null)
            return;

        Logger.log("intent uri  : " + mIntent.getData());
        Logger.log("intent  : " + mIntent.getStringExtra("openUrl"));
        String type = mIntent.getStringExtra("notification_helper_key");
        // The helper-key branch only initializes the Fund plugin, and only when that plugin is
        // registered.
        if (!FundStringUtil.isEmpty(type) && "notification_helper_key".equals(type)) {
            AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            if(appService != null){
                appService.initialize();
            }

        } else if (mIntent.getParcelableExtra("notification_key") != null) {
            NotificationRsp notification = (NotificationRsp) mIntent.getParcelableExtra("notification_key");
            // Any intent carrying a notification parcel reports the event first. Dispatch by key
            // happens only when the top page's id is not 32, or when the list is empty.
            EventManager.getInstance().report(new DJEvent(10000, 10));

            if (notification == null)
                return;

            Logger.log("notification   action  : " + notification.v);
            Logger.log("notification   action  K  : " + notification.k);

            FunctionPage page = getLastPage();
            if (page == null || page.getPageID() != 32) {
                Logger.log("key = " + notification.k);
                // An empty key stops dispatch here.
                if (TextUtils.isEmpty(notification.k)) {
                    return;
                }

                switch (notification.k) {
                    case "fund": {
                        // For the fund key, page 59 is opened with an empty bundle only when the
                        // value is empty.
                        if (TextUtils.isEmpty(notification.v)) {
                            showNext(59, new Bundle());
                        }
                        break;
                    }
                    case "holding": {
                        returnToMainPage();
                        break;
                    }
                    case "home": {
                        // page is null when the list is empty, and returnToMainPage then does
                        // nothing, tab switch included.
                        returnToMainPage(10003, page);
                        break;

                    }
                    case "client_upgrade": {
                        UpdateManager.getInstance((Context) getHostActivity()).checkUpdate(getHostActivity());
                        break;
                    }
                    case "url":
                    default:
                        break;

                }
            }
        } else if (!TextUtils.isEmpty(mIntent.getStringExtra("openUrl"))) {
            new Bundle().putBoolean("key_immediate", isImmediate);
        } else {
            Uri uri = mIntent.getData();
            if (uri != null) {
                uri.toString().startsWith("https://app.example");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Every page gets onRemoved first, then the current page receives hostActivityOnDestroy,
        // and the main window's pages are cleared last.
        notifyCloseAll();
        if(getCurrentPage() != null){
            getCurrentPage().hostActivityOnDestroy(getHostActivity());
        }
        if (mainWindow != null) {
            this.mainWindow.clearPages();
        }
    }


    @Override
    void showBgLoading(final FunctionPage caller) {
        // Posting lets callers on any thread ask for the overlay; the overloads with a text and
        // image argument touch views directly and need the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showBgLoading(caller, "加载中...", R.drawable.common_icon_loading);
            }
        });
    }

    @Override
    void showBgLoading(FunctionPage caller, String context, int imageRes) {
        WindowPage windowPage = getWindowPage(caller);
        if (windowPage == null) { return; }
        // Each page holds at most one overlay. An attached one is removed first, so loading, empty
        // and error views replace each other.
        if (windowPage.overlayView != null && windowPage.overlayView.getParent() != null) {
            windowPage.pageLayout.removeView(windowPage.overlayView);
        }
        windowPage.overlayView = createLoadingView(context, imageRes);

        // The overlay reuses the content view's layout params, including any top margin below a
        // title bar, so it takes the content's place while the content is GONE.
        ViewGroup.LayoutParams contentLayoutParam = windowPage.contentView.getLayoutParams();
        windowPage.contentView.setVisibility(View.GONE);
        windowPage.pageLayout.addView(windowPage.overlayView, contentLayoutParam);
    }

    public static ViewGroup createLoadingView(String context, int imageRes) {
        // Inflated with no parent. The placeholder is set on the image but the image view stays
        // hidden, so only the progress view and text show.
        ViewGroup loadingView = (ViewGroup) ViewInflater.inflate(R.layout.default_bg_loading_view, null, false);
        SimpleDraweeView imageView = loadingView.findViewById(R.id.top_image);
        imageView.setVisibility(View.GONE);
        imageView.getHierarchy().setPlaceholderImage(imageRes);

        View loadingImage = loadingView.findViewById(R.id.progress);
        loadingImage.setVisibility(View.VISIBLE);

        TextView contextView = loadingView.findViewById(R.id.content_text);
        contextView.setText(context);

        TextView explainView = loadingView.findViewById(R.id.explain_text);
        explainView.setVisibility(View.GONE);
        return loadingView;
    }

    @Override
    void showEmptyView(final FunctionPage caller) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showEmptyView(caller, "还没有发现内容", R.drawable.image_empty_nomessage);
            }
        });
    }

    @Override
    void showEmptyView(FunctionPage caller, String title, int imageRes) {
        WindowPage windowPage = getWindowPage(caller);
        if (windowPage == null) { return; }
        if (windowPage.overlayView != null && windowPage.overlayView.getParent() != null) {
            windowPage.pageLayout.removeView(windowPage.overlayView);
        }
        windowPage.overlayView = createEmptyView(title, imageRes);
        ViewGroup.LayoutParams contentLayoutParam = windowPage.contentView.getLayoutParams();
        windowPage.contentView.setVisibility(View.GONE);
        windowPage.pageLayout.addView(windowPage.overlayView, contentLayoutParam);
    }

    public static ViewGroup createEmptyView(String title, int imageRes) {
        // Unlike the loading view, the image stays visible here and only the explain text is
        // hidden.
        View emptyView = ViewInflater.inflate(R.layout.default_view, null ,false);
        SimpleDraweeView imageView = emptyView.findViewById(R.id.top_image);
        imageView.getHierarchy().setPlaceholderImage(imageRes);

        TextView contextView = emptyView.findViewById(R.id.content_text);
        contextView.setText(title);

        TextView explainView = emptyView.findViewById(R.id.explain_text);
        explainView.setVisibility(View.GONE);

        return (ViewGroup) emptyView;
    }

    /**
     * 这个用于处理网络错误情况
     */
    @Override
    void showErroView(final FunctionPage caller, final RetryListener listener, final boolean needAddTitleView, boolean forceUiThread) {
        // With forceUiThread true the view is built at once on the calling thread, which must
        // already be the UI thread; false posts the work to mainHandler.
        if (forceUiThread) {
            showErroView(caller, "网络不给力，轻触屏幕刷新", "",  R.drawable.image_empty_networkerror, listener, needAddTitleView);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErroView(caller, "网络不给力，轻触屏幕刷新", "",  R.drawable.image_empty_networkerror, listener, needAddTitleView);
                }
            });
        }
    }

    @Override
    void showEmptyView(FunctionPage caller, String title) {
        final FunctionPage uiThreadCaller = caller;
        final String uiThreadTitle = title;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showEmptyView(uiThreadCaller, uiThreadTitle, R.drawable.image_empty_nomessage);
            }
        });
    }

    @Override
    void showErroView(final FunctionPage caller, final String title, final String explain, final RetryListener listener, final boolean needAddTitleView, boolean forceUiThread) {
        if (forceUiThread) {
            showErroView(caller, title, explain,  R.drawable.image_empty_networkerror, listener, needAddTitleView);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErroView(caller, title, explain,  R.drawable.image_empty_networkerror, listener, needAddTitleView);
                }
            });
        }
    }

    @Override
    void showErroView(FunctionPage caller, String title, String explain, int imageRes, final RetryListener listener, boolean needAddTitleView) {
        WindowPage windowPage = getWindowPage(caller);
        if (windowPage == null) { return; }

        if (windowPage.overlayView != null && windowPage.overlayView.getParent() != null) {
            windowPage.pageLayout.removeView(windowPage.overlayView);
        }

        // Inflated against pageLayout so its layout params resolve, but not attached; it is added
        // below with the content's params.
        windowPage.overlayView = createErrorView(windowPage.pageLayout);

        if (needAddTitleView) {
            // The cast requires the root of default_view to be a LinearLayout. Index 0 places the
            // empty-titled bar above the error content.
            final TitleBar titlebar = createTitlebar(TitleBar.createTitleConfig(""));
            ((LinearLayout)windowPage.overlayView).addView(titlebar, 0); //失败页顶部添加空标题栏
        }

        final View overlay = windowPage.overlayView;
        // The whole overlay is the retry target; with a null listener, taps do nothing.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });

        SimpleDraweeView imageView = overlay.findViewById(R.id.top_image);
        imageView.getHierarchy().setPlaceholderImage(imageRes);

        TextView contextView = overlay.findViewById(R.id.content_text);
        contextView.setText(title);

        TextView explainView = overlay.findViewById(R.id.explain_text);
        explainView.setVisibility(View.VISIBLE);
        explainView.setText(explain);

        ViewGroup.LayoutParams contentLayoutParam = windowPage.contentView.getLayoutParams();
        windowPage.contentView.setVisibility(View.GONE);
        windowPage.pageLayout.addView(overlay, contentLayoutParam);
    }

    @Override
    void dismissDefaultView(FunctionPage caller) {
        WindowPage windowPage = getWindowPage(caller);
        if (windowPage == null) return;

        // Content is restored only if the caller is visible; a hidden page keeps its content GONE
        // after the overlay is removed.
        if (windowPage.overlayView != null && windowPage.overlayView.getParent() != null) {
            windowPage.pageLayout.removeView(windowPage.overlayView);
            if(caller.isVisible()){
                windowPage.contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    private ViewGroup createErrorView(ViewGroup parentLayout) {
        ViewGroup errorView = (ViewGroup) ViewInflater.inflate(R.layout.default_view, parentLayout, false);
        return errorView;
    }

    @Override
    protected void addViewToActivity(FrameLayout.LayoutParams params) {

    }

    @Override
    public boolean isMainPage() {
        // True only when no list page is current (currentIndex -1) and the main window has a
        // current page.
        return currentIndex == -1 && mainWindow != null && mainWindow.getCurrentPage() != null;
    }
}
