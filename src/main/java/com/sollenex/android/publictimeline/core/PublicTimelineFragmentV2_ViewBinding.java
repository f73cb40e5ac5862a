/*
 * Binds the views of a PublicTimelineFragmentV2 layout to its fields and wires four clickable
 * views to its handler methods, and unbind undoes all of it. The constructor looks up each view by
 * id in source, failing if one is missing or of the wrong type. It keeps its own references to the
 * clicked views so their listeners can be removed later. unbind may run once per instance, and
 * setting the target reference to null marks it as done.
 */
package com.sollenex.android.publictimeline.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.rensara.framework.image.view.NetImageView;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;

public class PublicTimelineFragmentV2_ViewBinding implements Unbinder {
    private PublicTimelineFragmentV2 target;

    /**
     * Kept only so unbind can clear their click listeners; three of these views are bound to
     * methods only and have no target field.
     */
    private View quickActionView;
    private View userProfileContainerView;
    private View homeSearchView;
    private View actionMessageView;

    /**
     * Must run on the UI thread once the layout is inflated into source; if any required id is
     * missing, Utils throws with the quoted description naming the field or method.
     */
    @UiThread
    public PublicTimelineFragmentV2_ViewBinding(final PublicTimelineFragmentV2 target, View source) {
        this.target = target;
        target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", CoordinatorLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.actionBar = Utils.findRequiredView(source, R.id.public_timeline_actionbar, "field 'actionBar'");
        target.userProfileIcon = Utils.findRequiredViewAsType(source, R.id.user_profile_icon, "field 'userProfileIcon'", NetImageView.class);
        target.unReadCount = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unReadCount'", ImageView.class);
        target.searchText = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'searchText'", TextView.class);
        target.layoutQuickAdd = Utils.findRequiredViewAsType(source, R.id.layout_quick_add, "field 'layoutQuickAdd'", LinearLayout.class);
        target.ivAddStock = Utils.findRequiredViewAsType(source, R.id.iv_add_stock, "field 'ivAddStock'", ImageView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
        target.headerContainer = Utils.findRequiredViewAsType(source, R.id.public_timeline_header_container, "field 'headerContainer'", LinearLayout.class);

        // quick_action serves as both a field and a click target, so it is found once as a plain
        // View and then cast to FrameLayout for adIcon.
        View adIconView = Utils.findRequiredView(source, R.id.quick_action, "field 'adIcon' and method 'onQuickAction'");
        target.adIcon = Utils.castView(adIconView, R.id.quick_action, "field 'adIcon'", FrameLayout.class);
        quickActionView = adIconView;
        // DebouncingOnClickListener drops clicks that arrive while an earlier click is still
        // pending, so a fast double tap calls onQuickAction once.
        adIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onQuickAction();
            }
        });

        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
        target.quickActionSign = Utils.findRequiredViewAsType(source, R.id.quick_action_sign, "field 'quickActionSign'", ImageView.class);
        target.viewDivider = Utils.findRequiredView(source, R.id.divider, "field 'viewDivider'");

        // Bound to a method only, so the view is kept here but not stored on the target.
        View viewUserProfileContainer = Utils.findRequiredView(source, R.id.user_profile_container, "method 'onUserProfileContainer'");
        userProfileContainerView = viewUserProfileContainer;
        userProfileContainerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onUserProfileContainer();
            }
        });

        View viewHomeSearch = Utils.findRequiredView(source, R.id.home_search, "method 'onHomeSearch'");
        homeSearchView = viewHomeSearch;
        homeSearchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onHomeSearch();
            }
        });

        View viewActionMessage = Utils.findRequiredView(source, R.id.action_message, "method 'onActionMessage'");
        actionMessageView = viewActionMessage;
        actionMessageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onActionMessage();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PublicTimelineFragmentV2 target = this.target;
        // A second call finds target already null and throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainContent = null;
        target.appBarLayout = null;
        target.actionBar = null;
        target.userProfileIcon = null;
        target.unReadCount = null;
        target.searchText = null;
        target.layoutQuickAdd = null;
        target.ivAddStock = null;
        target.ivClose = null;
        target.headerContainer = null;
        target.adIcon = null;
        target.indicator = null;
        target.viewPager = null;
        target.quickActionSign = null;
        target.viewDivider = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // captures target and would keep the fragment reachable from its view.
        quickActionView.setOnClickListener(null);
        quickActionView = null;

        userProfileContainerView.setOnClickListener(null);
        userProfileContainerView = null;

        homeSearchView.setOnClickListener(null);
        homeSearchView = null;

        actionMessageView.setOnClickListener(null);
        actionMessageView = null;
    }
}
