/*
 * Ties a presenter's life to the fragment's view: each view creation builds a fresh presenter
 * through createPresenter and starts it, and each view teardown destroys it.
 */
package com.sollenex.temp.classes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class PresenterFragment<T extends Presenter> extends BaseFragment {

    protected T presenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards teardown of a view for which no presenter was ever created.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    public abstract T createPresenter();
}
