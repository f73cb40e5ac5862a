/*
 * Launches FundRankActivity with a FundDetail and reads the rank container row by row. The
 * detail's derived data carries a one-month gain and rank, and a three-month gain only. Row 0 is
 * the title row; rows 1 to 7 are periods, from one month down to since inception.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.fund.FundRankActivity;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.fund.commonlib.model.fund.FundDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fund performance screen: a title row, then one row per period from short to since inception. */
@RunWith(RobolectricTestRunner.class)
public class FundRankActivityTest {

    @Test
    public void showsEachPeriodsGainAndRank() {
        FundDetail detail = new FundDetail();
        detail.fund_derived = new FundDerived();
        detail.fund_derived.nav_grl1m = "3.456";
        detail.fund_derived.srank_l1m = "12/300";
        detail.fund_derived.nav_grl3m = "-1.2";
        // The activity takes the whole detail from this extra key; no network is involved.
        Intent intent = new Intent().putExtra("rank_detail_data_key", detail);

        FundRankActivity activity = Robolectric.buildActivity(FundRankActivity.class, intent).setup().get();

        LinearLayout rows = activity.findViewById(R.id.rank_container);
        // One title row plus seven period rows.
        assertEquals(8, rows.getChildCount());
        TextView title = activity.findViewById(R.id.action_title);
        assertEquals("业绩表现", title.getText().toString());
        assertEquals("近一个月", text(rows, 1, R.id.rank_date));
        // 3.456 is rounded to two decimals and given an explicit plus sign and a percent suffix,
        // giving +3.46%.
        assertEquals("+3.46%", text(rows, 1, R.id.rank_increase));
        assertEquals("12/300", text(rows, 1, R.id.rank_rank));
        // -1.2 is padded to two decimals, giving -1.20%.
        assertEquals("-1.20%", text(rows, 2, R.id.rank_increase));
        // Row 3's period has neither gain nor rank set, so both cells show two dashes.
        assertEquals("--", text(rows, 3, R.id.rank_increase));
        assertEquals("--", text(rows, 3, R.id.rank_rank));
        assertEquals("成立以来", text(rows, 7, R.id.rank_date));
    }

    /**
     * Looks the TextView up by id inside one row, so the row's layout order does not matter.
     */
    private static String text(LinearLayout rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
