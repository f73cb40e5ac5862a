// Stand-in for androidx.percentlayout's PercentFrameLayout (Google's Maven only; no registry here
// serves it): a FrameLayout whose children may be sized in percent of it. This stand-in lays its
// children out as a plain FrameLayout (without percent sizes).
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
