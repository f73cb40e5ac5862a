/*
 * Opens the fund survey screen with a survey and a fund name in its intent, then checks the name,
 * type and scale views.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10fundSurveyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fund survey screen shows the survey it is opened with, under the fund's name. */
@RunWith(RobolectricTestRunner.class)
public class StockFundSurveyActivityTest {

    @Test
    public void showsTheSurveyItIsOpenedWith() {
        F10fundSurveyModel survey = new F10fundSurveyModel();
        survey.setName("华夏成长混合");
        survey.setInvestType("混合型");
        // The scale is set to null on purpose: a missing scale must be shown as "--".
        survey.setEstablishedDate(1600000000000L);
        survey.setFundScale(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockFundSurveyActivity.class)
                .putExtra("Survey_data", survey).putExtra("sysbol_name", "华夏成长");

        StockFundSurveyActivity activity = Robolectric.buildActivity(StockFundSurveyActivity.class, intent).setup().get();

        assertEquals("华夏成长混合", ((TextView) activity.findViewById(R.id.tv_fund_name_des)).getText().toString());
        assertEquals("混合型", ((TextView) activity.findViewById(R.id.tv_stock_des)).getText().toString());
        assertEquals("--", ((TextView) activity.findViewById(R.id.tv_scale_des)).getText().toString());
    }
}
