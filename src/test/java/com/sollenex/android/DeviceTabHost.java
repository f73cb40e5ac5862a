package com.sollenex.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and adds their indicators to
 * the host itself, not to its TabWidget: the main screen's tab bar then lies at the top left, and
 * no tab answers a click. Named in robolectric.properties in its place (with its tab spec), this one
 * replaces nothing, so TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
