package com.sollenex.android.stockchart.algorithm.settings;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.stockchart.algorithm.calculate.indicator.IndicatorCalculator;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.util.StorageHelper;

/**
 * The parameters of the chart indicators (MA periods, BOLL, MACD ...) of the current user: kept in
 * memory for the indicator calculations, stored per account key in the local storage and merged
 * with the copy of the server by update_time. Also holds the number of auxiliary charts of the
 * small k-line layout.
 */
public class AlgorithmSettings {

    private static final String KEY_DETAIL = "key_algorithm_detail_";
    private static final String KEY_AUX_COUNT = "key_kline_multi_aux_count";
    private static final String[] INDICATOR_KEYS = {"ma", "boll", "volume", "amount", "macd", "kdj", "rsi",
            "wr", "cci", "bias", "psy"};
    /** candles left of the visible window below which earlier k-lines are loaded */
    private static final int LOAD_PADDING = 10;

    private static volatile AlgorithmSettings instance;

    private final Gson gson = new Gson();
    private AlgorithmDetailBean detail = new AlgorithmDetailBean();
    /** the account key the settings were last loaded or saved under */
    private String accountKey;
    /** first auxiliary window whose indicator must be refilled after the count grew; 0 for none */
    private int changedAuxStart;

    public static AlgorithmSettings getInstance() {
        if (instance == null) {
            synchronized (AlgorithmSettings.class) {
                if (instance == null) {
                    instance = new AlgorithmSettings();
                }
            }
        }
        return instance;
    }

    public AlgorithmDetailBean getAlgorithmDetail() {
        return detail;
    }

    /** takes the edited settings in memory; saveLocal stores them */
    public void saveAlgorithmDetail(AlgorithmDetailBean bean) {
        if (bean != null) {
            detail = bean;
        }
    }

    public AlgorithmDetailBean.MaBean getMaBean() { return detail.getMaBean(); }
    public AlgorithmDetailBean.BollBean getBollBean() { return detail.getBollBean(); }
    public AlgorithmDetailBean.VolumeBean getVolumeBean() { return detail.getVolumeBean(); }
    public AlgorithmDetailBean.AmountBean getAmountBean() { return detail.getAmountBean(); }
    public AlgorithmDetailBean.MacdBean getMacdBean() { return detail.getMacdBean(); }
    public AlgorithmDetailBean.KdjBean getKdjBean() { return detail.getKdjBean(); }
    public AlgorithmDetailBean.RsiBean getRsiBean() { return detail.getRsiBean(); }
    public AlgorithmDetailBean.WrBean getWrBean() { return detail.getWrBean(); }
    public AlgorithmDetailBean.CciBean getCciBean() { return detail.getCciBean(); }
    public AlgorithmDetailBean.BiasBean getBiasBean() { return detail.getBiasBean(); }
    public AlgorithmDetailBean.PsyBean getPsyBean() { return detail.getPsyBean(); }

    public AlgorithmDetailBean.MaBean getMaConfig() { return getMaBean(); }
    public AlgorithmDetailBean.BollBean getBollConfig() { return getBollBean(); }
    public AlgorithmDetailBean.VolumeBean getVolumeConfig() { return getVolumeBean(); }
    public AlgorithmDetailBean.AmountBean getAmountConfig() { return getAmountBean(); }
    public AlgorithmDetailBean.MacdBean getMacdConfig() { return getMacdBean(); }
    public AlgorithmDetailBean.KdjBean getKdjConfig() { return getKdjBean(); }
    public AlgorithmDetailBean.RsiBean getRsiConfig() { return getRsiBean(); }
    public AlgorithmDetailBean.WrBean getWrConfig() { return getWrBean(); }
    public AlgorithmDetailBean.CciBean getCciConfig() { return getCciBean(); }
    public AlgorithmDetailBean.BiasBean getBiasConfig() { return getBiasBean(); }
    public AlgorithmDetailBean.PsyBean getPsyConfig() { return getPsyBean(); }

    /**
     * The settings of a response: the indicator blocks ("ma", "boll" ...) of the object itself or
     * of its "data" object. null when it holds none of them.
     */
    public AlgorithmDetailBean parseServerSettings(JsonObject response) {
        if (response == null) {
            return null;
        }
        JsonObject root = response;
        JsonElement data = response.get("data");
        if (data != null && data.isJsonObject()) {
            root = data.getAsJsonObject();
        }
        for (String key : INDICATOR_KEYS) {
            if (root.has(key)) {
                try {
                    return gson.fromJson(root, AlgorithmDetailBean.class);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public AlgorithmDetailBean parseDetail(JsonObject response) {
        return parseServerSettings(response);
    }

    /** the settings stored under the account key, or null when none are stored */
    public AlgorithmDetailBean loadSettings(Context context, String key) {
        accountKey = key;
        String json = StorageHelper.getInstance(context).getString(KEY_DETAIL + key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, AlgorithmDetailBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public AlgorithmDetailBean loadDetail(Context context, String key) {
        return loadSettings(context, key);
    }

    /** takes the settings in memory and stores them under the account key last loaded */
    public void saveSettings(AlgorithmDetailBean bean) {
        if (bean == null) {
            return;
        }
        detail = bean;
        if (accountKey != null) {
            StorageHelper.getInstance(null).putString(KEY_DETAIL + accountKey, gson.toJson(bean));
        }
    }

    public void save(AlgorithmDetailBean bean) {
        saveSettings(bean);
    }

    /** stores the settings in memory under the account key */
    public void saveLocal(Context context, String key) {
        accountKey = key;
        StorageHelper.getInstance(context).putString(KEY_DETAIL + key, gson.toJson(detail));
    }

    /** back to the default parameters */
    public void clear() {
        detail = new AlgorithmDetailBean();
    }

    /** per indicator the copy changed last (the higher update_time); the local one on a tie */
    public AlgorithmDetailBean merge(AlgorithmDetailBean local, AlgorithmDetailBean server) {
        if (local == null) {
            return server;
        }
        if (server == null) {
            return local;
        }
        AlgorithmDetailBean merged = new AlgorithmDetailBean();
        merged.setMaBean(newer(local.getMaBean(), server.getMaBean()));
        merged.setBollBean(newer(local.getBollBean(), server.getBollBean()));
        merged.setVolumeBean(newer(local.getVolumeBean(), server.getVolumeBean()));
        merged.setAmountBean(newer(local.getAmountBean(), server.getAmountBean()));
        merged.setMacdBean(newer(local.getMacdBean(), server.getMacdBean()));
        merged.setKdjBean(newer(local.getKdjBean(), server.getKdjBean()));
        merged.setRsiBean(newer(local.getRsiBean(), server.getRsiBean()));
        merged.setWrBean(newer(local.getWrBean(), server.getWrBean()));
        merged.setCciBean(newer(local.getCciBean(), server.getCciBean()));
        merged.setBiasBean(newer(local.getBiasBean(), server.getBiasBean()));
        merged.setPsyBean(newer(local.getPsyBean(), server.getPsyBean()));
        return merged;
    }

    private static <T extends AlgorithmDetailBean.BaseBean> T newer(T local, T server) {
        if (local == null) {
            return server;
        }
        if (server == null) {
            return local;
        }
        return server.getUpdate_time() > local.getUpdate_time() ? server : local;
    }

    /** recomputes the indicator of the given key (成交量, MA, MACD ...) over the k-lines in view */
    public void markIndicatorChanged(String indicatorType) {
        if (indicatorType == null) {
            return;
        }
        switch (indicatorType) {
            case "MA": IndicatorCalculator.updateMa(); break;
            case "BOLL": IndicatorCalculator.updateBoll(); break;
            case "成交量": IndicatorCalculator.updateVolume(); break;
            case "成交额": IndicatorCalculator.updateAmount(); break;
            case "MACD": IndicatorCalculator.updateMacd(); break;
            case "KDJ": IndicatorCalculator.updateKdj(); break;
            case "RSI": IndicatorCalculator.updateRsi(); break;
            case "WR": IndicatorCalculator.updateWr(); break;
            case "CCI": IndicatorCalculator.updateCci(); break;
            case "BIAS": IndicatorCalculator.updateBias(); break;
            case "PSY": IndicatorCalculator.updatePsy(); break;
            default: break;
        }
    }

    /** the number of auxiliary charts under the small k-line (1 by default) */
    public int getAuxChartCount(Context context) {
        return StorageHelper.getInstance(context).getInt(KEY_AUX_COUNT, 1);
    }

    public int getMultiAuxCount(Context context) {
        return getAuxChartCount(context);
    }

    /** a grown count marks the new windows to be filled with the next indicators */
    public void setAuxChartCount(Context context, int count) {
        int old = getAuxChartCount(context);
        if (count > old) {
            changedAuxStart = old;
        }
        StorageHelper.getInstance(context).putInt(KEY_AUX_COUNT, count);
    }

    public int getChangedAuxStart() {
        return changedAuxStart;
    }

    public void setChangedAuxStart(int start) {
        changedAuxStart = start;
    }

    public int getIntervalStartIndex() {
        return getChangedAuxStart();
    }

    public void setIntervalStartIndex(int start) {
        setChangedAuxStart(start);
    }

    public int getLoadPadding() {
        return LOAD_PADDING;
    }

    public int getQkPoint() {
        return LOAD_PADDING;
    }
}
