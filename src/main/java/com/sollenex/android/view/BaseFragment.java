/*
 * Supplies shared behavior for fragments hosted in an action-bar activity. Each view creation
 * resets the action bar to a standard layout with a title. Resume and pause report page start and
 * end to the analytics agent, and each resume also broadcasts a local request. The startActivity
 * overloads apply slide transitions on the host activity, and helpers reach the host's
 * application, request client, title and views, most of them returning null when detached. A
 * clickable empty view can be added to the action bar's custom view for a back-to-top listener,
 * and a single progress dialog is shown, replaced, and dismissed on detach.
 */
package com.sollenex.android.view;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;

public abstract class BaseFragment extends SherlockFragment {

	@Override
	public void onResume() {
		super.onResume();
        // The broadcast is skipped when the fragment has no host activity.
        if (getActivity() != null) {
        	LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
        			new Intent("com.sollenex.android.action.requestPrimary"));
        }
		// The page name is the runtime class name, so each subclass is reported on its own; it
		// pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The action bar belongs to the host activity and outlives this fragment, so standard
        // navigation, a shown title and no custom view are restored on every view creation.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected Application getApplication() {
        return getActivity() != null ? getActivity().getApplication() : null;
    }

    protected int getSnowBallTheme() {
        return ((SnowBallApplication) getActivity().getApplication()).getThemeMode();
    }

    public Context getContext() {
        return getActivity() != null ? getActivity() : null;
    }

    protected View findViewById(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }

    /**
     * Returns null when detached, or when the host is not a SherlockFragmentActivity, in which
     * case the cast failure is caught and printed; setTitle and setSubtitle call through without a
     * check, so they need an attached host of that type.
     */
    public ActionBar getActionBar() {
        try {
            if (getActivity() != null)
                return ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void setTitle(CharSequence title) {
        getActionBar().setTitle(title);
    }

    protected void setSubtitle(CharSequence subtitle) {
        getActionBar().setSubtitle(subtitle);
    }

    protected void setTitle(int resId) {
        setTitle(getString(resId));
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startActivity(Intent intent, int enterAnim, int enxitAnim) {
        super.startActivity(intent);
        // The transition is set right after the start call so it applies to this launch; this
        // needs an attached activity.
        getActivity().overridePendingTransition(enterAnim, enxitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Lets the fragment handle a back press.
     * @return true if the back press was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 设置是否启动通过点击 ActionBar 使页面回到顶端。
     * @param enabled 是否启用
     */
    public void enableClickedActionBarThenBackToTop(boolean enabled) {
        // An existing custom view is kept: it becomes the first child of a new horizontal layout,
        // followed by a full-size empty view that catches taps.
        View view = getActionBar().getCustomView();
        if (enabled) {
            // If already have a empty view, do nothing.
            getActionBar().setDisplayShowCustomEnabled(true);
            if (view == null || view.findViewById(R.id.clickable_actionbar_empty_view) == null) {
                View emptyView = new View(getContext());
                emptyView.setId(R.id.clickable_actionbar_empty_view);
                emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Create a default layout
                LinearLayout defaultLayout = new LinearLayout(getContext());
                defaultLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                defaultLayout.setOrientation(LinearLayout.HORIZONTAL);
                defaultLayout.setGravity(Gravity.CENTER_VERTICAL);
                // A view can have only one parent, so it is removed from the action bar's
                // container before it is added to the new layout.
                if (view != null) {
                    // If already have custom view, add it to the first child of layout.
                    ViewGroup originalParent = (ViewGroup)view.getParent();
                    originalParent.removeView(view);
                    defaultLayout.addView(view);
                }
                defaultLayout.addView(emptyView);
                getActionBar().setCustomView(defaultLayout);
            }
        } else if (!enabled && view != null) {
            // If there is no need to back to top, clear the empty view.
            View emptyView = view.findViewById(R.id.clickable_actionbar_empty_view);
            // The removal casts the custom view to ViewGroup, which holds for the layout built
            // above; custom display stays enabled.
            if (emptyView != null) {
                ((ViewGroup)view).removeView(emptyView);
            }
        }
    }

    /**
     * 设置回到顶部的点击事件监听器
     */
    public void setBackToTopListener(View.OnClickListener listener) {
        View view = getActionBar().getCustomView();
        // Does nothing until enableClickedActionBarThenBackToTop(true) has added the empty view,
        // so call that first.
        if (view != null && view.findViewById(R.id.clickable_actionbar_empty_view) != null) {
            view.findViewById(R.id.clickable_actionbar_empty_view).setOnClickListener(listener);
        }
    }

	/**
	 * 获取数据请求 Interface for request.
	 */
	public SnowBallClient getSnowBallClient() {
		// Returns null when the fragment is detached from its activity.
		return getApplication() != null ? ((SnowBallApplication) getApplication())
			.getRequestManager() : null;
	}

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * One dialog per fragment: a later show dismisses and replaces the earlier one.
     */
    protected ProgressDialog mProgressDialog;
    public ProgressDialog showProgressDialog(String msg) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        // The dialog is built on the host activity, so this must be called while the fragment is
        // attached.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        dismissProgressDialog();
        // Clearing the field drops the dialog tied to the departing activity, so the next show
        // after reattaching starts fresh.
        mProgressDialog = null;
        super.onDetach();
    }
}
