// Stand-in for LiteAVSDK's TXImageSprite (the seek preview thumbnails read from a WebVTT file and
// its sprite images; com.tencent.liteav is not served): keeps the urls it is given and loads
// nothing, so no thumbnail is shown. Only the members the SuperPlayer controllers call.
package com.tencent.rtmp;

import android.content.Context;

import java.util.List;

public class TXImageSprite {
    private String vttUrl;
    private List<String> imageUrls;

    public TXImageSprite(Context context) {
    }

    public void setVTTUrlAndImageUrls(String vttUrl, List<String> imageUrls) {
        this.vttUrl = vttUrl;
        this.imageUrls = imageUrls;
    }

    public void release() {
        vttUrl = null;
        imageUrls = null;
    }
}
