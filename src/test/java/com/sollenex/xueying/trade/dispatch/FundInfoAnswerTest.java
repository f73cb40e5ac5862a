/*
 * Parses one JSON answer through ResponseParser into an AccountFundInfo and checks four of its
 * numbers. The envelope holds result_code, msg and result_data, and every asserted value comes
 * from result_data, with cash_value read back through getCashBalance.
 */
package com.sollenex.xueying.trade.dispatch;

import static org.junit.Assert.assertEquals;

import com.sollenex.xueying.trade.model.AccountFundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The trade server's asset answer (snake_case keys, cash under cash_value) fills the account's cash and its market value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FundInfoAnswerTest {

    @Test
    public void oneAssetAnswerFillsCashAndMarketValue() {
        AccountFundInfo info = new ResponseParser<AccountFundInfo>(AccountFundInfo.class).parse("{\"result_code\":\"60000\","
                + "\"msg\":\"\",\"result_data\":{\"currency\":\"USD\",\"cash_value\":1200.5,\"gross_position_value\":8800.0,"
                + "\"net_liquidation\":10000.5,\"unrealized_pnl\":-35.2}}");

        // A delta of 0 demands exact equality; each expected value is the same literal as in the
        // JSON, so both parse to the same double.
        assertEquals(1200.5, info.getCashBalance(), 0);
        assertEquals(8800.0, info.getGrossPositionValue(), 0);
        assertEquals(10000.5, info.getNetLiquidation(), 0);
        assertEquals(-35.2, info.getUnrealizedPnl(), 0);
    }
}
