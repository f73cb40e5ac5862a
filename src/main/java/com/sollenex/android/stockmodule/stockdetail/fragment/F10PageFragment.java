/*
 * Shows one numbered page of tables for a stock symbol in a full-height list, and keeps the
 * fetched tables so a rebuilt view can be refilled without another request. start puts the symbol
 * and page number into the arguments of a titled single-fragment activity, and onCreate reads them
 * back. onCreateView builds a fresh adapter, replays any cached tables and then calls loadPage.
 * loadPage returns early once a response has been applied. Otherwise the page's tables go to
 * showTables, which fills the adapter, caches the list, sets the loaded flag and notifies an
 * optional listener.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.Callback;
import com.sollenex.android.commonui.widget.FullHeightListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.model.F10Page;
import com.sollenex.android.stockmodule.model.F10Table;
import com.sollenex.android.stockmodule.stockdetail.adapter.F10TableAdapter;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class F10PageFragment extends AppBaseFragment implements Callback {
    private FullHeightListView listView;
    private View rootView;
    private F10TableAdapter adapter;
    private String symbol;
    private int page;
    /**
     * Applied to the list view each time a view is created, so it must be set before onCreateView
     * to take effect.
     */
    private boolean fixedHeight = false;
    private OnTablesLoadedListener listener;
    /**
     * Becomes true only in showTables, after a response has been applied. Errors leave it false,
     * so a later onAction can request the page again.
     */
    private boolean loaded = false;
    /**
     * Held by the fragment instance rather than the view, so it outlives view destruction and is
     * replayed into each new adapter.
     */
    private ArrayList<F10Table> loadedTables;

    /**
     * The argument keys written here must match the ones onCreate reads; the page number later
     * reaches both the request and the adapter.
     */
    public static void start(Context context, String symbol, int page, String title) {
        Bundle b = new Bundle();
        b.putString("arg_symbol", symbol);
        b.putInt("arg_page", page);
        context.startActivity(StockSingleFragmentActivity.createIntentWithTitle(context, F10PageFragment.class, b, title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments carrying arg_symbol and arg_page; if no arguments were set,
        // getArguments() returns null here.
        symbol = getArguments().getString("arg_symbol");
        page = getArguments().getInt("arg_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_f10_page, container, false);
        listView = (FullHeightListView) rootView.findViewById(R.id.f10_table_list);
        listView.setFixedHeight(fixedHeight);

        // The adapter is rebuilt with each view and refilled with any tables already loaded.
        adapter = new F10TableAdapter(getContext(), page);
        listView.setAdapter(adapter);
        // With cached tables the new list shows data at once, and the loadPage call below returns
        // without a request because loaded is already true.
        if (loadedTables != null) {
            adapter.setItems(loadedTables);
        }

        loadPage();
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadPage() {
        if (loaded) {
            return;
        }
        // The response is cast to F10Page, so the API must deliver that type for this page
        // request.
        StockModuleManager.getInstance().getBasicApi().getF10Page(symbol, page, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((F10Page) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Only reports the error; nothing is cached, so the list keeps whatever it showed
                // before.
                ErrorNotifier.showError(error, true);
            }

            public void handleResponse(F10Page f10Page) {
                // Copies the array into a mutable list; an empty page still counts as loaded.
                ArrayList<F10Table> tables = new ArrayList<>(Arrays.asList(f10Page.getTables()));
                showTables(tables);
            }
        });
    }

    private void showTables(ArrayList<F10Table> tables) {
        adapter.setItems(tables);
        loadedTables = tables;
        loaded = true;
        if (listener != null) {
            listener.onTablesLoaded();
        }
    }

    /**
     * The rootView check keeps a request from starting before onCreateView has created the adapter
     * that showTables writes into.
     */
    @Override
    public void onAction() {
        if (rootView != null) {
            loadPage();
        }
    }

    public interface OnTablesLoadedListener {
        void onTablesLoaded();
    }
}
