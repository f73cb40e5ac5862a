// Stand-in for the SuperPlayer's video quality item (see SuperPlayerView): the quality the user
// picked, named by its title.
package com.sollenex.android.live.superplayer.bean;

public class TCVideoQuality {
    public String title;
}
