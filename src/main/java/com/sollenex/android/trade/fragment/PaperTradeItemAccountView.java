/*
 * A selectable page view for one paper account that hosts a PaperAccountHomeFragment inside its
 * own FrameLayout, using the child fragment manager of the owning container fragment. The fragment
 * is created lazily on the first onSelected, then shown and hidden as the page is selected and
 * unselected. clear removes it. The choose-account listener and the assets-hidden flag are
 * forwarded to the hosted fragment, and isAlive delegates to the container.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.trade.xueying.PaperAccountHomeFragment;
import com.sollenex.xueying.trade.account.model.PaperAccount;

public class PaperTradeItemAccountView extends AbstractPaperTradeItemAccountView {

    private XYPaperTradeContainerFragment containerFragment;
    private ViewGroup fragmentContainer;
    private PaperAccount account;
    /**
     * Set by the selection callbacks but not read in this class.
     */
    private boolean active = false;
    /**
     * Null until the first onSelected; the calls that use it skip work while it is null.
     */
    private PaperAccountHomeFragment paperTradeFragment = null;
    private View.OnClickListener chooseAccountListener;

    public PaperTradeItemAccountView(XYPaperTradeContainerFragment parentFragment, PaperAccount account) {
        super(parentFragment.getContext());
        this.containerFragment = parentFragment;
        this.account = account;

        // A generated id gives each instance its own target for the fragment transaction and its
        // own fragment tag.
        fragmentContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fragmentContainer.setId(DensityUtils.generateViewId());

        addView(fragmentContainer, fParams);
    }

    private void attachTradeFragment() {
        // Because the tag embeds the container id, an existing fragment under that tag is reused
        // rather than replaced by a new one.
        String fTag = "fragment_tag_paper_trade_pre" + fragmentContainer.getId();
        FragmentManager fm = containerFragment.getChildFragmentManager();
        paperTradeFragment = (PaperAccountHomeFragment) fm.findFragmentByTag(fTag);
        if (paperTradeFragment == null) {
            paperTradeFragment = PaperAccountHomeFragment.newInstance(account);
            // The listener is passed only to a newly created fragment, so
            // setChooseAccountClickListener must be called before the first selection to take
            // effect.
            paperTradeFragment.setHeaderClickListener(chooseAccountListener);
        }

        FragmentTransaction transact = fm.beginTransaction();
        transact.replace(fragmentContainer.getId(), paperTradeFragment, fTag);
        // This commit runs asynchronously and tolerates state loss, so attaching can happen after
        // the host has saved its state.
        transact.commitAllowingStateLoss();
    }

    @Override
    public void refresh() {


    }

    @Override
    public void onUnselected() {
        // Hides the fragment synchronously, so it is already hidden when this call returns.
        active = false;
        if (paperTradeFragment != null) {
            containerFragment.getChildFragmentManager().beginTransaction()
                    .hide(paperTradeFragment)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onSelected() {
        active = true;
        // First selection attaches the fragment; later selections only show the one already held.
        if (paperTradeFragment == null) {
            attachTradeFragment();
        }
        if(paperTradeFragment != null) {
            containerFragment.getChildFragmentManager().beginTransaction().show(paperTradeFragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onReselected() {
        active = true;
    }

    @Override
    public PaperAccount getAccount() {
        return account;
    }

    /**
     * Has no effect before the first selection, because no fragment exists yet to receive the
     * flag.
     */
    public void setAssetsHidden(boolean assetsHidden) {
        if (paperTradeFragment != null) {
            paperTradeFragment.setHideAccount(assetsHidden);
        }
    }

    @Override
    public void setChooseAccountClickListener(View.OnClickListener chooseAccountListener) {
        this.chooseAccountListener = chooseAccountListener;
    }

    @Override
    public boolean isAlive() {
        return containerFragment.isAlive();
    }

    @Override
    public void clear() {

        // Removes the hosted fragment but keeps the reference, so a later onSelected shows the
        // removed instance instead of attaching again.
        if(paperTradeFragment != null) {
            containerFragment.getChildFragmentManager().beginTransaction().remove(paperTradeFragment).commitAllowingStateLoss();
        }
    }
}
