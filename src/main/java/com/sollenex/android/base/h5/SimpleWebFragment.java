/*
 * Supplies H5BasePage with the plain web view layout as its whole content, inflated without a
 * parent and stored in rootView.
 */
package com.sollenex.android.base.h5;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.sollenex.android.R;

public class SimpleWebFragment extends H5BasePage {
    @Override
    public View createContentView(@NonNull LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.common_fragment_snowball_webview, null);
        return rootView;
    }
}
