// Stand-in for the Mitator e-sign SDK (com.mitator.signstandardsdk), which no registry serves:
// the SDK's entry screen. The signing service is not here, so it signs nothing: it reports an
// error through the listener given to TtdSignEngine.init and closes.
package com.mitator.signstandardsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mitator.signstandardsdk.Base;

public class BlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Base.callBackListener != null) {
            Base.callBackListener.onError(1, "签约服务不可用");
        }
        finish();
    }
}
