/*
 * Shows a US stock's company profile: header fields filled straight from the company JSON, plus
 * two tables (issue details and contact details) whose layout and cells come from a bundled asset
 * config. onCreate starts two independent asynchronous paths. The asset is read on an IO worker
 * and parsed on the main worker into publishUnit and contactUnit, while the company request stores
 * its JSON in companyData. Each path calls fillTable with whatever the other has stored so far, so
 * whichever finishes later fills the tables with real data. The loading dialog is closed only by
 * the company request path.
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
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Array;
import java.util.Date;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * Activity showing the F10 company profile of a US stock.
 */
public class F10USCompanyDetailActivity extends StockModuleBaseActivity {

    /**
     * Read from the launching intent; stays null when the extra is missing, which
     * loadCompanyDetail treats as nothing to load.
     */
    private StockQuote stockQuote;

    private ImageView backButton;
    private TextView titleView;

    private TabTitleView basicInfoTitle;
    private TextView publishTitle;
    private TabTitleView contactTitle;

    private SNBTableView publishTable;
    private SNBTableView contactTable;
    /**
     * Table configs parsed from the asset on the main worker; while they are null, fillTable
     * returns without touching the table.
     */
    private F10Unit publishUnit;
    private F10Unit contactUnit;
    /**
     * Company JSON stored by the response handler so that a config parsed later can still fill its
     * table through setupTable; null before the response.
     */
    private JsonObject companyData;

    private TextView nameView;
    private TextView englishNameView;
    private TextView chairmanView;
    private TextView mainHolderView;
    private TextView executivesView;
    private TextView staffView;
    private TextView marketView;
    private TextView timeView;
    private ExpandableTextView introView;

    /**
     * The extra key must match the one readIntentStock reads.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent in = new Intent(context, F10USCompanyDetailActivity.class);
        in.putExtra("extra_stock", stockQuote);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_company_detail_us);
        getSupportActionBar().hide();
        // The stock must be read before loadCompanyDetail, which needs its symbol and type.
        readIntentStock();
        initViews();
        showRequestingDialog();
        // Asset reading is moved off the main thread, and the request below starts without waiting
        // for it, so the config and the company data can arrive in either order.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadSubpageConfig();
            }
        });
        loadCompanyDetail();
    }

    private void loadSubpageConfig() {
        // Runs on the IO worker; parsing and table setup are posted to the main worker because
        // they touch views.
        final String configJson = AssetReader.readAsset(AppContext.application, "f10/f10_company_subpage_config.json");
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (!TextUtils.isEmpty(configJson)) {
                    try {
                        // The config holds a "us" section whose "publish" and "contact" entries
                        // are each deserialized into an F10Unit.
                        JSONObject configJsonObject = new JSONObject(configJson);
                        String usJson = configJsonObject.getString("us");
                        JSONObject usConfigJsonObject = new JSONObject(usJson);
                        String publishJson = usConfigJsonObject.getString("publish");
                        String contactJson = usConfigJsonObject.getString("contact");
                        publishUnit = (F10Unit) (GsonHolder.Companion.getGson().fromJson(publishJson, F10Unit.class));
                        contactUnit = (F10Unit) (GsonHolder.Companion.getGson().fromJson(contactJson, F10Unit.class));
                        setupTable(publishTable, publishUnit);
                        setupTable(contactTable, contactUnit);
                    } catch (Exception e) {
                        // Any failure in parsing or setup is only logged, leaving whatever was
                        // configured up to that point.
                        LogManager.instance.error(e);
                    }
                }
            }
        });
    }

    private void loadCompanyDetail() {
        // Without a symbol there is nothing to request, so the dialog shown by onCreate is closed
        // here instead of by the callbacks.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            dismissLoadingDialog();
            return;
        }
        // The market string is derived from the quote type and sent alongside the symbol.
        String market = StockUtils.getMarketType(stockQuote.type);

        StockModuleManager.getInstance().getBasicApi().getCompanyF10(stockQuote.symbol, market, new HostBoundListener(F10USCompanyDetailActivity.this) {
            @Override
            public void onResponse(Object response) {
                handleCompany((JsonObject) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // On failure only the dialog is closed; the views keep their layout defaults.
                dismissLoadingDialog();
            }

            public void handleCompany(JsonObject jsonObject){
                if(jsonObject != null){
                    JsonObject data = jsonObject.getAsJsonObject("data");
                    JsonObject companyJson = data.getAsJsonObject("company");
                    // Kept so setupTable can fill a table whose config is parsed after this
                    // response.
                    companyData = companyJson;
                    // Either unit may still be null here, in which case fillTable returns and
                    // setupTable fills that table later from companyData.
                    fillTable(publishTable,publishUnit, companyJson);
                    fillTable(contactTable,contactUnit, companyJson);
                    showCompany(companyJson);
                }
                // Also reached for a null response, so the dialog closes after every successful
                // reply.
                dismissLoadingDialog();
            }
        });
    }

    private void showCompany(JsonObject companyJson) {
        nameView.setText(getText(companyJson, "org_name_cn"));
        englishNameView.setText(getText(companyJson, "org_name_en"));
        chairmanView.setText(getText(companyJson, "chairman"));
        mainHolderView.setText(getText(companyJson, "mainholder"));
        // The establishment date goes through getFieldText so its epoch-millisecond value is shown
        // as yyyy-MM-dd; the other fields are shown as plain text.
        timeView.setText(getFieldText(companyJson, "established_date"));
        executivesView.setText(getText(companyJson, "executives_nums"));
        staffView.setText(getText(companyJson, "staff_num"));
        introView.setText(getText(companyJson, "org_cn_introduction"));
        // Tapping the introduction toggles it between collapsed and expanded.
        introView.setOnClickListener(view -> onIntroClicked(view));
        marketView.setText(getText(companyJson, "td_mkt"));
    }

    private void onIntroClicked(View view) {
        introView.toggle();
    }

    private void readIntentStock() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock"))
            stockQuote = getIntent().getParcelableExtra("extra_stock");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("公司简介");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initTabViews();
        bindCompanyViews();
    }

    private void bindCompanyViews() {
        nameView = (TextView) findViewById(R.id.company_name);
        englishNameView = (TextView) findViewById(R.id.company_english_name);
        chairmanView = (TextView) findViewById(R.id.company_chairman);
        timeView = (TextView) findViewById(R.id.company_time);
        mainHolderView = (TextView) findViewById(R.id.company_main_holder);
        executivesView = (TextView) findViewById(R.id.company_executives);
        staffView = (TextView) findViewById(R.id.company_staff);
        introView = (ExpandableTextView) findViewById(R.id.company_intro);
        marketView = (TextView) findViewById(R.id.company_market);
    }

    private void initTabViews() {
        basicInfoTitle = (TabTitleView) findViewById(R.id.basic_info_title);
        publishTitle = (TextView) findViewById(R.id.publish_title);
        contactTitle = (TabTitleView) findViewById(R.id.contact_title);

        basicInfoTitle.bind("基本资料", "", false, null);
        publishTitle.setText("发行相关");
        contactTitle.bind("联系方式", "", false, null);

        publishTable = (SNBTableView) findViewById(R.id.publish_table);
        contactTable = (SNBTableView) findViewById(R.id.contact_table);

    }

    /**
     * Applies the optional header, width, alignment, style and single-line settings, then fills
     * the table with the company data, or with none when the response has not arrived yet.
     */
    public void setupTable(SNBTableView table, F10Unit unit) {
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
        // Font size is applied unconditionally, unlike the optional settings above.
        table.setFontSize(unit.getTextsize());
        if(unit.getTextstyle() != null){
            table.setTextStyle(unit.getTextstyle());
        }
        if(unit.getSingleLine() != null){
            table.setSingleLineConfig(unit.getSingleLine());
        }
        table.setColumnPadding(0);
        table.setPaddingTopBottom(8);
        // Column colors are derived from the first row of rowdata, so the unit needs at least one
        // row here.
        table.setColumnsBodyTextColor(buildTextColors(unit));
        fillTable(table, unit, companyData);
    }

    /**
     * Returns one color per column of the first config row: columns 1 and 4 use the level-1 text
     * color and every other column the level-3 color, both resolved from the current theme. For
     * five columns the result is level3, level1, level3, level3, level1.
     */
    public int[] buildTextColors(F10Unit unit) {
        int len = unit.getRowdata()[0].length;
        int colors[] = new int[len];
        for (int i = 0; i < len; i++) {
            if (i != 1 && i != 4) {
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getTheme());
            }else{
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getTheme());
            }
        }
        return colors;
    }

    public void fillTable(SNBTableView table, F10Unit unit, JsonObject companyJson) {
        if (unit == null) {
            return;
        }
        // rowdata is a template grid: literal cells are copied as they are, and "*"-prefixed cells
        // are replaced by a formatted company field.
        String[][] rowdata = unit.getRowdata();
        if (rowdata == null) {
            return;
        }
        // The outer array is sized from the first row, but each row is then replaced by one sized
        // from its own template row, so rows may differ in length.
        int[] dims = new int[] { rowdata.length, rowdata[0].length };
        String[][] data = (String[][]) Array.newInstance(String.class, dims);
        for (int i = 0; i < rowdata.length; i++) {
            String[] rowData = new String[rowdata[i].length];
            for (int j = 0; j < rowData.length; j++) {
                String expression = rowdata[i][j];
                // a cell starting with "*" names a field of the company json
                if (expression.startsWith("*")) {
                    // For example "*listed_date" reads field listed_date and, through
                    // getFieldText, shows its epoch milliseconds as yyyy-MM-dd.
                    String field = expression.substring(1, expression.length());
                    rowData[j] = getFieldText(companyJson, field);
                } else {
                    rowData[j] = rowdata[i][j];
                }
            }
            data[i] = rowData;
        }
        // The new grid replaces the table data, then layout and a redraw are requested so the new
        // content is measured and shown.
        table.setData(data);
        table.requestLayout();
        table.refresh();
    }

    private String getText(JsonObject json, String name) {
        // Missing fields fall back to "--". After trimming, every ideographic space (U+3000) is
        // removed, because trim only strips characters up to a plain space. A value left empty,
        // such as one made only of U+3000, also becomes "--".
        String value = JsonFieldReader.getString(json, name, "--");
        value = value.trim().replaceAll("\\u3000", "");
        if(TextUtils.isEmpty(value)){
            value = "--";
        }
        return value;
    }

    private String getFieldText(JsonObject json, String field) {
        String value = getText(json, field);
        // Only the listed fields are reformatted; any other field keeps its text from getText.
        // "--" passes through unformatted, while any other value must be numeric text or the parse
        // throws.
        switch (field) {
            case "established_date":
            case "listed_date":
                // Both date fields hold epoch milliseconds.
                value = TextUtils.equals(value, "--") ? value
                        : DateUtil.format(new Date(Long.parseLong(value)), "yyyy-MM-dd");
                break;
            case "actual_issue_price":
                // The issue price is shown with two decimals.
                value = TextUtils.equals(value, "--") ? value
                        : TextFormatter.formatFixed(Double.parseDouble(value), 2);
                break;
            case "actual_issue_total_shares_num":
            case "total_raise_capital":
                // Share counts and raised capital use the large-number format.
                value = TextUtils.equals(value, "--") ? value
                        : TextFormatter.formatLargeNumber(Double.parseDouble(value));
                break;
        }
        return value;
    }

}
