/*
 * Shows one F10 detail page as a table driven by config. The page index selects both the API path
 * and the key of that page's section in a bundled JSON config. After the view is created, the
 * config asset is read on the IO worker, and the main worker then parses it and passes the page's
 * section to the table view. Only after that step is the data requested. The response is
 * reformatted for pages 0 and 1 before it is bound, so the config is always set before any data
 * reaches the view.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.stockdetail.view.F10UnitView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rx.functions.Action0;

public class F10TableFragment extends AppBaseFragment {

    /**
     * Both maps are keyed by the page index: 0 is the company info page and 1 is the dividend
     * page, and the same index must exist in both maps.
     */
    private static Map<Integer, String> apiPaths = new HashMap<>();
    private static Map<Integer, String> jsonKeys = new HashMap<>();


    static {
        apiPaths.put(0, "/stock/f10/compinfo");
        apiPaths.put(1, "/stock/f10/bonus");

        jsonKeys.put(0, "company_info_detail");
        jsonKeys.put(1, "bouns_fhps");
    }

    private int page;
    private F10UnitView unitView;
    private String symbol;

    /**
     * Opens this fragment in StockSingleFragmentActivity with the given title; the argument keys
     * must match those read in onCreate.
     */
    public static void launch(Context context, String symbol, int page, String title) {
        Bundle args = new Bundle();
        args.putString("arg_symbol", symbol);
        args.putInt("arg_page", page);
        args.putBoolean("arg_delay_request", false);

        context.startActivity(StockSingleFragmentActivity.createIntentWithTitle(context, F10TableFragment.class, args, title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is not checked for null here, so the fragment relies on being created
        // through launch or some other path that sets arguments.
        symbol = getArguments().getString("arg_symbol");
        page = getArguments().getInt("arg_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_f10_table, container, false);
        unitView = rootView.findViewById(R.id.tableView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View rootView, @Nullable Bundle args) {
        super.onViewCreated(rootView, args);
        // Reading the asset happens off the main thread; loadConfig then moves back to the main
        // worker before it touches any view.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadConfig();
            }
        });

    }

    private void loadConfig() {
        final String config = AssetReader.readAsset(AppContext.context, "f10_subpage_config.json");

        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // An empty or missing asset stops the whole chain, so no data is requested either.
                if (!TextUtils.isEmpty(config)) {
                    try {
                        JSONObject json = new JSONObject(config);
                        // The config section for this page is set on the table before requestData
                        // runs, and the data bound later depends on that config.
                        unitView.setUnitData(null, json.getString(jsonKeys.get(page)));
                        requestData();
                    } catch (Exception ex) {
                        // A parse failure is only logged, and requestData is skipped.
                        LogManager.INSTANCE.error(ex);
                    }
                }
            }
        });
    }


    private void requestData() {

        StockModuleManager.getInstance().getBasicApi().getF10Json(symbol, apiPaths.get(page), new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                handleData((JsonObject) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ErrorNotifier.showError(ex, true);
            }

            public void handleData(JsonObject data) {
                if (data != null) {

                    // Page 0 data sits inside the "tqCompInfo" object, and page 1 data is the
                    // "list" array of the reformatted response. Any other page binds the raw
                    // object.
                    if (page == 0) { //基本信息
                        JsonObject basicData = data.getAsJsonObject("tqCompInfo");
                        basicData = formatData(basicData);
                        unitView.setData(basicData);
                    } else if (page == 1) { //分红
                        JsonObject shareData = formatData(data);
                        unitView.setData(shareData.getAsJsonArray("list"));
                    } else {
                        unitView.setData(data);
                    }
                }
            }
        });
    }


    /**
     * Rewrites fields in place on the given object with JsonObject.add, which replaces any
     * existing value under the same key, and returns that same object.
     */
    private JsonObject formatData(JsonObject data) {
        if (page == 0) {
            // listdate is read as epoch milliseconds; 0 or a missing value leaves the field as it
            // is, and any other value becomes a yyyy-MM-dd string.
            long listDate = JsonFieldReader.getLong(data, "listdate", 0);
            if (listDate != 0) {
                String formatDate = DateUtil.format(new Date(listDate), "yyyy-MM-dd");
                data.add("listdate", new JsonPrimitive(formatDate));
            }
            String issPrice = JsonFieldReader.getString(data, "issprice", "");
            if (!TextUtils.isEmpty(issPrice)) {
                data.add("issprice", new JsonPrimitive(issPrice + "元"));
            }

            long actissqty = JsonFieldReader.getLong(data, "actissqty", 0);
            if (actissqty != 0) {
                // Example: an actissqty of 5000 becomes "5000万股"; a value of 0 is left unchanged.
                data.add("actissqty", new JsonPrimitive(actissqty + "万股"));
            }

        } else if (page == 1) {
            JsonArray array = data.getAsJsonArray("list");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    // A missing bonusyear becomes just the suffix on an empty string, and
                    // exrightdate is reformatted by DateUtil.formatExRightDate for each entry.
                    jsonObject.add("bonusyear", new JsonPrimitive(JsonFieldReader.getString(jsonObject, "bonusyear", "") + "年报"));
                    jsonObject.add("exrightdate", new JsonPrimitive(DateUtil.formatExRightDate(JsonFieldReader.getString(jsonObject, "exrightdate", ""))));
                }
                return data;
            }
        }
        return data;
    }
}
