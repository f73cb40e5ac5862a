/*
 * Fragment base that ties a presenter's lifetime to the fragment's view: the presenter is created
 * and started each time the view is created, and destroyed when the view is torn down.
 */
package com.sollenex.android.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.temp.Refreshable;
import com.sollenex.temp.classes.Presenter;

import org.jetbrains.annotations.NotNull;

public abstract class BasePresenterFragment<T extends Presenter> extends Refreshable {
    protected T presenter;

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createPresenter must not return null, because start() is called on its result without a
        // check.
        presenter = createPresenter();
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    public abstract T createPresenter();

}
