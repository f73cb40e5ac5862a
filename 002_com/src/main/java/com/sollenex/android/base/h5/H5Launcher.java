package com.sollenex.android.base.h5;

import android.content.Context;
import android.net.Uri;

import com.sollenex.android.rn.ReactNativeFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a site page that the React Native route table maps to a module: the module's fragment, with
 * the page url's query parameters as its props.
 */
public class H5Launcher {

    public static ReactNativeFragment createFragment(Context context, String module, String title, String url) {
        Map<String, String> props = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            props.put(name, uri.getQueryParameter(name));
        }
        return ReactNativeFragment.create(module, title, "module", props);
    }
}
