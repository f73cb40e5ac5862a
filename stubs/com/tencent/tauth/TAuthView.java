// Stand-in for the QQ open SDK's sign-in page (com.tencent.tauth.TAuthView), which no registry
// serves. The page has an empty column as its content and loads no QQ page, so sign-in through it
// never succeeds; the user can only close it.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

public class TAuthView extends Activity {
    private LinearLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootView);
    }

    /** The page's content column, where a subclass may add its own bar. */
    public LinearLayout getRootView() {
        return rootView;
    }
}
