// Stand-in for the SuperPlayer's TCPlayImageSpriteInfo (kept under the app's package, not served):
// the seek preview sprites of a video, its WebVTT url and image urls.
package com.sollenex.android.live.superplayer.bean;

import java.util.List;

public class TCPlayImageSpriteInfo {
    public List<String> imageUrls;
    public String webVttUrl;
}
