/*
 * BaseFragment subclass that, on each onCreateView, stores a clone of the inflater themed with
 * StockThemeProvider's getThemeColor in themedInflater. The view itself is still created by the
 * superclass.
 */
package com.sollenex.android.stockmodule.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.stockmodule.StockThemeProvider;
import com.sollenex.temp.classes.BaseFragment;

/**
 * Theme fragment, for stockModule fragment use, the theme skin in fragment reflects stockModule skin style.
 *
 */
public class ThemedFragment extends BaseFragment {

	protected View contentView;
	protected LayoutInflater themedInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is cloned rather than modified, so the inflater passed in keeps its
		// original context.
		themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), StockThemeProvider.getProvider().getThemeColor()));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
