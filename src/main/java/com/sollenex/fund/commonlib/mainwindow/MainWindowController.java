/*
 * Owns the main window's single FrameLayout, which holds the current page's view above a TabBar,
 * and switches among tab pages by id. switchPage takes a page from pageCache or builds one through
 * createPage, hides the old page, lays out the frame again, shows the new page and marks its tab.
 * Tab clicks call back into switchPage. Pages stay cached, so each keeps its state across switches
 * until clearPages unregisters them from EventBus and drops them.
 */
package com.sollenex.fund.commonlib.mainwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.fundwindow.BasePage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.mainpages.contract.IndexPage;
import com.sollenex.fund.commonlib.mainpages.mine.MinePage;
import com.sollenex.fund.commonlib.mainpages.selfselect.SelfSelectPage;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.moduleService.sns.ISNSService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主窗口controller
 */

public class MainWindowController {
	private static String TAG = "MainWindowController";
	/**
	 * 主窗口context
	 */
	private Activity activity;

	private WindowController windowController;

	/**
	 * content 和 tabbar的容器
	 */

	private FrameLayout contentFrame;

	private TabBar tabBar;

	private PageHolder currentPage = null;

	/**
	 * 主窗口的page缓存
	 */

	private ConcurrentHashMap<Integer, PageHolder> pageCache = new ConcurrentHashMap<Integer, PageHolder>();

	public MainWindowController(Activity activity, WindowController windowController) {
		this.windowController = windowController;
		this.activity = activity;
		setupViews();
	}

	/**
	 * Runs from the constructor, so an overriding createTabBar executes before any subclass fields
	 * are initialised.
	 */
	private void setupViews() {
		contentFrame = new FrameLayout(activity);
		tabBar = createTabBar();
	}

	/**
	 * Reselecting the current tab only calls visible() again, which a BaseMainPage routes to
	 * onRevisible. If the id cannot be built, the method returns early and the old page stays
	 * shown. The Bundle is used only when a page is first created; a cached page ignores it.
	 */
	public void switchPage(int pageId, Bundle data) {
		if (this.currentPage != null && pageId == this.currentPage.page.getPageID()) {
			//相同的页面不做改变
			Logger.info("same page do not change, but refresh ui");
			this.currentPage.page.visible();
			return;
		}

		PageHolder newPage = this.getOrCreatePage(pageId, data);
		if (newPage == null) {
			Logger.error("main page init failed");
			return;
		}

		if (this.currentPage != null) {
			this.currentPage.page.invisible();
		}

		this.currentPage = newPage;

		this.layoutViews();

		if (this.currentPage != null) {
			this.currentPage.page.visible();
			this.tabBar.updateSelection(this.currentPage.page.getPageID());
		}

		return;
	}

	/**
	 * The content gets a bottom margin of tabBarHeight so it ends where the tab bar begins; the
	 * tab bar is added last so it is drawn above the content.
	 */
	private void layoutViews() {
		if(contentFrame.getChildCount() > 0) {
			contentFrame.removeAllViews();
		}

		FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.bottomMargin = TabBar.tabBarHeight;
		contentLayout.gravity = Gravity.TOP | Gravity.LEFT;
		contentFrame.addView(this.currentPage.contentView, contentLayout);

		FrameLayout.LayoutParams tabBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TabBar.tabBarHeight);
		tabBarLayout.gravity = Gravity.BOTTOM | Gravity.LEFT;
		contentFrame.addView(tabBar, tabBarLayout);
	}

	public BasePage getCurrentPage() {
		if (currentPage != null) {
			return currentPage.page;
		}
		return null;
	}

	/**
	 * Returns true when no page is shown; otherwise the current page's own onBackPressed gives the
	 * answer.
	 */
	public boolean onBackPressed() {
		if (getCurrentPage() == null) {
			return true;
		}

		return getCurrentPage().onBackPressed();
	}

	private PageHolder getOrCreatePage(int pageId, Bundle data) {
		PageHolder ph = pageCache.get(pageId);
		if (ph != null) {
			return ph;
		} else {
			pageCache.remove(pageId);
			ph = createPage(pageId, data);
			if (ph == null) {
				Logger.error("something is wrong");
				return null;
			}
			pageCache.put(pageId, ph);
		}

		return ph;
	}

	private static class PageHolder {
		BaseMainPage page;
		View view;
		View contentView;
	}
	/**
	 * 页面构造
	 */
	public PageHolder createPage(int pageID, Bundle data) {
		// Ids here must match the values in BaseMainPage.pageIds. Id 10007 yields a page only when
		// an SNS service is registered and lite mode is off, the same conditions under which
		// TabBar adds that tab. Any other id leaves page null, and the method returns null.
		BaseMainPage page = null;
		switch (pageID) {
			case 10001:
				page = new MinePage(this, data);
				break;

			case 10003:
				page = new IndexPage(this, data);
				break;

			case 10006:
				page = new SelfSelectPage(this, data);
				break;

			case 10007:
				ISNSService service = null;
				service = ServiceRegistry.getInstance().getSnsService();
				if (service != null && !AppConfig.getInstance().isLiteMode()) {
					page = service.getSNSMainPage(this, data);
				}
				break;
		}
		if (page == null) {
			Logger.info(TAG, "pageID is wrong ID :" + pageID);
			return null;
		}

		return wrapPage(page);
	}

	/**
	 * The page's view serves as both view and contentView, and layoutViews adds contentView.
	 */
	private PageHolder wrapPage(BaseMainPage p) {
		PageHolder ph = new PageHolder();
		ph.page = p;
		ph.view = p.getView();
		ph.contentView = ph.view;

		return ph;
	}

	/**
	 * 可复载 TAB
	 */
	public TabBar createTabBar() {
		TabBar tabBar = new TabBar(getActivity());
		tabBar.buildTabs(this);
		Logger.info("make tabbar succ");
		return tabBar;
	}

	/**
	 * @return the contentView
	 */
	public View getContentView() {
		return contentFrame;
	}

	/**
	 * 获取Context
	 */
	public Activity getActivity(){
		return this.activity;
	}

	public WindowController getWindowController() {
		return windowController;
	}

	/**
	 * Each cached page is unregistered from EventBus before the cache is emptied, so later
	 * switches build fresh pages.
	 */
	public void clearPages() {
		if (this.pageCache != null) {
			for (Map.Entry<Integer, MainWindowController.PageHolder> item : this.pageCache.entrySet()) {
				BaseMainPage page = item.getValue().page;
				if (page != null) {
					page.unregisterEventBus();
				}
			}
			this.pageCache.clear();
		}
	}

	final void refresh() {
	}

}
