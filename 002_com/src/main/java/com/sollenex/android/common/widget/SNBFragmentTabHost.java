package com.sollenex.android.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

/**
 * The app's tab host whose tabs are fragments: set up with the fragment manager and the id of the
 * view that holds the shown tab's fragment, then one fragment class (and its arguments) per tab.
 */
public class SNBFragmentTabHost extends FragmentTabHost {

    public SNBFragmentTabHost(Context context) {
        super(context);
    }

    public SNBFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupFragmentHost(Context context, FragmentManager manager, int containerId) {
        setup(context, manager, containerId);
    }

    public void addFragmentTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        addTab(tabSpec, fragmentClass, args);
    }
}
