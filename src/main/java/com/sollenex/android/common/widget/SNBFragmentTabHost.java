package com.sollenex.android.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's tab host whose tabs are fragments: set up with the fragment manager and the id of the
 * view that holds the shown tab's fragment, then one fragment class (and its arguments) per tab.
 * A tab's fragment is made the first time its tab is shown and is then hidden and shown again, not
 * detached: the tab pages (LazyFragment) fill their views once, when their view is first made.
 */
public class SNBFragmentTabHost extends FragmentTabHost {

    private final Map<String, Class<?>> classes = new HashMap<>();
    private final Map<String, Bundle> arguments = new HashMap<>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private OnTabChangeListener listener;
    private boolean attached;

    public SNBFragmentTabHost(Context context) {
        super(context);
    }

    public SNBFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupFragmentHost(Context context, FragmentManager manager, int containerId) {
        setup(context, manager, containerId);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        super.setup(context, manager, containerId);
    }

    public void addFragmentTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        addTab(tabSpec, fragmentClass, args);
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        classes.put(tabSpec.getTag(), fragmentClass);
        arguments.put(tabSpec.getTag(), args);
        super.addTab(tabSpec, fragmentClass, args);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tag) {
        if (attached) {
            showTab(tag);
        }
        if (listener != null) {
            listener.onTabChanged(tag);
        }
    }

    /**
     * Shows the tab's fragment, made on its first showing, and hides the other tabs' fragments.
     */
    private void showTab(String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (Map.Entry<String, Class<?>> tab : classes.entrySet()) {
            Fragment fragment = manager.findFragmentByTag(tab.getKey());
            if (!tab.getKey().equals(tag)) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null) {
                fragment = manager.getFragmentFactory().instantiate(context.getClassLoader(), tab.getValue().getName());
                fragment.setArguments(arguments.get(tag));
                transaction.add(containerId, fragment, tag);
            } else {
                // attached again in case the host's own start on a window attach detached it
                transaction.attach(fragment).show(fragment);
            }
        }
        transaction.commit();
    }
}
