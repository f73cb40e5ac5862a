/*
 * Shows a vertical list of concept explanations for one stock. The caller passes a quote, a list
 * of industry codes and a class string through start(), and onCreate reads them back and builds
 * the views. When the network is available, onCreate also requests the concept data. The response
 * is parsed from data.items into HSF10ConceptDetail objects, entries without an explanation are
 * dropped, and the rest go to ConceptAdapter. showState is the single switch between the list, the
 * empty view and the network error view, and it also dismisses the loading dialog, so each path
 * that reaches it ends with the dialog closed.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.NetworkUtils;
import com.sollenex.android.commonui.widget.TypedHolder;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSF10ConceptDetail;
import com.sollenex.android.stockmodule.model.OldPortFolio;
import com.sollenex.android.stockmodule.stockdetail.adapter.ConceptAdapter;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConceptListActivity extends StockModuleBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView conceptRecycler;
    private ConceptAdapter conceptAdapter;
    private View emptyView;
    private View errorView;
    private StockQuote stockQuote;
    private List<String> indCodes;
    private String indClass;

    /**
     * Packs the three inputs under the same extra keys that readIntentExtras looks up. indCodes
     * has to be an ArrayList because it travels as a string-array-list extra.
     */
    public static void start(Context context, StockQuote stockQuote, ArrayList<String> indCodes, String indClass) {
        Intent intent = new Intent(context, ConceptListActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        intent.putStringArrayListExtra("extra_indcde", indCodes);
        intent.putExtra("extra_ind_class", indClass);
        context.startActivity(intent);
    }

    private TypedHolder<OldPortFolio> portfolioHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concept_list);
        // The layout supplies its own back button and title view, which initViews wires up instead
        // of the action bar.
        getSupportActionBar().hide();

        // Extras must be read before initViews, because the adapter is constructed with indClass.
        readIntentExtras();

        initViews();

        // With no network, the error view is shown and no request is made. Otherwise the list
        // state is set first and the dialog opened afterwards, because showState itself dismisses
        // the dialog and would close it if it were called later.
        if (!NetworkUtils.isNetworkAvailable(this)) // 网络不可用
        {
            showState(false, true);
        } else {
            showState(false, false);
            showRequestingDialog();
            requestConcepts();
        }
    }

    /**
     * Joins the codes with commas, so ["A","B"] becomes "A,B", and sends them with the symbol and
     * the market parameter derived from the quote type. A missing quote or missing codes skip the
     * request and show the empty view directly.
     */
    private void requestConcepts() {
        if(stockQuote!=null && indCodes!=null){
            String symbol = stockQuote.symbol;
            String indcde = TextFormatter.join(indCodes,",");
            String type = StockUtils.toMarketParam(stockQuote.type);
            StockModuleManager.getInstance().getBasicApi().getConceptF10(symbol, type, indcde, new HostBoundListener<JsonObject>(this) {
                @Override
                public void onResponse(JsonObject result) {
                    handleResponse(result);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    LogManager.instance.debug(error.toString());
                    // A failed request is shown as the empty view, not the error view; the error
                    // view is only shown by the offline check in onCreate.
                    showState(true,false);
                }
                public void handleResponse(JsonObject result) {
                    LogManager.instance.debug(result.toString());

                    dismissLoadingDialog();
                    // A null result only closes the dialog and leaves the visibility that onCreate
                    // set.
                    if(result!=null){
                        try{
                            // data must be a JSON object and data.items a non-empty array; any
                            // other shape goes to the empty view.
                            JsonObject data = result.has("data") && result.get("data").isJsonObject() ? result.getAsJsonObject("data") : null;
                            JsonArray jsonArray = data != null ? data.getAsJsonArray("items") : null;

                            if(jsonArray!=null && jsonArray.size() > 0) {
                                // The list is made visible before parsing; if filtering then
                                // leaves nothing, showState switches to the empty view instead.
                                showState(false,false);

                                Gson gson = GsonHolder.Companion.getGson();
                                // The TypeToken keeps the generic element type, so Gson builds
                                // HSF10ConceptDetail objects rather than generic maps.
                                Type type = new TypeToken<List<HSF10ConceptDetail>>() {}.getType();
                                List<HSF10ConceptDetail> concepts = gson.fromJson(
                                        jsonArray.toString(), type);

                                List<HSF10ConceptDetail> filteredConcepts = filterConceptsWithExplain(concepts);
                                if(filteredConcepts!=null && filteredConcepts.size() > 0){
                                    conceptAdapter.setConcepts(filteredConcepts);
                                    conceptAdapter.notifyDataSetChanged();
                                }else{
                                    showState(true,false);
                                }
                            }else{
                                showState(true,false);
                            }

                        }catch (JsonSyntaxException e){
                            // A malformed items array is handled like an empty result and logged.
                            showState(true,false);
                            LogManager.instance.error(e);
                        }

                    }
                }
            });
        }else{
            showState(true,false);
        }

    }

    /**
     * Keeps, in their original order, only the items whose explanation is non-empty. For
     * explanations ["x", "", null], only the first item survives. A null or empty input returns
     * null, which the caller treats the same as an all-filtered result.
     */
    private List<HSF10ConceptDetail> filterConceptsWithExplain(List<HSF10ConceptDetail> data){
        if(data!=null && data.size() > 0){
            List<HSF10ConceptDetail> filteredConcepts = new ArrayList<>();
            for(int i=0;i<data.size();i++){
                HSF10ConceptDetail item = data.get(i);
                if(item.getConceptExplain()!=null && !TextUtils.isEmpty(item.getConceptExplain())){
                    filteredConcepts.add(item);
                }
            }
            return filteredConcepts;
        }
        return null;
    }

    private void initViews(){
        backButton = findViewById(R.id.action_back);
        titleView = findViewById(R.id.action_title);
        titleView.setText("概念解析");

        conceptRecycler = findViewById(R.id.concept_recycler);
        // The adapter starts without data; rows arrive later through setConcepts followed by
        // notifyDataSetChanged.
        conceptAdapter = new ConceptAdapter(this,indClass);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        conceptRecycler.setLayoutManager(layoutManager);
        conceptRecycler.setAdapter(conceptAdapter);

        emptyView = findViewById(R.id.empty_data_ll);
        errorView = findViewById(R.id.network_error_ll);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }

        if (getIntent() != null && getIntent().hasExtra("extra_indcde")) {
            indCodes = getIntent().getStringArrayListExtra("extra_indcde");
        }

        if (getIntent() != null && getIntent().hasExtra("extra_ind_class")) {
            indClass = getIntent().getStringExtra("extra_ind_class");
        }
    }

    /**
     * The recycler is visible only when both flags are false. For example, showState(true,false)
     * shows the empty view and hides both the error view and the list. This must run after
     * initViews, since it uses the views found there.
     */
    private void showState(boolean showEmptyView,boolean showErrorView){
        dismissLoadingDialog();
        errorView.setVisibility(showErrorView?View.VISIBLE:View.GONE);
        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        conceptRecycler.setVisibility(showEmptyView||showErrorView?View.GONE:View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
