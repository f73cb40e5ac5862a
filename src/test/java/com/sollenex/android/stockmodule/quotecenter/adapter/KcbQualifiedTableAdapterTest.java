/*
 * Checks that the KCB qualified table adapter renders a single company row. The test builds one
 * bean, wraps it in the adapter and reads each cell's text back through a helper that creates and
 * binds a fresh cell holder on every call. Column 0 is read from two text views, the name and the
 * symbol. Columns 1 to 3 are each read from one text view.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.KCBQualifiedBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The KCB qualified-companies table: the first column shows a company's name over its symbol, the
 * value columns its figures in compact form, or "--" where a figure is missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KcbQualifiedTableAdapterTest {

    /**
     * Creates a new holder on a throwaway FrameLayout parent for every read and binds it to row 0,
     * so each call reflects only the cell it bound. The view type passed is 0, and the cast
     * assumes the view found by the id is a TextView.
     */
    private String cell(KcbQualifiedTableAdapter adapter, Context context, int column, int id) {
        RecyclerView.ViewHolder holder = adapter.onCreateCellViewHolder(new FrameLayout(context), 0);
        adapter.bindCellViewHolder(holder, 0, column);
        View view = holder.itemView.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aCompanyRowShowsItsNameAndFigures() {
        // AppContext is initialised with the test application before any cell is inflated. The
        // wrapper applies the stock theme to the context the adapter and cells use.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Context context = new ContextThemeWrapper(app, R.style.SNB_Stock_Theme);
        KCBQualifiedBean bean = new KCBQualifiedBean();
        bean.setName("KCB Co");
        bean.setSymbol("SH688001");
        // 2.5e9 is expected to print as 25 plus a unit suffix, a scale of 1e8. Revenue 36000
        // prints as 3.6 with another suffix, a scale of 1e4. Net profit is never set.
        bean.setMarketCapital(2.5e9);
        bean.setRevenue1y(36000.0);
        ArrayList<KCBQualifiedBean> rows = new ArrayList<>();
        rows.add(bean);
        KcbQualifiedTableAdapter adapter = new KcbQualifiedTableAdapter(rows, context);

        assertEquals(1, adapter.getRowCount());
        // Column indices run 0 to 5, but only columns 0 to 3 are read below.
        assertEquals(6, adapter.getColumnCount());
        // Column 0 holds two texts, the name over the symbol.
        assertEquals("KCB Co", cell(adapter, context, 0, R.id.table_item_first_column_text1));
        assertEquals("SH688001", cell(adapter, context, 0, R.id.table_item_first_column_text2));
        assertEquals("25\u4ebf", cell(adapter, context, 1, R.id.table_item_text));
        // no net profit for the last two years
        assertEquals("--", cell(adapter, context, 2, R.id.table_item_text));
        assertEquals("3.6\u4e07", cell(adapter, context, 3, R.id.table_item_text));
    }
}
