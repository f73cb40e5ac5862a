/*
 * Shows the explanation and editable parameters of one K-line chart indicator, chosen by a label
 * passed in the launching intent, and writes the edited values back to the shared algorithm
 * settings. onCreate fills the title and explanatory text, loads the current AlgorithmDetailBean
 * from AlgorithmManager, and hands it to ExplainItemAdapter along with the indicator's row
 * descriptions. Each adapter change runs the indicator's apply method, which reads every row's
 * number and switch, replaces empty or out-of-range numbers with a fixed fallback, and saves the
 * whole bean locally. Leaving the screen repeats that step, packs the values into an AlgorithmData
 * entry and uploads the accumulated entries. The reset control puts a freshly constructed bean in
 * place of the indicator's section instead.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.UserManager;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.adapter.ExplainItemAdapter;
import com.sollenex.android.stock.model.AlgorithmData;
import com.sollenex.android.stock.view.DynamicNumberSettingView;
import com.sollenex.android.stock.view.ScrollListView;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every string switch in this class uses the same ten indicator labels. A label that matches none
 * of them gets no title or text change, an empty row list, and no apply, save or upload, although
 * the reset control still tracks an event, persists the detail object and redraws the list.
 */
public class KLineSettingExplainActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private TextView titleText;
    /**
     * Serves both as the reset button and as a status marker. Its text colour comes from the
     * attr_turn_to_default theme attribute while the indicator's bean matches a newly constructed
     * one, and from blu_level3 otherwise.
     */
    private TextView turnToDefaultText;
    /**
     * The apply methods read rows by child position, with child 0 as the first parameter. The
     * adapter's row order therefore decides which field each value lands in, and the child count
     * must equal the indicator's parameter count or nothing is read.
     */
    private ScrollListView settingsList;
    /**
     * Created in onCreate before setupList fills it. Its data-changed callback and reset flag are
     * the only links between row edits and this activity's apply and reset logic.
     */
    private ExplainItemAdapter adapter;
    /**
     * Label read from the intent extra that selects the text, the row list and the bean section in
     * every switch below. It must not be null, because a switch on a null String throws
     * NullPointerException before any case is tried.
     */
    private String indicatorType;
    private TextView introduceText;
    private TextView useDetailText;
    /**
     * Shared settings object that setupList fetches from AlgorithmManager. The adapter, the apply
     * methods and the reset handler all read or replace its per-indicator beans. Every apply call
     * that passes its row-count check writes the whole object back through saveAlgorithmDetail.
     */
    private AlgorithmDetailBean algorithmDetail;
    /**
     * Entries built by saveIndicatorSettings. Every uploadSettings call sends the full list.
     */
    private ArrayList<AlgorithmData> pendingAlgorithmData = new ArrayList<>();

    /**
     * Sets up the screen in a fixed order: layout and view lookups, click wiring, explanatory
     * text, list data, and finally the data-changed listener, which is registered only once
     * algorithmDetail exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own back control and title view, found just below, so the
        // framework action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_kline_setting_explain);
        disableSwipeBack();

        // The extra key must match the one the launching code uses. Without it the value is null
        // and the first switch in showExplainText throws.
        indicatorType = getIntent().getStringExtra("extra_kline_indicator_type");
        backLayout = (RelativeLayout) findViewById(R.id.algorithm_about_action_back);
        titleText = (TextView) findViewById(R.id.algorithm_about_action_bar_title);
        turnToDefaultText = (TextView) findViewById(R.id.algorithm_about_turn_to_default);

        // Both controls share the same listener body, which branches on the clicked view's id.
        bindClickListeners(backLayout);
        bindClickListeners(turnToDefaultText);

        settingsList = (ScrollListView) findViewById(R.id.explain_items_list_view);
        // With the divider cleared, the list draws its rows without separators between them.
        settingsList.setDivider(null);
        adapter = new ExplainItemAdapter(this);
        introduceText = (TextView) findViewById(R.id.explain_items_introduce_detail);
        useDetailText = (TextView) findViewById(R.id.explain_items_use_detail);
        // showExplainText only touches the three text views, so it can run before setupList.
        // setupList, however, must run before any listener fires, because the click and
        // data-changed handlers dereference algorithmDetail, which only setupList assigns.
        showExplainText(indicatorType);
        setupList();
        // The adapter invokes this callback. Each call writes the current row contents for the
        // active indicator into algorithmDetail and saves it, then recolours the reset control by
        // comparing the edited bean with a default one. An unknown label matches no case and does
        // nothing.
        adapter.setOnDataChangedListener(new ExplainItemAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                // Apply the edited values and highlight "reset" only when they differ from the defaults
                switch (indicatorType) {
                    // Each case follows the same three steps with its own apply method and bean
                    // class: apply and save the rows, build a fresh bean, then compare the two
                    // toString results.
                    case "成交量":
                        applyVolumeSettings();
                        AlgorithmDetailBean.VolumeBean volumeBean = new AlgorithmDetailBean.VolumeBean();
                        // Equality is decided solely by the two beans' toString output. When the
                        // apply step's row-count check fails, the bean keeps its previous contents
                        // and the comparison still runs against them.
                        if (TextUtils.equals(algorithmDetail.getVolumeBean().toString(), volumeBean.toString())) {
                            // Matching the default uses the themed attribute colour. A mismatch
                            // falls to the fixed blu_level3 colour in the else branch.
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "MACD":
                        applyMacdSettings();
                        AlgorithmDetailBean.MacdBean macdBean = new AlgorithmDetailBean.MacdBean();
                        if (TextUtils.equals(algorithmDetail.getMacdBean().toString(), macdBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "KDJ":
                        applyKdjSettings();
                        AlgorithmDetailBean.KdjBean kdjBean = new AlgorithmDetailBean.KdjBean();
                        if (TextUtils.equals(algorithmDetail.getKdjBean().toString(), kdjBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "BOLL":
                        applyBollSettings();
                        AlgorithmDetailBean.BollBean bollBean = new AlgorithmDetailBean.BollBean();
                        if (TextUtils.equals(algorithmDetail.getBollBean().toString(), bollBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "MA":
                        applyMaSettings();
                        AlgorithmDetailBean.MaBean maBean = new AlgorithmDetailBean.MaBean();
                        if (TextUtils.equals(algorithmDetail.getMaBean().toString(), maBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "BIAS":
                        applyBiasSettings();
                        AlgorithmDetailBean.BiasBean biasBean = new AlgorithmDetailBean.BiasBean();
                        if (TextUtils.equals(algorithmDetail.getBiasBean().toString(), biasBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "CCI":
                        applyCciSettings();
                        AlgorithmDetailBean.CciBean cciBean = new AlgorithmDetailBean.CciBean();
                        if (TextUtils.equals(algorithmDetail.getCciBean().toString(), cciBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "PSY":
                        applyPsySettings();
                        AlgorithmDetailBean.PsyBean psyBean = new AlgorithmDetailBean.PsyBean();
                        if (TextUtils.equals(algorithmDetail.getPsyBean().toString(), psyBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // RSI is compared and recoloured exactly like the cases above. Only the apply
                    // method and bean class differ.
                    case "RSI":
                        applyRsiSettings();
                        AlgorithmDetailBean.RsiBean rsiBean = new AlgorithmDetailBean.RsiBean();
                        if (TextUtils.equals(algorithmDetail.getRsiBean().toString(), rsiBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    case "WR":
                        applyWrSettings();
                        AlgorithmDetailBean.WrBean wrBean = new AlgorithmDetailBean.WrBean();
                        if (TextUtils.equals(algorithmDetail.getWrBean().toString(), wrBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                }


            }
        });

    }

    /**
     * Installs one listener on the given view. The action depends entirely on that view's id, so
     * only the back layout and the reset text get any behaviour from it.
     */
    private void bindClickListeners(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.algorithm_about_action_back:
                        // The save runs before finish, so the apply step reads the rows and the
                        // upload starts with the final values before the activity begins closing.
                        saveIndicatorSettings();
                        finish();
                        break;
                    case R.id.algorithm_about_turn_to_default:
                        //这里是重置算法的逻辑
                        adapter.setResetToDefault(true);
                        // Stays empty when the label matches no case, in which case the tracking
                        // event is sent with an empty name and no bean is replaced.
                        String name = "";
                        switch (indicatorType) {
                            case "成交量":
                                name = "volume";
                                // Each case replaces only the active indicator's bean with a newly
                                // constructed one. Settings for the other indicators inside
                                // algorithmDetail are left as they were.
                                algorithmDetail.setVolumeBean(new AlgorithmDetailBean.VolumeBean());
                                break;
                            case "MACD":
                                name = "macd";
                                algorithmDetail.setMacdBean(new AlgorithmDetailBean.MacdBean());
                                break;
                            case "KDJ":
                                name = "kdj";
                                algorithmDetail.setKdjBean(new AlgorithmDetailBean.KdjBean());
                                break;
                            case "BOLL":
                                name = "boll";
                                algorithmDetail.setBollBean(new AlgorithmDetailBean.BollBean());
                                break;
                            case "MA":
                                name = "ma";
                                algorithmDetail.setMaBean(new AlgorithmDetailBean.MaBean());
                                break;
                            case "BIAS":
                                name = "bias";
                                algorithmDetail.setBiasBean(new AlgorithmDetailBean.BiasBean());
                                break;
                            case "CCI":
                                name = "cci";
                                algorithmDetail.setCciBean(new AlgorithmDetailBean.CciBean());
                                break;
                            case "PSY":
                                name = "psy";
                                algorithmDetail.setPsyBean(new AlgorithmDetailBean.PsyBean());
                                break;
                            case "RSI":
                                name = "rsi";
                                algorithmDetail.setRsiBean(new AlgorithmDetailBean.RsiBean());
                                break;
                            case "WR":
                                name = "wr";
                                algorithmDetail.setWrBean(new AlgorithmDetailBean.WrBean());
                                break;
                            // An unknown label skips the bean swap, but the tracking, save, redraw
                            // and recolour steps below still run.
                            default:
                                break;
                        }
                        // The event codes are passed through unchanged. The two properties record
                        // the lower-case type of the reset indicator and the current user id
                        // converted to a string.
                        TrackEvent event = new TrackEvent(1609, 3);
                        event.addProperty("name", name);
                        event.addProperty("uid", String.valueOf(UserManager.getInstance().getUserId()));
                        EventTracker.getInstance().track(event);
                        // A reset is persisted locally at once, but it adds nothing to
                        // pendingAlgorithmData and starts no upload. The next back press applies
                        // and uploads whatever the rows then hold.
                        AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
                        adapter.notifyDataSetChanged();
                        // The colour is set straight to the default state without the toString
                        // comparison, because the bean was just replaced with a fresh instance.
                        turnToDefaultText.setTextColor(DensityUtil.getColorFromAttr(R.attr.attr_turn_to_default, KLineSettingExplainActivity.this));
                        break;
                }
            }
        });
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    // Stores the edited values of the current indicator and queues them for upload
    private void saveIndicatorSettings() {
        // Each case first runs its apply method so algorithmDetail holds the clamped row values.
        // It then copies every parameter's value and on/off flag into a new AlgorithmData stamped
        // with the current time, appends it to pendingAlgorithmData, and calls uploadSettings.
        // Earlier entries stay in the list, so a second save sends both.
        switch (indicatorType) {
            case "成交量":
                // If the row-count check inside the apply method fails, the values copied below
                // are whatever the bean already held, such as the ones loaded in setupList.
                applyVolumeSettings();
                AlgorithmData volumeAlgorithmData = new AlgorithmData();
                volumeAlgorithmData.setUpdate_time(System.currentTimeMillis());
                volumeAlgorithmData.setType("volume");
                // Volume sends two entries, v1 and v2, in row order.
                ArrayList<AlgorithmData.SettingsBean> volumeSettings = new ArrayList<>();
                AlgorithmData.SettingsBean v1 = new AlgorithmData.SettingsBean();
                v1.setName("v1");
                v1.setValue(algorithmDetail.getVolumeBean().getV1().getValue());
                v1.setOn_off(algorithmDetail.getVolumeBean().getV1().getOnOff());
                volumeSettings.add(v1);
                AlgorithmData.SettingsBean v2 = new AlgorithmData.SettingsBean();
                v2.setName("v2");
                v2.setValue(algorithmDetail.getVolumeBean().getV2().getValue());
                v2.setOn_off(algorithmDetail.getVolumeBean().getV2().getOnOff());
                volumeSettings.add(v2);
                volumeAlgorithmData.setSettings(volumeSettings);
                pendingAlgorithmData.add(volumeAlgorithmData);
                uploadSettings();
                break;
            case "MACD":
                applyMacdSettings();
                AlgorithmData macdAlgorithmData = new AlgorithmData();
                macdAlgorithmData.setUpdate_time(System.currentTimeMillis());
                macdAlgorithmData.setType("macd");
                // MACD sends three entries named s, l and m, taken from the bean's S, L and M
                // parameters.
                ArrayList<AlgorithmData.SettingsBean> macdSetttings = new ArrayList<>();
                AlgorithmData.SettingsBean s = new AlgorithmData.SettingsBean();
                s.setName("s");
                s.setValue(algorithmDetail.getMacdBean().getS().getValue());
                s.setOn_off(algorithmDetail.getMacdBean().getS().getOnOff());
                macdSetttings.add(s);
                AlgorithmData.SettingsBean l = new AlgorithmData.SettingsBean();
                l.setName("l");
                l.setValue(algorithmDetail.getMacdBean().getL().getValue());
                l.setOn_off(algorithmDetail.getMacdBean().getL().getOnOff());
                macdSetttings.add(l);
                AlgorithmData.SettingsBean m = new AlgorithmData.SettingsBean();
                m.setName("m");
                m.setValue(algorithmDetail.getMacdBean().getM().getValue());
                m.setOn_off(algorithmDetail.getMacdBean().getM().getOnOff());
                macdSetttings.add(m);
                macdAlgorithmData.setSettings(macdSetttings);
                pendingAlgorithmData.add(macdAlgorithmData);
                uploadSettings();
                break;
            case "KDJ":
                applyKdjSettings();
                AlgorithmData kdjAlgorithmData = new AlgorithmData();
                kdjAlgorithmData.setUpdate_time(System.currentTimeMillis());
                kdjAlgorithmData.setType("kdj");
                // KDJ sends n, m1 and m2, matching the three rows read by applyKdjSettings.
                ArrayList<AlgorithmData.SettingsBean> kdjSettings = new ArrayList<>();
                AlgorithmData.SettingsBean n = new AlgorithmData.SettingsBean();
                n.setName("n");
                n.setValue(algorithmDetail.getKdjBean().getN().getValue());
                n.setOn_off(algorithmDetail.getKdjBean().getN().getOnOff());
                kdjSettings.add(n);
                AlgorithmData.SettingsBean m1 = new AlgorithmData.SettingsBean();
                m1.setName("m1");
                m1.setValue(algorithmDetail.getKdjBean().getM1().getValue());
                m1.setOn_off(algorithmDetail.getKdjBean().getM1().getOnOff());
                kdjSettings.add(m1);
                AlgorithmData.SettingsBean m2 = new AlgorithmData.SettingsBean();
                m2.setName("m2");
                m2.setValue(algorithmDetail.getKdjBean().getM2().getValue());
                m2.setOn_off(algorithmDetail.getKdjBean().getM2().getOnOff());
                kdjSettings.add(m2);
                kdjAlgorithmData.setSettings(kdjSettings);
                pendingAlgorithmData.add(kdjAlgorithmData);
                uploadSettings();
                break;
            case "BOLL":
                applyBollSettings();
                AlgorithmData bollAlgorithmData = new AlgorithmData();
                bollAlgorithmData.setUpdate_time(System.currentTimeMillis());
                bollAlgorithmData.setType("boll");
                // The BOLL period is sent under the name n, the same name KDJ uses for its first
                // parameter. Only the entry's type field, boll or kdj, tells them apart.
                ArrayList<AlgorithmData.SettingsBean> bollSettings = new ArrayList<>();
                AlgorithmData.SettingsBean n1 = new AlgorithmData.SettingsBean();
                n1.setName("n");
                n1.setValue(algorithmDetail.getBollBean().getN().getValue());
                n1.setOn_off(algorithmDetail.getBollBean().getN().getOnOff());
                bollSettings.add(n1);
                AlgorithmData.SettingsBean k = new AlgorithmData.SettingsBean();
                k.setName("k");
                k.setValue(algorithmDetail.getBollBean().getK().getValue());
                k.setOn_off(algorithmDetail.getBollBean().getK().getOnOff());
                bollSettings.add(k);
                bollAlgorithmData.setSettings(bollSettings);
                pendingAlgorithmData.add(bollAlgorithmData);
                uploadSettings();
                break;
            case "MA":
                applyMaSettings();
                AlgorithmData maAlgorithmData = new AlgorithmData();
                maAlgorithmData.setUpdate_time(System.currentTimeMillis());
                maAlgorithmData.setType("ma");
                // MA is the largest case, with seven entries, ma1 to ma7, one per row that
                // applyMaSettings reads.
                ArrayList<AlgorithmData.SettingsBean> maSettings = new ArrayList<>();
                AlgorithmData.SettingsBean ma1 = new AlgorithmData.SettingsBean();
                ma1.setName("ma1");
                ma1.setValue(algorithmDetail.getMaBean().getMa1().getValue());
                ma1.setOn_off(algorithmDetail.getMaBean().getMa1().getOnOff());
                maSettings.add(ma1);
                AlgorithmData.SettingsBean ma2 = new AlgorithmData.SettingsBean();
                ma2.setName("ma2");
                ma2.setValue(algorithmDetail.getMaBean().getMa2().getValue());
                ma2.setOn_off(algorithmDetail.getMaBean().getMa2().getOnOff());
                maSettings.add(ma2);
                AlgorithmData.SettingsBean ma3 = new AlgorithmData.SettingsBean();
                ma3.setName("ma3");
                ma3.setValue(algorithmDetail.getMaBean().getMa3().getValue());
                ma3.setOn_off(algorithmDetail.getMaBean().getMa3().getOnOff());
                maSettings.add(ma3);
                AlgorithmData.SettingsBean ma4 = new AlgorithmData.SettingsBean();
                ma4.setName("ma4");
                ma4.setValue(algorithmDetail.getMaBean().getMa4().getValue());
                ma4.setOn_off(algorithmDetail.getMaBean().getMa4().getOnOff());
                maSettings.add(ma4);
                AlgorithmData.SettingsBean ma5 = new AlgorithmData.SettingsBean();
                ma5.setName("ma5");
                ma5.setValue(algorithmDetail.getMaBean().getMa5().getValue());
                ma5.setOn_off(algorithmDetail.getMaBean().getMa5().getOnOff());
                maSettings.add(ma5);
                AlgorithmData.SettingsBean ma6 = new AlgorithmData.SettingsBean();
                ma6.setName("ma6");
                ma6.setValue(algorithmDetail.getMaBean().getMa6().getValue());
                ma6.setOn_off(algorithmDetail.getMaBean().getMa6().getOnOff());
                maSettings.add(ma6);
                AlgorithmData.SettingsBean ma7 = new AlgorithmData.SettingsBean();
                ma7.setName("ma7");
                ma7.setValue(algorithmDetail.getMaBean().getMa7().getValue());
                ma7.setOn_off(algorithmDetail.getMaBean().getMa7().getOnOff());
                maSettings.add(ma7);
                maAlgorithmData.setSettings(maSettings);
                pendingAlgorithmData.add(maAlgorithmData);
                uploadSettings();
                break;
            case "BIAS":
                applyBiasSettings();
                AlgorithmData biasAlgorithmData = new AlgorithmData();
                biasAlgorithmData.setUpdate_time(System.currentTimeMillis());
                biasAlgorithmData.setType("bias");
                ArrayList<AlgorithmData.SettingsBean> biasSettings = new ArrayList<>();
                AlgorithmData.SettingsBean b1 = new AlgorithmData.SettingsBean();
                b1.setName("b1");
                b1.setValue(algorithmDetail.getBiasBean().getB1().getValue());
                b1.setOn_off(algorithmDetail.getBiasBean().getB1().getOnOff());
                biasSettings.add(b1);
                AlgorithmData.SettingsBean b2 = new AlgorithmData.SettingsBean();
                b2.setName("b2");
                b2.setValue(algorithmDetail.getBiasBean().getB2().getValue());
                b2.setOn_off(algorithmDetail.getBiasBean().getB2().getOnOff());
                biasSettings.add(b2);
                AlgorithmData.SettingsBean b3 = new AlgorithmData.SettingsBean();
                b3.setName("b3");
                b3.setValue(algorithmDetail.getBiasBean().getB3().getValue());
                b3.setOn_off(algorithmDetail.getBiasBean().getB3().getOnOff());
                biasSettings.add(b3);
                biasAlgorithmData.setSettings(biasSettings);
                pendingAlgorithmData.add(biasAlgorithmData);
                uploadSettings();
                break;
            case "CCI":
                applyCciSettings();
                AlgorithmData cciAlgorithmData = new AlgorithmData();
                cciAlgorithmData.setUpdate_time(System.currentTimeMillis());
                cciAlgorithmData.setType("cci");
                // CCI has a single entry, named cci_n, built from the bean's getCcin parameter.
                ArrayList<AlgorithmData.SettingsBean> cciSettings = new ArrayList<>();
                AlgorithmData.SettingsBean cci_n = new AlgorithmData.SettingsBean();
                cci_n.setName("cci_n");
                cci_n.setValue(algorithmDetail.getCciBean().getCcin().getValue());
                cci_n.setOn_off(algorithmDetail.getCciBean().getCcin().getOnOff());
                cciSettings.add(cci_n);
                cciAlgorithmData.setSettings(cciSettings);
                pendingAlgorithmData.add(cciAlgorithmData);
                uploadSettings();
                break;
            case "PSY":
                applyPsySettings();
                AlgorithmData psyAlgorithmData = new AlgorithmData();
                psyAlgorithmData.setUpdate_time(System.currentTimeMillis());
                psyAlgorithmData.setType("psy");
                // PSY sends psy for the bean's getPsy value and psy_ma for getPsyMa, in that
                // order.
                ArrayList<AlgorithmData.SettingsBean> psySettings = new ArrayList<>();
                AlgorithmData.SettingsBean psy_n = new AlgorithmData.SettingsBean();
                psy_n.setName("psy");
                psy_n.setValue(algorithmDetail.getPsyBean().getPsy().getValue());
                psy_n.setOn_off(algorithmDetail.getPsyBean().getPsy().getOnOff());
                psySettings.add(psy_n);
                AlgorithmData.SettingsBean psy_ma = new AlgorithmData.SettingsBean();
                psy_ma.setName("psy_ma");
                psy_ma.setValue(algorithmDetail.getPsyBean().getPsyMa().getValue());
                psy_ma.setOn_off(algorithmDetail.getPsyBean().getPsyMa().getOnOff());
                psySettings.add(psy_ma);
                psyAlgorithmData.setSettings(psySettings);
                pendingAlgorithmData.add(psyAlgorithmData);
                uploadSettings();
                break;
            case "RSI":
                applyRsiSettings();
                AlgorithmData rsiAlgorithmData = new AlgorithmData();
                rsiAlgorithmData.setUpdate_time(System.currentTimeMillis());
                rsiAlgorithmData.setType("rsi");
                // The RSI entry names carry an rsi_ prefix, rsi_s, rsi_l and rsi_m, unlike MACD's
                // bare s, l and m.
                ArrayList<AlgorithmData.SettingsBean> rsiSettings = new ArrayList<>();
                AlgorithmData.SettingsBean rsis = new AlgorithmData.SettingsBean();
                rsis.setName("rsi_s");
                rsis.setValue(algorithmDetail.getRsiBean().getRsis().getValue());
                rsis.setOn_off(algorithmDetail.getRsiBean().getRsis().getOnOff());
                rsiSettings.add(rsis);
                AlgorithmData.SettingsBean rsil = new AlgorithmData.SettingsBean();
                rsil.setName("rsi_l");
                rsil.setValue(algorithmDetail.getRsiBean().getRsil().getValue());
                rsil.setOn_off(algorithmDetail.getRsiBean().getRsil().getOnOff());
                rsiSettings.add(rsil);
                AlgorithmData.SettingsBean rsim = new AlgorithmData.SettingsBean();
                rsim.setName("rsi_m");
                rsim.setValue(algorithmDetail.getRsiBean().getRsim().getValue());
                rsim.setOn_off(algorithmDetail.getRsiBean().getRsim().getOnOff());
                rsiSettings.add(rsim);
                rsiAlgorithmData.setSettings(rsiSettings);
                pendingAlgorithmData.add(rsiAlgorithmData);
                uploadSettings();
                break;
            case "WR":
                applyWrSettings();
                AlgorithmData wrAlgorithmData = new AlgorithmData();
                wrAlgorithmData.setUpdate_time(System.currentTimeMillis());
                wrAlgorithmData.setType("wr");
                // WR sends wr_s and wr_l, matching the two rows read by applyWrSettings.
                ArrayList<AlgorithmData.SettingsBean> wrSettings = new ArrayList<>();
                AlgorithmData.SettingsBean wrs = new AlgorithmData.SettingsBean();
                wrs.setName("wr_s");
                wrs.setValue(algorithmDetail.getWrBean().getWrs().getValue());
                wrs.setOn_off(algorithmDetail.getWrBean().getWrs().getOnOff());
                wrSettings.add(wrs);
                AlgorithmData.SettingsBean wrl = new AlgorithmData.SettingsBean();
                wrl.setName("wr_l");
                wrl.setValue(algorithmDetail.getWrBean().getWrl().getValue());
                wrl.setOn_off(algorithmDetail.getWrBean().getWrl().getOnOff());
                wrSettings.add(wrl);
                wrAlgorithmData.setSettings(wrSettings);
                pendingAlgorithmData.add(wrAlgorithmData);
                uploadSettings();
                break;
            // An unknown label adds no entry and skips uploadSettings entirely.
            default:
                break;
        }

    }

    /**
     * Acts only when the list holds exactly two children; otherwise it returns without touching or
     * saving algorithmDetail. Each row is a LinearLayout whose first child is a
     * DynamicNumberSettingView. Its text gives the period and its switch gives the on/off state,
     * stored as 1 or 0.
     */
    private void applyWrSettings() {
        if (settingsList != null && settingsList.getChildCount() == 2) {
            //下面的逻辑说明，本地没有设定的话，algorithmData也为默认值
            DynamicNumberSettingView wrsSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String wrsStr = wrsSettingView.getDynamicNumber().getText().toString();
            boolean wrsOnOff = wrsSettingView.getSwitchButton().isChecked();
            // Empty text, or a number outside 2..100, falls back to 6; for example, "1" becomes 6
            // while "100" is kept. Text that is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException, and the same holds in every apply method.
            if (TextUtils.isEmpty(wrsStr) || Integer.valueOf(wrsStr) > 100 || Integer.valueOf(wrsStr) < 2) {
                wrsStr = "6";
            }
            algorithmDetail.getWrBean().getWrs().setValue(Integer.valueOf(wrsStr));
            algorithmDetail.getWrBean().getWrs().setOnOff(wrsOnOff ? 1 : 0);

            DynamicNumberSettingView wrlSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String wrlStr = wrlSettingView.getDynamicNumber().getText().toString();
            boolean wrlOnOff = wrlSettingView.getSwitchButton().isChecked();
            // The long WR period uses the same 2..100 range with 12 as its fallback, so "0" is
            // stored as 12.
            if (TextUtils.isEmpty(wrlStr) || Integer.valueOf(wrlStr) > 100 || Integer.valueOf(wrlStr) < 2) {
                wrlStr = "12";
            }
            algorithmDetail.getWrBean().getWrl().setValue(Integer.valueOf(wrlStr));
            algorithmDetail.getWrBean().getWrl().setOnOff(wrlOnOff ? 1 : 0);

            // Stamping the update time and type on the indicator's bean, then saving the whole
            // detail object, keeps local storage current after every apply, including each one
            // triggered by the data-changed callback.
            algorithmDetail.getWrBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getWrBean().setType("wr");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Acts only on exactly three rows. Each period must lie in 2..100, and the fallbacks in row
     * order are 6, 12 and 24.
     */
    private void applyRsiSettings() {
        if (settingsList != null && settingsList.getChildCount() == 3) {
            DynamicNumberSettingView rsisSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String rsisStr = rsisSettingView.getDynamicNumber().getText().toString();
            boolean rsisOnOff = rsisSettingView.getSwitchButton().isChecked();
            // For example, "150" in the first row is replaced by 6 before parsing, and "2" is
            // kept.
            if (TextUtils.isEmpty(rsisStr) || Integer.valueOf(rsisStr) > 100 || Integer.valueOf(rsisStr) < 2) {
                rsisStr = "6";
            }
            algorithmDetail.getRsiBean().getRsis().setValue(Integer.valueOf(rsisStr));
            algorithmDetail.getRsiBean().getRsis().setOnOff(rsisOnOff ? 1 : 0);

            DynamicNumberSettingView rsilSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String rsilStr = rsilSettingView.getDynamicNumber().getText().toString();
            boolean rsilOnOff = rsilSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(rsilStr) || Integer.valueOf(rsilStr) > 100 || Integer.valueOf(rsilStr) < 2) {
                rsilStr = "12";
            }
            algorithmDetail.getRsiBean().getRsil().setValue(Integer.valueOf(rsilStr));
            algorithmDetail.getRsiBean().getRsil().setOnOff(rsilOnOff ? 1 : 0);

            DynamicNumberSettingView rsimSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(2)).getChildAt(0);
            String rsimStr = rsimSettingView.getDynamicNumber().getText().toString();
            boolean rsimOnOff = rsimSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(rsimStr) || Integer.valueOf(rsimStr) > 100 || Integer.valueOf(rsimStr) < 2) {
                // The third RSI row falls back to 24, the largest of the three fallbacks.
                rsimStr = "24";
            }
            algorithmDetail.getRsiBean().getRsim().setValue(Integer.valueOf(rsimStr));
            algorithmDetail.getRsiBean().getRsim().setOnOff(rsimOnOff ? 1 : 0);

            algorithmDetail.getRsiBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getRsiBean().setType("rsi");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Two PSY rows, both limited to 2..100. The first falls back to 12 and the second to 6, the
     * reverse of WR's order.
     */
    private void applyPsySettings() {
        if (settingsList != null && settingsList.getChildCount() == 2) {
            DynamicNumberSettingView psy_nSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String psy_nStr = psy_nSettingView.getDynamicNumber().getText().toString();
            boolean psy_nOnOff = psy_nSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(psy_nStr) || Integer.valueOf(psy_nStr) > 100 || Integer.valueOf(psy_nStr) < 2) {
                psy_nStr = "12";
            }
            algorithmDetail.getPsyBean().getPsy().setValue(Integer.valueOf(psy_nStr));
            algorithmDetail.getPsyBean().getPsy().setOnOff(psy_nOnOff ? 1 : 0);

            DynamicNumberSettingView psy_MaSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String psy_MaStr = psy_MaSettingView.getDynamicNumber().getText().toString();
            boolean psy_MaOnOff = psy_MaSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(psy_MaStr) || Integer.valueOf(psy_MaStr) > 100 || Integer.valueOf(psy_MaStr) < 2) {
                psy_MaStr = "6";
            }
            algorithmDetail.getPsyBean().getPsyMa().setValue(Integer.valueOf(psy_MaStr));
            algorithmDetail.getPsyBean().getPsyMa().setOnOff(psy_MaOnOff ? 1 : 0);

            algorithmDetail.getPsyBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getPsyBean().setType("psy");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * CCI has one row, so the guard requires a single child. The period is limited to 2..100 with
     * 14 as its fallback; for example, "101" is stored as 14.
     */
    private void applyCciSettings() {
        if (settingsList != null && settingsList.getChildCount() == 1) {
            DynamicNumberSettingView cciSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String cciStr = cciSettingView.getDynamicNumber().getText().toString();
            boolean cciOnOff = cciSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(cciStr) || Integer.valueOf(cciStr) > 100 || Integer.valueOf(cciStr) < 2) {
                cciStr = "14";
            }
            algorithmDetail.getCciBean().getCcin().setValue(Integer.valueOf(cciStr));
            algorithmDetail.getCciBean().getCcin().setOnOff(cciOnOff ? 1 : 0);

            algorithmDetail.getCciBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getCciBean().setType("cci");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Three BIAS rows limited to 1..100, a lower bound of 1 rather than the 2 used by RSI, WR, PSY
     * and CCI, so "1" is kept here. The fallbacks are 6, 12 and 24 in row order.
     */
    private void applyBiasSettings() {
        if (settingsList != null && settingsList.getChildCount() == 3) {
            //下面的逻辑说明，本地没有设定的话，algorithmData也为默认值
            DynamicNumberSettingView b1SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String b1Str = b1SettingView.getDynamicNumber().getText().toString();
            boolean b1OnOff = b1SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(b1Str) || Integer.valueOf(b1Str) > 100 || Integer.valueOf(b1Str) < 1) {
                b1Str = "6";
            }
            algorithmDetail.getBiasBean().getB1().setValue(Integer.valueOf(b1Str));
            algorithmDetail.getBiasBean().getB1().setOnOff(b1OnOff ? 1 : 0);

            DynamicNumberSettingView b2SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String b2Str = b2SettingView.getDynamicNumber().getText().toString();
            boolean b2OnOff = b2SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(b2Str) || Integer.valueOf(b2Str) > 100 || Integer.valueOf(b2Str) < 1) {
                b2Str = "12";
            }
            algorithmDetail.getBiasBean().getB2().setValue(Integer.valueOf(b2Str));
            algorithmDetail.getBiasBean().getB2().setOnOff(b2OnOff ? 1 : 0);

            DynamicNumberSettingView b3SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(2)).getChildAt(0);
            String b3Str = b3SettingView.getDynamicNumber().getText().toString();
            boolean b3OnOff = b3SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(b3Str) || Integer.valueOf(b3Str) > 100 || Integer.valueOf(b3Str) < 1) {
                b3Str = "24";
            }
            algorithmDetail.getBiasBean().getB3().setValue(Integer.valueOf(b3Str));
            algorithmDetail.getBiasBean().getB3().setOnOff(b3OnOff ? 1 : 0);

            algorithmDetail.getBiasBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getBiasBean().setType("bias");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Requires exactly seven rows. Every MA period must lie in 1..250, and the fallbacks in row
     * order are 5, 10, 20, 30, 60, 120 and 250.
     */
    private void applyMaSettings() {
        if (settingsList != null && settingsList.getChildCount() == 7) {
            DynamicNumberSettingView ma1SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String ma1Str = ma1SettingView.getDynamicNumber().getText().toString();
            boolean ma1OnOff = ma1SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(ma1Str) || Integer.valueOf(ma1Str) > 250 || Integer.valueOf(ma1Str) < 1) {
                ma1Str = "5";
            }
            algorithmDetail.getMaBean().getMa1().setValue(Integer.valueOf(ma1Str));
            algorithmDetail.getMaBean().getMa1().setOnOff(ma1OnOff ? 1 : 0);

            DynamicNumberSettingView ma2SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String ma2Str = ma2SettingView.getDynamicNumber().getText().toString();
            boolean ma2OnOff = ma2SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(ma2Str) || Integer.valueOf(ma2Str) > 250 || Integer.valueOf(ma2Str) < 1) {
                ma2Str = "10";
            }
            algorithmDetail.getMaBean().getMa2().setValue(Integer.valueOf(ma2Str));
            algorithmDetail.getMaBean().getMa2().setOnOff(ma2OnOff ? 1 : 0);

            DynamicNumberSettingView ma3SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(2)).getChildAt(0);
            String ma3Str = ma3SettingView.getDynamicNumber().getText().toString();
            boolean ma3OnOff = ma3SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(ma3Str) || Integer.valueOf(ma3Str) > 250 || Integer.valueOf(ma3Str) < 1) {
                ma3Str = "20";
            }
            algorithmDetail.getMaBean().getMa3().setValue(Integer.valueOf(ma3Str));
            algorithmDetail.getMaBean().getMa3().setOnOff(ma3OnOff ? 1 : 0);

            DynamicNumberSettingView ma4SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(3)).getChildAt(0);
            String ma4Str = ma4SettingView.getDynamicNumber().getText().toString();
            boolean ma4OnOff = ma4SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(ma4Str) || Integer.valueOf(ma4Str) > 250 || Integer.valueOf(ma4Str) < 1) {
                ma4Str = "30";
            }
            algorithmDetail.getMaBean().getMa4().setValue(Integer.valueOf(ma4Str));
            algorithmDetail.getMaBean().getMa4().setOnOff(ma4OnOff ? 1 : 0);

            DynamicNumberSettingView ma5SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(4)).getChildAt(0);
            String ma5Str = ma5SettingView.getDynamicNumber().getText().toString();
            boolean ma5OnOff = ma5SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(ma5Str) || Integer.valueOf(ma5Str) > 250 || Integer.valueOf(ma5Str) < 1) {
                ma5Str = "60";
            }
            algorithmDetail.getMaBean().getMa5().setValue(Integer.valueOf(ma5Str));
            algorithmDetail.getMaBean().getMa5().setOnOff(ma5OnOff ? 1 : 0);

            DynamicNumberSettingView ma6SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(5)).getChildAt(0);
            String ma6Str = ma6SettingView.getDynamicNumber().getText().toString();
            boolean ma6OnOff = ma6SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(ma6Str) || Integer.valueOf(ma6Str) > 250 || Integer.valueOf(ma6Str) < 1) {
                ma6Str = "120";
            }
            algorithmDetail.getMaBean().getMa6().setValue(Integer.valueOf(ma6Str));
            algorithmDetail.getMaBean().getMa6().setOnOff(ma6OnOff ? 1 : 0);

            DynamicNumberSettingView ma7SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(6)).getChildAt(0);
            String ma7Str = ma7SettingView.getDynamicNumber().getText().toString();
            boolean ma7OnOff = ma7SettingView.getSwitchButton().isChecked();
            // The last row's fallback equals the upper bound: "300" is replaced by 250, and "250"
            // typed directly is kept unchanged.
            if (TextUtils.isEmpty(ma7Str) || Integer.valueOf(ma7Str) > 250 || Integer.valueOf(ma7Str) < 1) {
                ma7Str = "250";
            }
            algorithmDetail.getMaBean().getMa7().setValue(Integer.valueOf(ma7Str));
            algorithmDetail.getMaBean().getMa7().setOnOff(ma7OnOff ? 1 : 0);

            algorithmDetail.getMaBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getMaBean().setType("ma");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Two BOLL rows with different ranges. The period must be 5..100 and falls back to 20. The
     * second parameter must be 1..10 and falls back to 2.
     */
    private void applyBollSettings() {
        if (settingsList != null && settingsList.getChildCount() == 2) {
            DynamicNumberSettingView bollnSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String bollnStr = bollnSettingView.getDynamicNumber().getText().toString();
            boolean bollnOnOff = bollnSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(bollnStr) || Integer.valueOf(bollnStr) > 100 || Integer.valueOf(bollnStr) < 5) {
                bollnStr = "20";
            }
            algorithmDetail.getBollBean().getN().setValue(Integer.valueOf(bollnStr));
            algorithmDetail.getBollBean().getN().setOnOff(bollnOnOff ? 1 : 0);

            DynamicNumberSettingView bollkSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String bollkStr = bollkSettingView.getDynamicNumber().getText().toString();
            boolean bollkOnOff = bollkSettingView.getSwitchButton().isChecked();
            // For example, "11" in the second row exceeds 10 and is stored as 2, while "10" is
            // kept.
            if (TextUtils.isEmpty(bollkStr) || Integer.valueOf(bollkStr) > 10 || Integer.valueOf(bollkStr) < 1) {
                bollkStr = "2";
            }
            algorithmDetail.getBollBean().getK().setValue(Integer.valueOf(bollkStr));
            algorithmDetail.getBollBean().getK().setOnOff(bollkOnOff ? 1 : 0);

            algorithmDetail.getBollBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getBollBean().setType("boll");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * The first KDJ row accepts 1..100 with a fallback of 9. The other two rows both accept 2..40
     * with a fallback of 3.
     */
    private void applyKdjSettings() {
        if (settingsList != null && settingsList.getChildCount() == 3) {
            DynamicNumberSettingView n_nSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String n_nStr = n_nSettingView.getDynamicNumber().getText().toString();
            boolean n_nOnOff = n_nSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(n_nStr) || Integer.valueOf(n_nStr) > 100 || Integer.valueOf(n_nStr) < 1) {
                n_nStr = "9";
            }
            algorithmDetail.getKdjBean().getN().setValue(Integer.valueOf(n_nStr));
            algorithmDetail.getKdjBean().getN().setOnOff(n_nOnOff ? 1 : 0);

            DynamicNumberSettingView m1nSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String m1nStr = m1nSettingView.getDynamicNumber().getText().toString();
            boolean m1nOnOff = m1nSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(m1nStr) || Integer.valueOf(m1nStr) > 40 || Integer.valueOf(m1nStr) < 2) {
                m1nStr = "3";
            }
            algorithmDetail.getKdjBean().getM1().setValue(Integer.valueOf(m1nStr));
            algorithmDetail.getKdjBean().getM1().setOnOff(m1nOnOff ? 1 : 0);

            DynamicNumberSettingView m2nSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(2)).getChildAt(0);
            String m2nStr = m2nSettingView.getDynamicNumber().getText().toString();
            boolean m2nOnOff = m2nSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(m2nStr) || Integer.valueOf(m2nStr) > 40 || Integer.valueOf(m2nStr) < 2) {
                m2nStr = "3";
            }
            algorithmDetail.getKdjBean().getM2().setValue(Integer.valueOf(m2nStr));
            algorithmDetail.getKdjBean().getM2().setOnOff(m2nOnOff ? 1 : 0);

            algorithmDetail.getKdjBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getKdjBean().setType("kdj");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Three MACD rows, each with its own range. s accepts 5..40 and falls back to 12, l accepts
     * 10..100 and falls back to 26, and m accepts 2..40 and falls back to 9.
     */
    private void applyMacdSettings() {
        if (settingsList != null && settingsList.getChildCount() == 3) {
            DynamicNumberSettingView sSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String sStr = sSettingView.getDynamicNumber().getText().toString();
            boolean sOnOff = sSettingView.getSwitchButton().isChecked();
            // For example, "4" in the first row is below 5 and becomes 12, and "41" also becomes
            // 12.
            if (TextUtils.isEmpty(sStr) || Integer.valueOf(sStr) > 40 || Integer.valueOf(sStr) < 5) {
                sStr = "12";
            }
            algorithmDetail.getMacdBean().getS().setValue(Integer.valueOf(sStr));
            algorithmDetail.getMacdBean().getS().setOnOff(sOnOff ? 1 : 0);

            DynamicNumberSettingView lSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String lStr = lSettingView.getDynamicNumber().getText().toString();
            boolean lOnOff = lSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(lStr) || Integer.valueOf(lStr) > 100 || Integer.valueOf(lStr) < 10) {
                lStr = "26";
            }
            algorithmDetail.getMacdBean().getL().setValue(Integer.valueOf(lStr));
            algorithmDetail.getMacdBean().getL().setOnOff(lOnOff ? 1 : 0);

            DynamicNumberSettingView mSettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(2)).getChildAt(0);
            String mStr = mSettingView.getDynamicNumber().getText().toString();
            boolean mOnOff = mSettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(mStr) || Integer.valueOf(mStr) > 40 || Integer.valueOf(mStr) < 2) {
                mStr = "9";
            }
            algorithmDetail.getMacdBean().getM().setValue(Integer.valueOf(mStr));
            algorithmDetail.getMacdBean().getM().setOnOff(mOnOff ? 1 : 0);

            algorithmDetail.getMacdBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getMacdBean().setType("macd");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Two volume rows, both limited to 1..200, with fallbacks of 5 and 10 in row order.
     */
    private void applyVolumeSettings() {
        if (settingsList != null && settingsList.getChildCount() == 2) {
            DynamicNumberSettingView v1SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(0)).getChildAt(0);
            String v1Str = v1SettingView.getDynamicNumber().getText().toString();
            boolean v1OnOff = v1SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(v1Str) || Integer.valueOf(v1Str) > 200 || Integer.valueOf(v1Str) < 1) {
                v1Str = "5";
            }
            algorithmDetail.getVolumeBean().getV1().setValue(Integer.valueOf(v1Str));
            algorithmDetail.getVolumeBean().getV1().setOnOff(v1OnOff ? 1 : 0);

            DynamicNumberSettingView v2SettingView = (DynamicNumberSettingView) ((LinearLayout) settingsList.getChildAt(1)).getChildAt(0);
            String v2Str = v2SettingView.getDynamicNumber().getText().toString();
            boolean v2OnOff = v2SettingView.getSwitchButton().isChecked();
            if (TextUtils.isEmpty(v2Str) || Integer.valueOf(v2Str) > 200 || Integer.valueOf(v2Str) < 1) {
                v2Str = "10";
            }
            algorithmDetail.getVolumeBean().getV2().setValue(Integer.valueOf(v2Str));
            algorithmDetail.getVolumeBean().getV2().setOnOff(v2OnOff ? 1 : 0);
            algorithmDetail.getVolumeBean().setUpdate_time(System.currentTimeMillis());
            algorithmDetail.getVolumeBean().setType("volume");
            AlgorithmManager.getInstance().saveAlgorithmDetail(algorithmDetail);
        }
    }

    /**
     * Runs three steps in order. First, AlgorithmManager syncs settings with this activity and the
     * user id. Second, it is told which indicator label changed. Third, every entry in
     * pendingAlgorithmData is uploaded under the user id as a string.
     */
    private void uploadSettings() {
        AlgorithmManager.getInstance().syncSettings(this, String.valueOf(UserManager.getInstance().getUserId()));
        AlgorithmManager.getInstance().notifySettingChanged(indicatorType);
        // The whole pending list is passed on each call. Both callbacks do nothing, so neither a
        // response nor an error changes pendingAlgorithmData or the screen.
        AlgorithmApi.getInstance().uploadAlgorithmSettings(String.valueOf(UserManager.getInstance().getUserId()), pendingAlgorithmData, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs before the save here, whereas the back-layout click saves
        // first and then calls finish.
        super.onBackPressed();
        saveIndicatorSettings();
    }

    /**
     * Fetches algorithmDetail from AlgorithmManager each time it runs and pairs it with the
     * indicator's row descriptions. An unrecognised label yields an empty list, so the adapter
     * gets no rows to show.
     */
    private void setupList() {
        algorithmDetail = AlgorithmManager.getInstance().getAlgorithmDetail();
        List<AlgorithmDetailBean.ADIBean> list;
        switch (indicatorType) {
            case "成交量":
                list = AlgorithmManager.getInstance().getVolumeExplain().getList();
                break;
            case "MACD":
                list = AlgorithmManager.getInstance().getMacdExplain().getList();
                break;
            case "KDJ":
                list = AlgorithmManager.getInstance().getKdjExplain().getList();
                break;
            case "BOLL":
                list = AlgorithmManager.getInstance().getBollExplain().getList();
                break;
            case "MA":
                list = AlgorithmManager.getInstance().getMaExplain().getList();
                break;
            case "BIAS":
                list = AlgorithmManager.getInstance().getBiasExplain().getList();
                break;
            case "CCI":
                list = AlgorithmManager.getInstance().getCciExplain().getList();
                break;
            case "PSY":
                list = AlgorithmManager.getInstance().getPsyExplain().getList();
                break;
            case "RSI":
                list = AlgorithmManager.getInstance().getRsiExplain().getList();
                break;
            case "WR":
                list = AlgorithmManager.getInstance().getWrExplain().getList();
                break;
            // The empty list still goes to setData, so the adapter is always given a non-null list
            // from this method.
            default:
                list = new ArrayList<>();
                break;
        }
        // The adapter receives the same algorithmDetail reference this activity edits, so its
        // reads and the apply methods' writes go to one object.
        adapter.setData(list, indicatorType, algorithmDetail);
        // The adapter is attached only after setData, so the list is first laid out with complete
        // data.
        settingsList.setAdapter(adapter);
    }

    /**
     * Fills the title, introduction and usage text for the given label. A label outside the ten
     * cases leaves all three views as the layout defined them.
     */
    private void showExplainText(String text) {
        switch (text) {
            case "成交量":
                titleText.setText("成交量");
                introduceText.setText("成交量是指一个时间单位内撮合成交的股数，柱状越高表示成交量越大。");
                useDetailText.setText("1.量增价涨，表示股价将继续上升；\n" +
                        "2.股价随着缓慢递增的成交量而逐渐上涨，渐渐的走势突然变为陡峭上升的爆发行情，成交量急剧增加股价暴涨，但随后成交量大幅萎缩，股价急剧下跌，表示涨势已到末期，有转势可能；\n" +
                        "3.股价经历了较长时间的上涨后放巨量，通常表明多空分歧加大，有实力资金开始派发，后市继续上涨将面临一定困难；\n" +
                        "4.经历了深幅下跌后的巨量一般多为空方力量的最后一次集中释放，后市继续深跌的可能性很小，反弹或反转的时机近在眼前；\n" +
                        "5.如果股市整体下跌，而个股逆势放量，在市场一片喊空声中放量上攻，造成十分醒目的效果。这类个股往往持续时间不长，随后反而加速下跌。");
                break;
            case "MACD":
                titleText.setText("MACD");
                introduceText.setText("MACD指标是利用收盘价的短期（常用为12日）指数移动平均线与长期（常用为26日）指数移动平均线之间的差离状况，对买、卖时机作出研判的技术指标。");
                useDetailText.setText("1.MACD金叉：DIFF线由下向上穿过DEA线，为买入信号；\n" +
                        "2.MACD死叉：DIFF线由上向下穿过DEA线，为卖出信号；\n" +
                        "3.DIFF，DEA线与股价走势发生背离，行情可能出现反转。如股价创新高，DIFF和DEA线未创新高，为卖出信号；股价创新低，DIFF和DEA线未创新低，为买入信号，在实际运用过程中，顶背离比底背离准确性更高。");
                break;
            case "KDJ":
                titleText.setText("KDJ");
                introduceText.setText("KDJ指标结合了动量观念、强弱指标及移动平均线的优点，被广泛用于股市的中短期趋势分析，是期货和股票市场上最常用的技术分析工具。");
                useDetailText.setText("1.K、J线由上向下交叉D线时，为卖出信号。K、J线由下向上交叉D线时，为买入信号；\n" +
                        "2.K、J线高位连续二次向下交叉D线时，卖出信号可靠；K、J线低位连续二次向上交叉D线时，买入信号可靠；\n" +
                        "3.D值小于20为超卖行情，D值大于80为超买行情；\n" +
                        "4.K、D值于50左右徘徊或交叉时，无意义；\n" +
                        "5.可观察K、D值同股价的背离关系，确认高低点。");
                break;
            case "BOLL":
                titleText.setText("BOLL");
                introduceText.setText("布林线（Boll）指标是股市技术分析的常用工具之一，通过计算股价的“标准差”，再求股价的“信赖区间”。");
                useDetailText.setText("1.当布林线的上、中、下轨线同时向上运行时，表明股价强势特征明显，短期内将继续上涨，可持股或中轨线附近买入；\n" +
                        "2.当布林线的上、中、下轨线同时向下运行时，表明股价弱势特征明显，短期内将继续下跌，可观望或中轨线附近卖出；\n" +
                        "3.当布林线的上轨线向下运行，而中轨线和下轨线却还在向上运行时，表明股价处于整理态势之中，如果股价是处于长期上升趋势，可持股或逢低买入；如果股价处于长期下降趋势，可观望或逢高减仓；\n" +
                        "4.布林线的上轨线向上运行，而中轨线和下轨线同时向下运行，表明股价将经历一轮下跌，下跌的幅度将由开口的大小决定，反之，布林线的下轨线向下运行，而中轨线和上轨线同时向上运行，表明股价将经历一轮上涨，上涨的幅度将由开口的大小决定；\n" +
                        "5.当布林线的上、中、下轨线几乎同时处于水平方向横向运行时，则要看股价目前的走势处于什么样的情况下来具体判断。");
                break;
            case "MA":
                // MA is the only case whose title comes from a string resource, read through
                // ThemeManager's context, rather than from a literal.
                titleText.setText(ThemeManager.getInstance().getContext().getString(R.string.label_primary_chart_kline_average));
                introduceText.setText("均线又叫移动平均线，是将某一段时间内的收盘价之和取算数平均后连线，用来反映股价趋势的技术指标。");
                useDetailText.setText("1.上涨行情初期，股价在移动平均线上方运行，短期移动平均线上穿中长期移动平均线，形成黄金交叉，为买入信号；\n" +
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
                titleText.setText("BIAS");
                introduceText.setText("BIAS指标又称乖离率指标，是测量股价偏离均线大小程度的技术指标。");
                useDetailText.setText("1.股价在移动平均线之上，乖离率为正；\n" +
                        "2.股价在移动平均线之下，乖离率为负；\n" +
                        "3.股价与移动平均线相交，乖离率为零；\n" +
                        "4.正的乖离率越大，表明短期股价涨幅过大，股价再度上涨的压力加大，股价受短线获利盘的打压而下跌的可能越大；\n" +
                        "5.负的乖离率越大，空头回补而使股价反弹的可能越大。");
                break;
            case "CCI":
                titleText.setText("CCI");
                introduceText.setText("CCI指标是测量股价是否已超出常态分布范围的技术指标。");
                useDetailText.setText("1.当CCI指标从下向上突破﹢100线而进入非常态区间时，表明股价脱离常态而进入异常波动阶段，中短线应及时买入，如果有比较大的成交量配合，买入信号则更为可靠；\n" +
                        "2.当CCI指标从上向下突破﹣100线而进入非常态区间时，表明股价的盘整阶段已经结束，将进入一个比较长的寻底过程，投资者应以持币观望为主；\n" +
                        "3.当CCI指标从上向下突破﹢100线而重新进入常态区间时，表明股价的上涨阶段可能结束，将进入一个比较长时间的盘整阶段，投资者应及时逢高卖出股票；\n" +
                        "4.当CCI指标从下向上突破﹣100线而重新进入常态区间时，表明股价的探底阶段可能结束，又将进入一个盘整阶段，投资者可以逢低少量买入股票；\n" +
                        "5.当CCI指标在﹣100线至﹢100线的常态区间运行时，投资者可以用KDJ、CCI等其他指标进行研判。");
                break;
            case "PSY":
                titleText.setText("PSY");
                introduceText.setText("PSY指标是研究投资者对股市涨跌产生心理波动的技术指标。");
                useDetailText.setText("1.PSY指标的取值始终是处在0～100之间，0值是PSY指标的下限极值，100是PSY指标的上限极值，50是多空双方的分界线；\n" +
                        "2.PSY值大于50为PSY指标的多方区域，说明N日内上涨的天数大于下跌的天数，多方占主导地位，投资者可持股待涨；\n" +
                        "3.PSY值小于50为PSY指标的空方区域，说明N日内上涨的天数小于下跌的天数，空方占主导地位，投资者宜持币观望；\n" +
                        "4.PSY在50左右徘徊，则反映近期股票指数或股价上涨的天数与下跌的天数基本相等，多空力量维持平衡，投资者以观望为主。");
                break;
            case "RSI":
                titleText.setText("RSI");
                introduceText.setText("RSI指标是根据一定时期内上涨点数和涨跌点数之和的比率制作出的一种技术指标。");
                // The usage text is a single string whose numbered points are separated by newline
                // characters, the same format every case uses.
                useDetailText.setText("1.当6日RSI低于20时，行情进入超卖状态，这是看涨买入信号；\n" +
                        "2.当6日RSI超过80时，行情进入超买状态，这是看跌卖出信号；\n" +
                        "3.当6日RSI在低位向上穿越12日RSI时，形成RSI低位金叉，这是看涨买入信号；\n" +
                        "4.当6日RSI在高位向下穿越12日RSI时，形成RSI高位死叉，这是看跌卖出信号；\n" +
                        "5.当6日RSI连续两次下跌到同一位置获得支撑反弹时，形成RSI的双重底形态，这是看涨买入信号；\n" +
                        "6.当6日RSI连续两次上涨到同一位置里至阻力回落时，形成RSI的双重顶形态，这是看跌卖出信号；\n" +
                        "7.如果股价连创新低的同时RSI指标没有创新低就形成RSI指标底背离，底背离是看涨买入信号；\n" +
                        "8.如果股价连创新高的同时RSI指标不能创新高就形成RSI指标顶背离，顶背离是看跌卖出信号。");
                break;
            case "WR":
                titleText.setText("WR");
                introduceText.setText("WR指标又称威廉超买超卖指标，是一种分析市场短线买卖走势的技术指标。");
                useDetailText.setText("1.从WR的绝对取值方面考虑\n" +
                        "A.当WR高于80，即处于超卖状态，行情即将见底，应当考虑买进；\n" +
                        "B.当WR低于20，即处于超买状态，行情即将见顶，应当考虑卖出。\n" +
                        "2.从WR的曲线形状考虑\n" +
                        "A.在WR进入低位后（低于20），一般要回头，如果这时股价还继续上升，这就产生背离，是卖出的信号；\n" +
                        "B.在WR进入高位后（高于80），一般要反弹，如果这时股价还继续下降，这就产生背离，是买进的信号；\n" +
                        "C.WR连续几次撞顶（底），局部形成双重或多重顶（底），则是卖出（买进）的信号。");
                break;
        }
    }
}
