/*
 * Shows shareholder details for one stock passed in through the Intent: holder counts, top-ten
 * circulating holders, top-ten holders, share capital changes and restricted-share unlocks.
 * onCreate reads the quote, binds the section views, shows a loading dialog and sends four
 * separate requests. Each callback parses its response into one section view, or puts that section
 * into its empty state on error. The two top-ten sections each keep their last parsed model and
 * their selected tab position; a tab click looks up a report timestamp in that model and requests
 * that period again. Only the share-change callback dismisses the loading dialog.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderChange;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderModel;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderNumber;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderTimes;
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderChangeView;
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderNumberView;
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderView;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class F10ShareHolderDetailActivity extends StockModuleBaseActivity {

    /**
     * Section tags passed through the shared request, tab-binding and error paths to pick which
     * section's fields are read or written; they are matched with TextUtils.equals.
     */
    private static final String TYPE_CIRCULA = "type_circula";
    private static final String TYPE_TOP10 = "type_top10";
    /**
     * Intent key under which start() stores the Parcelable StockQuote and readIntent() reads it
     * back.
     */
    static final String EXTRA_STOCK = "extra_stock";
    private ImageView backButton;
    private TextView titleView;
    private TabTitleView numberTitle;
    private F10ShareHolderNumberView numberView;
    private TabTitleView circulaTitle;
    private SNBTabSwitchButtonGroup circulaSwitchButtons;
    private F10ShareHolderView circulaView;
    private TabTitleView top10Title;
    private SNBTabSwitchButtonGroup top10SwitchButtons;
    private F10ShareHolderView top10View;
    private F10ShareHolderChangeView changeView;
    /**
     * Last model parsed for each top-ten section, replaced on every successful response. The
     * switch listeners read its times list to turn a tab position into a report timestamp, so it
     * stays null until the first response for that section arrives.
     */
    private HSF10ShareHolderModel circulaModel;
    private HSF10ShareHolderModel top10Model;
    /**
     * Tab position last clicked in each switcher; a click on the same position is ignored so the
     * current period is not requested again.
     */
    private int circulaSelected;
    private int top10Selected;

    private CommonInfoListView restrictsView;

    private StockQuote stockQuote;


    /**
     * Builds an explicit Intent to this screen with the quote stored under EXTRA_STOCK.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10ShareHolderDetailActivity.class);
        intent.putExtra(EXTRA_STOCK, stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_share_holder_detail);
        // The layout supplies its own back button and title (action_back, action_title), so the
        // support action bar is hidden.
        getSupportActionBar().hide();
        // readIntent must run before requestAllSections, because every request reads
        // stockQuote.symbol.
        readIntent();
        initViews();
        // The dialog stays up until the share-change request's callback dismisses it, whatever the
        // other three requests return.
        showRequestingDialog();
        requestAllSections();
    }

    /**
     * The four requests run concurrently and their callbacks may arrive in any order. Data type 1
     * asks for circulating holders and 0 for all top ten. No period timestamp is passed, and
     * showCalendar is true so that the first response builds the period tabs.
     */
    private void requestAllSections() {
        // 股东人数
        requestNumbers();
        // 十大流通股东
        requestHolders(1, TYPE_CIRCULA, null, true, 0);
        // 十大股东
        requestHolders(0, TYPE_TOP10, null, true, 0);
        // 股份变动以及限售解禁
        requestChanges();
    }

    private void readIntent() {
        // 获取上个页面传递过来的 stockQuote
        if (getIntent() != null && getIntent().hasExtra(EXTRA_STOCK)) {
            stockQuote = getIntent().getParcelableExtra(EXTRA_STOCK);
        }
    }

    /**
     * The section init calls must run before bindSwitchListeners, which attaches listeners to the
     * button groups that initCircula and initTop10 look up.
     */
    private void initViews() {
        backButton = findViewById(R.id.action_back);
        titleView = findViewById(R.id.action_title);
        titleView.setText(ResourceUtil.getString(R.string.share_holder_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initChangeTitle();
        initRestricts();
        initNumber();
        initCircula();
        initTop10();
        // bind switcher's listeners
        bindSwitchListeners();
    }

    private void bindSwitchListeners() {
        circulaSwitchButtons.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String title, int position) {
                if (circulaSelected == position) {
                    return;
                }
                List<HSF10ShareHolderTimes> times = circulaModel.getTimesList();
                if (times != null) {
                    int size = times.size();
                    // bindTimes lays the tabs out in the reverse order of the times list, so tab
                    // position p maps back to list index size-1-p. For example, with 4 periods,
                    // position 0 gives index 3 and position 3 gives index 0. showCalendar is false
                    // here, so the tabs are not rebuilt when the data comes back.
                    int index = size - 1 - position;
                    if (index >= 0) {
                        requestHolders(1, TYPE_CIRCULA, times
                                .get(index).getReportTimestamp(), false, index);
                    }
                }
                // The position is recorded even when no request was sent because the model has no
                // times list.
                circulaSelected = position;
            }
        });

        top10SwitchButtons.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String title, int position) {
                if (top10Selected == position) {
                    return;
                }
                List<HSF10ShareHolderTimes> times = top10Model.getTimesList();
                // Same reverse mapping as the circulating switcher, with an extra check that skips
                // an empty times list.
                if (times != null && times.size() > 0) {
                    int index = times.size() - 1 - position;
                    if (index >= 0) {
                        requestHolders(0, TYPE_TOP10, times
                                .get(index).getReportTimestamp(), false, index);
                    }
                }
                top10Selected = position;
            }
        });
    }

    /**
     * 股份变动 title 初始化
     */
    private void initChangeTitle() {
        TabTitleView title = findViewById(R.id.shareholder_change_title);
        title.bind("股本变动", "", false, null);
        changeView = findViewById(R.id.shareholder_changeview);
    }

    /**
     * 十大股东以及图表初始化
     */
    private void initTop10() {
        top10Title = findViewById(R.id.shareholder_top10_title);
        top10SwitchButtons = findViewById(R.id.shareholder_top10_switchbtns);
        top10Title.bind("十大股东", "", false, null);
        top10View = findViewById(R.id.shareholder_top10_view);

    }

    /**
     * 股东人数（以及图表）初始化
     */
    private void initNumber() {
        numberTitle = findViewById(R.id.shareholder_number_title);
        numberView = findViewById(R.id.shareholder_number);
        numberTitle.bind("股东人数", "", false, null);
    }

    /**
     * 十大流通股东以及图表初始化
     */
    private void initCircula() {
        circulaTitle = findViewById(R.id.shareholder_circula_title);
        circulaSwitchButtons = findViewById(R.id.shareholder_circula_switchbtns);
        circulaTitle.bind("十大流通股东", "", false, null);
        circulaView = findViewById(R.id.shareholder_circula_view);
    }

    /**
     * 限售解禁 title 初始化
     */
    private void initRestricts() {
        TabTitleView title = findViewById(R.id.restricts_title);
        restrictsView = findViewById(R.id.info_list);
        title.bind("限售解禁", "", false, null);
    }

    /**
     * 十大流通股东以及十大股东 切换器的日期初始化
     */
    private void bindTimes(HSF10ShareHolderModel model, String type) {
        // Picks the switcher for the section tag, fills its titles in reverse list order and
        // narrows it when there are few periods.
        SNBTabSwitchButtonGroup buttonGroup = null;
        if (TextUtils.equals(type, TYPE_CIRCULA)) {
            buttonGroup = circulaSwitchButtons;
        } else if (TextUtils.equals(type, TYPE_TOP10)) {
            buttonGroup = top10SwitchButtons;
        }

        List<HSF10ShareHolderTimes> list = model.getTimesList();
        if (list != null) {
            String[] titles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String title = list.get(i).getReportName();
                // The titles are reversed here. For example, the periods [A, B, C] become the tabs
                // [C, B, A].
                titles[list.size() - 1 - i] = title;
            }

            if (titles.length < 4) {
                // With fewer than 4 periods, each tab gets 100dp, so 3 periods give a 300dp group.
                // With 4 or more, the layout's own width is kept.
                int width = (int) (titles.length * DensityUtils.dpToPx(this, 100.0F));
                ViewGroup.LayoutParams params = buttonGroup.getLayoutParams();
                params.width = width;
                buttonGroup.setLayoutParams(params);
            }
            // The initial selection, size-1, is the last tab, which maps back to times index 0
            // under the reverse mapping.
            buttonGroup.populateButtons(titles, list.size() - 1);
        }
    }

    /**
     * 请求十大流通股东以及十大股东数据
     *
     * @param type     十大流通股东：type_circula、十大股东：type_top10
     * @param datetime 按期查询
     */
    private void requestHolders(Integer dataType, final String type, Long datetime, final boolean showCalendar, final int index) {
        // Fetches holders for the stock symbol, the data type (1 circulating, 0 top ten) and an
        // optional period timestamp. A response updates the section named by type; an error only
        // switches that section to its error state.
        StockModuleManager.getInstance().getBasicApi().getCnTopHolders(stockQuote.symbol,
                dataType, datetime, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object result) {
                        handleData((JsonObject) result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException err) {
                        showError(type);
                    }

                    private void handleData(JsonObject data) {
                        if (data != null) {
                            // A response whose "data" is missing or is not a JSON object changes
                            // nothing, and the section keeps whatever it showed before.
                            JsonObject obj = data.get("data") instanceof JsonObject ? data.getAsJsonObject("data") : null;
                            if (obj != null) {
                                Type collection = new TypeToken<HSF10ShareHolderModel>() {
                                }.getType();
                                // The model is always replaced, but the tabs are rebuilt only on
                                // the initial load (showCalendar true). A period switch refreshes
                                // the holder view alone, so the existing tabs and selection stay
                                // as they are.
                                if (TextUtils.equals(type, TYPE_CIRCULA)) {
                                    circulaModel = GsonHolder.Companion.getGson().fromJson(obj.toString(),
                                            collection);
                                    if (showCalendar) {
                                        bindTimes(circulaModel, type);
                                    }
                                    circulaView.setData(circulaModel, TYPE_CIRCULA, false);
                                } else if (TextUtils.equals(type, TYPE_TOP10)) {
                                    top10Model = GsonHolder.Companion.getGson().fromJson(obj.toString(),
                                            collection);
                                    if (showCalendar) {
                                        bindTimes(top10Model, type);
                                    }
                                    top10View.setData(top10Model, TYPE_TOP10, false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 请求股东人数数据
     */
    private void requestNumbers() {
        // Without a quote or with an empty symbol, no request is sent and the number view is left
        // untouched.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }

        // The stock type code is derived from the quote's type and sent along with the symbol.
        String type = StockUtils.getStockTypeCode(stockQuote.type);

        StockModuleManager.getInstance().getBasicApi().getHoldersF10(stockQuote.symbol, type
                , new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object result) {
                        handleData((JsonObject) result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException err) {
                        numberView.setEmptyState(false, true);
                    }

                    private void handleData(JsonObject data) {
                        // An empty JSON object is detected by its serialized form "{}" and treated
                        // like null, giving the same empty state as a network error.
                        if (data == null || TextUtils.equals(data.toString(), "{}")) {
                            numberView.setEmptyState(false, true);
                            return;
                        }
                        JsonObject _data = data.getAsJsonObject("data");
                        JsonArray arr = _data == null ? null : _data.getAsJsonArray("items");

                        // A missing or empty "items" array shows the empty state instead of an
                        // empty chart.
                        if (arr == null || arr.size() <= 0) {
                            numberView.setEmptyState(false, true);
                        } else {
                            Type listType = new TypeToken<List<HSF10ShareHolderNumber>>() {
                            }.getType();
                            List<HSF10ShareHolderNumber> list = GsonHolder.Companion.getGson().fromJson(arr
                                    .toString(), listType);
                            numberView.setNumberList(list);
                        }
                    }
                });
    }

    /**
     * 请求股本变动 和 股东限售解禁情况 数据
     */
    private void requestChanges() {
        // Unlike the other requests, this one delivers an already-parsed HSF10ShareHolderChange
        // rather than raw JSON.
        StockModuleManager.getInstance().getBasicApi().getCnShareChanges(stockQuote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                handleChange((HSF10ShareHolderChange) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException err) {
                dismissLoadingDialog();
                changeView.setEmptyState(false, true);
            }

            private void handleChange(HSF10ShareHolderChange change) {
                if (change != null) {
                    // The change section's title is shown only when there are change items, and
                    // hidden otherwise. The restricts list is filled only when there are restricts
                    // items; otherwise restrictsView keeps its initial content.
                    if (change.changeItemList != null && change.changeItemList.size() > 0) {
                        changeView.setChangeList(change.changeItemList);
                        changeView.setTitleIsShow(true);
                    } else {
                        changeView.setTitleIsShow(false);
                    }
                    CharSequence[][] rows;
                    if (change.restrictsItemList != null && change.restrictsItemList.size() > 0) {
                        rows = buildRestrictsRows(change.restrictsItemList);
                        restrictsView.setData(rows);
                    }
                } else {
                    changeView.setEmptyState(false, true);
                }
                // The loading dialog is dismissed here and in the error path, so it closes once
                // this section has finished, even if other sections are still loading.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Builds one four-column row per restricts item: the date as yyyy-MM-dd from ftTime (treated
     * as epoch milliseconds by Date), the share count through formatLongCount, the ratio as a
     * percentage with 2 decimals, and the type text as given. Any null field shows "--". For
     * example, an item with only ftType "A" set becomes ["--", "--", "--", "A"].
     */
    private CharSequence[][] buildRestrictsRows(List<HSF10ShareHolderChange.ShareHolderRestrictsItem> stateDetails) {
        final int KeyCount = 4;
        CharSequence[][] rows = new CharSequence[stateDetails.size()][];
        for (int i = 0; i < stateDetails.size(); i++) {
            HSF10ShareHolderChange.ShareHolderRestrictsItem state = stateDetails.get(i);
            CharSequence[] row = new CharSequence[KeyCount];
            for (int j = 0; j < KeyCount; j++) {
                if (j == 0) {
                    String time = state.ftTime == null ? "--" : DateUtil.format(new Date
                            (state.ftTime), "yyyy-MM-dd");
                    row[j] = time;
                } else if (j == 1) {
                    row[j] = state.ftNums == null ? "--" : TextFormatter
                            .formatLongCount(state.ftNums.longValue());
                } else if (j == 2) {
                    row[j] = state.ftRatio == null ? "--" : TextFormatter
                            .formatPercentZero(state.ftRatio, 2);
                } else if (j == 3) {
                    row[j] = state.ftType == null ? "--" : state.ftType;
                }
            }
            rows[i] = row;
        }
        return rows;
    }

    /**
     * Only the section named by type is switched to its error state; an unknown tag changes
     * nothing.
     */
    private void showError(String type) {
        if (TextUtils.equals(type, TYPE_CIRCULA)) {
            circulaView.updateVisibility(false, true);
        } else if (TextUtils.equals(type, TYPE_TOP10)) {
            top10View.updateVisibility(false, true);
        }
    }

}
