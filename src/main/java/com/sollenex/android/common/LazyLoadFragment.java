/*
 * Gives subclasses a fragment that builds its view once and loads its data once. The view from
 * createContentView is cached and returned again on later onCreateView calls. loadData runs on the
 * first onResume of the instance only.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollenex.temp.AppBaseFragment;

/**
 * Lazy load(load data when resume, only load once)
 */
public abstract class LazyLoadFragment extends AppBaseFragment {

    /**
     * Never reset, so later resumes after pause or back navigation do not reload.
     */
    private boolean dataLoadedOnResume;

    /**
     * Reused across view recreation, so createContentView runs once per fragment instance.
     */
    private View contentView;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void loadData();

    @Override
    public void setInitialSavedState(@Nullable Fragment.SavedState state) {
        // the saved state is ignored on purpose
    }

    /**
     * Final: subclasses supply their view through createContentView instead.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = createContentView(inflater, container, savedInstanceState);
        }
        return contentView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // loadData runs before super.onResume.
        if (!dataLoadedOnResume) {
            dataLoadedOnResume = true;
            loadData();
        }

        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
