package com.sollenex.android.community.model;

/**
 * Whether the home screen shows the new-followers window, and what it shows.
 */
public class FollowersWindowShow {

    private boolean show;
    private Data data;

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The newest follower and the follower count, with the images of the window and its share. */
    public static class Data {
        private int followerNum;
        private String followerName;
        private String imageUrl;
        private String imageShareUrl;

        public int getFollowerNum() {
            return followerNum;
        }

        public String getFollowerName() {
            return followerName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageShareUrl() {
            return imageShareUrl;
        }
    }
}
