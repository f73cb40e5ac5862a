/*
 * Shows a company profile for the stock passed in the launching intent: plain text fields plus two
 * config-driven tables, all filled from one company-data request. onCreate finds every view and
 * then starts two independent loads. The table layout is read from a bundled JSON asset on an IO
 * worker and parsed on the main worker, while the company data comes from a network call. Both
 * completion paths share publishUnit, contactUnit and companyJson, and each checks whether the
 * other has already finished, so whichever completes second fills the "*" cells. Cell values and
 * text fields go through getTextOrDash and formatValue, which turn missing or blank data into
 * "--".
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10Unit;
import com.sollenex.android.stockmodule.stockdetail.view.SNBTableView;
import com.sollenex.android.stockmodule.view.ExpandableTextView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.lang.reflect.Array;
import java.util.Date;

import org.json.JSONObject;

import rx.functions.Action0;

public class F10HKCompanyDetailActivity extends StockModuleBaseActivity {

    private StockQuote quote;
    private ImageView backButton;
    private TextView titleView;

    private TabTitleView basicInfoTab;
    private TabTitleView publishTab;
    private TabTitleView contactTab;

    private SNBTableView basicInfoTable;
    private SNBTableView publishTable;
    private SNBTableView contactTable;

    /**
     * Set on the main worker once the config is parsed and null until then; onCompanyLoaded checks
     * them to know whether the tables have been built yet.
     */
    private F10Unit publishUnit;
    private F10Unit contactUnit;

    private ExpandableTextView businessText;
    private ExpandableTextView introText;

    /**
     * The data.company object from the last successful response, null until it arrives;
     * loadTableConfig checks it to decide whether to fill the table data right away.
     */
    private JsonObject companyJson;

    private TextView companyNameText;

    private TextView englishNameText;

    private TextView chairmanText;

    private TextView mainHolderText;

    private TextView listingTimeText;

    private TextView nationText;

    /**
     * The quote is stored under "extra_stock", which loadQuoteFromIntent reads back as a
     * Parcelable; without it quote stays null and loadCompanyInfo returns at once.
     */
    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, F10HKCompanyDetailActivity.class);
        intent.putExtra("extra_stock", quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_company_detail_hk);
        getSupportActionBar().hide();
        // The quote must be read before loadCompanyInfo, and initTitleBar finds every view the
        // config and response callbacks write to, so both must run before either load starts.
        loadQuoteFromIntent();
        initTitleBar();
        // Only the company request paths close this dialog; the config load never does.
        showRequestingDialog();
        // Reading the asset is file I/O, so it runs off the main thread; loadTableConfig posts the
        // parsing and table work back to the main worker.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadTableConfig();
            }
        });

        loadCompanyInfo();
    }

    private void loadTableConfig() {
        // Read on the IO worker and captured by the main-worker action below, where an empty or
        // missing result just leaves the tables undrawn.
        String config = AssetReader.read(AppContext.AppContextHolder, "f10/f10_company_subpage_config.json");
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override public void call() {
                if (TextUtils.isEmpty(config)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(config);
                    // The asset's top-level object holds the "hk" entry as a JSON string, so it is
                    // parsed twice; a missing key or bad JSON falls into the catch and is only
                    // logged.
                    String usConfig = jsonObject.getString("hk");

                    JSONObject usJSONObject = new JSONObject(usConfig);
                    String basicConfig = usJSONObject.getString("basic_info_part_one");
                    String publishConfig = usJSONObject.getString("publish");
                    String contactConfig = usJSONObject.getString("contact");

                    F10Unit basicUnit = GsonHolder.GsonProvider.getGson().fromJson(basicConfig, F10Unit.class);
                    publishUnit = GsonHolder.GsonProvider.getGson().fromJson(publishConfig, F10Unit.class);
                    contactUnit = GsonHolder.GsonProvider.getGson().fromJson(contactConfig, F10Unit.class);

                    // Draws the configured rows with no response data. The "*" cells get real
                    // values when fillTableData runs again, here if the company data has already
                    // arrived, otherwise from onCompanyLoaded.
                    fillTable(publishTable, publishUnit);
                    fillTable(contactTable, contactUnit);
                    if (companyJson != null) {
                        fillTableData(publishTable, publishUnit, companyJson);
                        fillTableData(contactTable, contactUnit, companyJson);
                    }
                } catch (Exception ex) {
                    LogManager.instance.error(ex);
                }
            }
        });
    }

    private void loadCompanyInfo() {
        // With no symbol there is nothing to request and no callback will close the dialog, so it
        // is closed here.
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            dismissLoadingDialog();
            return;
        }
        // The market type string sent with the request is derived from quote.type.
        String marketType = StockUtils.getMarketType(quote.type);
        StockModuleManager.getInstance().getBasicApi().getCompanyF10(quote.symbol, marketType, new HostBoundListener<JsonObject>(this) {
            @Override public void onResponse(JsonObject jsonObject) {
                onCompanyLoaded(jsonObject);
            }

            @Override public void onErrorResponse(SNBFClientException exception) {
                dismissLoadingDialog();
            }

            public void onCompanyLoaded(JsonObject jsonObject) {
                if (jsonObject != null) {
                    // Only the data.company object is kept; every field and "*" key below is
                    // looked up in it.
                    jsonObject = jsonObject.getAsJsonObject("data").getAsJsonObject("company");
                    companyJson = jsonObject;
                    // 发行相关
                    if (publishUnit != null) {
                        fillTableData(publishTable, publishUnit, jsonObject);
                    }
                    // 联系方式
                    if (contactUnit != null) {
                        fillTableData(contactTable, contactUnit, jsonObject);
                    }
                    // 解析 JSON 设置到 TextView 中
                    bindCompanyInfo(jsonObject);
                }
                // This also runs for a null response, so the dialog closes whenever the request
                // answers.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Each text field goes through getTextOrDash, so a missing or blank field shows "--"; incdate
     * goes through formatValue instead, so it shows as a yyyy-MM-dd date.
     */
    private void bindCompanyInfo(JsonObject jsonObject) {
        // set company info
        companyNameText.setText(getTextOrDash(jsonObject, "comcnname"));
        englishNameText.setText(getTextOrDash(jsonObject, "comenname"));
        chairmanText.setText(getTextOrDash(jsonObject, "chairman"));
        mainHolderText.setText(getTextOrDash(jsonObject, "mainholder"));
        nationText.setText(getTextOrDash(jsonObject, "nation_name"));
        listingTimeText.setText(formatValue(jsonObject, "incdate"));
        businessText.setText(getTextOrDash(jsonObject, "mbu"));
        introText.setText(getTextOrDash(jsonObject, "comintr"));
        // click to expand
        businessText.setOnClickListener(this::toggleBusiness);
        introText.setOnClickListener(this::toggleIntro);
    }

    private void toggleBusiness(View v) {
        businessText.toggle();
    }

    private void toggleIntro(View v) {
        introText.toggle();
    }

    private void loadQuoteFromIntent() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            quote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initTitleBar() {
        backButton = ((ImageView) findViewById(R.id.action_back));
        titleView = ((TextView) findViewById(R.id.action_title));
        titleView.setText("公司简介");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initTabs();
        findTextViews();
    }

    private void findTextViews() {
        companyNameText = ((TextView) findViewById(R.id.company_name));
        englishNameText = ((TextView) findViewById(R.id.company_english_name));
        chairmanText = ((TextView) findViewById(R.id.company_chairman));
        listingTimeText = ((TextView) findViewById(R.id.company_time));
        mainHolderText = ((TextView) findViewById(R.id.company_main_holder));
        nationText = ((TextView) findViewById(R.id.company_nation));
        businessText = ((ExpandableTextView) findViewById(R.id.company_business));
        introText = ((ExpandableTextView) findViewById(R.id.company_intro));
    }

    private void initTabs() {
        basicInfoTab = ((TabTitleView) findViewById(R.id.basic_info_title));
        publishTab = ((TabTitleView) findViewById(R.id.publish_title));
        contactTab = ((TabTitleView) findViewById(R.id.contact_title));

        basicInfoTab.bind("基本资料","",false,null);
        publishTab.bind("发行相关","",false,null);
        contactTab.bind("联系方式","",false,null);

        basicInfoTable = ((SNBTableView) findViewById(R.id.basic_info_table));
        publishTable = ((SNBTableView) findViewById(R.id.publish_table));
        contactTable = ((SNBTableView) findViewById(R.id.contact_table));
    }

    /**
     * Applies the unit's headers, widths, alignment and text settings to the table, skipping any
     * that the config leaves null, then draws the template rows with no response data. Column
     * colors come from getColumnTextColors, which reads the first row of rowdata.
     */
    public void fillTable(SNBTableView table, F10Unit unit) {
        if (unit == null) {
            return;
        }

        if (unit.getHeader() != null) {
            table.setHeadNames(unit.getHeader());
        }
        if (unit.getWidth() != null) {
            table.setColumnsWidth(unit.getWidth());
        }
        if (unit.getAlign() != null) {
            table.setColumnsAlign(unit.getAlign());
        }

        table.setFontSize(unit.getTextsize());
        if (unit.getTextstyle() != null) {
            table.setTextStyle(unit.getTextstyle());
        }
        if (unit.getSingleLine() != null) {
            table.setSingleLineConfig(unit.getSingleLine());
        }
        // These paddings are fixed here and not taken from the config.
        table.setColumnPadding(0);
        table.setPaddingTopBottom(8);

        int[] columnBodyTextColors = getColumnTextColors(unit);
        table.setColumnsBodyTextColor(columnBodyTextColors);
        fillTableData(table, unit, null);
    }

    /**
     * Builds one color per column of the first template row: columns 1 and 4 get the level-1 text
     * color and the rest get level-3. For a five-column row the result is level3, level1, level3,
     * level3, level1.
     */
    public int[] getColumnTextColors(F10Unit unit) {
        int columns = unit.getRowdata()[0].length;
        int[] colors = new int[columns];
        for (int i = 0; i < columns; i++) {
            if (i == 1 || i == 4) {
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getTheme());
            } else {
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getTheme());
            }
        }
        return colors;
    }

    /**
     * Builds a fresh grid from the template on every call, so unit's rowdata is never changed and
     * the same unit can be refilled when the response arrives. A cell starting with "*" names a
     * response key: "*incdate" becomes formatValue(jsonData, "incdate"), a yyyy-MM-dd date. Any
     * other cell is copied as written.
     */
    public void fillTableData(SNBTableView table, F10Unit unit, JsonObject jsonData) {

        String[][] rowData = unit.getRowdata();
        if (rowData == null) {
            return;
        }
        int rowLength = rowData.length;
        // Each allocated row is replaced by temp below, so every output row takes the length of
        // its own template row.
        String[][] finalRowData = (String[][]) Array.newInstance(String.class, new int[]{rowData.length, rowData[0].length});
        for (int i = 0; i < rowLength; i++) {
            String[] data = rowData[i];
            String[] temp = new String[data.length];
            for (int j = 0; j < data.length; j++) {
                String value = data[j];
                if (value.startsWith("*")) {
                    temp[j] = formatValue(jsonData, value.substring(1, value.length()));
                } else {
                    temp[j] = rowData[i][j];
                }
            }
            finalRowData[i] = temp;
        }
        table.setData(finalRowData);
        table.requestLayout();
        table.refresh();
    }

    private String getTextOrDash(JsonObject jsonObject, String key) {
        String text = JsonFieldReader.getString(jsonObject, key, "--");
        text = text.trim().replaceAll("\\u3000", "");
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    /**
     * Starts from getTextOrDash and reformats only the keys listed below; any other key returns
     * that text unchanged.
     */
    private String formatValue(JsonObject jsonObject, final String key) {
        String text = getTextOrDash(jsonObject, key);
        switch (key) {
            case "ispr":
                // "--" is skipped because it is not a number; any other non-numeric text makes
                // parseDouble throw NumberFormatException.
                if (!TextUtils.equals(text, "--")) {
                    text = TextFormatter.formatFixed(Double.parseDouble(text), 2);
                }
                break;
            case "nrfd":
            case "numtissh":
                if (!TextUtils.equals(text, "--")) {
                    text = TextFormatter.formatLargeNumber(Double.parseDouble(text));
                }
                break;
            case "incdate":
            case "lsdateipo":
                // Dates are read as a Long of epoch milliseconds, not from the trimmed text; a
                // missing value or 0 shows "--".
                Long time = JsonFieldReader.getLong(jsonObject, key);
                if (time != null && time != 0) {
                    text = DateUtil.format(new Date(time), "yyyy-MM-dd");
                } else {
                    text = "--";
                }
                break;
            default:
                break;
        }

        return text;
    }

}
