/*
 * Fragment base that reapplies the ThemeState mask on every resume, can hide the host's custom
 * action bar when the host is an AppBaseActivity, and offers an empty onRefreshData hook for
 * subclasses.
 */
package com.sollenex.temp.classes;

import android.view.View;

import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.util.ThemeState;

public class BaseFragment extends com.sollenex.temp.AppBaseFragment implements Liveness {

    protected View maskView;

    @Override
    public void onResume() {
        super.onResume();
        setMaskVisible(ThemeState.getInstance().getEnabled());
    }

    protected void hideParentActionBar() {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).hideActionBar();
        }
    }

    public void onRefreshData() {

    }

    public void setMaskVisible(boolean visible) {
        // The isAdded check skips the change when the fragment is not attached to an activity.
        if (isAdded() && maskView != null) {
            maskView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}
