/*
 * Shows a quote's current price, signed change and a column of label/value rows in the stock
 * detail header. Tapping the full-screen button posts a FullScreenClickEvent on the default
 * EventBus. setQuote stores the quote and builds the field list at once, while updateQuote folds a
 * pushed snapshot into the same quote object. Both end in show, which draws only while the view
 * exists. Because onCreateView also calls show, a quote handed in before the view is created
 * appears as soon as the view is.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.data.QuoteFieldFormatter;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * Header of the stock detail page: price, change and the quote fields that QuoteFieldFormatter
 * builds for the quote's type. The full-screen button posts FullScreenClickEvent, which
 * StockDetailActivity turns into the big chart screen.
 */
public class StockHeaderFragment extends Fragment {

    /**
     * Posted when the header's full-screen button is clicked.
     */
    public static class FullScreenClickEvent {
    }

    private StockQuote quote;
    private List<QuoteFieldFormatter.FormattedField> fields;
    /**
     * Created together with the fragment and reused for every field build.
     */
    private final QuoteFieldFormatter formatter = new QuoteFieldFormatter(this);
    private TextView currentView;
    private TextView changeView;
    private LinearLayout fieldsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_header, container, false);
        currentView = view.findViewById(R.id.header_current);
        changeView = view.findViewById(R.id.header_change);
        fieldsLayout = view.findViewById(R.id.header_fields);
        view.findViewById(R.id.header_full_screen).setOnClickListener(
                v -> EventBus.getDefault().post(new FullScreenClickEvent()));
        show();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that show finds no view and returns, instead of writing into a destroyed
        // layout.
        currentView = null;
        changeView = null;
        fieldsLayout = null;
    }

    public StockQuote getQuote() {
        return quote;
    }

    public void setQuote(StockQuote quote) {
        this.quote = quote;
        // A null quote also drops the field list.
        this.fields = quote == null ? null : formatter.getQuoteFields(quote, false);
        show();
    }

    /**
     * A pushed snapshot: the price and change are taken over into the quote and the fields are
     * built again with the snapshot's values.
     */
    public void updateQuote(QuoteSnapshot update, QuoteUpdateHours hours) {
        // Only non-null snapshot values overwrite. They change the StockQuote handed to setQuote
        // itself, so other holders of that object see the new price too.
        if (quote == null || update == null) {
            return;
        }
        if (update.current != null) {
            quote.current = update.current;
        }
        if (update.percent != null) {
            quote.percent = update.percent.floatValue();
        }
        if (update.change != null) {
            quote.change = update.change;
        }
        // Without the quote's original JSON the fields are not rebuilt, so the rows keep their
        // earlier values while price and change are already new.
        if (quote.originalJsonObject != null) {
            fields = formatter.getQuoteFieldsWithUpdate(quote, update, hours, false);
        }
        show();
    }

    private void show() {
        if (currentView == null || quote == null) {
            return;
        }
        currentView.setText(StockUtils.formatWithTickSize(quote.tickSize, quote.current));
        // Both numbers carry a sign and two decimals. For example, change 1.2 and percent 3.456
        // give "+1.20  +3.46%".
        changeView.setText(String.format(Locale.US, "%+.2f  %+.2f%%", quote.change, quote.percent));
        // Rows are cleared before the null check, so a quote without fields shows no rows rather
        // than stale ones.
        fieldsLayout.removeAllViews();
        if (fields == null) {
            return;
        }
        // Each field becomes a plain TextView of label, two spaces and value, in the order the
        // formatter returned.
        for (QuoteFieldFormatter.FormattedField field : fields) {
            TextView row = new TextView(getContext());
            row.setText(field.label + "  " + field.value);
            fieldsLayout.addView(row);
        }
    }
}
