/*
 * Writes each model into an Android Parcel and reads it back through the model's CREATOR, then
 * compares the copy with the original or with single fields. IPOInformation carries a nested
 * IPOOrder. GeneralPushPopWindow is tried with and without null fields. TrustDeed and
 * AccountAlertMessage are built by Gson from partial JSON, so some of their fields stay unset.
 */
package com.sollenex.xueying.trade.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The models screens receive as intent extras come back from a Parcel equal to what was sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelableModelsTest {

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        // Rewinding with setDataPosition(0) is required, since without it createFromParcel would
        // start reading at the end of the written data; the parcel is recycled in finally even
        // when reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Builds an equal order on each call, so the second assertion compares with a fresh instance
     * rather than the one held by info.
     */
    private static IPOOrder order() {
        return new IPOOrder(100, 1250.5, 200, 2501, 1700000000000L, "", 300, 3751.5, "F88",
                42L, "SUBMITTED", "P9", 1700000001000L, "09988", 1700000002000L, 300);
    }

    @Test
    public void ipoInformationWithItsOrderAndAPopWindowSurviveAParcel() {
        IPOInformation info = new IPOInformation(12.5, 1700000100000L, "100,200,300", 1700000200000L,
                1700000190000L, 1699990000000L, "Example Co", "HKD", 12.3, 5.0E8, true, 3.5,
                13.0, 13.5, 100000, "EXAMPLE", order(), "OPEN", false, 1700000300000L, "HK", 0.25,
                11.0, 10.5, 0.1, "HK", 50000, 100, true, 100, 1700000150000L, "https://ipo.example/p.pdf",
                1700000250000L, "09988", "Bank", "10x");
        IPOInformation copy = roundTrip(info, IPOInformation.CREATOR);
        // Both assertions rely on the models' equals; the nested order is compared on its own so a
        // difference there is reported separately.
        assertEquals(info, copy);
        assertEquals(order(), copy.getIpoOrder());

        GeneralPushPopWindow window = new GeneralPushPopWindow(7L, 1800000000000L, "https://img.example/a.png",
                null, GeneralPushPage.TRADE_PAGE);
        assertEquals(window, roundTrip(window, GeneralPushPopWindow.CREATOR));
        // With a null image URL, null fields, a null page and a time of 0, the round trip must
        // keep each null as null rather than turning it into an empty value.
        GeneralPushPopWindow bare = roundTrip(new GeneralPushPopWindow(8L, 0L, null, null, null),
                GeneralPushPopWindow.CREATOR);
        assertNull(bare.getImgUrl());
        assertEquals(new GeneralPushPopWindow(8L, 0L, null, null, null), bare);
    }

    @Test
    public void anOrderWithoutAFilledQuantitySurvivesAParcel() {
        // The JSON has no cumulative quantity, so getCumQuantity must still read null after the
        // trip.
        TrustDeed deed = new Gson().fromJson("{\"symbol\":\"AAPL\",\"orderId\":\"O77\"}", TrustDeed.class);
        TrustDeed copy = roundTrip(deed, TrustDeed.CREATOR);
        assertNull(copy.getCumQuantity());
        assertEquals("AAPL", copy.getSymbol());
    }

    @Test
    public void anAlertMessageWithAButtonSurvivesAParcel() {
        // The button list holds one entry with a text and a link; both come back, so the list's
        // items are parcelled too.
        AccountAlertMessage message = new Gson().fromJson(
                "{\"title\":\"Notice\",\"button\":[{\"text\":\"OK\",\"link\":\"https://a.example\"}]}",
                AccountAlertMessage.class);
        AccountAlertMessage copy = roundTrip(message, AccountAlertMessage.CREATOR);
        assertEquals("Notice", copy.getTitle());
        assertEquals("OK", copy.getButton().get(0).getText());
        assertEquals("https://a.example", copy.getButton().get(0).getLink());
    }
}
