package com.sollenex.android.base.h5;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.base.reactnative.ReactNativePage;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.rn.ReactNativeFragment;
import com.sollenex.gear.common.js.SnowballWebCallback;
import com.sollenex.gear.common.js.SnowballWebLauncher;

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
        // The fragment takes the page's session when it is made: the session's callback and its
        // React page.
        SnowballWebLauncher.forUrl(url).setCallback(new SnowballWebCallback()).setContainerProvider(new ReactNativePage(false));
        return ReactNativeFragment.create(module, title, "module", props);
    }

    /**
     * Opens a React Native module as a screen of its own (SingleFragmentActivity hosting its
     * fragment); a null or empty url gives the module no props.
     */
    public static void openModule(Context context, String module, String title, String url) {
        ReactNativeFragment fragment = TextUtils.isEmpty(url)
                ? ReactNativeFragment.create(module, title, "module", null)
                : createFragment(context, module, title, url);
        context.startActivity(SingleFragmentActivity.createIntent(context, ReactNativeFragment.class, fragment.getArguments())
                .putExtra(SingleFragmentActivity.EXTRA_TITLE, title));
    }
}
