/*
 * Shows an explanation page for one chart indicator or data item, chosen by a string extra, and,
 * for the eleven adjustable indicators, a list of numeric parameter rows with on/off switches.
 * onCreate fills the texts, then loads the settings object from AlgorithmSettings and hands the
 * matching config list to AlgorithmSettingAdapter. Each row change makes the adapter call back,
 * and the callback reads every row back into the bean, saves it and recolours the reset button.
 * The reset button puts a default bean in place, persists it and redraws the rows while those
 * callbacks are switched off. Leaving the page, through onPause or the back button, turns the
 * stored values into an AlgorithmData entry and uploads the queued entries.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.algorithm.settings.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.AlgorithmData;
import com.sollenex.android.stockmodule.stockdetail.adapter.AlgorithmSettingAdapter;
import com.sollenex.android.stockmodule.stockdetail.view.DynamicNumberSettingView;
import com.sollenex.android.stockmodule.stockdetail.view.ScrollListView;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;

/**
 * K线设置-说明页面
 */
public class KLineSettingExplainActivity extends StockModuleBaseActivity {

    /**
     * Key that drives every branch here. It is read once in onCreate and switched on by
     * bindExplain, loadAlgorithmData, the change listener, the reset handler and
     * saveAndUploadSettings. Chinese keys such as 成交量 and Latin keys such as MACD or history sit
     * side by side, and each switch compares them exactly, so case and spelling must match the
     * extra the caller puts in.
     */
    private String indicatorType;

    //标题
    private TextView titleView;
    //恢复默认
    private TextView resetView;
    //介绍
    private TextView introduceDetailView;
    //用法
    private TextView useDetailView;
    //返回
    private RelativeLayout backContainer;
    //用法容器
    private LinearLayout useContainer;
    /**
     * Container of the support section, holding supportLabel and supportDetailView. bindExplain
     * sets it VISIBLE only for the types that show a formula or a range text, such as PE, PB, PS,
     * PCF, 总市值, 大单买卖, the two holdings entries and history.
     */
    private LinearLayout supportContainer;
    /**
     * Settings object taken from AlgorithmSettings in loadAlgorithmData. Every save method writes
     * row values into one of its per-indicator beans and then hands the whole object back to
     * AlgorithmSettings. The reset handler swaps one bean for a freshly built one. The field is
     * null until loadAlgorithmData has run, so no save or reset may happen before that.
     */
    private AlgorithmDetailBean algorithmDetail;
    /**
     * Adapter that renders the parameter rows. It gets its config list, type key and
     * algorithmDetail in loadAlgorithmData, and its change listener is registered at the end of
     * onCreate. For explanation-only types it is built but never attached to the list.
     */
    private AlgorithmSettingAdapter indicatorAdapter;
    /**
     * List read back by position in every save method. Child i must be a LinearLayout whose first
     * child is the DynamicNumberSettingView for parameter i, in the same order as the bean fields
     * the method writes.
     */
    private ScrollListView settingsListView;
    /**
     * Entries waiting to be uploaded. saveAndUploadSettings appends one AlgorithmData per call,
     * uploadSettings sends the whole list as it stands, and the list lives as long as the activity
     * instance.
     */
    private ArrayList<AlgorithmData> algorithmDataList = new ArrayList<>();
    /**
     * Heading of the introduction section. Only the history branch of bindExplain changes its
     * text.
     */
    private TextView introduceLabel;
    /**
     * Heading of the usage section. The qk branch and the history branch replace its text, and
     * every other type keeps the layout's heading.
     */
    private TextView useLabel;
    /**
     * Heading of the support section. Only the history branch relabels it.
     */
    private TextView supportLabel;
    /**
     * Body of the support section. It shows only when a bindExplain branch sets it VISIBLE and
     * fills it with a formula or a range text.
     */
    private TextView supportDetailView;
    /**
     * Separators between sections. The history branch hides all three of these so that its
     * relabelled sections run together, and every other type leaves them as the layout sets them.
     */
    private View klineSettingLine;
    private View introduceLine;
    private View calculateLine;
    /**
     * 是否允许回调onSettingChanged，触发提醒重置按钮为蓝色，默认允许
     */
    boolean resetEnabled = true;
    /**
     * Extra introduction block that only the history branch makes visible. It is kept as a plain
     * View because only its visibility changes.
     */
    private View historyIntroView;

    /**
     * Builds the page in a fixed order. The views are looked up first, because bindExplain writes
     * into them. bindExplain runs before loadAlgorithmData, so the texts are set even when the
     * parameter list ends up hidden. The change listener is attached last, once the adapter is
     * bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system action bar is hidden. The title, back and reset views looked up below serve
        // as the page's header instead.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_kline_setting_explain);

        // If the extra is missing this is null, and bindExplain's switch two steps later would
        // throw NullPointerException, since a switch on a null String does. Callers must always
        // supply the key.
        indicatorType = getIntent().getStringExtra("extra_kline_indicator_type");

        // Header views. Only the back container and the reset text get a click listener, and both
        // share the same handler.
        backContainer = (RelativeLayout) findViewById(R.id.algorithm_about_action_back);
        titleView = (TextView) findViewById(R.id.algorithm_about_action_bar_title);
        resetView = (TextView) findViewById(R.id.algorithm_about_turn_to_default);

        // One listener instance per view, each built by bindClickListener. The handler tells back
        // from reset by view id, so these layout ids must stay distinct.
        bindClickListener(backContainer);
        bindClickListener(resetView);

        // The list's rows are read back by index in the save methods, so the row layout the
        // adapter inflates must keep the DynamicNumberSettingView as the first child of each row's
        // LinearLayout.
        settingsListView = (ScrollListView) findViewById(R.id.explain_items_list_view);
        settingsListView.setDivider(null);
        // The adapter gets its data and is set on the list only in loadAlgorithmData, and only
        // when a config list exists for the type.
        indicatorAdapter = new AlgorithmSettingAdapter(this);

        // Views for the optional support section and for the introduction and usage sections.
        // bindExplain decides per type which ones become visible or are relabelled.
        supportContainer = (LinearLayout) findViewById(R.id.ll_algorithm_items_use);
        supportLabel = (TextView) findViewById(R.id.algorithm_items_use);
        supportDetailView = (TextView) findViewById(R.id.algorithm_items_use_detail);
        introduceLabel = (TextView) findViewById(R.id.explain_items_introduce);
        introduceDetailView = (TextView) findViewById(R.id.explain_items_introduce_detail);
        useContainer = (LinearLayout) findViewById(R.id.ll_explain_items_use);
        useDetailView = (TextView) findViewById(R.id.explain_items_use_detail);
        useLabel = (TextView) findViewById(R.id.explain_items_use);
        // Only the history branch touches this view and the three separators looked up after it.
        historyIntroView = findViewById(R.id.history_option_introduce);
        klineSettingLine = findViewById(R.id.separate_line_kline_setting);
        introduceLine = findViewById(R.id.separate_line_introduce);
        calculateLine = findViewById(R.id.separate_line_calculate);

        // Fills the title and the explanation texts for the type. A type missing from its switch
        // keeps whatever text the layout already shows.
        bindExplain(indicatorType);

        // 填充数据
        loadAlgorithmData();

        // Fired by the adapter when a row's value or switch changes. For each of the eleven
        // adjustable types it writes the rows back into algorithmDetail, persists them, and then
        // colours the reset button: blue level 3 when the bean's string form differs from a
        // freshly built default bean, and the theme's turn-to-default colour when they match. Any
        // other key falls through the switch and nothing happens.
        indicatorAdapter.setListener(new AlgorithmSettingAdapter.OnSettingChangedListener() {
            @Override
            public void onSettingChanged() {
                // Callbacks are dropped while the reset handler redraws the list with default
                // values. Rebinding the rows therefore neither saves them again nor turns the
                // reset button blue. The flag returns to true when the runnable posted by the
                // reset handler runs.
                if (!resetEnabled) {
                    return;
                }
                // Every case repeats the same three steps and differs only in the save method and
                // the bean class. A new indicator needs matching cases here, in the reset handler,
                // in saveAndUploadSettings and in loadAlgorithmData, with the same key spelling in
                // all four.
                switch (indicatorType) {
                    // Volume has two rows. If saveVolumeSettings returns early because the list
                    // does not hold exactly two children, the comparison below uses the values
                    // already stored in the bean.
                    case "成交量":
                        // 保存选项
                        saveVolumeSettings();

                        // A freshly constructed bean stands for the default parameters, so
                        // comparing string forms tells whether the stored settings differ from
                        // them. For example, editing one period makes the strings differ and the
                        // button turns blue, and typing the original default back makes them equal
                        // again, which restores the theme colour.
                        AlgorithmDetailBean.VolumeBean volumeBean = new AlgorithmDetailBean.VolumeBean();
                        if (!TextUtils.equals(algorithmDetail.getVolumeBean().toString(), volumeBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // Amount, like volume, has two rows, and the comparison runs on the amount
                    // bean after saveAmountSettings.
                    case "成交额":
                        // 保存选项
                        saveAmountSettings();

                        AlgorithmDetailBean.AmountBean amountBean = new AlgorithmDetailBean.AmountBean();
                        if (!TextUtils.equals(algorithmDetail.getAmountBean().toString(), amountBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // MACD has three rows, and saveMacdSettings clamps each one to its own range
                    // before the bean is compared with a default MacdBean.
                    case "MACD":
                        // 保存选项
                        saveMacdSettings();

                        AlgorithmDetailBean.MacdBean macdBean = new AlgorithmDetailBean.MacdBean();
                        if (!TextUtils.equals(algorithmDetail.getMacdBean().toString(), macdBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // KDJ has three rows. Out-of-range values are replaced by fallbacks during the
                    // save, so a value typed out of range can still leave the button in the theme
                    // colour if its fallback matches the default.
                    case "KDJ":
                        // 保存选项
                        saveKdjSettings();

                        AlgorithmDetailBean.KdjBean kdjBean = new AlgorithmDetailBean.KdjBean();
                        if (!TextUtils.equals(algorithmDetail.getKdjBean().toString(), kdjBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // BOLL has two rows, a period and a multiplier, and each has its own range in
                    // saveBollSettings.
                    case "BOLL":
                        // 保存选项
                        saveBollSettings();

                        AlgorithmDetailBean.BollBean bollBean = new AlgorithmDetailBean.BollBean();
                        if (!TextUtils.equals(algorithmDetail.getBollBean().toString(), bollBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // MA has seven rows, so saveMaSettings stores nothing unless the list holds
                    // exactly seven children.
                    case "MA":
                        // 保存选项
                        saveMaSettings();

                        AlgorithmDetailBean.MaBean maBean = new AlgorithmDetailBean.MaBean();
                        if (!TextUtils.equals(algorithmDetail.getMaBean().toString(), maBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // BIAS has three rows, and its lower bound of 1 is lower than that of most
                    // other indicators.
                    case "BIAS":
                        // 保存选项
                        saveBiasSettings();

                        AlgorithmDetailBean.BiasBean biasBean = new AlgorithmDetailBean.BiasBean();
                        if (!TextUtils.equals(algorithmDetail.getBiasBean().toString(), biasBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // CCI has a single row, so the list must hold exactly one child for the save
                    // to run.
                    case "CCI":
                        // 保存选项
                        saveCciSettings();

                        AlgorithmDetailBean.CciBean cciBean = new AlgorithmDetailBean.CciBean();
                        if (!TextUtils.equals(algorithmDetail.getCciBean().toString(), cciBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // PSY has two rows. Its fallbacks are 12 for the first row and 6 for the
                    // second, the reverse of the WR order.
                    case "PSY":
                        // 保存选项
                        savePsySettings();

                        AlgorithmDetailBean.PsyBean psyBean = new AlgorithmDetailBean.PsyBean();
                        if (!TextUtils.equals(algorithmDetail.getPsyBean().toString(), psyBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // RSI has three rows, with fallbacks 6, 12 and 24.
                    case "RSI":
                        // 保存选项
                        saveRsiSettings();

                        AlgorithmDetailBean.RsiBean rsiBean = new AlgorithmDetailBean.RsiBean();
                        if (!TextUtils.equals(algorithmDetail.getRsiBean().toString(), rsiBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                    // WR has two rows, with fallbacks 6 and 12.
                    case "WR":
                        // 保存选项
                        saveWrSettings();

                        AlgorithmDetailBean.WrBean wrBean = new AlgorithmDetailBean.WrBean();
                        if (!TextUtils.equals(algorithmDetail.getWrBean().toString(), wrBean.toString())) {
                            // 用户改变了设置
                            resetView.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        } else {
                            resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        }
                        break;
                }
            }
        });

    }

    /**
     * Installs the shared click handler. Back saves, uploads and closes the page. Reset restores
     * the current indicator's defaults, reports a tracking event, persists the result, and redraws
     * the rows while change callbacks are switched off.
     */
    private void bindClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single handler serves two views, so the branch is chosen by the clicked view's
                // id rather than by which listener object fired.
                int id = v.getId();
                if (id == R.id.algorithm_about_action_back) {
                    // The back button saves and uploads first, and finish() then leads to onPause,
                    // which calls saveAndUploadSettings again. Leaving by this button therefore saves
                    // and uploads twice.
                    saveAndUploadSettings();
                    finish();
                } else if (id == R.id.algorithm_about_turn_to_default) {
                    // The adapter is flagged for restore before the bean is replaced and before
                    // notifyDataSetChanged redraws the rows further down.
                    indicatorAdapter.setRestore(true);
                    // When the key matches none of the eleven cases, type stays -1 and eTypes
                    // stays empty. No bean is then replaced, yet the event is still reported with
                    // an empty name and the unchanged detail is saved.
                    String eTypes = "";
                    int type = -1;
                    // Turns the display key into an index from 0 to 10, which the next switch
                    // turns into a lowercase type name and a fresh bean. For example, KDJ gives 3,
                    // so eTypes becomes kdj and the KDJ bean is replaced. Explanation-only keys
                    // such as PE leave the index at -1.
                    switch (indicatorType) {
                        case "成交量":
                            type = 0;
                            break;
                        case "成交额":
                            type = 1;
                            break;
                        case "MACD":
                            type = 2;
                            break;
                        case "KDJ":
                            type = 3;
                            break;
                        case "BOLL":
                            type = 4;
                            break;
                        case "MA":
                            type = 5;
                            break;
                        case "BIAS":
                            type = 6;
                            break;
                        case "CCI":
                            type = 7;
                            break;
                        case "PSY":
                            type = 8;
                            break;
                        case "RSI":
                            type = 9;
                            break;
                        case "WR":
                            type = 10;
                            break;
                    }
                    // The lowercase names chosen here match the type strings that the save methods
                    // stamp on the beans and that saveAndUploadSettings sends.
                    switch (type) {
                        case 0:
                            eTypes = "volume";
                            // Defaults are restored by putting a newly constructed bean in place
                            // of the old one, which is dropped. Whatever values the bean class
                            // sets in its constructor become the new settings.
                            algorithmDetail.setVolumeBean(new AlgorithmDetailBean.VolumeBean());
                            break;
                        case 1:
                            eTypes = "amount";
                            algorithmDetail.setAmountBean(new AlgorithmDetailBean.AmountBean());
                            break;
                        case 2:
                            eTypes = "macd";
                            algorithmDetail.setMacdBean(new AlgorithmDetailBean.MacdBean());
                            break;
                        case 3:
                            eTypes = "kdj";
                            algorithmDetail.setKdjBean(new AlgorithmDetailBean.KdjBean());
                            break;
                        case 4:
                            eTypes = "boll";
                            algorithmDetail.setBollBean(new AlgorithmDetailBean.BollBean());
                            break;
                        case 5:
                            eTypes = "ma";
                            algorithmDetail.setMaBean(new AlgorithmDetailBean.MaBean());
                            break;
                        case 6:
                            eTypes = "bias";
                            algorithmDetail.setBiasBean(new AlgorithmDetailBean.BiasBean());
                            break;
                        case 7:
                            eTypes = "cci";
                            algorithmDetail.setCciBean(new AlgorithmDetailBean.CciBean());
                            break;
                        case 8:
                            eTypes = "psy";
                            algorithmDetail.setPsyBean(new AlgorithmDetailBean.PsyBean());
                            break;
                        case 9:
                            eTypes = "rsi";
                            algorithmDetail.setRsiBean(new AlgorithmDetailBean.RsiBean());
                            break;
                        case 10:
                            eTypes = "wr";
                            algorithmDetail.setWrBean(new AlgorithmDetailBean.WrBean());
                            break;
                    }
                    // Tracking event carrying the lowercase indicator name and the session's token
                    // time as strings. The two constructor numbers are passed through as given.
                    TrackEvent event = new TrackEvent(1609, 3);
                    event.addProperty("name", eTypes);
                    event.addProperty("uid", String.valueOf(AccountSession.getInstance().getTokenTime()));
                    EventFacade.report(event);
                    // The detail is persisted with the replaced bean before the rows are redrawn,
                    // so the stored settings already hold the defaults when the list shows them.
                    AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
                    // Order matters here. The flag is cleared before notifyDataSetChanged and set
                    // back only in a runnable posted to the list afterwards. Any onSettingChanged
                    // that fires before that runnable runs, including calls made while the rows
                    // rebind with default values, returns at once.
                    KLineSettingExplainActivity.this.resetEnabled = false;
                    indicatorAdapter.notifyDataSetChanged();
                    settingsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            KLineSettingExplainActivity.this.resetEnabled = true;
                        }
                    });

                    // Reset always ends with the theme colour, since the bean has just been made
                    // equal to a default one. For an unknown key this line still runs, even though
                    // nothing was replaced.
                    resetView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                }
            }
        });
    }


    /**
     * Reads the rows into algorithmDetail through the matching save method, then copies each of
     * that indicator's parameters into one AlgorithmData entry. The entry holds the type name, the
     * current time, and one name, value and on_off triple per parameter. It is appended to
     * algorithmDataList and uploaded. Called from onPause and from the back button, and keys
     * outside the eleven do nothing.
     */
    private void saveAndUploadSettings() {
        switch (indicatorType) {
            case "成交量":
                // 保存选项
                saveVolumeSettings();

                AlgorithmData volumeData = new AlgorithmData();
                // update_time is the wall-clock time of this call in milliseconds, separate from
                // the time the save method stamped on the bean.
                volumeData.setUpdate_time(System.currentTimeMillis());
                volumeData.setType("volume");
                ArrayList<AlgorithmData.SettingsBean> volumeSettings = new ArrayList<>();
                AlgorithmData.SettingsBean vSettings = new AlgorithmData.SettingsBean();
                // The parameter names in the entry are fixed strings for each indicator, here v1
                // and v2, paired with the bean's getV1 and getV2.
                vSettings.setName("v1");
                // Values come from the bean, not from the rows. If saveVolumeSettings returned
                // early because the row count differed, the values uploaded are the ones stored
                // before.
                vSettings.setValue(algorithmDetail.getVolumeBean().getV1().getValue());
                vSettings.setOn_off(algorithmDetail.getVolumeBean().getV1().getOnOff());
                volumeSettings.add(vSettings);
                AlgorithmData.SettingsBean vSettings1 = new AlgorithmData.SettingsBean();
                vSettings1.setName("v2");
                vSettings1.setValue(algorithmDetail.getVolumeBean().getV2().getValue());
                vSettings1.setOn_off(algorithmDetail.getVolumeBean().getV2().getOnOff());
                volumeSettings.add(vSettings1);

                volumeData.setSettings(volumeSettings);
                // The entry is appended to the activity-wide list, and uploadSettings sends that
                // entire list, not just this entry.
                algorithmDataList.add(volumeData);

                uploadSettings();
                break;
            case "成交额":
                // 保存选项
                saveAmountSettings();

                // The amount entry has the same shape as the volume one, with names a1 and a2 read
                // through getA1 and getA2.
                AlgorithmData data = new AlgorithmData();
                data.setUpdate_time(System.currentTimeMillis());
                data.setType("amount");
                ArrayList<AlgorithmData.SettingsBean> settings = new ArrayList<>();
                AlgorithmData.SettingsBean aSetting1 = new AlgorithmData.SettingsBean();
                aSetting1.setName("a1");
                aSetting1.setValue(algorithmDetail.getAmountBean().getA1().getValue());
                aSetting1.setOn_off(algorithmDetail.getAmountBean().getA1().getOnOff());
                settings.add(aSetting1);
                AlgorithmData.SettingsBean aSetting2 = new AlgorithmData.SettingsBean();
                aSetting2.setName("a2");
                aSetting2.setValue(algorithmDetail.getAmountBean().getA2().getValue());
                aSetting2.setOn_off(algorithmDetail.getAmountBean().getA2().getOnOff());
                settings.add(aSetting2);

                data.setSettings(settings);
                algorithmDataList.add(data);

                uploadSettings();
                break;
            case "MACD":
                // 保存选项
                saveMacdSettings();
                // The MACD entry carries three settings, named s, l and m, in the same order as
                // the three rows saveMacdSettings reads.
                AlgorithmData macdData = new AlgorithmData();
                macdData.setUpdate_time(System.currentTimeMillis());
                macdData.setType("macd");
                ArrayList<AlgorithmData.SettingsBean> macdSettings = new ArrayList<>();
                AlgorithmData.SettingsBean macdSettings1 = new AlgorithmData.SettingsBean();
                macdSettings1.setName("s");
                macdSettings1.setValue(algorithmDetail.getMacdBean().getS().getValue());
                macdSettings1.setOn_off(algorithmDetail.getMacdBean().getS().getOnOff());
                macdSettings.add(macdSettings1);
                AlgorithmData.SettingsBean macdSettings2 = new AlgorithmData.SettingsBean();
                macdSettings2.setName("l");
                macdSettings2.setValue(algorithmDetail.getMacdBean().getL().getValue());
                macdSettings2.setOn_off(algorithmDetail.getMacdBean().getL().getOnOff());
                macdSettings.add(macdSettings2);
                AlgorithmData.SettingsBean macdSettings3 = new AlgorithmData.SettingsBean();
                macdSettings3.setName("m");
                macdSettings3.setValue(algorithmDetail.getMacdBean().getM().getValue());
                macdSettings3.setOn_off(algorithmDetail.getMacdBean().getM().getOnOff());
                macdSettings.add(macdSettings3);

                macdData.setSettings(macdSettings);
                algorithmDataList.add(macdData);

                uploadSettings();
                break;
            case "KDJ":
                // 保存选项
                saveKdjSettings();
                // The KDJ entry carries settings n, m1 and m2, taken from the bean fields that
                // rows 0, 1 and 2 fill.
                AlgorithmData data1 = new AlgorithmData();
                data1.setUpdate_time(System.currentTimeMillis());
                data1.setType("kdj");
                ArrayList<AlgorithmData.SettingsBean> settings1 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean1 = new AlgorithmData.SettingsBean();
                settingsBean1.setName("n");
                settingsBean1.setValue(algorithmDetail.getKdjBean().getN().getValue());
                settingsBean1.setOn_off(algorithmDetail.getKdjBean().getN().getOnOff());
                settings1.add(settingsBean1);
                AlgorithmData.SettingsBean settingsBean2 = new AlgorithmData.SettingsBean();
                settingsBean2.setName("m1");
                settingsBean2.setValue(algorithmDetail.getKdjBean().getM1().getValue());
                settingsBean2.setOn_off(algorithmDetail.getKdjBean().getM1().getOnOff());
                settings1.add(settingsBean2);
                AlgorithmData.SettingsBean settingsBean3 = new AlgorithmData.SettingsBean();
                settingsBean3.setName("m2");
                settingsBean3.setValue(algorithmDetail.getKdjBean().getM2().getValue());
                settingsBean3.setOn_off(algorithmDetail.getKdjBean().getM2().getOnOff());
                settings1.add(settingsBean3);

                data1.setSettings(settings1);
                algorithmDataList.add(data1);

                uploadSettings();
                break;
            case "BOLL":
                // 保存选项
                saveBollSettings();
                // The BOLL entry carries two settings, n and k, matching the period row and the
                // multiplier row.
                AlgorithmData data2 = new AlgorithmData();
                data2.setUpdate_time(System.currentTimeMillis());
                data2.setType("boll");
                ArrayList<AlgorithmData.SettingsBean> settings2 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean4 = new AlgorithmData.SettingsBean();
                settingsBean4.setName("n");
                settingsBean4.setValue(algorithmDetail.getBollBean().getN().getValue());
                settingsBean4.setOn_off(algorithmDetail.getBollBean().getN().getOnOff());
                settings2.add(settingsBean4);
                AlgorithmData.SettingsBean settingsBean5 = new AlgorithmData.SettingsBean();
                settingsBean5.setName("k");
                settingsBean5.setValue(algorithmDetail.getBollBean().getK().getValue());
                settingsBean5.setOn_off(algorithmDetail.getBollBean().getK().getOnOff());
                settings2.add(settingsBean5);

                data2.setSettings(settings2);
                algorithmDataList.add(data2);

                uploadSettings();
                break;
            case "MA":
                // 保存选项
                saveMaSettings();
                // The MA entry carries seven settings, ma1 to ma7, in row order 0 to 6, each with
                // its own on/off state.
                AlgorithmData data3 = new AlgorithmData();
                data3.setUpdate_time(System.currentTimeMillis());
                data3.setType("ma");
                ArrayList<AlgorithmData.SettingsBean> settings3 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean6 = new AlgorithmData.SettingsBean();
                settingsBean6.setName("ma1");
                settingsBean6.setValue(algorithmDetail.getMaBean().getMa1().getValue());
                settingsBean6.setOn_off(algorithmDetail.getMaBean().getMa1().getOnOff());
                settings3.add(settingsBean6);
                AlgorithmData.SettingsBean settingsBean7 = new AlgorithmData.SettingsBean();
                settingsBean7.setName("ma2");
                settingsBean7.setValue(algorithmDetail.getMaBean().getMa2().getValue());
                settingsBean7.setOn_off(algorithmDetail.getMaBean().getMa2().getOnOff());
                settings3.add(settingsBean7);
                AlgorithmData.SettingsBean settingsBean8 = new AlgorithmData.SettingsBean();
                settingsBean8.setName("ma3");
                settingsBean8.setValue(algorithmDetail.getMaBean().getMa3().getValue());
                settingsBean8.setOn_off(algorithmDetail.getMaBean().getMa3().getOnOff());
                settings3.add(settingsBean8);
                AlgorithmData.SettingsBean settingsBean9 = new AlgorithmData.SettingsBean();
                settingsBean9.setName("ma4");
                settingsBean9.setValue(algorithmDetail.getMaBean().getMa4().getValue());
                settingsBean9.setOn_off(algorithmDetail.getMaBean().getMa4().getOnOff());
                settings3.add(settingsBean9);
                AlgorithmData.SettingsBean settingsBean10 = new AlgorithmData.SettingsBean();
                settingsBean10.setName("ma5");
                settingsBean10.setValue(algorithmDetail.getMaBean().getMa5().getValue());
                settingsBean10.setOn_off(algorithmDetail.getMaBean().getMa5().getOnOff());
                settings3.add(settingsBean10);
                AlgorithmData.SettingsBean settingsBean11 = new AlgorithmData.SettingsBean();
                settingsBean11.setName("ma6");
                settingsBean11.setValue(algorithmDetail.getMaBean().getMa6().getValue());
                settingsBean11.setOn_off(algorithmDetail.getMaBean().getMa6().getOnOff());
                settings3.add(settingsBean11);
                AlgorithmData.SettingsBean settingsBean12 = new AlgorithmData.SettingsBean();
                settingsBean12.setName("ma7");
                settingsBean12.setValue(algorithmDetail.getMaBean().getMa7().getValue());
                settingsBean12.setOn_off(algorithmDetail.getMaBean().getMa7().getOnOff());
                settings3.add(settingsBean12);

                data3.setSettings(settings3);
                algorithmDataList.add(data3);

                uploadSettings();
                break;
            case "BIAS":
                // 保存选项
                saveBiasSettings();
                // The BIAS entry carries b1, b2 and b3 from the three BIAS rows.
                AlgorithmData data4 = new AlgorithmData();
                data4.setUpdate_time(System.currentTimeMillis());
                data4.setType("bias");
                ArrayList<AlgorithmData.SettingsBean> settings4 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean13 = new AlgorithmData.SettingsBean();
                settingsBean13.setName("b1");
                settingsBean13.setValue(algorithmDetail.getBiasBean().getB1().getValue());
                settingsBean13.setOn_off(algorithmDetail.getBiasBean().getB1().getOnOff());
                settings4.add(settingsBean13);
                AlgorithmData.SettingsBean settingsBean14 = new AlgorithmData.SettingsBean();
                settingsBean14.setName("b2");
                settingsBean14.setValue(algorithmDetail.getBiasBean().getB2().getValue());
                settingsBean14.setOn_off(algorithmDetail.getBiasBean().getB2().getOnOff());
                settings4.add(settingsBean14);
                AlgorithmData.SettingsBean settingsBean15 = new AlgorithmData.SettingsBean();
                settingsBean15.setName("b3");
                settingsBean15.setValue(algorithmDetail.getBiasBean().getB3().getValue());
                settingsBean15.setOn_off(algorithmDetail.getBiasBean().getB3().getOnOff());
                settings4.add(settingsBean15);

                data4.setSettings(settings4);
                algorithmDataList.add(data4);

                uploadSettings();
                break;
            case "CCI":
                // 保存选项
                saveCciSettings();
                // The CCI entry carries one setting. Its name is cci_n, while its value is read
                // through getCcin.
                AlgorithmData data5 = new AlgorithmData();
                data5.setUpdate_time(System.currentTimeMillis());
                data5.setType("cci");
                ArrayList<AlgorithmData.SettingsBean> settings5 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean16 = new AlgorithmData.SettingsBean();
                settingsBean16.setName("cci_n");
                settingsBean16.setValue(algorithmDetail.getCciBean().getCcin().getValue());
                settingsBean16.setOn_off(algorithmDetail.getCciBean().getCcin().getOnOff());
                settings5.add(settingsBean16);

                data5.setSettings(settings5);
                algorithmDataList.add(data5);

                uploadSettings();
                break;
            case "PSY":
                // 保存选项
                savePsySettings();
                // The PSY entry carries psy and psy_ma, read through getPsy and getPsyMa.
                AlgorithmData data6 = new AlgorithmData();
                data6.setUpdate_time(System.currentTimeMillis());
                data6.setType("psy");
                ArrayList<AlgorithmData.SettingsBean> settings6 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean17 = new AlgorithmData.SettingsBean();
                settingsBean17.setName("psy");
                settingsBean17.setValue(algorithmDetail.getPsyBean().getPsy().getValue());
                settingsBean17.setOn_off(algorithmDetail.getPsyBean().getPsy().getOnOff());
                settings6.add(settingsBean17);
                AlgorithmData.SettingsBean settingsBean18 = new AlgorithmData.SettingsBean();
                settingsBean18.setName("psy_ma");
                settingsBean18.setValue(algorithmDetail.getPsyBean().getPsyMa().getValue());
                settingsBean18.setOn_off(algorithmDetail.getPsyBean().getPsyMa().getOnOff());
                settings6.add(settingsBean18);

                data6.setSettings(settings6);
                algorithmDataList.add(data6);

                uploadSettings();
                break;
            case "RSI":
                // 保存选项
                saveRsiSettings();
                // The RSI entry carries rsi_s, rsi_l and rsi_m, read through getRsis, getRsil and
                // getRsim respectively.
                AlgorithmData data7 = new AlgorithmData();
                data7.setUpdate_time(System.currentTimeMillis());
                data7.setType("rsi");
                ArrayList<AlgorithmData.SettingsBean> settings7 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean19 = new AlgorithmData.SettingsBean();
                settingsBean19.setName("rsi_s");
                settingsBean19.setValue(algorithmDetail.getRsiBean().getRsis().getValue());
                settingsBean19.setOn_off(algorithmDetail.getRsiBean().getRsis().getOnOff());
                settings7.add(settingsBean19);
                AlgorithmData.SettingsBean settingsBean20 = new AlgorithmData.SettingsBean();
                settingsBean20.setName("rsi_l");
                settingsBean20.setValue(algorithmDetail.getRsiBean().getRsil().getValue());
                settingsBean20.setOn_off(algorithmDetail.getRsiBean().getRsil().getOnOff());
                settings7.add(settingsBean20);
                AlgorithmData.SettingsBean settingsBean21 = new AlgorithmData.SettingsBean();
                settingsBean21.setName("rsi_m");
                settingsBean21.setValue(algorithmDetail.getRsiBean().getRsim().getValue());
                settingsBean21.setOn_off(algorithmDetail.getRsiBean().getRsim().getOnOff());
                settings7.add(settingsBean21);

                data7.setSettings(settings7);
                algorithmDataList.add(data7);

                uploadSettings();
                break;
            case "WR":
                // 保存选项
                saveWrSettings();
                // The WR entry carries wr_s and wr_l, read through getWrs and getWrl.
                AlgorithmData data8 = new AlgorithmData();
                data8.setUpdate_time(System.currentTimeMillis());
                data8.setType("wr");
                ArrayList<AlgorithmData.SettingsBean> settings8 = new ArrayList<>();
                AlgorithmData.SettingsBean settingsBean22 = new AlgorithmData.SettingsBean();
                settingsBean22.setName("wr_s");
                settingsBean22.setValue(algorithmDetail.getWrBean().getWrs().getValue());
                settingsBean22.setOn_off(algorithmDetail.getWrBean().getWrs().getOnOff());
                settings8.add(settingsBean22);
                AlgorithmData.SettingsBean settingsBean23 = new AlgorithmData.SettingsBean();
                settingsBean23.setName("wr_l");
                settingsBean23.setValue(algorithmDetail.getWrBean().getWrl().getValue());
                settingsBean23.setOn_off(algorithmDetail.getWrBean().getWrl().getOnOff());
                settings8.add(settingsBean23);

                data8.setSettings(settings8);
                algorithmDataList.add(data8);

                uploadSettings();
                break;
        }
    }

    /**
     * Reads the two WR rows into the WR bean and persists the whole detail. A value that is empty
     * or outside 2 to 100 is replaced by a fixed fallback, 6 for the first row and 12 for the
     * second. A switch that is checked is stored as 1, otherwise 0.
     */
    private void saveWrSettings() {
        int wrCount = 2;
        // Rows are fetched by index 0 and 1 below, so the method returns, leaving the bean
        // untouched, unless the list exists and holds exactly two children.
        if (settingsListView == null || settingsListView.getChildCount() != wrCount) {
            return;
        }
        // WR指标
        DynamicNumberSettingView wrView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        // The text typed into the row's number field. It is parsed with Integer.valueOf, so any
        // non-empty text must parse as an int.
        String value1 = wrView1.getDynamicNumber().getText().toString();
        int onOff1 = wrView1.getSwitchButton().isChecked() ? 1 : 0;
        // The single bar evaluates both operands, so the right-hand side repeats the non-empty
        // check before parsing. For example, 1 is below 2 and becomes 6, 101 is above 100 and
        // becomes 6, and 50 is kept.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 100 ||
                        Integer.valueOf(value1) < 2))) {
            value1 = "6";
        }
        // The text is parsed again after the fallback, so the stored value always lies within 2 to
        // 100.
        algorithmDetail.getWrBean().getWrs().setValue(Integer.valueOf(value1));
        algorithmDetail.getWrBean().getWrs().setOnOff(onOff1);

        DynamicNumberSettingView wrView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = wrView2.getDynamicNumber().getText().toString();
        int onOff2 = wrView2.getSwitchButton().isChecked() ? 1 : 0;
        // The second row has the same range as the first but a different fallback. For example, an
        // empty field stores 12 and 0 also stores 12.
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 100 ||
                        Integer.valueOf(value2) < 2))) {
            value2 = "12";
        }
        algorithmDetail.getWrBean().getWrl().setValue(Integer.valueOf(value2));
        algorithmDetail.getWrBean().getWrl().setOnOff(onOff2);

        // The bean is stamped with the current time and its lowercase type name before the detail
        // is persisted.
        algorithmDetail.getWrBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getWrBean().setType("wr");

        // The whole detail object is saved, not only the WR bean, so any other bean changes made
        // earlier are written too.
        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the three RSI rows into the RSI bean. Each value must lie within 2 to 100, and the
     * fallbacks are 6, 12 and 24 for rows 0, 1 and 2.
     */
    private void saveRsiSettings() {
        int rsiCount = 3;
        // Returns without changes unless the list holds exactly three children, the number of rows
        // read below.
        if (settingsListView == null
                || settingsListView.getChildCount() != rsiCount) {
            return;
        }
        // RSI指标
        DynamicNumberSettingView rsiView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = rsiView1.getDynamicNumber().getText().toString();
        int onOff1 = rsiView1.getSwitchButton().isChecked() ? 1 : 0;
        // For example, an empty field takes the fallback 6 directly, 0 is below 2 and also becomes
        // 6, and 14 is kept as typed.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 100 ||
                        Integer.valueOf(value1) < 2))) {
            value1 = "6";
        }
        algorithmDetail.getRsiBean().getRsis().setValue(Integer.valueOf(value1));
        algorithmDetail.getRsiBean().getRsis().setOnOff(onOff1);

        DynamicNumberSettingView rsiView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = rsiView2.getDynamicNumber().getText().toString();
        int onOff2 = rsiView2.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 100 ||
                        Integer.valueOf(value2) < 2))) {
            value2 = "12";
        }
        algorithmDetail.getRsiBean().getRsil().setValue(Integer.valueOf(value2));
        algorithmDetail.getRsiBean().getRsil().setOnOff(onOff2);


        DynamicNumberSettingView rsiView3 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(2)).getChildAt(0);
        String value3 = rsiView3.getDynamicNumber().getText().toString();
        int onOff3 = rsiView3.getSwitchButton().isChecked() ? 1 : 0;
        // The third row falls back to 24. For example, 200 is above 100 and is stored as 24.
        if (TextUtils.isEmpty(value3) |
                (!TextUtils.isEmpty(value3) && (Integer.valueOf(value3) > 100 ||
                        Integer.valueOf(value3) < 2))) {
            value3 = "24";
        }
        algorithmDetail.getRsiBean().getRsim().setValue(Integer.valueOf(value3));
        algorithmDetail.getRsiBean().getRsim().setOnOff(onOff3);

        // The save time and the type name rsi are written to the bean on every save, even when no
        // value changed.
        algorithmDetail.getRsiBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getRsiBean().setType("rsi");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the two PSY rows into the PSY bean, with range 2 to 100. The fallback is 12 for the
     * first row and 6 for the second.
     */
    private void savePsySettings() {
        int psyCount = 2;
        // Two rows are read, so any other child count makes the method return before casting.
        if (settingsListView == null || settingsListView.getChildCount() != psyCount) {
            return;
        }
        // PSY指标
        DynamicNumberSettingView psyView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = psyView1.getDynamicNumber().getText().toString();
        int onOff1 = psyView1.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 1 becomes 12 on this first row, while the same input on the second row
        // becomes 6.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 100 ||
                        Integer.valueOf(value1) < 2))) {
            value1 = "12";
        }
        algorithmDetail.getPsyBean().getPsy().setValue(Integer.valueOf(value1));
        algorithmDetail.getPsyBean().getPsy().setOnOff(onOff1);

        DynamicNumberSettingView psyView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = psyView2.getDynamicNumber().getText().toString();
        int onOff2 = psyView2.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 100 ||
                        Integer.valueOf(value2) < 2))) {
            value2 = "6";
        }
        algorithmDetail.getPsyBean().getPsyMa().setValue(Integer.valueOf(value2));
        algorithmDetail.getPsyBean().getPsyMa().setOnOff(onOff2);

        // The bean is stamped with the current time and type psy, then the whole detail is
        // persisted.
        algorithmDetail.getPsyBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getPsyBean().setType("psy");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the single CCI row into the CCI bean. The value must lie within 2 to 100 and falls
     * back to 14.
     */
    private void saveCciSettings() {
        int cciCount = 1;
        // The list must hold exactly one child. A list with more rows is not read at all.
        if (settingsListView == null || settingsListView.getChildCount() != cciCount) {
            return;
        }
        // CCI指标
        DynamicNumberSettingView cciView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = cciView1.getDynamicNumber().getText().toString();
        int onOff1 = cciView1.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 1 is below 2 and becomes 14, 100 is kept, and 101 becomes 14.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 100 ||
                        Integer.valueOf(value1) < 2))) {
            value1 = "14";
        }
        algorithmDetail.getCciBean().getCcin().setValue(Integer.valueOf(value1));
        algorithmDetail.getCciBean().getCcin().setOnOff(onOff1);

        algorithmDetail.getCciBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getCciBean().setType("cci");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the three BIAS rows into the BIAS bean. Unlike most indicators the lower bound is 1,
     * and the fallbacks are 6, 12 and 24.
     */
    private void saveBiasSettings() {
        int biasCount = 3;
        if (settingsListView == null
                || settingsListView.getChildCount() != biasCount) {
            return;
        }
        // BIAS指标
        DynamicNumberSettingView biasView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = biasView1.getDynamicNumber().getText().toString();
        int onOff1 = biasView1.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 1 is accepted here although RSI would reject it, 0 becomes 6, and 150
        // becomes 6.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 100 ||
                        Integer.valueOf(value1) < 1))) {
            value1 = "6";
        }
        algorithmDetail.getBiasBean().getB1().setValue(Integer.valueOf(value1));
        algorithmDetail.getBiasBean().getB1().setOnOff(onOff1);

        DynamicNumberSettingView biasView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = biasView2.getDynamicNumber().getText().toString();
        int onOff2 = biasView2.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 100 ||
                        Integer.valueOf(value2) < 1))) {
            value2 = "12";
        }
        algorithmDetail.getBiasBean().getB2().setValue(Integer.valueOf(value2));
        algorithmDetail.getBiasBean().getB2().setOnOff(onOff2);

        DynamicNumberSettingView biasView3 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(2)).getChildAt(0);
        String value3 = biasView3.getDynamicNumber().getText().toString();
        int onOff3 = biasView3.getSwitchButton().isChecked() ? 1 : 0;
        // The third row falls back to 24, so an empty third field stores 24.
        if (TextUtils.isEmpty(value3) |
                (!TextUtils.isEmpty(value3) && (Integer.valueOf(value3) > 100 ||
                        Integer.valueOf(value3) < 1))) {
            value3 = "24";
        }
        algorithmDetail.getBiasBean().getB3().setValue(Integer.valueOf(value3));
        algorithmDetail.getBiasBean().getB3().setOnOff(onOff3);

        // The time and type are written after all three rows, so the bean is stamped only when the
        // row count check has passed.
        algorithmDetail.getBiasBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getBiasBean().setType("bias");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the seven MA rows into the MA bean. Each value must lie within 1 to 250, and the
     * fallbacks for rows 0 to 6 are 5, 10, 20, 30, 60, 120 and 250.
     */
    private void saveMaSettings() {
        int maCount = 7;
        // Seven rows are read by index below, so the list must hold exactly seven children or
        // nothing is stored.
        if (settingsListView == null || settingsListView.getChildCount() != maCount) {
            return;
        }
        // MA指标
        DynamicNumberSettingView maView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = maView1.getDynamicNumber().getText().toString();
        int onOff1 = maView1.getSwitchButton().isChecked() ? 1 : 0;
        // The upper bound here is 250, wider than the 100 used by most other indicators. For
        // example, 180 is kept, and 0 becomes 5 on this row.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 250 ||
                        Integer.valueOf(value1) < 1))) {
            value1 = "5";
        }
        algorithmDetail.getMaBean().getMa1().setValue(Integer.valueOf(value1));
        algorithmDetail.getMaBean().getMa1().setOnOff(onOff1);

        DynamicNumberSettingView maView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = maView2.getDynamicNumber().getText().toString();
        int onOff2 = maView2.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 250 ||
                        Integer.valueOf(value2) < 1))) {
            value2 = "10";
        }
        algorithmDetail.getMaBean().getMa2().setValue(Integer.valueOf(value2));
        algorithmDetail.getMaBean().getMa2().setOnOff(onOff2);

        DynamicNumberSettingView maView3 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(2)).getChildAt(0);
        String value3 = maView3.getDynamicNumber().getText().toString();
        int onOff3 = maView3.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value3) |
                (!TextUtils.isEmpty(value3) && (Integer.valueOf(value3) > 250 ||
                        Integer.valueOf(value3) < 1))) {
            value3 = "20";
        }
        algorithmDetail.getMaBean().getMa3().setValue(Integer.valueOf(value3));
        algorithmDetail.getMaBean().getMa3().setOnOff(onOff3);

        DynamicNumberSettingView maView4 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(3)).getChildAt(0);
        String value4 = maView4.getDynamicNumber().getText().toString();
        int onOff4 = maView4.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value4) |
                (!TextUtils.isEmpty(value4) && (Integer.valueOf(value4) > 250 ||
                        Integer.valueOf(value4) < 1))) {
            value4 = "30";
        }
        algorithmDetail.getMaBean().getMa4().setValue(Integer.valueOf(value4));
        algorithmDetail.getMaBean().getMa4().setOnOff(onOff4);

        DynamicNumberSettingView maView5 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(4)).getChildAt(0);
        String value5 = maView5.getDynamicNumber().getText().toString();
        int onOff5 = maView5.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value5) |
                (!TextUtils.isEmpty(value5) && (Integer.valueOf(value5) > 250 ||
                        Integer.valueOf(value5) < 1))) {
            value5 = "60";
        }
        algorithmDetail.getMaBean().getMa5().setValue(Integer.valueOf(value5));
        algorithmDetail.getMaBean().getMa5().setOnOff(onOff5);

        DynamicNumberSettingView maView6 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(5)).getChildAt(0);
        String value6 = maView6.getDynamicNumber().getText().toString();
        int onOff6 = maView6.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value6) |
                (!TextUtils.isEmpty(value6) && (Integer.valueOf(value6) > 250 ||
                        Integer.valueOf(value6) < 1))) {
            value6 = "120";
        }
        algorithmDetail.getMaBean().getMa6().setValue(Integer.valueOf(value6));
        algorithmDetail.getMaBean().getMa6().setOnOff(onOff6);

        DynamicNumberSettingView maView7 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(6)).getChildAt(0);
        String value7 = maView7.getDynamicNumber().getText().toString();
        int onOff7 = maView7.getSwitchButton().isChecked() ? 1 : 0;
        // The last row's fallback equals its upper bound. For example, 300 and an empty field both
        // store 250, while 250 itself is kept.
        if (TextUtils.isEmpty(value7) |
                (!TextUtils.isEmpty(value7) && (Integer.valueOf(value7) > 250 ||
                        Integer.valueOf(value7) < 1))) {
            value7 = "250";
        }
        algorithmDetail.getMaBean().getMa7().setValue(Integer.valueOf(value7));
        algorithmDetail.getMaBean().getMa7().setOnOff(onOff7);

        // The MA bean is stamped with the current time and type ma, and the whole detail is
        // persisted.
        algorithmDetail.getMaBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getMaBean().setType("ma");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the BOLL period and multiplier. The period must lie within 5 to 100 and falls back to
     * 20, and the multiplier must lie within 1 to 10 and falls back to 2.
     */
    private void saveBollSettings() {
        int bollCount = 2;
        if (settingsListView == null || settingsListView.getChildCount() != bollCount) {
            return;
        }
        // BOLL指标
        DynamicNumberSettingView bollView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = bollView1.getDynamicNumber().getText().toString();
        int onOff1 = bollView1.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 4 is below the lower bound of 5 and becomes 20, and 30 is kept.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 100 ||
                        Integer.valueOf(value1) < 5))) {
            value1 = "20";
        }
        algorithmDetail.getBollBean().getN().setValue(Integer.valueOf(value1));
        algorithmDetail.getBollBean().getN().setOnOff(onOff1);

        DynamicNumberSettingView bollView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = bollView2.getDynamicNumber().getText().toString();
        int onOff2 = bollView2.getSwitchButton().isChecked() ? 1 : 0;
        // The multiplier row has a much narrower range. For example, 11 becomes 2, and 3 is kept.
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 10 ||
                        Integer.valueOf(value2) < 1))) {
            value2 = "2";
        }
        algorithmDetail.getBollBean().getK().setValue(Integer.valueOf(value2));
        algorithmDetail.getBollBean().getK().setOnOff(onOff2);

        algorithmDetail.getBollBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getBollBean().setType("boll");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the three KDJ rows. The first must lie within 1 to 100 and falls back to 9. The second
     * and third must lie within 2 to 40 and both fall back to 3.
     */
    private void saveKdjSettings() {
        int kdjCount = 3;
        if (settingsListView == null
                || settingsListView.getChildCount() != kdjCount) {
            return;
        }
        // KDJ指标
        DynamicNumberSettingView kdjView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = kdjView1.getDynamicNumber().getText().toString();
        int onOff1 = kdjView1.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 1 is a valid first value, and 120 becomes 9.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 100 ||
                        Integer.valueOf(value1) < 1))) {
            value1 = "9";
        }
        algorithmDetail.getKdjBean().getN().setValue(Integer.valueOf(value1));
        algorithmDetail.getKdjBean().getN().setOnOff(onOff1);

        DynamicNumberSettingView kdjView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = kdjView2.getDynamicNumber().getText().toString();
        int onOff2 = kdjView2.getSwitchButton().isChecked() ? 1 : 0;
        // The second row's upper bound is 40. For example, 41 becomes 3, and 1 is below 2 and also
        // becomes 3.
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 40 ||
                        Integer.valueOf(value2) < 2))) {
            value2 = "3";
        }
        algorithmDetail.getKdjBean().getM1().setValue(Integer.valueOf(value2));
        algorithmDetail.getKdjBean().getM1().setOnOff(onOff2);

        DynamicNumberSettingView kdjView3 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(2)).getChildAt(0);
        String value3 = kdjView3.getDynamicNumber().getText().toString();
        int onOff3 = kdjView3.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value3) |
                (!TextUtils.isEmpty(value3) && (Integer.valueOf(value3) > 40 ||
                        Integer.valueOf(value3) < 2))) {
            value3 = "3";
        }
        algorithmDetail.getKdjBean().getM2().setValue(Integer.valueOf(value3));
        algorithmDetail.getKdjBean().getM2().setOnOff(onOff3);

        // The bean is stamped with the current time and type kdj before the whole detail is
        // persisted.
        algorithmDetail.getKdjBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getKdjBean().setType("kdj");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);

    }

    /**
     * Reads the three MACD rows. The first must lie within 5 to 40 and falls back to 12, the
     * second within 10 to 100 falling back to 26, and the third within 2 to 40 falling back to 9.
     * Each row is checked on its own.
     */
    private void saveMacdSettings() {
        int macdCount = 3;
        if (settingsListView == null
                || settingsListView.getChildCount() != macdCount) {
            return;
        }
        // MACD指标
        DynamicNumberSettingView macdView1 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = macdView1.getDynamicNumber().getText().toString();
        int onOff1 = macdView1.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 4 becomes 12, 41 becomes 12, and 15 is kept.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 40 ||
                        Integer.valueOf(value1) < 5))) {
            value1 = "12";
        }
        algorithmDetail.getMacdBean().getS().setValue(Integer.valueOf(value1));
        algorithmDetail.getMacdBean().getS().setOnOff(onOff1);

        DynamicNumberSettingView macdView2 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = macdView2.getDynamicNumber().getText().toString();
        int onOff2 = macdView2.getSwitchButton().isChecked() ? 1 : 0;
        // The second row's lower bound is 10. For example, 9 becomes 26, and 60 is kept.
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 100 ||
                        Integer.valueOf(value2) < 10))) {
            value2 = "26";
        }
        algorithmDetail.getMacdBean().getL().setValue(Integer.valueOf(value2));
        algorithmDetail.getMacdBean().getL().setOnOff(onOff2);

        DynamicNumberSettingView macdView3 = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(2)).getChildAt(0);
        String value3 = macdView3.getDynamicNumber().getText().toString();
        int onOff3 = macdView3.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 1 becomes 9 on the third row, and 40 is kept.
        if (TextUtils.isEmpty(value3) |
                (!TextUtils.isEmpty(value3) && (Integer.valueOf(value3) > 40 ||
                        Integer.valueOf(value3) < 2))) {
            value3 = "9";
        }
        algorithmDetail.getMacdBean().getM().setValue(Integer.valueOf(value3));
        algorithmDetail.getMacdBean().getM().setOnOff(onOff3);

        algorithmDetail.getMacdBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getMacdBean().setType("macd");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    // 成交量
    private void saveVolumeSettings() {
        // Reads the two volume rows, each within 1 to 200, with fallbacks 5 and 10.
        int volCount = 2;
        if (settingsListView == null
                || settingsListView.getChildCount() != volCount) {
            return;
        }
        // 成交量
        DynamicNumberSettingView v1View = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = v1View.getDynamicNumber().getText().toString();
        int onOff1 = v1View.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 0 becomes 5, 201 becomes 5, and 200 is kept.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 200 ||
                        Integer.valueOf(value1) < 1))) {
            value1 = "5";
        }
        algorithmDetail.getVolumeBean().getV1().setValue(Integer.valueOf(value1));
        algorithmDetail.getVolumeBean().getV1().setOnOff(onOff1);

        DynamicNumberSettingView v2View = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = v2View.getDynamicNumber().getText().toString();
        int onOff2 = v2View.getSwitchButton().isChecked() ? 1 : 0;
        // The second row's fallback is 10, so an empty second field stores 10.
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 200 ||
                        Integer.valueOf(value2) < 1))) {
            value2 = "10";
        }
        algorithmDetail.getVolumeBean().getV2().setValue(Integer.valueOf(value2));
        algorithmDetail.getVolumeBean().getV2().setOnOff(onOff2);

        // The volume bean gets the current time and type volume, then the whole detail is
        // persisted.
        algorithmDetail.getVolumeBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getVolumeBean().setType("volume");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Reads the two amount rows with the same rules as volume: each value within 1 to 200, with
     * fallbacks 5 and 10, into the amount bean.
     */
    private void saveAmountSettings() {
        int amoCount = 2;
        // Returns without changes unless the list holds exactly two children.
        if (settingsListView == null
                || settingsListView.getChildCount() != amoCount) {
            return;
        }
        // 成交额
        DynamicNumberSettingView a1View = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(0)).getChildAt(0);
        String value1 = a1View.getDynamicNumber().getText().toString();
        int onOff1 = a1View.getSwitchButton().isChecked() ? 1 : 0;
        // For example, 250 becomes 5 on the first row, and 7 is kept.
        if (TextUtils.isEmpty(value1) |
                (!TextUtils.isEmpty(value1) && (Integer.valueOf(value1) > 200 ||
                        Integer.valueOf(value1) < 1))) {
            value1 = "5";
        }
        algorithmDetail.getAmountBean().getA1().setValue(Integer.valueOf(value1));
        algorithmDetail.getAmountBean().getA1().setOnOff(onOff1);

        DynamicNumberSettingView a2View = (DynamicNumberSettingView) ((LinearLayout) settingsListView
                .getChildAt(1)).getChildAt(0);
        String value2 = a2View.getDynamicNumber().getText().toString();
        int onOff2 = a2View.getSwitchButton().isChecked() ? 1 : 0;
        if (TextUtils.isEmpty(value2) |
                (!TextUtils.isEmpty(value2) && (Integer.valueOf(value2) > 200 ||
                        Integer.valueOf(value2) < 1))) {
            value2 = "10";
        }
        algorithmDetail.getAmountBean().getA2().setValue(Integer.valueOf(value2));
        algorithmDetail.getAmountBean().getA2().setOnOff(onOff2);

        algorithmDetail.getAmountBean().setUpdate_time(System.currentTimeMillis());
        algorithmDetail.getAmountBean().setType("amount");

        AlgorithmSettings.getInstance().saveAlgorithmDetail(algorithmDetail);
    }

    /**
     * Writes the settings locally under the session's token time, marks the indicator as changed
     * in AlgorithmSettings, then sends algorithmDataList to upsertIndicatorSettings with the same
     * token-time string. The callbacks take no visible action.
     */
    private void uploadSettings() {
        // The local write comes before the network call, so it happens whatever the request's
        // outcome.
        AlgorithmSettings.getInstance().saveLocal(this, String.valueOf(AccountSession.getInstance().getTokenTime()));

        // The indicator key passed here is the display key, such as 成交量 or MACD, not the lowercase
        // type name used in the entries.
        AlgorithmSettings.getInstance().markIndicatorChanged(indicatorType);

        // 提交数据
        StockModuleManager.getInstance().getBasicApi().upsertIndicatorSettings(String.valueOf(AccountSession.getInstance().getTokenTime()),
                algorithmDataList, new ResponseListener() {
                    @Override
                    public void onResponse(Object result) {
                        // The cast expects the listener to deliver a JsonObject, and any other
                        // result type would throw ClassCastException here.
                        JsonObject json = (JsonObject) result;
                        onSaveResult(json);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                    }

                    // A helper declared on the anonymous listener rather than an override. Its
                    // body is empty, so a successful response changes nothing on screen.
                    public void onSaveResult(JsonObject result) {

                    }
                });
    }

    /**
     * Runs each time the activity pauses, whether the user leaves by back, by home or because
     * another screen covers this one. Edits are therefore saved and uploaded without a separate
     * save action.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The call comes after super.onPause, and it reads the rows while the list is still
        // attached, so the child count check in the save methods sees the rows the user edited.
        saveAndUploadSettings();
    }

    /**
     * 加载数据
     */
    private void loadAlgorithmData() {
        // Stays null for any key outside the eleven adjustable indicators, which selects the
        // hidden-list branch below.
        List<AlgorithmDetailBean.ADIBean> data = null;
        // Assigned before the switch, so the object the adapter receives is the same one that the
        // save methods later change and persist.
        algorithmDetail = AlgorithmSettings.getInstance().getAlgorithmDetail();
        switch (indicatorType) {
            case "成交量":
                // Each indicator has its own config in AlgorithmSettings, and getList gives the
                // row descriptions the adapter renders, one per parameter.
                data = AlgorithmSettings.getInstance().getVolumeConfig().getList();
                break;
            case "成交额":
                data = AlgorithmSettings.getInstance().getAmountConfig().getList();
                break;
            case "MACD":
                data = AlgorithmSettings.getInstance().getMacdConfig().getList();
                break;
            case "KDJ":
                data = AlgorithmSettings.getInstance().getKdjConfig().getList();
                break;
            case "BOLL":
                data = AlgorithmSettings.getInstance().getBollConfig().getList();
                break;
            case "MA":
                data = AlgorithmSettings.getInstance().getMaConfig().getList();
                break;
            case "BIAS":
                data = AlgorithmSettings.getInstance().getBiasConfig().getList();
                break;
            case "CCI":
                data = AlgorithmSettings.getInstance().getCciConfig().getList();
                break;
            case "PSY":
                data = AlgorithmSettings.getInstance().getPsyConfig().getList();
                break;
            case "RSI":
                data = AlgorithmSettings.getInstance().getRsiConfig().getList();
                break;
            case "WR":
                data = AlgorithmSettings.getInstance().getWrConfig().getList();
                break;
        }
        // Without a config list, as for PE, qk or history, the parameter list and the reset button
        // are hidden and the adapter is never attached, so the page shows only texts.
        if (data != null) {
            // The adapter gets the type key and the detail along with the rows, and is attached to
            // the list only after its data is set.
            indicatorAdapter.setData(data, indicatorType, algorithmDetail);
            settingsListView.setAdapter(indicatorAdapter);
        } else {
            settingsListView.setVisibility(View.GONE);
            resetView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title, introduction, usage and, for some types, the support texts. Besides the
     * eleven adjustable indicators it covers explanation-only keys: 陆股通持股, 港股通持股, 两融差额, qk, PE,
     * 大单买卖, PB, PS, PCF, 总市值 and history. Keys it does not list keep the layout's own texts.
     */
    private void bindExplain(String indicatorType) {
        switch (indicatorType) {
            case "成交量":
                // For the chart indicators the title is the key itself written out as a literal,
                // and the support section stays as the layout sets it.
                titleView.setText("成交量");
                introduceDetailView.setText("成交量是指一个时间单位内撮合成交的股数，柱状越高表示成交量越大。");
                useDetailView.setText("1.量增价涨，表示股价将继续上升；\n" +
                        "2.股价随着缓慢递增的成交量而逐渐上涨，渐渐的走势突然变为陡峭上升的爆发行情，成交量急剧增加股价暴涨，但随后成交量大幅萎缩，股价急剧下跌，表示涨势已到末期，有转势可能；\n" +
                        "3.股价经历了较长时间的上涨后放巨量，通常表明多空分歧加大，有实力资金开始派发，后市继续上涨将面临一定困难；\n" +
                        "4.经历了深幅下跌后的巨量一般多为空方力量的最后一次集中释放，后市继续深跌的可能性很小，反弹或反转的时机近在眼前；\n" +
                        "5.如果股市整体下跌，而个股逆势放量，在市场一片喊空声中放量上攻，造成十分醒目的效果。这类个股往往持续时间不长，随后反而加速下跌。");
                break;
            case "成交额":
                titleView.setText("成交额");
                introduceDetailView.setText("成交额是指某一特定时期内，在交易所交易市场成交的某种股票的金额。");
                useDetailView.setText("1、成交额大，代表交投热络，可界定为热门股。\n" +
                        "2、底部起涨点出现大成交额，代表攻击量。\n" +
                        "3、头部区域出现大成交额，代表出货量。\n" +
                        "4、观察成交金额的变化比成交量更有意义，因为成交手数并未反应股价的涨跌后所对应的实际金额。");
                break;
            case "MACD":
                titleView.setText("MACD");
                introduceDetailView.setText("MACD指标是利用收盘价的短期（常用为12日）指数移动平均线与长期（常用为26日）指数移动平均线之间的差离状况，对买、卖时机作出研判的技术指标。");
                useDetailView.setText("1.MACD金叉：DIFF线由下向上穿过DEA线，为买入信号；\n" +
                        "2.MACD死叉：DIFF线由上向下穿过DEA线，为卖出信号；\n" +
                        "3.DIFF，DEA线与股价走势发生背离，行情可能出现反转。如股价创新高，DIFF和DEA线未创新高，为卖出信号；股价创新低，DIFF和DEA线未创新低，为买入信号，在实际运用过程中，顶背离比底背离准确性更高。");
                break;
            case "KDJ":
                titleView.setText("KDJ");
                introduceDetailView.setText("KDJ指标结合了动量观念、强弱指标及移动平均线的优点，被广泛用于股市的中短期趋势分析，是期货和股票市场上最常用的技术分析工具。");
                useDetailView.setText("1.K、J线由上向下交叉D线时，为卖出信号。K、J线由下向上交叉D线时，为买入信号；\n" +
                        "2.K、J线高位连续二次向下交叉D线时，卖出信号可靠；K、J线低位连续二次向上交叉D线时，买入信号可靠；\n" +
                        "3.D值小于20为超卖行情，D值大于80为超买行情；\n" +
                        "4.K、D值于50左右徘徊或交叉时，无意义；\n" +
                        "5.可观察K、D值同股价的背离关系，确认高低点。");
                break;
            case "BOLL":
                titleView.setText("BOLL");
                introduceDetailView.setText("布林线（Boll）指标是股市技术分析的常用工具之一，通过计算股价的“标准差”，再求股价的“信赖区间”。");
                useDetailView.setText("1.当布林线的上、中、下轨线同时向上运行时，表明股价强势特征明显，短期内将继续上涨，可持股或中轨线附近买入；\n" +
                        "2.当布林线的上、中、下轨线同时向下运行时，表明股价弱势特征明显，短期内将继续下跌，可观望或中轨线附近卖出；\n" +
                        "3.当布林线的上轨线向下运行，而中轨线和下轨线却还在向上运行时，表明股价处于整理态势之中，如果股价是处于长期上升趋势，可持股或逢低买入；如果股价处于长期下降趋势，可观望或逢高减仓；\n" +
                        "4.布林线的上轨线向上运行，而中轨线和下轨线同时向下运行，表明股价将经历一轮下跌，下跌的幅度将由开口的大小决定，反之，布林线的下轨线向下运行，而中轨线和上轨线同时向上运行，表明股价将经历一轮上涨，上涨的幅度将由开口的大小决定；\n" +
                        "5.当布林线的上、中、下轨线几乎同时处于水平方向横向运行时，则要看股价目前的走势处于什么样的情况下来具体判断。");
                break;
            case "MA":
                // MA is the one indicator whose title comes from a string resource read through
                // the application context rather than from a literal.
                titleView.setText(AppContext.context.getString(R.string.label_primary_chart_kline_average));
                introduceDetailView.setText("均线又叫移动平均线，是将某一段时间内的收盘价之和取算数平均后连线，用来反映股价趋势的技术指标。");
                useDetailView.setText("1.上涨行情初期，股价在移动平均线上方运行，短期移动平均线上穿中长期移动平均线，形成黄金交叉，为买入信号；\n" +
                        "2.下跌行情初期，股价在移动平均线下方运行，短期移动平均线下穿中长期移动平均线，形成死亡交叉，为卖出信号；\n" +
                        "3.在下跌行情中，股价在移动平均线下方运行，反弹时未突破移动平均线，且移动平均线跌势减缓，趋于水平后又出现下跌趋势，为卖出信号；\n" +
                        "4.在上涨行情中，5日、10日、20日等移动平均线从上而下依次顺序排列，向右上方移动，称为多头排列，预示股价将大幅上涨；\n" +
                        "5.在下跌行情中，5日、10日、20日等移动平均线自下而上依次顺序排列，向右下方移动，称为空头排列，预示股价将大幅下跌；\n" +
                        "6.在上涨行情中，股价位于移动平均线之上，走多头排列的移动平均线可视为多方的防线，具有助涨作用；\n" +
                        "7.在下跌行情中，股价在移动平均线的下方，呈空头排列的移动平均线可视为空方的防线，具有助跌作用；\n" +
                        "8.股价位于移动平均线之上运行，数日大涨，离移动平均线太远，有可能回踩均线；\n" +
                        "9.股价位于移动平均线以下运行，突然暴跌，离移动平均线太远，有可能回抽均线；\n" +
                        "10.移动平均线从上升逐渐走平，而股价从移动平均线上方向下跌破移动平均线时说明卖压渐重，为卖出信号。");
                break;
            case "BIAS":
                titleView.setText("BIAS");
                introduceDetailView.setText("BIAS指标又称乖离率指标，是测量股价偏离均线大小程度的技术指标。");
                useDetailView.setText("1.股价在移动平均线之上，乖离率为正；\n" +
                        "2.股价在移动平均线之下，乖离率为负；\n" +
                        "3.股价与移动平均线相交，乖离率为零；\n" +
                        "4.正的乖离率越大，表明短期股价涨幅过大，股价再度上涨的压力加大，股价受短线获利盘的打压而下跌的可能越大；\n" +
                        "5.负的乖离率越大，空头回补而使股价反弹的可能越大。");
                break;
            case "CCI":
                titleView.setText("CCI");
                introduceDetailView.setText("CCI指标是测量股价是否已超出常态分布范围的技术指标。");
                useDetailView.setText("1.当CCI指标从下向上突破\ufe62100线而进入非常态区间时，表明股价脱离常态而进入异常波动阶段，中短线应及时买入，如果有比较大的成交量配合，买入信号则更为可靠；\n" +
                        "2.当CCI指标从上向下突破\ufe63100线而进入非常态区间时，表明股价的盘整阶段已经结束，将进入一个比较长的寻底过程，投资者应以持币观望为主；\n" +
                        "3.当CCI指标从上向下突破\ufe62100线而重新进入常态区间时，表明股价的上涨阶段可能结束，将进入一个比较长时间的盘整阶段，投资者应及时逢高卖出股票；\n" +
                        "4.当CCI指标从下向上突破\ufe63100线而重新进入常态区间时，表明股价的探底阶段可能结束，又将进入一个盘整阶段，投资者可以逢低少量买入股票；\n" +
                        "5.当CCI指标在\ufe63100线至\ufe62100线的常态区间运行时，投资者可以用KDJ、CCI等其他指标进行研判。");
                break;
            case "PSY":
                titleView.setText("PSY");
                introduceDetailView.setText("PSY指标是研究投资者对股市涨跌产生心理波动的技术指标。");
                useDetailView.setText("1.PSY指标的取值始终是处在0～100之间，0值是PSY指标的下限极值，100是PSY指标的上限极值，50是多空双方的分界线；\n" +
                        "2.PSY值大于50为PSY指标的多方区域，说明N日内上涨的天数大于下跌的天数，多方占主导地位，投资者可持股待涨；\n" +
                        "3.PSY值小于50为PSY指标的空方区域，说明N日内上涨的天数小于下跌的天数，空方占主导地位，投资者宜持币观望；\n" +
                        "4.PSY在50左右徘徊，则反映近期股票指数或股价上涨的天数与下跌的天数基本相等，多空力量维持平衡，投资者以观望为主。");
                break;
            case "RSI":
                titleView.setText("RSI");
                introduceDetailView.setText("RSI指标是根据一定时期内上涨点数和涨跌点数之和的比率制作出的一种技术指标。");
                useDetailView.setText("1.当6日RSI低于20时，行情进入超卖状态，这是看涨买入信号；\n" +
                        "2.当6日RSI超过80时，行情进入超买状态，这是看跌卖出信号；\n" +
                        "3.当6日RSI在低位向上穿越12日RSI时，形成RSI低位金叉，这是看涨买入信号；\n" +
                        "4.当6日RSI在高位向下穿越12日RSI时，形成RSI高位死叉，这是看跌卖出信号；\n" +
                        "5.当6日RSI连续两次下跌到同一位置获得支撑反弹时，形成RSI的双重底形态，这是看涨买入信号；\n" +
                        "6.当6日RSI连续两次上涨到同一位置里至阻力回落时，形成RSI的双重顶形态，这是看跌卖出信号；\n" +
                        "7.如果股价连创新低的同时RSI指标没有创新低就形成RSI指标底背离，底背离是看涨买入信号；\n" +
                        "8.如果股价连创新高的同时RSI指标不能创新高就形成RSI指标顶背离，顶背离是看跌卖出信号。");
                break;
            case "陆股通持股":
                // Both the container and its detail text are made visible. Types that skip these
                // two calls never show the support section.
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                // The title is the key itself here, since this key is already the text to display.
                titleView.setText(indicatorType);
                introduceDetailView.setText("陆股通是指通过香港证券账户购买A股的通道，包括沪股通和深股通。");
                supportDetailView.setText("持股比例 = 陆股通持仓股数／流通股本\n" +
                        "持股量 = 截至昨日陆股通累计持股量\n" +
                        "*由于交易所在收盘后才公布陆股通持股的数据，所以该指标的数据会延迟一天。");
                useDetailView.setText("陆股通持股数据反映了北向资金的持股变化，因为投资门槛高，投资者一般为机构和专业投资者，一定程度能反映专业投资者对后市股价的态度。");
                break;
            case "港股通持股":
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                titleView.setText(indicatorType);
                introduceDetailView.setText("港股通持股是指通过大陆证券账户持有的港股，包括港股通（沪）和港股通（深）。");
                supportDetailView.setText("持股比例 = 港股通持仓股数 / 总股本数\n" +
                        "持股量 = 截至昨日港股通累计持仓量\n" +
                        "由于交易所在收盘后才公布港股通持股的数据，所以该指标的数据会延迟一天。");
                useDetailView.setText("港股通持股数据反映了南向资金的持股变化，因为投资门槛高，投资者一般为机构和专业投资者，一定程度能反映专业投资者对后市股价的态度。");
                break;
            case "两融差额":
                // 两融差额 shows a formula in the introduction text and leaves the support section as
                // the layout sets it.
                titleView.setText(indicatorType);
                introduceDetailView.setText("两融差额 = 融资余额 - 融券余额。");
                useDetailView.setText("两融差额数据增大，说明市场做多情绪较高，股价越趋向于买方市场；反之，说明市场做多情绪下降，股价越趋向于卖方市场。");
                break;
            case "WR":
                titleView.setText("WR");
                introduceDetailView.setText("WR指标又称威廉超买超卖指标，是一种分析市场短线买卖走势的技术指标。");
                useDetailView.setText("1.从WR的绝对取值方面考虑\n" +
                        "A.当WR高于80，即处于超卖状态，行情即将见底，应当考虑买进；\n" +
                        "B.当WR低于20，即处于超买状态，行情即将见顶，应当考虑卖出。\n" +
                        "2.从WR的曲线形状考虑\n" +
                        "A.在WR进入低位后（低于20），一般要回头，如果这时股价还继续上升，这就产生背离，是卖出的信号；\n" +
                        "B.在WR进入高位后（高于80），一般要反弹，如果这时股价还继续下降，这就产生背离，是买进的信号；\n" +
                        "C.WR连续几次撞顶（底），局部形成双重或多重顶（底），则是卖出（买进）的信号。");
                break;
            case "qk":
                titleView.setText("K线缺口");
                introduceDetailView.setText("由于股价大幅上涨或者大幅下跌，导致日K线图出现当日最低价超过前一交易日最高价或者当日最高价低于前一交易日最低价的图形形态的一种现象。");
                // qk keeps the usage section but renames its heading to describe gap types, and
                // fills it with four numbered paragraphs.
                useLabel.setText("缺口种类");
                useDetailView.setText("1.普通缺口\n" +
                        "普通缺口的分析价值比较低，一般是指在横盘整理中偶然出现的跳空，并且很快就会被补回来，对趋势研判作用不大。\n\n" +
                        "2.突破缺口\n" +
                        "突破缺口是当一个密集的反转或整理形态完成后突破盘局时产生的缺口。当股价以一个很大的缺口跳空远离形态时，这表示真正的突破已经形成了。因为错误的移动很少会产生缺口，同时缺口能显示突破的强劲性，突破缺口愈大表示未来的变动强烈。\n\n" +
                        "3.持续缺口\n" +
                        "在上升或下跌途中出现缺口，可能是持续性缺口。这种缺口不会和突破缺口混淆。任何离开形态或密集交易区域后的急速上升或下跌，所出现的缺口大多是持续性缺口。这种缺口可帮助我们估计未来后市波幅的幅度。\n\n" +
                        "4.衰竭缺口\n" +
                        "消耗性缺口是伴随快速、大幅的股价波幅而出现。在急速的上升或下跌中，股价的波动并非是渐渐出现阻力，而是愈来愈急。这时价格的跳升（或跳空下跌）可能发生，此缺口就是消耗性缺口");
                break;
            case "PE":
                // The valuation types PE, PB, PS and PCF each show a one-line formula in the
                // support section next to the introduction and the usage text.
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                titleView.setText("PE");
                introduceDetailView.setText("市盈率（PE）是指股价与每股盈利的比率，是反映企业盈利能力的重要估值指标。");
                supportDetailView.setText("市盈率 = 股票在指定交易日期的总市值／归属母公司股东的净利润（TTM）");
                useDetailView.setText("可以通过PE指标查看股票市盈率的历史区间，判断当前估值高低，一般来说市盈率越低，投资价值越高。");
                break;
            case "大单买卖":
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                // 大单买卖 uses the introduction for the colour legend and the support section for its
                // size rule.
                titleView.setText("大单买卖");
                introduceDetailView.setText("只适用于日线周期；\n" +
                        "浅红色/深红色分别代表当日主动买入大单/被动买入大单\n" +
                        "浅绿色/深绿色分别代表当日主动卖出大单/被动卖出大单");
                supportDetailView.setText("大单定义：根据实时成交数据计算近20交易日平均成交金额，大于平均成交金额10倍，则为大单");
                useDetailView.setText("浅红色柱子越长，代表主动买入意愿较高，主力对该股票具有较高的购入意愿；\n" +
                        "浅绿色柱子越长，代表主动卖出意愿较高，主力对该股票具有较高的卖出意愿；");
                break;
            case "PB":
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                titleView.setText("PB");
                introduceDetailView.setText("PB的中文名为市净率，指的是股价与每股净资产的比率，是反映企业资产价值的重要参考标准。");
                supportDetailView.setText("市净率 = 每股市价(P) / 每股净资产(Book Value)");
                useDetailView.setText("市净率可用于投资分析，每股净资产是股票的本身价值，它是用成本计量的，而每股市价是这些资产的现在价格，它是证券市场上交易的结果。市价高于价值时企业资产的质量较好，有发展潜力，反之则资产质量差，没有发展前景。");
                break;
            case "PS":
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                titleView.setText("PS");
                introduceDetailView.setText("市销率（PS）又称为收入乘数，是指股价与每股营业收入的比率，是反映企业营收能力的重要估值指标。");
                supportDetailView.setText("市销率 = 股票在指定交易日期的总市值／营业总收入（TTM）");
                useDetailView.setText("可以通过PS指标查看股票市销率的历史区间，判断当前估值高低，一般来说市销率越低，投资价值越高；\n" +
                        "市销率适用于对亏损成长型公司进行估值，尽管公司目前盈利可能为负，但公司在不断扩张，营收在不断增长，盈利只是时间问题，如亚马逊、京东等。");
                break;
            case "PCF":
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                titleView.setText("PCF");
                introduceDetailView.setText("市现率（PCF）是指股价与每股经营现金流量的比率，是反映企业盈利质量的重要估值指标。");
                supportDetailView.setText("市现率 = 股票在指定交易日期的总市值／经营活动产生的现金流量（TTM）");
                useDetailView.setText("可以通过PCF指标查看股票市现率的历史区间，判断当前估值高低，一般来说市现率越低，表明上市公司经营现金流状况越好，经营压力越小，投资价值越高。");
                break;
            case "总市值":
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                // 总市值 hides the usage section entirely, both container and text, and shows only
                // the introduction and the formula.
                useContainer.setVisibility(View.GONE);
                useDetailView.setVisibility(View.GONE);
                titleView.setText("总市值");
                introduceDetailView.setText("总市值是指在某特定时间内总股本数乘以当时股价得出的股票总价值。");
                supportDetailView.setText("总市值 = 股票在指定交易日期的收盘价 × 截止当日公司总股本");
                break;
            case "history":
                // history changes the most. It shows the extra intro view, relabels all three
                // section headings and hides the three separator lines.
                historyIntroView.setVisibility(View.VISIBLE);
                titleView.setText("历史买卖点");
                // The introduction heading takes the usage wording here, while useLabel further
                // down gets a different heading of its own.
                introduceLabel.setText("用法");
                klineSettingLine.setVisibility(View.GONE);
                introduceLine.setVisibility(View.GONE);
                calculateLine.setVisibility(View.GONE);
                introduceDetailView.setText("需要在星河app绑定并登录券商账号。切到日k线后，若当前下单页排序第一位的券商存在对应股票的成交数据则在日k线上标记。\n" +
                        "\n" +
                        "k线上标示的买卖价格为计算后的均价，数据仅供参考，买卖点标记可能根据当时的网络情况存在延迟显示。");
                supportContainer.setVisibility(View.VISIBLE);
                supportContainer.setVisibility(View.VISIBLE);
                supportDetailView.setVisibility(View.VISIBLE);
                // The support heading is replaced for history only, so the text below reads as a
                // support range rather than a formula.
                supportLabel.setText("支持范围");
                supportDetailView.setText("支持远航、云帆证券账户最近1年内的沪深、香港、美国普通股票类型的成交记录标记展示。");
                // The usage section is repurposed to hold the notice text, under a new heading.
                useLabel.setText("提示");
                useDetailView.setText("为提高您的使用体验，您有权自主选择是否开启本功能，若您点击开启，则您在星河app绑定的远航证券或云帆证券账户的历史交易信息（交易价格、数量、时点）将在K线图上予以体现，该等信息仅您个人可见，第三方无法访问该等信息。\n" +
                        "\n" +
                        "该等信息仅加密保存在您所使用的设备缓存中，我们不会对此采取收集、存储、对外提供及除本项功能外的使用行为。\n" +
                        "\n" +
                        "历史交易信息仅供参考，实际情况以交易涉及的券商记录为准。\n");
                break;
        }

    }
}
