/*
 * Fills the nine annotated view fields of PostUserSearchActivity by resource id and clears them
 * again on unbind. ButterKnife.bind in the activity creates it and returns it as the Unbinder.
 */
package com.sollenex.android.community.post;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.widget.AutoResizeTextView;

public class PostUserSearchActivity_ViewBinding implements Unbinder {
  private PostUserSearchActivity target;

  @UiThread
  public PostUserSearchActivity_ViewBinding(PostUserSearchActivity target, View source) {
    // The target is kept only so unbind can clear the same fields later.
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class;
    // the quoted field name appears in that error.
    target.mActionBarLayout = Utils.findRequiredViewAsType(source, R.id.rl_write_status_action_bar, "field 'mActionBarLayout'", RelativeLayout.class);
    target.mBackArrowContainer = Utils.findRequiredViewAsType(source, R.id.rl_action_back, "field 'mBackArrowContainer'", RelativeLayout.class);
    target.mBackArrowIv = Utils.findRequiredViewAsType(source, R.id.tv_action_back, "field 'mBackArrowIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_action_bar_title_1, "field 'mTitleTv'", TextView.class);
    target.mPayTitleLayout = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'mPayTitleLayout'", LinearLayout.class);
    target.mPayTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_action_bar_title, "field 'mPayTitleTv'", AutoResizeTextView.class);
    target.mPaySubTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_action_bar_subtitle, "field 'mPaySubTitleTv'", TextView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SNBSearchView.class);
    target.mUserRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_user_list, "field 'mUserRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostUserSearchActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared. Afterwards the activity's view fields are null and
    // must not be used.
    this.target = null;

    target.mActionBarLayout = null;
    target.mBackArrowContainer = null;
    target.mBackArrowIv = null;
    target.mTitleTv = null;
    target.mPayTitleLayout = null;
    target.mPayTitleTv = null;
    target.mPaySubTitleTv = null;
    target.mSearchView = null;
    target.mUserRecyclerView = null;
  }
}
