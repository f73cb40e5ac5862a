/*
 * Fragment base that calls lazyLoad once per instance, unless a subclass clears loaded, on
 * whichever comes first: view creation or a visible-to-user hint. It keeps the visible field in
 * step through onVisible and onInvisible.
 */
package com.sollenex.android.foundation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {

    public boolean visible = false;

    protected boolean loaded = false;

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) {
            lazyLoad();
            loaded = true;
        }
        // Runs on every view creation and after any lazyLoad, so a recreated view is still bound
        // while data loads only the first time.
        onViewInitialized();
    }


    @Override
    @CallSuper
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // loaded is set only after lazyLoad returns, so a lazyLoad that throws is tried again on
        // the next call.
        if (isVisibleToUser && !loaded) {
            lazyLoad();
            loaded = true;
        }

        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching marks the fragment visible and detaching marks it invisible; a false hint in
        // between can still clear the flag.
        onVisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onInvisible();
    }

    @CallSuper
    protected void onVisible() {
        visible = true;
    }

    @CallSuper
    protected void onInvisible() {
        visible = false;
    }

    protected void lazyLoad() {

    }


    protected void onViewInitialized() {
    }
}
