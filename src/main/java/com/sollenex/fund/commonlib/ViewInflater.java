/*
 * Inflates layouts with a LayoutInflater built from the application context of ActivityHandler's
 * base activity, so callers pass no context. ActivityHandler must already hold a base activity.
 */
package com.sollenex.fund.commonlib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;

@Deprecated
public class ViewInflater {

    public static View inflate(int resource, ViewGroup root) {
        return LayoutInflater.from(ActivityHandler.getInstance().getBaseActivity().getApplicationContext()).inflate(resource, root);
    }


    public static View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(ActivityHandler.getInstance().getBaseActivity().getApplicationContext()).inflate(resource, root, attachToRoot);
    }
}
