/*
 * Builds an F10MainIndicatorView on a Robolectric activity and binds two things in turn: a JSON
 * unit template through bindUnit, then a JsonObject through bindData. It then reads back the
 * section title, the report time and the table cells. In both tests the template is bound before
 * the data, and the template's rowdata decides which rows the table gets.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.view.F10MainIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The F10 main-indicator table: a unit template whose "*field" cells are filled from the data. */
@RunWith(RobolectricTestRunner.class)
public class F10MainIndicatorViewTest {

    @Test
    public void templateCellsNamingFieldsShowTheDataOrDashes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        F10MainIndicatorView view = new F10MainIndicatorView(activity);
        // The template has a two-column header and two data rows. A cell written as an asterisk
        // plus a key names a field of the data, so "*eps" and "*roe" are looked up in the
        // JsonObject bound next.
        view.bindUnit("{\"header\":[\"指标\",\"数值\"],\"width\":[1,1],\"align\":[\"left\",\"right\"],"
                + "\"textsize\":12,\"rowdata\":[[\"每股收益\",\"*eps\"],[\"净资产收益率\",\"*roe\"]]}");
        JsonObject data = new JsonObject();
        data.addProperty("eps", "1.23");
        // report_date is not a template cell; it is expected in the time label beside the title.
        data.addProperty("report_date", "2020年报");

        view.bindData(data, null, false);

        assertEquals("主要指标", ((TextView) view.findViewById(R.id.main_title)).getText().toString());
        assertEquals("2020年报", ((TextView) view.findViewById(R.id.title_time)).getText().toString());
        ViewGroup table = view.findViewById(R.id.table_view);
        // Three children: the header row at index 0, then the two rowdata rows, so data rows start
        // at index 1.
        assertEquals(3, table.getChildCount());
        assertEquals("数值", cell(table, 0, 1));
        assertEquals("每股收益", cell(table, 1, 0));
        // "*eps" is replaced by the data's eps value, 1.23.
        assertEquals("1.23", cell(table, 1, 1));
        // roe is absent from the data, so its cell shows two dashes rather than the raw "*roe" or
        // an empty string.
        assertEquals("--", cell(table, 2, 1));
    }

    @Test
    public void unitWithoutRowDataLeavesTheTableEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        F10MainIndicatorView view = new F10MainIndicatorView(activity);
        view.bindUnit("{\"header\":[\"指标\",\"数值\"],\"textsize\":12}");

        view.bindData(new JsonObject(), null, false);

        // A header alone makes no rows: without rowdata the table gets no children at all, not
        // even the header row.
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.table_view)).getChildCount());
    }

    /**
     * Assumes every table child is a ViewGroup whose children are TextViews, one per column.
     */
    private static String cell(ViewGroup table, int row, int column) {
        return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }
}
