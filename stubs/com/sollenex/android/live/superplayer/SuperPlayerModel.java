// Stand-in for the SuperPlayer's play model (see SuperPlayerView): what the live screen hands the
// player, the stream's URL, its quality variants and the room it belongs to.
package com.sollenex.android.live.superplayer;

import com.sollenex.android.live.biz.model.LiveRoomDetail;

import java.util.ArrayList;

public class SuperPlayerModel {

    /** One quality variant of the stream. */
    public static class SuperPlayerURL {
        public String url;
        public String qualityName;

        public SuperPlayerURL(String url, String qualityName) {
            this.url = url;
            this.qualityName = qualityName;
        }
    }

    public String url;
    public String title;
    public String pusherName;
    public String pusherImageUrl;
    public ArrayList<SuperPlayerURL> multiURLs = new ArrayList<>();
    public int playDefaultIndex;
    public LiveRoomDetail liveRoomDetail;
}
