package com.sollenex.android.stockmodule.common.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.temp.Refreshable;
import com.sollenex.temp.classes.Presenter;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment that creates and starts its presenter once the view exists and destroys it with the view.
 *
 * @param <T> the presenter type
 */
public abstract class PresenterFragment<T extends Presenter> extends Refreshable {
	protected T presenter;

	@Override
	public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new presenter is created and started each time the view is created.
		presenter = createPresenter();
		presenter.start();
	}

	/**
	 * Must not return null; start3 is called on the result immediately.
	 */
	public abstract T createPresenter();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (presenter != null) {
			presenter.destroy();
		}
	}
}
