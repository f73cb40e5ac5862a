/*
 * Checks that trade result objects survive the trip to a result page as arguments. Each test
 * parses a result with Gson, puts it in a Bundle under "key_order", and writes the Bundle into a
 * Parcel. It then reads a new Bundle back from that Parcel and compares nested fields. Those
 * fields only match if the result's Parcelable writing and reading cover the nested lists and
 * objects.
 */
package com.sollenex.fund.commonlib.model.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupAdjustResultTest {

    @Test
    public void adjustResultReachesTheResultPageThroughItsArguments() {
        // Nested lists: tradeInfos hold items with left and right, and stepInfos hold typed items
        // with title and subtitle.
        GroupAdjustResult result = new Gson().fromJson("{\"code\":\"CSI1\",\"name\":\"组合\",\"status\":\"1\","
                + "\"buyAgain\":true,\"tradeInfos\":[{\"title\":\"调仓\",\"items\":[{\"left\":\"A\",\"right\":\"10%\"}]}],"
                + "\"stepInfos\":[{\"items\":[{\"type\":2,\"title\":\"提交\",\"subtitle\":\"今天\"}]}]}", GroupAdjustResult.class);
        Bundle args = new Bundle();
        args.putParcelable("key_order", result);
        Parcel parcel = Parcel.obtain();
        // Writing leaves the position at the end, so it is reset to 0 before the Bundle is read
        // back.
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // Without the result class's loader, the Bundle cannot recreate GroupAdjustResult when
        // getParcelable unparcels it.
        read.setClassLoader(GroupAdjustResult.class.getClassLoader());
        GroupAdjustResult back = read.getParcelable("key_order");
        // Recycled only after reading, because the read Bundle may still refer to the parcel's
        // data until getParcelable has run.
        parcel.recycle();

        assertEquals("CSI1", back.getCode());
        assertTrue(back.isBuyAgain());
        assertEquals("10%", back.getTradeInfos().get(0).getItems().get(0).getRight());
        assertEquals(2, back.getStepInfos().get(0).getItems().get(0).getType());
        assertEquals("今天", back.getStepInfos().get(0).getItems().get(0).getSubtitle());
    }

    @Test
    public void rebalanceResultKeepsItsTradeRowsOnTheWayToTheResultPage() {
        // The JSON key trade_info fills the tradeInfo field checked below.
        GroupRebalanceResult result = new Gson().fromJson("{\"code\":\"CSI1\",\"name\":\"组合\","
                + "\"trade_info\":{\"title\":\"调仓\",\"items\":[{\"left\":\"A\",\"right\":\"10%\"}]}}",
                GroupRebalanceResult.class);
        Bundle args = new Bundle();
        args.putParcelable("key_order", result);
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        read.setClassLoader(GroupRebalanceResult.class.getClassLoader());
        GroupRebalanceResult back = read.getParcelable("key_order");
        parcel.recycle();

        // Both the title and a nested item's value must survive the parcel.
        assertEquals("调仓", back.tradeInfo.title);
        assertEquals("10%", back.tradeInfo.items.get(0).right);
    }
}
