/*
 * Feeds AdCardConverter.parseAdCard one JSON ad item and checks which of its fields land on the
 * resulting TimelineAd.
 */
package com.sollenex.android.community.timeline.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.community.timeline.model.TimelineAd;

import org.junit.Test;

public class AdCardConverterTest {

    @Test
    public void parseAdCardReadsTheRecommendDataOfAnAdItem() {
        String data = "{\"id\":42,\"advertiser\":\"Acme\",\"advertiser_image_url\":\"http://h/a.png\","
                + "\"title\":\"Ad title\",\"images\":\"http://h/1.png\",\"style\":\"big_picture\","
                + "\"target_url\":\"http://h/t\",\"tag\":\"ad\",\"duration\":15}";

        TimelineAd ad = AdCardConverter.INSTANCE.parseAdCard(data);

        assertEquals(42L, ad.getId());
        // Ad type and position are absent from the JSON, so both are expected to stay 0, while
        // advertiser becomes the user name.
        assertEquals(0, ad.getAdType());
        assertEquals(0, ad.getPosition());
        assertEquals("Acme", ad.getUserName());
        assertEquals("Ad title", ad.getTitle());
        assertEquals("big_picture", ad.getStyle());
        assertEquals("http://h/t", ad.getTargetUrl());
        // The duration is read as a boxed Integer, 15, and showMark is expected to be true for
        // this item.
        assertEquals(Integer.valueOf(15), ad.getDuration());
        assertTrue(ad.getShowMark());
    }
}
