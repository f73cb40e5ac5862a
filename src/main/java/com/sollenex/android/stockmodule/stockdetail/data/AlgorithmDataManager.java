/*
 * Synchronizes chart indicator settings between local storage and the server, keyed by the current
 * session's token time. syncAlgorithms fetches the server copy. When nothing is stored locally,
 * that copy is saved as is. Otherwise the local and server copies are merged, the merge is saved,
 * and each indicator whose update time differs from the server's is uploaded. uploadAlgorithms
 * runs the same compare-and-upload on a pair of settings the caller supplies, and
 * buildAlgorithmData with toAlgorithmData turns the changed indicators into upload entries.
 */
package com.sollenex.android.stockmodule.stockdetail.data;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.AlgorithmData;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择云端同步动指标时，进校验，合并，上传动指标设置
 */

public class AlgorithmDataManager {

    /**
     * Created lazily and held once per process. The field is volatile so that the double-checked
     * locking in getInstance hands other threads a fully built object.
     */
    private volatile static AlgorithmDataManager instance;

    private AlgorithmDataManager() {

    }

    public static AlgorithmDataManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AlgorithmDataManager.class) {
                if (instance == null) {
                    instance = new AlgorithmDataManager();
                }
            }
        }
        return instance;
    }

    public void syncAlgorithms() {
        // The token time, as a string, names the settings set on the server, and the same value
        // keys the local copy read in handleResponse. A failed request is dropped with no retry or
        // log.
        StockModuleManager.getInstance().getBasicApi().getIndicatorSettings(AccountSession.getInstance().getTokenTime() + "", new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            public void handleResponse(JsonObject response) {
                AlgorithmDetailBean serverVal = AlgorithmSettings.getInstance().parseServerSettings(response);
                String key = AccountSession.getInstance().getTokenTime() + "";
                // The local settings are loaded before the null check on the server value, so this
                // read happens even when the response cannot be parsed.
                AlgorithmDetailBean localVal = AlgorithmSettings.getInstance().loadSettings(AppContext.appContext, key);
                if (serverVal == null) {
                    return;
                }
                if (localVal == null) {     //本地无云端同步指标时
                    AlgorithmSettings.getInstance().saveSettings(serverVal);
                } else { //本地有云端同步过的指标
                    // Upload entries are built by comparing the merged result with the server
                    // copy, so only indicators whose merged update time differs from the server's
                    // are sent back. For example, with local MA at 200 and server MA at 100, MA is
                    // sent if the merge keeps 200, while an indicator that both sides hold at 100
                    // is skipped.
                    AlgorithmDetailBean merge = AlgorithmSettings.getInstance().merge(localVal, serverVal);
                    AlgorithmSettings.getInstance().saveSettings(merge);
                    List<AlgorithmData> list = buildAlgorithmData(merge, serverVal);
                    uploadSettings(list);
                }
            }
        });
    }

    /**
     * config is checked for null, but latest is read for every indicator in buildAlgorithmData, so
     * it must be non-null as well. Nothing is sent when no indicator has changed.
     */
    public void uploadAlgorithms(AlgorithmDetailBean config, AlgorithmDetailBean latest){
        if (config == null) return;
        List<AlgorithmData> list = buildAlgorithmData(config, latest);
        if (list != null && list.size() > 0) {
            uploadSettings(list);
        }
    }

    /**
     * Entries follow this fixed order from MA through amount. Any indicator that toAlgorithmData
     * rejects is left out, so the list can be empty.
     */
    private List<AlgorithmData> buildAlgorithmData(AlgorithmDetailBean config, AlgorithmDetailBean latest) {
        List<AlgorithmData> list = new ArrayList<>();
        AlgorithmData ma = toAlgorithmData(config.getMaBean(), latest.getMaBean());
        if (ma != null) list.add(ma);
        AlgorithmData boll = toAlgorithmData(config.getBollBean(), latest.getBollBean());
        if (boll != null) list.add(boll);
        AlgorithmData bias = toAlgorithmData(config.getBiasBean(), latest.getBiasBean());
        if (bias != null) list.add(bias);
        AlgorithmData cci = toAlgorithmData(config.getCciBean(), latest.getCciBean());
        if (cci != null) list.add(cci);
        AlgorithmData kdj = toAlgorithmData(config.getKdjBean(), latest.getKdjBean());
        if (kdj != null) list.add(kdj);
        AlgorithmData psy = toAlgorithmData(config.getPsyBean(), latest.getPsyBean());
        if (psy != null) list.add(psy);
        AlgorithmData rsi = toAlgorithmData(config.getRsiBean(), latest.getRsiBean());
        if (rsi != null) list.add(rsi);
        AlgorithmData wr = toAlgorithmData(config.getWrBean(), latest.getWrBean());
        if (wr != null) list.add(wr);
        AlgorithmData macd = toAlgorithmData(config.getMacdBean(), latest.getMacdBean());
        if (macd != null) list.add(macd);
        AlgorithmData volume = toAlgorithmData(config.getVolumeBean(), latest.getVolumeBean());
        if (volume != null) list.add(volume);
        AlgorithmData amount = toAlgorithmData(config.getAmountBean(), latest.getAmountBean());
        if (amount != null) list.add(amount);
        return list;
    }

    /**
     * The response body is not used, and errors are only logged.
     */
    private void uploadSettings(List<AlgorithmData> list) {
        StockModuleManager.getInstance().getBasicApi().upsertIndicatorSettings(String.valueOf(AccountSession.getInstance().getTokenTime()), list, new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.INSTANCE.error(error);
            }

            public void handleResponse(JsonObject response) {

            }
        });
    }

    /**
     * An entry is made only when config has a non-zero update time, a non-empty type and an update
     * time that differs from latest's. Each ADIBean copies its name, value and on/off flag into
     * one SettingsBean, in list order. Both beans must be non-null.
     */
    private AlgorithmData toAlgorithmData(AlgorithmDetailBean.BaseBean config, AlgorithmDetailBean.BaseBean latest) {
        if (config.getUpdate_time() != 0 && !TextUtils.isEmpty(config.getType())) {
            if (config.getUpdate_time() != latest.getUpdate_time()) {
                AlgorithmData data = new AlgorithmData();
                data.setUpdate_time(config.getUpdate_time());
                data.setType(config.getType());
                List<AlgorithmData.SettingsBean> list = new ArrayList<>();
                for (AlgorithmDetailBean.ADIBean tem : config.getList()) {
                    AlgorithmData.SettingsBean bean = new AlgorithmData.SettingsBean();
                    bean.setName(tem.getName());
                    bean.setValue(tem.getValue());
                    bean.setOn_off(tem.getOnOff());
                    list.add(bean);
                }
                data.setSettings(list);
                return data;
            }
        }
        return null;
    }
}
