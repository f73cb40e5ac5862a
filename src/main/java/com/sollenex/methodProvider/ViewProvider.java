/*
 * Builds views by name and type, labels types and reports which names are enabled.
 */
package com.sollenex.methodProvider;

import android.content.Context;
import android.view.View;

public interface ViewProvider {

    View createView(String name, String type, Context context);

    String getLabel(String type);

    boolean isEnabled(String name);
}
