/*
 * Connects a StatusDetailActivity to its inflated layout. The constructor looks up each view the
 * activity uses by resource id and stores it in the matching activity field. It also attaches
 * click listeners that forward to the activity's followEvent, unFollowEvent, actionMore,
 * titleShare and actionBack handlers. Several handlers are reached from two views, one in the
 * regular action bar and one in the transparent action bar or the page body, so both copies of a
 * control act the same. Each view given a listener is also kept in a private field so unbind can
 * detach it. The constructor runs on the UI thread against the root of the layout, and unbind
 * works once, after which the activity's view fields are null.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.community.status.scrollbar.CoordinatorScrollBarLayout;
import com.sollenex.android.community.status.ui.PDCoverView;
import com.sollenex.android.community.status.ui.PDHeaderView;
import com.sollenex.android.community.widget.ShareFloatBottomView;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;

public class StatusDetailActivity_ViewBinding implements Unbinder
{
	/**
	 * Activity being bound; unbind sets it to null, and that is how a second unbind call is
	 * detected.
	 */
	private StatusDetailActivity target;

	/**
	 * Action-bar follow button, kept only so unbind can remove its click listener; each View field
	 * below is held for the same reason.
	 */
	private View viewActionFollow;

	private View viewActionFollowed;

	/**
	 * Shares the actionMore handler with viewTransparentActionMore, so the more menu opens from
	 * either bar.
	 */
	private View viewActionMore;

	private View viewTransparentActionMore;

	private View viewActionTitleShare;

	private View viewTransparentActionTitleShare;

	/**
	 * The two back buttons have no activity field; these references exist only so their listeners
	 * can be cleared.
	 */
	private View viewTransparentActionBack;

	private View viewActionBack;

	/**
	 * Follow and followed buttons in the page body, separate from the action-bar pair but routed
	 * to the same two handlers.
	 */
	private View viewFollow;

	private View viewFollowed;

	/**
	 * Every id must exist under source. The first missing one throws, and the bindings after it
	 * are not made, which leaves the activity partly bound.
	 */
	@UiThread
	public StatusDetailActivity_ViewBinding(final StatusDetailActivity target, View source)
	{
		this.target = target;

		// Reused for each clickable view: it holds the found View long enough to cast it, keep it
		// for unbind and attach its listener.
		View view;
		// findRequiredViewAsType finds the view and casts it to the given class; the quoted text
		// only names the field in the exception message when the id is absent or the type does not
		// match.
		target.headerView = Utils.findRequiredViewAsType(source, R.id.pd_header_view, "field 'headerView'", PDHeaderView.class);
		target.mAppbarScrollLayout = Utils.findRequiredViewAsType(source, R.id.appbar_scroll_layout, "field 'mAppbarScrollLayout'", LinearLayout.class);
		target.mMiddleIndicator = Utils.findRequiredViewAsType(source, R.id.status_detail_middle_indicator, "field 'mMiddleIndicator'", RelativeLayout.class);
		target.mStatusDetailRootView = Utils.findRequiredViewAsType(source, R.id.status_detail_root_view, "field 'mStatusDetailRootView'", RelativeLayout.class);
		target.mCommentCountTv = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_comment_count, "field 'mCommentCountTv'", TextView.class);
		target.mTranspondCountTv = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_transpond_count, "field 'mTranspondCountTv'", TextView.class);
		target.mLikedCountTv = Utils.findRequiredViewAsType(source, R.id.toolbar_tv_liked_count, "field 'mLikedCountTv'", TextView.class);
		target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.status_detail_bottom_menu, "field 'bottomMenu'", StatusDetailBottomMenu.class);
		target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", SNBViewPager.class);
		target.mSortComment = Utils.findRequiredViewAsType(source, R.id.toolbar_sort_comment, "field 'mSortComment'", TextView.class);
		target.mActionBar = Utils.findRequiredViewAsType(source, R.id.status_detail_action_bar, "field 'mActionBar'", FrameLayout.class);
		target.mCommentIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_comment_layout, "field 'mCommentIndicatorLayout'", RelativeLayout.class);
		target.mTranspondIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_transpond_layout, "field 'mTranspondIndicatorLayout'", RelativeLayout.class);
		target.mLikedIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator_liked_layout, "field 'mLikedIndicatorLayout'", RelativeLayout.class);
		target.customActionBar = Utils.findRequiredViewAsType(source, R.id.custom_action_bar, "field 'customActionBar'", RelativeLayout.class);
		target.transparentActionBar = Utils.findRequiredViewAsType(source, R.id.transparent_action_bar, "field 'transparentActionBar'", RelativeLayout.class);
		target.mCoverView = Utils.findRequiredViewAsType(source, R.id.post_cover_view, "field 'mCoverView'", PDCoverView.class);
		target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorScrollBarLayout.class);
		// mLoadingView is stored as a plain View, so no type check is made on it; the same holds
		// for actionFollowLayout and limitBg below.
		target.mLoadingView = Utils.findRequiredView(source, R.id.status_loading, "field 'mLoadingView'");
		target.loadingShimmer = Utils.findRequiredViewAsType(source, R.id.loading_shimmer, "field 'loadingShimmer'", ShimmerFrameLayout.class);
		target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", SNBEmptyView.class);
		target.actionUserImage = Utils.findRequiredViewAsType(source, R.id.action_user_image, "field 'actionUserImage'", NetImageView.class);
		target.actionUserName = Utils.findRequiredViewAsType(source, R.id.action_user_name, "field 'actionUserName'", TextView.class);
		target.actionUserPercent = Utils.findRequiredViewAsType(source, R.id.action_user_percent, "field 'actionUserPercent'", TextView.class);
		target.actionTitle = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'actionTitle'", TextView.class);
		target.actionFollowLayout = Utils.findRequiredView(source, R.id.action_follow_layout, "field 'actionFollowLayout'");
		// The description names both a field and a method because this one view feeds the
		// actionFollowButton field and the followEvent click handler.
		view = Utils.findRequiredView(source, R.id.action_follow_btn, "field 'actionFollowButton' and method 'followEvent'");
		// castView checks the view already found against TextView instead of searching the layout
		// again.
		target.actionFollowButton = Utils.castView(view, R.id.action_follow_btn, "field 'actionFollowButton'", TextView.class);
		viewActionFollow = view;
		// The library debounces clicks before calling doClick, so taps that arrive together reach
		// the handler once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				// The clicked view is passed on, so followEvent can tell this action-bar button
				// from the body button at follow_btn.
				target.followEvent(v);
			}
		});
		// Paired with the follow button above; unFollowEvent likewise receives the clicked view.
		view = Utils.findRequiredView(source, R.id.action_followed_btn, "field 'actionFollowedButton' and method 'unFollowEvent'");
		target.actionFollowedButton = Utils.castView(view, R.id.action_followed_btn, "field 'actionFollowedButton'", TextView.class);
		viewActionFollowed = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.unFollowEvent(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.action_more, "field 'actionMoreBtn' and method 'actionMore'");
		target.actionMoreBtn = Utils.castView(view, R.id.action_more, "field 'actionMoreBtn'", ImageButton.class);
		viewActionMore = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				// actionMore takes no argument, so it cannot tell which of its two buttons was
				// pressed.
				target.actionMore();
			}
		});
		// Transparent-bar counterpart of actionMoreBtn, typed as ImageView rather than
		// ImageButton.
		view = Utils.findRequiredView(source, R.id.transparent_action_more, "field 'transparentActionMoreImage' and method 'actionMore'");
		target.transparentActionMoreImage = Utils.castView(view, R.id.transparent_action_more, "field 'transparentActionMoreImage'", ImageView.class);
		viewTransparentActionMore = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.actionMore();
			}
		});
		// Stored without a listener; the activity drives this view itself.
		target.shareFloatBottomView = Utils.findRequiredViewAsType(source, R.id.share_float_bottom_view, "field 'shareFloatBottomView'", ShareFloatBottomView.class);
		// Share buttons in both bars call the same titleShare handler, with no view argument.
		view = Utils.findRequiredView(source, R.id.action_title_share, "field 'titleShareBtn' and method 'titleShare'");
		target.titleShareBtn = Utils.castView(view, R.id.action_title_share, "field 'titleShareBtn'", ImageButton.class);
		viewActionTitleShare = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.titleShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.transparent_action_title_share, "field 'transparentTitleShareBtn' and method 'titleShare'");
		target.transparentTitleShareBtn = Utils.castView(view, R.id.transparent_action_title_share, "field 'transparentTitleShareBtn'", ImageButton.class);
		viewTransparentActionTitleShare = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.titleShare();
			}
		});
		// toTop and limitBg are only stored, with no click handling here.
		target.toTop = Utils.findRequiredViewAsType(source, R.id.to_top, "field 'toTop'", RelativeLayout.class);
		target.limitBg = Utils.findRequiredView(source, R.id.limit_bg, "field 'limitBg'");
		// Only a method appears in the description because this back view has no activity field;
		// the private field keeps it for unbind.
		view = Utils.findRequiredView(source, R.id.transparent_action_back, "method 'actionBack'");
		viewTransparentActionBack = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.actionBack();
			}
		});
		// Regular action-bar back button, wired to the same actionBack as the transparent one.
		view = Utils.findRequiredView(source, R.id.action_back, "method 'actionBack'");
		viewActionBack = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.actionBack();
			}
		});
		// Body follow button bound by listener only; the activity sees it solely through the v
		// passed to followEvent.
		view = Utils.findRequiredView(source, R.id.follow_btn, "method 'followEvent'");
		viewFollow = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.followEvent(v);
			}
		});
		// Body followed button, reaching unFollowEvent the same way as the action-bar one.
		view = Utils.findRequiredView(source, R.id.followed_btn, "method 'unFollowEvent'");
		viewFollowed = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.unFollowEvent(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		StatusDetailActivity target = this.target;
		// A second call finds target already null and throws, so unbind must be called once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing this.target first marks the binding as finished before the field resets below
		// run.
		this.target = null;

		// After these resets, any activity code that reads a view field without a check would
		// dereference null.
		target.headerView = null;
		target.mAppbarScrollLayout = null;
		target.mMiddleIndicator = null;
		target.mStatusDetailRootView = null;
		target.mCommentCountTv = null;
		target.mTranspondCountTv = null;
		target.mLikedCountTv = null;
		target.bottomMenu = null;
		target.mViewPager = null;
		target.mSortComment = null;
		target.mActionBar = null;
		target.mCommentIndicatorLayout = null;
		target.mTranspondIndicatorLayout = null;
		target.mLikedIndicatorLayout = null;
		target.customActionBar = null;
		target.transparentActionBar = null;
		target.mCoverView = null;
		target.mCoordinatorLayout = null;
		target.mLoadingView = null;
		target.loadingShimmer = null;
		target.emptyView = null;
		target.actionUserImage = null;
		target.actionUserName = null;
		target.actionUserPercent = null;
		target.actionTitle = null;
		target.actionFollowLayout = null;
		target.actionFollowButton = null;
		target.actionFollowedButton = null;
		target.actionMoreBtn = null;
		target.transparentActionMoreImage = null;
		target.shareFloatBottomView = null;
		target.titleShareBtn = null;
		target.transparentTitleShareBtn = null;
		target.toTop = null;
		target.limitBg = null;

		// Each anonymous listener captures target, so detaching it removes the path from these
		// views back to the activity; the stored references are then dropped.
		viewActionFollow.setOnClickListener(null);
		viewActionFollow = null;
		viewActionFollowed.setOnClickListener(null);
		viewActionFollowed = null;
		viewActionMore.setOnClickListener(null);
		viewActionMore = null;
		viewTransparentActionMore.setOnClickListener(null);
		viewTransparentActionMore = null;
		viewActionTitleShare.setOnClickListener(null);
		viewActionTitleShare = null;
		viewTransparentActionTitleShare.setOnClickListener(null);
		viewTransparentActionTitleShare = null;
		viewTransparentActionBack.setOnClickListener(null);
		viewTransparentActionBack = null;
		viewActionBack.setOnClickListener(null);
		viewActionBack = null;
		viewFollow.setOnClickListener(null);
		viewFollow = null;
		viewFollowed.setOnClickListener(null);
		viewFollowed = null;
	}
}
