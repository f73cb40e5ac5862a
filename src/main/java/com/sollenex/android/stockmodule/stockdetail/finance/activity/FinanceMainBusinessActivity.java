/*
 * Shows a stock's main-business breakdown on its own screen, opened through start() with a
 * StockQuote passed as an intent extra. onCreate reads that quote first, because the title, the
 * note, the visible sections and the request all depend on its type, symbol and name. It then
 * shows a loading dialog and requests the business data. The JSON response is parsed into a
 * FinanceBean and grouped by class standard 1, 2 or 3 into three section views, with the market
 * deciding which grouping goes to which view. Any failure path dismisses the dialog and gives
 * every section null data.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.finance.FinanceBean;
import com.sollenex.android.stockmodule.model.finance.FinanceMainBusinessUIBean;
import com.sollenex.android.stockmodule.stockdetail.view.FinanceMainBussinessView;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceMainBusinessActivity extends StockModuleBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private View contentView;
    /**
     * Bound to R.id.type_one; for CN stocks it receives the class-standard-2 grouping and for US
     * stocks the class-standard-1 grouping.
     */
    private FinanceMainBussinessView typeTwoView;
    /**
     * Bound to R.id.type_two; it receives whichever of class standards 1 and 2 typeTwoView does
     * not.
     */
    private FinanceMainBussinessView typeTwoView1;
    /**
     * Bound to R.id.type_three; it always receives the class-standard-3 grouping, even when it is
     * hidden for US stocks.
     */
    private FinanceMainBussinessView typeThreeView;
    private TextView noteView;
    /**
     * Set only by parseIntent; every later step reads its type, symbol or name, so it must be
     * filled before initViews runs.
     */
    private com.sollenex.temp.stock.StockQuote stockQuote;


    /**
     * The extra key here must match the one parseIntent reads, otherwise stockQuote stays null and
     * onCreate fails on its first field access.
     */
    public static void start(Context context, com.sollenex.temp.stock.StockQuote stockQuote) {
        Intent intent = new Intent(context, FinanceMainBusinessActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_main_business);
        // The layout supplies its own back button and title view, so the framework action bar is
        // hidden.
        getSupportActionBar().hide();

        // This must run before initViews and showNote, which both dereference stockQuote.
        parseIntent();

        initViews();
        showNote();

        // 按市场显示对应的分类视图
        showTypeViews();

        // Every response path (handleData or onLoadFailed) dismisses this dialog.
        showRequestingDialog();
        requestFinanceData();
    }

    private void showTypeViews() {
        // CN stocks show all three sections, US stocks hide the third, and any other market keeps
        // the visibility set in the layout XML.
        if (StockUtils.isCnStock(stockQuote.type)) {
            typeTwoView.setVisibility(View.VISIBLE);
            typeTwoView1.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.VISIBLE);
        } else if (StockUtils.isUsStock(stockQuote.type)) {
            typeTwoView.setVisibility(View.VISIBLE);
            typeTwoView1.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.GONE);
        }
    }

    private void showNote() {
        // Only US and CN stocks get a note; for other markets the note view keeps its layout text.
        if (StockUtils.isUsStock(stockQuote.type)) {
            noteView.setText(ResourceUtil.getText(R.string.finance_us_note));
        } else if (StockUtils.isCnStock(stockQuote.type)) {
            noteView.setText(ResourceUtil.getText(R.string.finance_hs_note));
        }
    }

    private void requestFinanceData() {
        // The market code is passed as the last request argument so the server can pick the
        // matching data set.
        String stockType = StockUtils.getMarketCode(stockQuote.type);
        StockModuleManager.getInstance().getBasicApi().getBusinessF10(
                stockQuote.symbol, true, 4, stockType,
                new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject responseData) {
                        handleData(responseData);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        onLoadFailed();
                    }

                    // Dismisses the dialog first. A null root leaves the sections as they are. A
                    // missing "data" object or malformed JSON routes to onLoadFailed instead.
                    public void handleData(JsonObject rootObject) {
                        dismissLoadingDialog();
                        try {
                            if (rootObject != null) {
                                JsonObject contentData = rootObject.getAsJsonObject("data");
                                if (contentData != null) {
                                    Type type = new TypeToken<FinanceBean>() {
                                    }.getType();
                                    FinanceBean data = GsonHolder.GsonProvider.getGson().fromJson(contentData.toString(), type);
                                    showFinanceData(data);
                                } else {
                                    onLoadFailed();
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            onLoadFailed();
                            LogManager.instance.error(e);
                        }
                    }

                }
        );
    }

    /**
     * Used for every error path, so an empty or failed load shows empty sections rather than a
     * stuck dialog.
     */
    private void onLoadFailed() {
        dismissLoadingDialog();
        resetViews();
    }

    private void parseIntent() {
        stockQuote = getIntent().getParcelableExtra("extra_stock");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        contentView = findViewById(R.id.content);
        typeTwoView = (FinanceMainBussinessView) findViewById(R.id.type_one);
        typeTwoView1 = (FinanceMainBussinessView) findViewById(R.id.type_two);
        typeThreeView = (FinanceMainBussinessView) findViewById(R.id.type_three);

        // The suffix after the name is the fixed Chinese page title, joined with a hyphen.
        titleView.setText(stockQuote.name + "-主营业务构成");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noteView = findViewById(R.id.note);
    }

    private void showFinanceData(FinanceBean data) {
        // A null bean, a null list or an empty list all count as a failed load.
        if (data == null || data.getList() == null || data.getList().size() <= 0) {
            onLoadFailed();
            return;
        }
        List<FinanceBean.Item> list = data.getList();
        List<String> titles1 = new ArrayList<>();
        List<String> titles2 = new ArrayList<>();
        List<String> titles3 = new ArrayList<>();

        Map<String, List<FinanceBean.BusinessListItem>> businessMapTypeTwo = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> businessMapTypeTwo1 = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> businessMapTypeThree = new HashMap<>();

        FinanceMainBusinessUIBean mainBusinessUIBeanTypeTwo = new FinanceMainBusinessUIBean();
        FinanceMainBusinessUIBean mainBusinessUIBeanTypeTwo1 = new FinanceMainBusinessUIBean();
        FinanceMainBusinessUIBean mainBusinessUIBeanTypeThree = new FinanceMainBusinessUIBean();

        // Groups business lists by class standard and keeps only the first class list seen for
        // each report name. For example, reports A, B, A under standard 1 give titles [A, B], and
        // the second A is ignored. Title order follows first appearance in the response.
        for (FinanceBean.Item item : list) {
            List<FinanceBean.ClassListItem> classList = item.getClassList();
            for (FinanceBean.ClassListItem classListItem : classList) {
                if (classListItem.getClassStandard() == 1) {
                    if (!titles1.contains(item.getReportName())) {
                        titles1.add(item.getReportName());
                        businessMapTypeTwo1.put(item.getReportName(), classListItem.getBusinessList());
                        mainBusinessUIBeanTypeTwo1.setCurrency(data.getCurrency());
                        mainBusinessUIBeanTypeTwo1.setClassStandard(classListItem.getClassStandard());
                    }
                } else if (classListItem.getClassStandard() == 2) {
                    if (!titles2.contains(item.getReportName())) {
                        titles2.add(item.getReportName());
                        businessMapTypeTwo.put(item.getReportName(), classListItem.getBusinessList());
                        mainBusinessUIBeanTypeTwo.setCurrency(data.getCurrency());
                        mainBusinessUIBeanTypeTwo.setClassStandard(classListItem.getClassStandard());
                    }
                } else if (classListItem.getClassStandard() == 3) {
                    if (!titles3.contains(item.getReportName())) {
                        titles3.add(item.getReportName());
                        businessMapTypeThree.put(item.getReportName(), classListItem.getBusinessList());
                        mainBusinessUIBeanTypeThree.setCurrency(data.getCurrency());
                        mainBusinessUIBeanTypeThree.setClassStandard(classListItem.getClassStandard());
                    }
                }
            }
        }

        // For CN stocks, standard-2 data goes to typeTwoView with index 2 and standard-1 data goes
        // to typeTwoView1 with index 1. Only titles and maps move between the two beans; currency
        // and class standard stay as set in the loop.
        if (StockUtils.isCnStock(stockQuote.type)) {
            mainBusinessUIBeanTypeTwo1.setTitles(titles2);
            mainBusinessUIBeanTypeTwo1.setBusinessMap(businessMapTypeTwo);
            mainBusinessUIBeanTypeTwo.setTitles(titles1);
            mainBusinessUIBeanTypeTwo.setBusinessMap(businessMapTypeTwo1);
            typeTwoView.setBusinessData(mainBusinessUIBeanTypeTwo1, 2, stockQuote.type);
            typeTwoView1.setBusinessData(mainBusinessUIBeanTypeTwo, 1, stockQuote.type);
        } else if (StockUtils.isUsStock(stockQuote.type)) {
            // For US stocks the mapping is direct: standard-1 data goes to typeTwoView with index
            // 1 and standard-2 data goes to typeTwoView1 with index 2.
            mainBusinessUIBeanTypeTwo1.setTitles(titles1);
            mainBusinessUIBeanTypeTwo1.setBusinessMap(businessMapTypeTwo1);
            mainBusinessUIBeanTypeTwo.setTitles(titles2);
            mainBusinessUIBeanTypeTwo.setBusinessMap(businessMapTypeTwo);
            typeTwoView.setBusinessData(mainBusinessUIBeanTypeTwo1, 1, stockQuote.type);
            typeTwoView1.setBusinessData(mainBusinessUIBeanTypeTwo, 2, stockQuote.type);
        }

        // Filled for every market; a hidden view for US stocks still gets its data.
        mainBusinessUIBeanTypeThree.setTitles(titles3);
        mainBusinessUIBeanTypeThree.setBusinessMap(businessMapTypeThree);
        typeThreeView.setBusinessData(mainBusinessUIBeanTypeThree, 3, stockQuote.type);
    }

    /**
     * Null data with the same section indexes 1, 2 and 3 asks each view to show its empty state.
     */
    private void resetViews() {
        typeTwoView.setBusinessData(null, 1, stockQuote.type);
        typeTwoView1.setBusinessData(null, 2, stockQuote.type);
        typeThreeView.setBusinessData(null, 3, stockQuote.type);
    }

}
