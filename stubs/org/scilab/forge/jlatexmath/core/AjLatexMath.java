// Stand-in for org.scilab.forge.jlatexmath.core.AjLatexMath, the entry class of jlatexmath's Android
// port (not served; Maven's org.scilab.forge:jlatexmath is the desktop AWT build, without this
// package). init keeps the context the formula renderer reads its assets from.
package org.scilab.forge.jlatexmath.core;

import android.content.Context;

public class AjLatexMath {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
