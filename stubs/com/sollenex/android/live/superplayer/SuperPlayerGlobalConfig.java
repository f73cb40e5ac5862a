// Stand-in for the SuperPlayer's global settings (see SuperPlayerView): the render mode the live
// screen sets per room (0 fills the view, 1 fits the video).
package com.sollenex.android.live.superplayer;

public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    public int renderMode = 1;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }
}
