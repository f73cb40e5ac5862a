package com.sollenex.android.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;

/**
 * Base of the screens with a presenter, as BasePresenterFragment is of the fragments: the
 * presenter that createPresenter() makes is there once onCreate has run (the screen's own onCreate
 * uses it), starts when the screen's views are set up and is destroyed with the screen.
 */
public abstract class MVPBaseActivity<T extends Presenter> extends AppBaseActivity {
    protected T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    public abstract T createPresenter();
}
