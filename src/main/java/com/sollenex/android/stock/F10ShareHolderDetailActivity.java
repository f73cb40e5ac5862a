/*
 * Shows a stock's shareholder details in four sections: holder counts, the top ten circulating
 * holders, the top ten holders and share capital changes. onCreate reads the StockQuote from the
 * intent, binds the views and sends one request per section; each reply fills or marks only its
 * own section. The two top-ten sections each have a tab group of report periods. The first reply
 * for each section builds its tabs and stores its times list, and tapping a tab requests that
 * period and rebinds the section. Both sections parse into the single shareHolderModel field.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.android.stock.model.HSF10ShareHolderNumber;
import com.sollenex.android.stock.model.HSF10ShareHolderTimes;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.F10ShareHolderChangeView;
import com.sollenex.android.stock.view.F10ShareHolderNumberView;
import com.sollenex.android.stock.view.F10ShareHolderView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;

import java.lang.reflect.Type;
import java.util.List;

public class F10ShareHolderDetailActivity extends BaseActivity {

    private final String logTag = F10ShareHolderDetailActivity.class.getSimpleName();

    /**
     * Set only from the extra_stock parcelable; every request uses its symbol.
     */
    private StockQuote stock;

    private ImageView backButton;
    private TextView titleTextView;

    // share holder view
    private TabTitleView holderTab;
    private F10ShareHolderNumberView numberView;

    // circula holder view
    private TabTitleView circulaTitle;
    private SNBTabSwitchButtonGroup circulaSwitch;
    private F10ShareHolderView circulaView;

    // top10 holder view
    private TabTitleView top10Title;
    private SNBTabSwitchButtonGroup top10Switch;
    private F10ShareHolderView top10View;

    // change holder view
    private F10ShareHolderChangeView changeView;

    private HSF10ShareHolderModel shareHolderModel;

    /**
     * Tab index last acted on in each switch group; a tap on the same index is ignored.
     */
    private int circulaIndex;
    private int top10Index;

    /**
     * Report periods from each section's first reply, in the server's order; the tab labels run in
     * reverse of this order.
     */
    private List<HSF10ShareHolderTimes> circulaTimesList;
    private List<HSF10ShareHolderTimes> top10TimesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_f10_share_holder_detail);
        // The layout's own back button and title stand in for the hidden action bar.
        getSupportActionBar().hide();

        // Must run before loadHolderSections, which reads stock.symbol.
        readIntent();

        initViews();

        loadHolderSections();
    }

    /**
     * Sends the four section requests together, with no order among their replies. Type 1 asks for
     * circulating holders and type 0 for the top ten, both with no time and with fillLabel true so
     * the tabs get built.
     */
    private void loadHolderSections() {
        loadHolderNumbers();
        loadHolderData(1, "type_circula", null, true, 0);
        loadHolderData(0, "type_top10", null, true, 0);
        loadHolderChanges();
    }

    private void readIntent() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stock = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleTextView = (TextView) findViewById(R.id.action_title);
        titleTextView.setText("股东股本");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initHolderSection();
        initCirculaSection();
        initTop10Section();
        initChangeSection();

        bindSwitchListeners();
    }

    /**
     * Tabs are labelled in reverse of the times list, so a tab index maps back as size - 1 -
     * index. Example: times [A, B, C, D] give labels [D, C, B, A], and tapping tab 1 loads entry 3
     * - 1 = 2, which is C. These loads pass fillLabel false, so the tabs are not rebuilt.
     */
    private void bindSwitchListeners() {
        circulaSwitch.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.SwitchButtonClickListener() {
            @Override
            public void onSwitch(String text, int index) {
                if (circulaIndex != index) {
                    // 加载数据
                    List<HSF10ShareHolderTimes> timesList = circulaTimesList;
                    if (timesList != null) {
                        int sortIndex = timesList.size() - 1;
                        // An index past the list sends no request, but it is still recorded below.
                        if (sortIndex - index >= 0) {
                            loadHolderData(1, "type_circula", timesList.get(sortIndex - index).getReportTimestamp(), false, sortIndex - index);
                        }
                    }
                    circulaIndex = index;
                }
            }
        });

        top10Switch.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.SwitchButtonClickListener() {
            @Override
            public void onSwitch(String text, int index) {
                if (top10Index != index) {
                    List<HSF10ShareHolderTimes> timesList = top10TimesList;
                    // An empty list is rejected here as well, though it would give a negative
                    // index and be skipped anyway.
                    if (timesList != null && timesList.size() > 0) {
                        int sortIndex = timesList.size() - 1;
                        final int finalIndex = sortIndex - index;
                        if (finalIndex >= 0) {
                            loadHolderData(0, "type_top10", timesList.get(finalIndex).getReportTimestamp(), false, finalIndex);
                        }
                    }
                    top10Index = index;
                }
            }
        });
    }

    private void initChangeSection() {
        TabTitleView tabTitleView = (TabTitleView) findViewById(R.id.shareholder_change_title);
        tabTitleView.setTitleData("股本变动", "", false, null);
        changeView = (F10ShareHolderChangeView) findViewById(R.id.shareholder_changeview);
    }

    private void initTop10Section() {
        top10Title = (TabTitleView) findViewById(R.id.shareholder_top10_title);
        top10Switch = (SNBTabSwitchButtonGroup) findViewById(R.id.shareholder_top10_switchbtns);
        top10Title.setTitleData("十大股东", "", false, null);
        top10View = (F10ShareHolderView) findViewById(R.id.shareholder_top10_view);
    }

    private void initHolderSection() {
        holderTab = (TabTitleView) findViewById(R.id.shareholder_title);
        numberView = (F10ShareHolderNumberView) findViewById(R.id.shareholder_number);
        holderTab.setTitleData("股东股本", "", false, null);
    }

    private void initCirculaSection() {
        circulaTitle = (TabTitleView) findViewById(R.id.shareholder_circula_title);
        circulaSwitch = (SNBTabSwitchButtonGroup) findViewById(R.id.shareholder_circula_switchbtns);
        circulaTitle.setTitleData("十大流通股东", "", false, null);
        circulaView = (F10ShareHolderView) findViewById(R.id.shareholder_circula_view);
    }

    /**
     * Stores the reply's times list for the matching section and builds that section's labels in
     * reverse order: entry i goes to label size - 1 - i. size - 1 is passed as populate's second
     * argument.
     */
    private void fillSwitchLabels(HSF10ShareHolderModel shareHolderModel, String holderType) {
        SNBTabSwitchButtonGroup switchButtonGroup = null;
        if (TextUtils.equals(holderType, "type_circula")) {
            switchButtonGroup = circulaSwitch;
            circulaTimesList = shareHolderModel.getTimesList();
        } else if (TextUtils.equals(holderType, "type_top10")) {
            switchButtonGroup = top10Switch;
            top10TimesList = shareHolderModel.getTimesList();
        }

        List<HSF10ShareHolderTimes> timesList = shareHolderModel.getTimesList();
        if (timesList != null) {
            String[] labels = new String[timesList.size()];
            for (int i = 0; i < timesList.size(); i++) {
                String reportName = timesList.get(i).getReportName();
                labels[timesList.size() - 1 - i] = reportName;
            }
            switchButtonGroup.populate(labels, timesList.size() - 1);
        }
    }

    /**
     * Requests one section's holders for stock.symbol; the time, null or a report timestamp from
     * the times list, picks the period. On success the data object is parsed with Gson into the
     * shared model, optionally used to build the tabs, then bound to the section named by
     * holderType. A null reply or a missing data object changes nothing, and a failure goes to
     * showLoadError.
     */
    private void loadHolderData(Integer type, final String holderType, Long time, final boolean fillLabel, final int currIndex) {
        AlgorithmApi.getInstance();
        AlgorithmApi.getClient().getShareHolders(stock.symbol, type, time, new ClientCallback<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                showLoadError(holderType);
            }

            @Override
            public void onSuccess(JsonObject response) {
                if (response == null) {
                    return;
                }

                JsonObject data = response.getAsJsonObject("data");
                if (data != null) {
                    Type target = new TypeToken<HSF10ShareHolderModel>() {
                    }.getType();
                    // Overwrites the shared model; each switch listener reads its own section's
                    // times list.
                    shareHolderModel = GsonHolder.getGson().fromJson(data.toString(), target);
                    if (fillLabel) {
                        fillSwitchLabels(shareHolderModel, holderType);
                    }

                    if (TextUtils.equals(holderType, "type_circula")) {
                        circulaView.bindModel(shareHolderModel, "type_circula", false);
                    } else if (TextUtils.equals(holderType, "type_top10")) {
                        top10View.bindModel(shareHolderModel, "type_top10", false);
                    }
                }
            }
        });
    }

    /**
     * Passes the holder-count list to numberView; a failure and an empty or null reply both call
     * updateVisibility(false, true) on it.
     */
    private void loadHolderNumbers() {
        AlgorithmApi.getInstance();
        AlgorithmApi.getClient().getShareHolderNumbers(stock.symbol, new ClientCallback<List<HSF10ShareHolderNumber>>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                numberView.updateVisibility(false, true);
            }

            @Override
            public void onSuccess(List<HSF10ShareHolderNumber> response) {
                if (response != null && response.size() > 0) {
                    numberView.setHolderNumbers(response);
                } else {
                    numberView.updateVisibility(false, true);
                }
            }
        });
    }

    /**
     * Same pattern as loadHolderNumbers, applied to the share capital change list and changeView.
     */
    private void loadHolderChanges() {
        AlgorithmApi.getInstance();
        AlgorithmApi.getClient().getShareHolderChanges(stock.symbol, new ClientCallback<List<HSF10ShareHolderChange>>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                changeView.updateVisibility(false, true);
            }

            @Override
            public void onSuccess(List<HSF10ShareHolderChange> response) {
                if (response != null && response.size() > 0) {
                    changeView.setChangeList(response);
                } else {
                    changeView.updateVisibility(false, true);
                }
            }
        });
    }

    /**
     * Handles only the two top-ten sections; any other holderType does nothing.
     */
    private void showLoadError(String holderType) {
        if (TextUtils.equals(holderType, "type_circula")) {
            circulaView.updateVisibility(false, true);
        } else if (TextUtils.equals(holderType, "type_top10")) {
            top10View.updateVisibility(false, true);
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

}
