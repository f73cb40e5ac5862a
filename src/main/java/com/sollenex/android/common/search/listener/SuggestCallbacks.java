/*
 * SuggestResultCallback receives suggested stocks for a code; SuggestLoadCallback only extends
 * Presenter and adds no methods.
 */
package com.sollenex.android.common.search.listener;

import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

public class SuggestCallbacks {
    public interface SuggestResultCallback {
        void onSuggestionsLoaded(String code, ArrayList<Stock> stock);
    }

    public interface SuggestLoadCallback extends Presenter {
    }
}
