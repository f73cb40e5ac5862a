/*
 * Shows a LongHuListFragment for one stock, with left and right arrows that step through the
 * stocks held in StockCache. In onCreate the cached stocks go through buildStockList and
 * StockDataUtils.toStockQuotes to form stockQuotes, and currentIndex is set to the position of the
 * launched stock's symbol. Each arrow click shifts currentIndex by one. showCurrentQuote then
 * wraps the index, updates the title and subtitle, and resets the existing fragment rather than
 * replacing it. The press and drag callbacks are empty.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.LongHuListFragment;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class LongHuListDetailActivity extends StockModuleBaseActivity implements DragEventListener, PressListener {

    private LongHuListFragment listFragment;
    private ArrayList<StockQuote> stockQuotes;
    private StockQuote currentQuote;
    private int currentIndex;
    private View actionBar;
    private TextView stockNameView;
    private TextView subtitleView;
    private ArrayList<String> symbols = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    /**
     * The index may move past either end here; showCurrentQuote wraps it back into range.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.long_hu_list_detail_arrow_left) {
                currentIndex--;
            } else {
                currentIndex++;
            }
            showCurrentQuote();
        }
    };

    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, LongHuListDetailActivity.class);
        intent.putExtra("extra_stock", stock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set; calling it here,
        // before super.onCreate, meets that requirement.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_hu_list_detail);
        Parcelable parcelable = getIntent().getParcelableExtra("extra_stock");
        currentQuote = new StockQuote((Stock) parcelable);
        List<Stock> stockList = StockCache.getInstance().getQuotes();
        // A null or empty cache falls back to a one-item list holding just the launched quote,
        // which hides both arrows.
        if (stockList == null | (stockList != null && stockList.size() == 0)) {
            stockQuotes = new ArrayList<>();
            stockQuotes.add(currentQuote);
        } else {
            stockQuotes = StockDataUtils.toStockQuotes(buildStockList(stockList));
            // The loop keeps the last matching position, and if no symbol matches, currentIndex
            // keeps its default of 0. For example, with cached symbols A, B, C and launched stock
            // B, currentIndex is 1.
            for (int i = 0; i < stockQuotes.size(); i++) {
                if (TextUtils.equals(stockQuotes.get(i).getSymbol(), currentQuote.symbol)) {
                    currentIndex = i;
                }
            }
        }

        try {
            if (isDestroyed()) {
                return;
            }

            // The fragment is created once, for the launched quote, and later navigation reuses it
            // through reset.
            listFragment = LongHuListFragment.newInstance(currentQuote);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.long_hu_list_detail_fragment, listFragment, listFragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }

        actionBar = findViewById(R.id.long_hu_list_detail_action_bar);
        actionBar.findViewById(R.id.long_hu_list_detail_action_back).setOnClickListener((v) -> {
            onBackClick(v);
        });
        actionBar.findViewById(R.id.long_hu_list_detail_jump_to_detail).setOnClickListener((v) -> {
            onJumpToDetailClick(v);
        });
        View leftArrow = actionBar.findViewById(R.id.long_hu_list_detail_arrow_left);
        View rightArrow = actionBar.findViewById(R.id.long_hu_list_detail_arrow_right);
        // Arrows are shown only when there is more than one quote to step through.
        if (stockQuotes.size() > 1) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setOnClickListener(arrowClickListener);
            rightArrow.setOnClickListener(arrowClickListener);
        } else {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
        stockNameView = actionBar.findViewById(R.id.long_hu_list_detail_action_bar_stock_name);
        stockNameView.setText(currentQuote.name + "-龙虎榜");

        subtitleView = actionBar.findViewById(R.id.long_hu_list_detail_action_bar_subtitle);
        subtitleView.setText(currentQuote.symbol);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onJumpToDetailClick(View v) {
        // Opens the full stock detail using a new Stock built from the current quote's name and
        // symbol, passing the come-from type key and a fixed code string.
        StockDetailNavigator.openStockDetail(this, new Stock(currentQuote.getName(), currentQuote.getSymbol()), "extra_come_from_type", "03010204", null);
        // Reports a tracking event tagged with the symbol of the quote currently shown.
        TrackEvent event = new TrackEvent(2805, 70);
        event.addProperty("symbol", currentQuote.symbol);
        EventFacade.report(event);
    }

    /**
     * Collects every cached symbol and name into the symbols and names fields. Each list then
     * loses its later duplicates on its own, and one Stock is built per remaining symbol, with
     * names assigned by position. For example, symbols A, B, A become A, B. Since the fields are
     * appended to rather than cleared, each call adds to what earlier calls left there.
     */
    public ArrayList<Stock> buildStockList(List<Stock> stockArrayList) {
        ArrayList<Stock> stockList = new ArrayList<>();
        for (int i = 0; i < stockArrayList.size(); i++) {
            symbols.add(stockArrayList.get(i).getSymbol());
            names.add(stockArrayList.get(i).getName());
        }
        for (int i = 0; i < symbols.size() - 1; i++) {
            for (int j = i + 1; j < symbols.size(); j++) {
                if (symbols.get(i).equals(symbols.get(j))) {
                    // Removing at j shifts the next element into j, and the decrement makes the
                    // loop's j++ check that slot again. With A, A, A and i = 0, both later copies
                    // are removed.
                    symbols.remove(j--);
                }
            }
        }
        for (int i = 0; i < names.size() - 1; i++) {
            for (int j = i + 1; j < names.size(); j++) {
                if (names.get(i).equals(names.get(j))) {
                    names.remove(j--);
                }
            }
        }
        for (int i = 0; i < symbols.size(); i++) {
            Stock stock = new Stock();
            stock.setSymbol(symbols.get(i));
            stockList.add(stock);
        }
        for (int i = 0; i < names.size(); i++) {
            // Names are paired with stocks by index in their de-duplicated order, not by looking
            // up each stock's symbol.
            stockList.get(i).setName(names.get(i));
        }
        return stockList;

    }

    private void showCurrentQuote() {
        // Each click moves the index by exactly one, so these two checks cover every case. With
        // three quotes, index 3 wraps to 0 and index -1 wraps to 2.
        if (currentIndex >= stockQuotes.size()) {
            currentIndex = 0;
        }
        if (currentIndex < 0) {
            currentIndex = stockQuotes.size() - 1;
        }
        currentQuote = stockQuotes.get(currentIndex);
        stockNameView.setText(currentQuote.name + "-龙虎榜");
        subtitleView.setText(currentQuote.symbol);
        // The fragment already on screen is reused, and reset receives the newly selected quote.
        listFragment.reset(currentQuote);
    }

    /**
     * The PressListener and DragEventListener callbacks are implemented as no-ops, so press and
     * drag events have no effect on this screen.
     */
    @Override
    public void onPressEnd() {

    }

    @Override
    public void onPressStart(float x, float y) {

    }

    @Override
    public void onPressPause(float x, float y) {

    }

    @Override
    public void onDragStart(float x, float y) {

    }

    @Override
    public void onDrag(float x1, float x2) {

    }

    @Override
    public void onDragEnd(float x, float y) {

    }

    @Override
    public void onPressMove(float x, float y) {

    }
}
