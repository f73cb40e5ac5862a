/*
 * Checks three older models. A User with a Group of recent statuses goes through a Parcel and
 * keeps its fields, but not the status's PreparedShowObj. The PortFolio comparators order quotes
 * by symbol, price, change or percentage. StockTypeClassifier maps symbol texts to market
 * constants.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.sollenex.android.StockTypeClassifier;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The models of the older screens: a user with its recent statuses survives an intent, the
 * portfolio sorts, and a symbol tells its market.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OldModelsTest {

    @Test
    public void aUserWithItsStatusesSurvivesAParcel() {
        User user = new User();
        user.setUserId(42L);
        user.setScreenName("老王");
        user.setGender(User.Gender.FEMALE);
        Status status = new Status();
        status.setStatusId(7L);
        status.setCreatedAt(new Date(1000L));
        // The prepared object is set here only so the test can show that it does not come back.
        status.setPreparedShowObj(new Status.PreparedShowObj());
        Group<Status> statuses = new Group<Status>();
        statuses.add(status);
        user.setRecentStatus(statuses);

        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class along with the content. setDataPosition(0) rewinds the
        // parcel so it can be read from the start, and the class loader lets readParcelable find
        // User.
        parcel.writeParcelable(user, 0);
        parcel.setDataPosition(0);
        User read = parcel.readParcelable(User.class.getClassLoader());
        parcel.recycle();

        assertEquals(42L, read.getUserId());
        assertEquals("老王", read.getScreenName());
        assertEquals(User.Gender.FEMALE, read.getGender());
        // The recent statuses come back as a Group, not as some other List type.
        assertTrue(read.getRecentStatus() instanceof Group);
        Status readStatus = read.getRecentStatus().get(0);
        assertEquals(7L, readStatus.getStatusId());
        assertEquals(new Date(1000L), readStatus.getCreatedAt());
        // what a list row prepared is not carried
        assertNull(readStatus.getPreparedShowObj());
    }

    private static PortFolio quote(String symbol, double current, double change, double percentage) {
        PortFolio p = new PortFolio(symbol);
        p.setCurrent(current);
        p.setChange(change);
        p.setPercentage(percentage);
        return p;
    }

    private static List<String> symbols(List<PortFolio> list) {
        List<String> out = new ArrayList<String>();
        for (PortFolio p : list) {
            out.add(p.getSymbol());
        }
        return out;
    }

    @Test
    public void thePortfolioSortsByEachColumnBothWays() {
        // Symbol, current, change and percentage: BIDU 120, -2, -1.6; AAPL 180, 3, 1.7; a null
        // symbol 10, 0.5, 5.
        List<PortFolio> list = new ArrayList<PortFolio>(Arrays.asList(
                quote("BIDU", 120, -2, -1.6), quote("AAPL", 180, 3, 1.7), quote(null, 10, 0.5, 5)));
        Collections.sort(list, new PortFolio.SortByStockSymbolUp());
        // A null symbol sorts first going up and last going down, without failing.
        assertEquals(Arrays.asList(null, "AAPL", "BIDU"), symbols(list));
        Collections.sort(list, new PortFolio.SortByStockSymbolDown());
        assertEquals(Arrays.asList("BIDU", "AAPL", null), symbols(list));
        Collections.sort(list, new PortFolio.SortByCurrentPriceDown());
        // By current price going down: 180, 120, 10.
        assertEquals(Arrays.asList("AAPL", "BIDU", null), symbols(list));
        Collections.sort(list, new PortFolio.SortByChangeUp());
        // By change going up: -2, 0.5, 3.
        assertEquals(Arrays.asList("BIDU", null, "AAPL"), symbols(list));
        Collections.sort(list, new PortFolio.SortByPercentageDown());
        // By percentage going down: 5, 1.7, -1.6.
        assertEquals(Arrays.asList(null, "AAPL", "BIDU"), symbols(list));
    }

    @Test
    public void aSymbolTellsItsMarket() {
        // In these cases an SH or SZ symbol is a stock or an index depending on its digits, and a
        // lowercase prefix (sz000002) is accepted. F000001 is an off-exchange fund, five digits
        // are Hong Kong, and BRK.A is US. An empty or too-short symbol such as SH60 is unknown.
        assertEquals(StockTypeClassifier.SH, StockTypeClassifier.classify("SH600000"));
        assertEquals(StockTypeClassifier.CN_INDEX, StockTypeClassifier.classify("SH000001"));
        assertEquals(StockTypeClassifier.SZ, StockTypeClassifier.classify("sz000002"));
        assertEquals(StockTypeClassifier.CN_INDEX, StockTypeClassifier.classify("SZ399001"));
        assertEquals(StockTypeClassifier.FUND_OTC, StockTypeClassifier.classify("F000001"));
        assertEquals(StockTypeClassifier.HK, StockTypeClassifier.classify("00700"));
        assertEquals(StockTypeClassifier.US, StockTypeClassifier.classify("BRK.A"));
        assertEquals(StockTypeClassifier.UNKNOWN, StockTypeClassifier.classify(""));
        assertEquals(StockTypeClassifier.UNKNOWN, StockTypeClassifier.classify("SH60"));
    }
}
