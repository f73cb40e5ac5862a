/*
 * Content provider that also exposes the ReactRootView it shows.
 */
package com.sollenex.android.rn

import com.facebook.react.ReactRootView
import com.sollenex.gear.common.js.ContentViewProvider

interface ReactPageView : ContentViewProvider {
    val reactRootView : ReactRootView
}
