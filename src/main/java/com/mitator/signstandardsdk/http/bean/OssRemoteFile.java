package com.mitator.signstandardsdk.http.bean;

import java.util.List;

/**
 * A document stored as page images (a materialValue's JSON): the images' urls, one a page.
 */
public class OssRemoteFile {
    private List<String> images;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
