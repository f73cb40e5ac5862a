/*
 * Base activity that sets up a sliding menu behind the content and controls how it opens and
 * closes. onCreate sets the theme and fills the menu frame with a SlidingMenuFragment. It also
 * loads the swipe thresholds and builds the gesture detector that closes the menu. The home button
 * and the hardware menu key both toggle the menu. dispatchTouchEvent sends touches to the detector
 * only while the menu is open. onStart and onStop report to ActivityLifecycleTracker, and onStart
 * also marks the user online.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.util.ActivityLifecycleTracker;

/**
 * 侧滑menu基类
 */
public class SlidingMenuBaseActivity extends SlidingFragmentActivity {
	
	protected SlidingMenuFragment mSlidingMenuFragment;
	
	//自定义触屏回收菜单手势识别
	private GestureDetector mRetractMenuGDetector;
	/**
	 * Pixel thresholds read from dimension resources in onCreate; the fling check compares against
	 * them.
	 */
	long mSwipeMinDistance;	
	long mSwipeThresholdVelocity;
	private GestureDetector.OnGestureListener mRetractMenuGestureListener = new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			try{
				// Closes the menu only on a mostly horizontal leftward fling. Example: x goes from
				// 400 to 200 and y moves 100, so dx is 200 and the slope is 0.5, which is under
				// 0.8. This passes if 200 exceeds mSwipeMinDistance and |velocityX| exceeds
				// mSwipeThresholdVelocity.
				if (getSlidingMenu().isMenuShowing() &&
						e1.getX()>e2.getX()&& 
						(e1.getX() - e2.getX() > mSwipeMinDistance)
						&& (Math.abs((e1.getY()-e2.getY()) / (e1.getX()-e2.getX())) < 0.8)
						&& (Math.abs(velocityX) > mSwipeThresholdVelocity)) {

					getSlidingMenu().showContent();
					return true;
				}
			}catch(Exception e){
				
			}
			
			// Any exception in the check is swallowed, and the fling counts as not handled.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {	
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		SnowBallApplication app = (SnowBallApplication) getApplication();
		if (app.getThemeMode() == 2) {
			// The theme has to be set before super.onCreate so the action bar takes it.
			setTheme(R.style.ActionBarBlackTheme);
		} else {
			setTheme(R.style.ActionBarWhiteTheme);
		}
		
		super.onCreate(savedInstanceState);
		
		// set the Behind View
		setBehindContentView(R.layout.main_menu_frame);
		// A new fragment is created only on a first launch. After a restore, the fragment manager
		// has already recreated it, so it is looked up instead to avoid adding a second one.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mSlidingMenuFragment = new SlidingMenuFragment();
			t.replace(R.id.menu_frame, mSlidingMenuFragment);
			t.commit();
		} else {
			mSlidingMenuFragment = (SlidingMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		
		getSupportActionBar().setLogo(R.drawable.ic_launcher);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		
		// Dimension pixel sizes are scaled for screen density, so the swipe thresholds follow the
		// device's density.
		mSwipeMinDistance = getResources().getDimensionPixelSize(R.dimen.gesture_min_distance);
		mSwipeThresholdVelocity = getResources().getDimensionPixelSize(R.dimen.gesture_threshold_velocity);
		mRetractMenuGDetector = new GestureDetector(this, mRetractMenuGestureListener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			consume = true;
			break;
			
		default: {
			// pass the events to super class to handle
			consume = super.onOptionsItemSelected(item);
		}
		}
		
		return consume;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
        SnowBallApplication app = (SnowBallApplication)getApplication();
        // The USER_ONLINE local broadcast goes out only when the flag changes from offline to
        // online, not on every start.
        if (!app.isUserOnline()) {
            app.setUserOnline(true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sollenex.android.intent.action.USER_ONLINE"));
        }
        
        ActivityLifecycleTracker.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Pairs with onActivityStart in onStart, so the tracker sees each visible period of the
		// activity.
		ActivityLifecycleTracker.onActivityStop(this);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		
		super.startActivityForResult(intent, requestCode);
		
		// The slide-in animation is on by default. A caller turns it off by putting
		// "show_custom_anim" = false on the intent.
		if (intent.getBooleanExtra("show_custom_anim", true)) {
			
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consume;
		
		switch (keyCode) {
		// The hardware menu key opens or closes the sliding menu instead of the options menu.
		case KeyEvent.KEYCODE_MENU: {
			toggle();
			consume = true;
			break;
		}
		
		default: {
			consume = super.onKeyUp(keyCode, event);
		}
		}
		
		return consume;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

    	// The detector sees touches only while the menu is open. When it reports an event handled,
    	// the event is not passed on to the views.
    	if (getSlidingMenu().isMenuShowing() &&
    			mRetractMenuGDetector.onTouchEvent(ev)) {
    		
    	    return true;
    	}
    	
    	return super.dispatchTouchEvent(ev);
	}
	
}
