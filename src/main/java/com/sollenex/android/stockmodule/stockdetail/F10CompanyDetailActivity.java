/*
 * Builds a company profile screen for one quote, made of seven text fields and three config-driven
 * tables for basic info, issuance and contact. The table layout comes from a bundled JSON asset,
 * which is read on the IO worker and parsed on the main worker. The company record is fetched from
 * the network at the same time. Both paths meet in fillTableFromJson, which replaces each "*field"
 * cell with a formatted value from the company object. Each path calls it with whatever the other
 * has stored so far, so the tables are complete once both have finished. Missing or blank values
 * display as "--".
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

import java.util.Date;

import org.json.JSONObject;

import rx.functions.Action0;

public class F10CompanyDetailActivity extends StockModuleBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private StockQuote stockQuote;

    private TabTitleView basicInfoTitle;
    private TabTitleView publishTitle;
    private TabTitleView contactTitle;

    private SNBTableView basicInfoTable;
    private SNBTableView publishTable;
    private SNBTableView contactTable;

    /**
     * Table definitions parsed from the asset. They stay null until the config is parsed, and
     * always for non-CN quotes; filling is skipped while they are null.
     */
    private F10Unit basicInfoUnit;
    private F10Unit publishUnit;
    private F10Unit contactUnit;
    /**
     * Company record from the latest response. It is null until the response arrives, and
     * fillTable passes it on unchanged.
     */
    private JsonObject companyJson;

    private TextView companyName;
    private TextView companyUsedName;
    private TextView companyAddress;
    private TextView companyNature;
    private TextView companyControl;
    private ExpandableTextView businessView;
    private ExpandableTextView introView;

    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10CompanyDetailActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_f10_company_detail);

        getSupportActionBar().hide();

        readIntentExtras();

        initViews();

        // Only the company request path closes this dialog; the config load never does.
        showRequestingDialog();
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadTableConfig();
            }
        });
        loadCompanyInfo();
    }

    private void loadTableConfig() {
        // The asset is read on the IO worker. Parsing and table filling are posted to the main
        // worker because they touch views and the unit fields that the response handler also
        // reads.
        final String configText = AssetReader.readText(AppContext.context, "f10/f10_company_subpage_config.json");
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (!TextUtils.isEmpty(configText)) {
                    try {
                        JSONObject jsonObject = new JSONObject(configText);
                        // Only CN quotes are configured here; for other types the units stay null
                        // and the tables remain blank.
                        if (StockUtils.isCn(stockQuote.type)) {
                            String cn_jsonStr = jsonObject.getString("cn");
                            JSONObject cn_jsonObject = new JSONObject(cn_jsonStr);
                            cn_jsonObject.getString("basic_info_part_one");
                            String basic_info_two = cn_jsonObject.getString("basic_info_part_two");
                            String publish = cn_jsonObject.getString("publish");
                            String contact = cn_jsonObject.getString("contact");
                            basicInfoUnit = GsonHolder.Companion.getGson().fromJson(basic_info_two, F10Unit.class);
                            publishUnit = GsonHolder.Companion.getGson().fromJson(publish, F10Unit.class);
                            contactUnit = GsonHolder.Companion.getGson().fromJson(contact, F10Unit.class);

                            fillTable(basicInfoTable, basicInfoUnit);
                            fillTable(publishTable, publishUnit);
                            fillTable(contactTable, contactUnit);
                        }

                    } catch (Exception e) {
                        // A missing key or malformed config is logged, and the tables are left as
                        // they were.
                        LogManager.instance.error(e);
                    }
                }
            }
        });

    }

    //公司简介数据
    private void loadCompanyInfo() {
        // Without a quote symbol, no request is made and the dialog is simply closed.
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
            String type = StockUtils.toMarketParam(stockQuote.type);
            StockModuleManager.getInstance().getBasicApi().getCompanyF10(stockQuote.symbol, type, new HostBoundListener<JsonObject>(this) {
                @Override
                public void onResponse(JsonObject result) {
                    handleResponse(result);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    // On failure only the dialog is closed. The text views keep their layout
                    // defaults, and the tables keep whatever fillTable already put there.
                    dismissLoadingDialog();
                }

                public void handleResponse(JsonObject result) {
                    if (result != null) {
                        // Expects data.company to be present; its fields feed both the tables and
                        // the text views.
                        JsonObject companyObj = result.getAsJsonObject("data").getAsJsonObject("company");
                        // Stored so that a later fillTable on the config path can reuse it.
                        companyJson = companyObj;
                        fillTableFromJson(basicInfoTable, basicInfoUnit, companyObj);
                        fillTableFromJson(publishTable, publishUnit, companyObj);
                        fillTableFromJson(contactTable, contactUnit, companyObj);

                        bindCompany(companyObj);
                    }

                    dismissLoadingDialog();
                }
            });
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Each view receives getFieldText output, so absent or blank fields read "--". The two long
     * texts switch between collapsed and expanded on each tap.
     */
    private void bindCompany(JsonObject companyObj) {
        companyName.setText(getFieldText(companyObj, "org_name_cn"));
        companyUsedName.setText(getFieldText(companyObj, "pre_name_cn"));
        companyAddress.setText(getFieldText(companyObj, "provincial_name"));
        companyNature.setText(getFieldText(companyObj, "classi_name"));
        companyControl.setText(getFieldText(companyObj, "actual_controller"));
        businessView.setText(getFieldText(companyObj, "main_operation_business"));
        introView.setText(getFieldText(companyObj, "org_cn_introduction"));
        businessView.setOnClickListener((v) -> {
            expandBusiness(v);
        });
        introView.setOnClickListener((v) -> {
            expandIntro(v);
        });
    }

    private void expandBusiness(View v) {
        businessView.toggle();
    }

    private void expandIntro(View v) {
        introView.toggle();
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.action_back);
        titleView = findViewById(R.id.action_title);
        titleView.setText("公司简介");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tabs, tables and text views are looked up here, before either data path can write to
        // them.
        initTabs();
        findCompanyTextViews();
    }

    private void findCompanyTextViews() {
        companyName = findViewById(R.id.company_name);
        companyUsedName = findViewById(R.id.company_used_name);
        companyAddress = findViewById(R.id.company_address);
        companyNature = findViewById(R.id.company_nature);
        companyControl = findViewById(R.id.company_control);
        businessView = findViewById(R.id.company_business);
        introView = findViewById(R.id.company_intro);

    }

    private void initTabs() {
        basicInfoTitle = findViewById(R.id.basic_info_title);
        publishTitle = findViewById(R.id.publish_title);
        contactTitle = findViewById(R.id.contact_title);

        basicInfoTitle.bind("基本资料", "", false, null);
        publishTitle.bind("发行相关", "", false, null);
        contactTitle.bind("联系方式", "", false, null);

        basicInfoTable = findViewById(R.id.basic_info_table);
        publishTable = findViewById(R.id.publish_table);
        contactTable = findViewById(R.id.contact_table);
    }


    //用于初始化表格内容
    public void fillTable(SNBTableView snbTableView, F10Unit f10Unit) {

        // Returns without touching the table when the config has not been parsed.
        if (f10Unit == null) {
            return;
        }

        if (f10Unit.getHeader() != null) {
            snbTableView.setHeadNames(f10Unit.getHeader());
        }

        if (f10Unit.getWidth() != null) {// 设置宽度
            snbTableView.setColumnsWidth(f10Unit.getWidth());
        }

        if (f10Unit.getAlign() != null) {// 设置对齐方式
            snbTableView.setColumnsAlign(f10Unit.getAlign());
        }

        // The font size is applied unconditionally, unlike the optional header, widths, alignment,
        // text style and single-line settings.
        snbTableView.setFontSize(f10Unit.getTextsize());
        if (f10Unit.getTextstyle() != null) {
            snbTableView.setTextStyle(f10Unit.getTextstyle());
        }

        if (f10Unit.getSingleLine() != null) {
            snbTableView.setSingleLineConfig(f10Unit.getSingleLine());
        }

        snbTableView.setColumnPadding(0);
        snbTableView.setPaddingTopBottom(8);
        // The colors are derived from the row data, so rowdata must be non-null and have at least
        // one row at this point.
        snbTableView.setColumnsBodyTextColor(buildColumnColors(f10Unit));
        // Until the response arrives, every "*" cell goes through formatValue with a null object.
        fillTableFromJson(snbTableView, f10Unit, companyJson);
    }

    // 第 2、5 列使用一级文字颜色，其余列使用三级文字颜色
    public int[] buildColumnColors(F10Unit f10Unit) {
        // The color array is sized by the first row alone. For example, a six-column first row
        // yields level3, level1, level3, level3, level1, level3.
        String[][] data = f10Unit.getRowdata();
        String[] columns = data[0];
        int[] colors = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (i == 1 || i == 4) {
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getTheme());
            } else {
                colors[i] = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getTheme());
            }
        }
        return colors;
    }

    /**
     * Builds a new display grid from the template rather than editing rowdata, so the template
     * stays intact for the second call made when the other data path completes. Plain cells are
     * copied as they are, and a cell such as "*listed_date" becomes the formatted value of
     * listed_date.
     */
    public void fillTableFromJson(SNBTableView snbTableView, F10Unit f10Unit, JsonObject jsonObject) {
        if (f10Unit == null) {
            return;
        }
        String[][] dataToBeProcess = f10Unit.getRowdata();
        if (dataToBeProcess == null) {
            return;
        }

        // Only the row count of this allocation matters, because each row is then replaced by a
        // copy sized to its own template row.
        String[][] dataToBeDisplay = new String[dataToBeProcess.length][dataToBeProcess[0].length];

        for (int i = 0; i < dataToBeProcess.length; i++) {
            String[] rowString = new String[dataToBeProcess[i].length];
            String[] rowToBeProcess = dataToBeProcess[i];
            for (int j = 0; j < rowToBeProcess.length; j++) {
                String cellToBeProcess = rowToBeProcess[j];
                // 以 * 开头的单元格为字段名，取接口数据填充
                if (cellToBeProcess.startsWith("*")) {
                    // substring(1) drops only the leading star, and the rest is used verbatim as
                    // the JSON key.
                    rowString[j] = formatValue(jsonObject, cellToBeProcess.substring(1, cellToBeProcess.length()));
                } else {
                    rowString[j] = dataToBeProcess[i][j];
                }
            }
            dataToBeDisplay[i] = rowString;
        }

        snbTableView.setData(dataToBeDisplay);
        // After the data is swapped, the view is asked to re-measure and then to redraw.
        snbTableView.requestLayout();
        snbTableView.refresh();
    }

    private String getFieldText(JsonObject obj, String key) {
        String dash = "--";
        String fieldText = JsonFieldReader.getString(obj, key, dash).trim().replaceAll("\\u3000", "");
        return TextUtils.isEmpty(fieldText) ? dash : fieldText;
    }

    /**
     * Fields without a case fall through to plain getFieldText. Each formatted case first compares
     * against "--", so missing fields pass through unparsed; a present value must be numeric text,
     * or the parse throws.
     */
    private String formatValue(JsonObject jsonObject, String fieldName) {
        switch (fieldName) {
            case "established_date"://成立时间
            case "listed_date": {//上市日期
                // These dates arrive as epoch milliseconds in text form and are shown as
                // yyyy-MM-dd.
                String date_str = getFieldText(jsonObject, fieldName);
                if(!TextUtils.equals(date_str,"--")){
                    Date date = new Date(Long.parseLong(date_str));
                    return DateUtil.format(date, "yyyy-MM-dd");
                }
                return date_str;
            }
            case "issue_price"://发行价格
            case "pe_after_issuing": {//发行后市盈率
                String d = getFieldText(jsonObject, fieldName);
                if(!TextUtils.equals(d,"--")){
                    // Price and post-issue ratio are formatted with two decimal places.
                    return TextFormatter.formatFixed(Double.parseDouble(d), 2);
                }else{
                    return d;
                }
            }
            case "reg_asset"://注册资产
            case "actual_issue_vol"://实际发行股数
            case "actual_rc_net_amt": {//实际募资净额
                String d = getFieldText(jsonObject, fieldName);
                if(!TextUtils.equals(d,"--")){
                    return TextFormatter.formatLargeNumber(Double.parseDouble(d));
                }
                return d;
            }
            case "online_success_rate_of_issue": {//网上发行中签率
                String d = getFieldText(jsonObject, fieldName);
                if(!TextUtils.equals(d,"--")){
                    // The parsed number is handed to the percent formatter as is, with two
                    // decimals and no scaling done here.
                    return TextFormatter.formatPercentOrDash(Double.parseDouble(d), 2);
                }
                return d;
            }
        }

        String d = getFieldText(jsonObject, fieldName);
        return d;
    }

}
