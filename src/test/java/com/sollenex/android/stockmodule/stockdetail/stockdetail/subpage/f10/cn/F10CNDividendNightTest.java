/*
 * Checks that under the night theme the dividend screen's date and detail text keep a contrast
 * ratio of at least 3 against the theme's background colour. The rule serves one bonus item. The
 * test waits until that item's plan text is on screen, resolves the background attribute from the
 * activity's theme, and compares each row's text colour with it through the contrast helper. The
 * @After method sets the theme back to day, because ThemeManager is reached through getInstance()
 * and later tests would otherwise start in night mode.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In night mode the F10 dividend rows (分红送配) read on the screen's dark ground. */
@RunWith(RobolectricTestRunner.class)
public class F10CNDividendNightTest {

    /**
     * One served item gives the screen exactly one row, and its plan text "10派4.1元" doubles as the
     * sign that loading has finished.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/v5/stock/f10/cn/bonus",
            "{\"data\":{\"items\":[{\"dividend_year\":\"2023年报\",\"plan_explain\":\"10派4.1元\"}]}}");

    @After
    public void day() {
        ThemeManager.getInstance().setTheme(SNBThemeType.DAY);
    }

    @Test
    public void theDividendRowsReadByNight() throws Exception {
        // The theme is switched before the activity is built, so the screen inflates with night
        // colours.
        ThemeManager.getInstance().setTheme(SNBThemeType.NIGHT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10CNDividendActivity.class)
                .putExtra("extra_stock", new StockQuote("SH600000", "浦发银行", 11));
        F10CNDividendActivity screen = Robolectric.buildActivity(F10CNDividendActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // Colours are read only after the served row is visible; earlier, the rows could still be
        // empty or unbound.
        ApiServerRule.await(() -> ApiServerRule.shows(root, "10派4.1元"));

        TypedValue ground = new TypedValue();
        // With resolveRefs true, references are followed, so ground.data is compared as the colour
        // value itself.
        screen.getTheme().resolveAttribute(R.attr.attr_bg_color, ground, true);
        for (int id : new int[]{R.id.publish_date, R.id.dividend_detail}) {
            int text = ((TextView) root.findViewById(id)).getCurrentTextColor();
            // The failure message is the offending text colour in hex.
            assertTrue(Integer.toHexString(text), contrast(text, ground.data) >= 3);
        }
    }

    /**
     * The larger relative luminance plus 0.05 is divided by the smaller plus 0.05, so argument
     * order does not matter and the result runs from 1 to 21; white against black gives 1.05 /
     * 0.05 = 21.
     */
    private static double contrast(int a, int b) {
        double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }
}
