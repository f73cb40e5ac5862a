// Stand-in for the SuperPlayer's TCPlayKeyFrameDescInfo (kept under the app's package, not served):
// a key frame of a video, at its time, which the seek bar marks.
package com.sollenex.android.live.superplayer.bean;

public class TCPlayKeyFrameDescInfo {
    public float time;
}
