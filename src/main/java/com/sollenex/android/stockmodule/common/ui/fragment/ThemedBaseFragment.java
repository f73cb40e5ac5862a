/*
 * Fragment base that, on each onCreateView, builds themedInflater by cloning the given inflater
 * into a context wrapped with the theme from StockThemeProvider's getThemeColor. The view it
 * returns still comes from the superclass, which uses the original inflater. themedInflater and
 * contentView are protected so that subclasses can reach them.
 */
package com.sollenex.android.stockmodule.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.stockmodule.StockThemeProvider;
import com.sollenex.temp.Refreshable;

/**
 * Theme fragment, for stockModule fragment use, the theme skin in fragment reflects stockModule skin style.
 */
public class ThemedBaseFragment extends Refreshable {
	protected LayoutInflater themedInflater;
	protected View contentView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The provider is read on every view creation, so a newly created view uses whatever theme
		// it returns at that moment.
		themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), StockThemeProvider.getProvider().getThemeColor()));
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
