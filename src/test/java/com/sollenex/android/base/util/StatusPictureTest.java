/*
 * Checks StatusUtil's picture helpers: stripping the "!" size suffix to reach the original,
 * building sized URLs, spotting GIFs and long pictures, and sizing the frame of a lone picture.
 * PicSize values are built through its Parcelable creator by the size() helper.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.ViewGroup;

import com.sollenex.android.community.model.Status;
import com.sollenex.business.community.model.PicSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The pictures of a status: the original behind a size suffix, GIFs, long and wide pictures, and
 * the frame a single picture gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusPictureTest {

    /**
     * Builds a PicSize by writing width and then height into a Parcel. setDataPosition(0) rewinds
     * the parcel so that the creator reads from the start. The parcel is recycled once the object
     * exists. The later check that size(400, 200) has width 400 depends on this write order.
     */
    private static PicSize size(int w, int h) {
        Parcel p = Parcel.obtain();
        p.writeInt(w);
        p.writeInt(h);
        p.setDataPosition(0);
        PicSize s = PicSize.CREATOR.createFromParcel(p);
        p.recycle();
        return s;
    }

    @Test
    public void sizeSuffixIsDropped() {
        // Everything from "!" on is dropped. buildImageUrl puts "!custom660.jpg" on the base URL
        // instead.
        assertEquals("https://img.example/a.jpg", StatusUtil.toBaseUrl("https://img.example/a.jpg!thumb.jpg"));
        assertEquals("https://img.example/a.jpg!custom660.jpg", StatusUtil.buildImageUrl("https://img.example/a.jpg!thumb.jpg"));
        // A query string and a size suffix yield the same key, so both forms of one picture match.
        assertEquals(StatusUtil.urlKey("https://img.example/a.jpg?x=1"), StatusUtil.urlKey("https://img.example/a.jpg!w450x300.jpg"));
        assertNull(StatusUtil.toBaseUrl(null));
    }

    @Test
    public void gifAndLongPictures() {
        // The GIF check ignores case and looks past the suffix. "gif" in the file name with a
        // ".jpg" extension does not count.
        assertTrue(StatusUtil.isGifUrl("https://img.example/a.GIF!thumb.jpg"));
        assertFalse(StatusUtil.isGifUrl("https://img.example/gif.jpg"));
        // A picture counts as long from a height of three times its width: 300 against 100 passes,
        // 299 does not, and a zero width never does.
        assertTrue(StatusUtil.isLongImage(100, 300));
        assertFalse(StatusUtil.isLongImage(100, 299));
        assertFalse(StatusUtil.isLongImage(0, 300));
        // Only the first of the comma-separated URLs is used. Its 100x400 size is long, so it gets
        // "!custom300.jpg".
        assertEquals("https://img.example/a.jpg!custom300.jpg",
                StatusUtil.getPicUrl("https://img.example/a.jpg,https://img.example/b.jpg", Collections.singletonList(size(100, 400))));
        // A GIF comes back as its bare original even with no sizes given.
        assertEquals("https://img.example/a.gif", StatusUtil.getPicUrl("https://img.example/a.gif!thumb.jpg", null));
    }

    @Test
    public void singlePictureSizeAndFrame() {
        Status status = new Status();
        status.setPicSizes(Arrays.asList(size(400, 200)));
        // Index 0 is the 400x200 picture, which is wide. Index 1 does not exist and gives false.
        assertTrue(StatusUtil.isWide(status, 0));
        assertFalse(StatusUtil.isWide(status, 1));
        assertEquals(400, StatusUtil.getSingleImageSize(status).getWidth());

        // The width of 300 is kept and the height follows the ratio: 300 * 200 / 400 = 150.
        ViewGroup.LayoutParams lp = StatusUtil.applyPicSize(new ViewGroup.LayoutParams(300, 0), size(400, 200));
        assertEquals(150, lp.height);
        // By ratio the height would be 300 * 1000 / 100 = 3000, but the frame stops at 400.
        lp = StatusUtil.applyPicSize(new ViewGroup.LayoutParams(300, 0), size(100, 1000));
        assertEquals(400, lp.height);

        // With two pictures there is no single picture, so no size is given.
        status.setPicSizes(Arrays.asList(size(1, 1), size(1, 1)));
        assertNull(StatusUtil.getSingleImageSize(status));
    }
}
