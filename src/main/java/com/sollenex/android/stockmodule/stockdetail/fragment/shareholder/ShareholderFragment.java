/*
 * Shows a stock's share capital and shareholder breakdown in five unit views. On view creation the
 * fragment reads the stock quote from its arguments, sets the title and finds the views. It then
 * reads a JSON config asset on the IO worker and hands each view its config slice on the main
 * thread. Only after all five slices are bound does it request the shareholder data. The reply
 * fills three units from nested sections and passes the whole reply to the other two.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment.shareholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.view.F10UnitView;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rx.functions.Action0;

public class ShareholderFragment extends AppBaseFragment {

    private F10UnitView shareInfoView;
    private F10UnitView limskView;
    private F10UnitView tenlargestView;
    private F10UnitView negotiableView;
    private F10UnitView fundView;
    /**
     * Set in onViewCreated; its symbol is read later by loadShareholders, so the request depends
     * on that setup having run first.
     */
    private StockQuote stockQuote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stock_detail_f10_gubengudong, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must carry a StockQuote under "extra_stock", because both the title and
        // the later request read fields from it.
        stockQuote = (StockQuote) getArguments().getParcelable("extra_stock");

        setTitleText(stockQuote.name + "" + getString(R.string.gubengudong));

        // These lookups run before the IO task is scheduled, so the main-thread callback in
        // loadConfig sees the views already assigned.
        shareInfoView = (F10UnitView) findViewById(R.id.share_info);
        tenlargestView = (F10UnitView) findViewById(R.id.tenlargest_shareholder);
        negotiableView = (F10UnitView) findViewById(R.id.negotiable_shareholder);
        limskView = (F10UnitView) findViewById(R.id.limsk_holder);
        fundView = (F10UnitView) findViewById(R.id.fund_holding);

        // The asset is read on the IO worker so the disk read stays off the main thread.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadConfig();
            }
        });
    }

    // Reads the unit layout config from assets, then binds it on the main thread
    private void loadConfig() {
        final String configJson = AssetReader.readAsset(AppContext.INSTANCE, "f10_subpage_gubengudong_config.json");
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // If the asset text is empty, nothing is bound and no request is sent, so the page
                // stays blank.
                if (!TextUtils.isEmpty(configJson)) {
                    try {
                        // getString throws if any of the five keys is missing. The catch then logs
                        // the error and skips loadShareholders, and views bound before the missing
                        // key keep their config.
                        JSONObject json = new JSONObject(configJson);
                        shareInfoView.setUnitData("share_info", json.getString("share_info"));
                        negotiableView.setUnitData("negotiable_shareholder", json.getString("negotiable_shareholder"));
                        tenlargestView.setUnitData("tenlargest_shareholder", json.getString("tenlargest_shareholder"));
                        fundView.setUnitData("fund_holding", json.getString("fund_holding"));
                        limskView.setUnitData("limskholder", json.getString("limskholder"));
                        // The data request runs only after every unit has its config.
                        loadShareholders();
                    } catch (Exception e) {
                        LogManager.INSTANCE.error(e);
                    }
                }
            }
        });
    }

    private void loadShareholders() {
        // The dialog shown here is dismissed in both onErrorResponse and handleResponse.
        showRequestingDialog();
        StockModuleManager.getInstance().getBasicApi().getCnShareholders(stockQuote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object data) {
                // The cast assumes the API delivers a Gson JsonObject.
                handleResponse((JsonObject) data);
            }

            public void handleResponse(JsonObject data) {
                dismissLoadingDialog();

                // Each section is rewrapped under its own name. For example,
                // {"tenlargest_shareholder":{"enddate":d,"list":[...]}} becomes
                // {"tenlargest_shareholder":[...]}, and d becomes the unit's time title. A missing
                // section leaves that unit untouched.
                if (data.has("tenlargest_shareholder") && data.getAsJsonObject("tenlargest_shareholder") != null) {
                    JsonObject holderSection = data.getAsJsonObject("tenlargest_shareholder");
                    JsonObject holderUnitData = new JsonObject();
                    holderUnitData.add("tenlargest_shareholder", holderSection.getAsJsonArray("list"));
                    tenlargestView.setData(holderUnitData);
                    tenlargestView.setTimeTitle(JsonFieldReader.getString(holderSection, "enddate"));
                }
                if (data.has("negotiable_shareholder") && data.getAsJsonObject("negotiable_shareholder") != null) {
                    JsonObject holderSection = data.getAsJsonObject("negotiable_shareholder");
                    JsonObject holderUnitData = new JsonObject();
                    holderUnitData.add("negotiable_shareholder", holderSection.getAsJsonArray("list"));
                    negotiableView.setData(holderUnitData);
                    negotiableView.setTimeTitle(JsonFieldReader.getString(holderSection, "enddate"));
                }
                if (data.has("fund_holding") && data.getAsJsonObject("fund_holding") != null) {
                    JsonObject holderSection = data.getAsJsonObject("fund_holding");
                    JsonObject holderUnitData = new JsonObject();
                    holderUnitData.add("fund_holding", holderSection.getAsJsonArray("list"));
                    fundView.setData(holderUnitData);
                    fundView.setTimeTitle(JsonFieldReader.getString(holderSection, "enddate"));
                }

                // Unlike the three units above, these two receive the full response object as it
                // arrived.
                shareInfoView.setData(data);
                limskView.setData(data);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // The error is shown and the dialog closed, and the request is not retried.
                ErrorNotifier.showError(exception);

                dismissLoadingDialog();
            }
        });
    }

}
