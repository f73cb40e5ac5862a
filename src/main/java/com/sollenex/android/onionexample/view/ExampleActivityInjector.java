/*
 * Sets an activity's presenter field directly, without the component injection done in onCreate.
 */
package com.sollenex.android.onionexample.view;

import com.sollenex.android.onionexample.presenter.ExamplePresenter;

public final class ExampleActivityInjector {
    public static void inject(ExampleActivity activity, ExamplePresenter presenter) {
        activity.presenter = presenter;
    }
}
