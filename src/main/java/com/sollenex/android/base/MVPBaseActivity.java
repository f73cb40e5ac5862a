package com.sollenex.android.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;

/**
 * Base of the screens with a presenter, as BasePresenterFragment is of the fragments: the
 * presenter that createPresenter() makes is made when the screen first starts (its own onCreate
 * has read its extras by then; its onStart uses the presenter), started once its views are set up
 * and destroyed with the screen.
 */
public abstract class MVPBaseActivity<T extends Presenter> extends AppBaseActivity {
    protected T presenter;

    @Override
    protected void onStart() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        super.onStart();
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
