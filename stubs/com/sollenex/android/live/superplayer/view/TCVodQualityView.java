// Stand-in for the SuperPlayer UI's quality list (TCVodQualityView, kept under the app's package,
// not served): only its callback, which the full screen controller implements.
package com.sollenex.android.live.superplayer.view;

import com.sollenex.android.live.superplayer.bean.TCVideoQuality;

public class TCVodQualityView {

    public interface Callback {
        void onQualitySelect(TCVideoQuality quality);
    }
}
