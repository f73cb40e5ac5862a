/*
 * An H5BasePage whose content is a React Native root view instead of a web view. createContentView
 * inflates the page layout into rootView. getReactRootView then lazily creates the ReactRootView
 * and places it in the root_layout frame, wrapped in a NestedScrollView when the page was built as
 * scrollable. getWebViewContent hands that view to the base page.
 */
package com.sollenex.android.base.reactnative;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.facebook.react.ReactRootView;
import com.sollenex.android.R;
import com.sollenex.android.base.h5.H5BasePage;
import com.sollenex.android.rn.ReactPageView;

public class ReactNativePage extends H5BasePage implements ReactPageView {

    private ReactRootView reactRootView;
    private boolean scrollable;

    public ReactNativePage(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.common_view_react_native_page, null);
        return rootView;
    }

    @Override
    public ReactRootView getReactRootView() {
        // Needs createContentView to have run first, because rootView supplies both the context
        // and the frame. The view is created and attached only once, and later calls return the
        // same instance.
        if (reactRootView == null) {
            reactRootView = new ReactRootView(rootView.getContext());
            FrameLayout rootLayout = rootView.findViewById(R.id.root_layout);
            if (scrollable) {
                NestedScrollView scrollView = new NestedScrollView(rootView.getContext());
                rootLayout.addView(scrollView);
                scrollView.addView(reactRootView);
            } else {
                rootLayout.addView(reactRootView);
            }
        }

        return reactRootView;
    }

    @Override
    protected View getWebViewContent() {
        // Sends the base page's content slot to the React root, creating it on first use.
        return getReactRootView();
    }
}
