/*
 * Base class for the pages shown as main-window tabs: it keeps the owning MainWindowController,
 * takes its host Activity from it, and splits visible() into a one-time onFirstVisible call and an
 * onRevisible call for each later showing. The static pageIds table maps tab title strings to the
 * page ids that MainWindowController.createPage switches on.
 */
package com.sollenex.fund.commonlib.mainwindow;

import android.app.Activity;
import android.os.Bundle;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.BasePage;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMainPage extends BasePage {

	/**
	 * Keys are the tab titles, so TabBar and TabItem look up a page id by the tab's displayed
	 * text.
	 */
	public static HashMap<String, Integer> pageIds = new HashMap<String, Integer>();

	static {
	    pageIds.put(ResourceUtil.getString(R.string.my_money), 10001);
	    pageIds.put(ResourceUtil.getString(R.string.hot_sell), 10003);
	    pageIds.put(ResourceUtil.getString(R.string.self_select), 10006);
	    pageIds.put(ResourceUtil.getString(R.string.sns), 10007);
	}

	public MainWindowController controller;



	protected  boolean firstVisible = true;

	public BaseMainPage(MainWindowController controller, Bundle data) {
		super(data);
		this.controller = controller;

	}


	public void unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public Activity getHostActivity() {
		return this.controller.getActivity();
	}

	@Override
	public void visible() {
		super.visible();
		if(firstVisible){
			onFirstVisible();
			firstVisible = false;
		}else{
			onRevisible();
		}
	}

	public void onFirstVisible() {

	}


	public void onRevisible() {

	}

	public void onTabDoubleClick() {
		
	}

	@Override
	public boolean isInAnimation() {
		return false;
	}
}
