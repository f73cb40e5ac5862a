/*
 * Checks how User builds avatar URLs from the photo domain and profile_image_url. With a single
 * path, the domain goes in front and each getter appends its own size suffix. With several
 * comma-separated entries, each entry's size marker decides which getter returns it, and an entry
 * that is already absolute gets no domain.
 */
package com.sollenex.android.community.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The avatar URLs of a user come from profile_image_url: one path gets the size suffixes after the
 * photo domain; several entries are sorted by their size marker, absolute URLs keep no domain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserAvatarUrlTest {

    @Test
    public void singlePathGetsDomainAndSizeSuffixes() {
        User user = new User();
        user.setPhotoDomain("https://img.example/");
        user.setProfileImageUrl("community/a.jpg");

        // Default is 50x50, large is 180x180, origin has no suffix and the width-100 getter is
        // 100x100, each written as "!WxH.png" after the path.
        assertEquals("https://img.example/community/a.jpg!50x50.png", user.getProfileDefaultImageUrl());
        assertEquals("https://img.example/community/a.jpg!180x180.png", user.getProfileLargeImageUrl());
        assertEquals("https://img.example/community/a.jpg", user.getProfileOriginImageUrl());
        assertEquals("https://img.example/community/a.jpg!100x100.png", user.getProfileImageWidth_100());
    }

    @Test
    public void severalEntriesAreSortedByMarker() {
        User user = new User();
        user.setPhotoDomain("d/");
        // Three entries: one marked 180x180, an absolute one marked 50x50, and one with no marker.
        user.setProfileImageUrl("x!180x180.png,http://cdn.example/y!50x50.png,z.png");

        assertEquals("http://cdn.example/y!50x50.png", user.getProfileDefaultImageUrl());
        assertEquals("d/x!180x180.png", user.getProfileLargeImageUrl());
        // The entry without a marker becomes the origin, prefixed as "d/" + "z.png".
        assertEquals("d/z.png", user.getProfileOriginImageUrl());
    }

    @Test
    public void noImageGivesNoUrls() {
        User user = new User();

        // Without a profile image URL, the getters return null.
        assertNull(user.getProfileDefaultImageUrl());
        assertNull(user.getProfileImageWidth_100());
    }
}
