/*
 * Shows a grid of up to three rows of downloadable financial reports for one stock, under a fixed
 * header title. setQuote stores the quote and starts a request through the module's basic API. The
 * JSON reply is parsed into FinanceReportBean entries, which bindReports spreads over rows by list
 * index and over columns by report type. Each bound cell swaps its text placeholder for an icon
 * that, when clicked, opens the report address through the /web route and records a tracking
 * event. All row and cell references come from the layout inflated in initView, so that must run
 * before any binding.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.finance.FinanceReportBean;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.List;

public class FinanceReportView extends FrameLayout {

    /**
     * Header view, bound once in initView with a fixed title.
     */
    private TabTitleView titleView;
    /**
     * Row containers for the first three list entries. Each row holds the same column ids, so cell
     * lookups must go through the row and not through this view.
     */
    private LinearLayout rowOne;
    private LinearLayout rowTwo;
    private LinearLayout rowThree;

    /**
     * Year labels, taken from the column_one cell of each row.
     */
    private TextView rowOneYear;
    private TextView rowTwoYear;
    private TextView rowThreeYear;

    /**
     * Set only by setQuote. loadReports reads its symbol, so it must be non-null before a load
     * starts.
     */
    private StockQuote quote;

    public FinanceReportView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FinanceReportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FinanceReportView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates straight into this FrameLayout, so the findViewById calls below search the
        // inflated hierarchy.
        View.inflate(getContext(), R.layout.fragment_finance_report, this);

        titleView = findViewById(R.id.finance_report_title);
        titleView.bind("财务报表查看", "", false, null);

        rowOne = findViewById(R.id.row_one);
        rowTwo = findViewById(R.id.row_two);
        rowThree = findViewById(R.id.row_three);

        // The lookup is scoped to each row because column_one repeats in every row; a lookup on
        // this view would give one shared match for all three.
        rowOneYear = rowOne.findViewById(R.id.column_one);
        rowTwoYear = rowTwo.findViewById(R.id.column_one);
        rowThreeYear = rowThree.findViewById(R.id.column_one);
    }

    /**
     * Every call starts a new request, and each reply binds whatever it contains, whichever call
     * issued it.
     */
    public void setQuote(StockQuote quote) {
        this.quote = quote;
        loadReports();
    }

    private void loadReports() {
        StockModuleManager.getInstance().getBasicApi().getFinanceReportNotice(quote.symbol, new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                parseReports(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }

            // Expects a body shaped {"data":{"items":[...]}}. A null body, a missing or non-object
            // data, or missing items leaves the views unchanged, and malformed item JSON is logged
            // instead of thrown.
            public void parseReports(JsonObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        JsonElement data = jsonObject.get("data");
                        JsonArray result = data != null && data.isJsonObject() ? data.getAsJsonObject().getAsJsonArray("items") : null;
                        if (result != null) {
                            // The anonymous TypeToken subclass keeps the List<FinanceReportBean>
                            // element type at runtime, which Gson needs in order to build beans
                            // instead of generic maps.
                            Type type = new TypeToken<List<FinanceReportBean>>() {
                            }.getType();
                            // The items are turned back into a string and parsed again with the
                            // shared Gson instance.
                            List<FinanceReportBean> reports = GsonHolder.GsonProvider.getGson().fromJson(result.toString(), type);
                            bindReports(reports);
                        }

                    } catch (JsonSyntaxException e) {
                        LogManager.INSTANCE.error(e);
                    }
                }
            }

        });
    }

    /**
     * Fills up to three rows, one per year; report types 1 to 4 map to columns two to five.
     */
    private void bindReports(List<FinanceReportBean> list) {

        // A null or empty list binds nothing, so the rows keep whatever they showed before.
        if (list != null && list.size() > 0) {
            // Entries past index 2 are visited but match no branch, so at most three years appear.
            // The list order decides which year lands in which row.
            for (int i = 0; i < list.size(); i++) {
                FinanceReportBean item = list.get(i);
                List<FinanceReportBean.Report> reports = item.getReports();

                if (i == 0) {
                    rowOneYear.setText(item.getYear());
                    // Example: reports with types 1 and 4 show the column_two and column_five
                    // icons of row one and leave columns three and four as they were. Any other
                    // type is skipped, and a repeated type rebinds the same icon, so the last URL
                    // wins.
                    for (int j = 0; j < reports.size(); j++) {

                        FinanceReportBean.Report report = reports.get(j);
                        if (report.getType() == 4) {
                            bindReportItem(rowOne.findViewById(R.id.column_five_icon),
                                    rowOne.findViewById(R.id.column_five_text), report.getReportUrl());
                        } else if (report.getType() == 3) {
                            bindReportItem(rowOne.findViewById(R.id.column_four_icon),
                                    rowOne.findViewById(R.id.column_four_text), report.getReportUrl());
                        } else if (report.getType() == 2) {
                            bindReportItem(rowOne.findViewById(R.id.column_three_icon),
                                    rowOne.findViewById(R.id.column_three_text), report.getReportUrl());
                        } else if (report.getType() == 1) {
                            bindReportItem(rowOne.findViewById(R.id.column_two_icon),
                                    rowOne.findViewById(R.id.column_two_text), report.getReportUrl());
                        }

                    }
                } else if (i == 1) {
                    // Same type-to-column mapping as row one, applied to the second entry.
                    rowTwoYear.setText(item.getYear());
                    for (int j = 0; j < reports.size(); j++) {
                        FinanceReportBean.Report report = reports.get(j);
                        if (report.getType() == 4) {
                            bindReportItem(rowTwo.findViewById(R.id.column_five_icon),
                                    rowTwo.findViewById(R.id.column_five_text), report.getReportUrl());
                        } else if (report.getType() == 3) {
                            bindReportItem(rowTwo.findViewById(R.id.column_four_icon),
                                    rowTwo.findViewById(R.id.column_four_text), report.getReportUrl());
                        } else if (report.getType() == 2) {
                            bindReportItem(rowTwo.findViewById(R.id.column_three_icon),
                                    rowTwo.findViewById(R.id.column_three_text), report.getReportUrl());
                        } else if (report.getType() == 1) {
                            bindReportItem(rowTwo.findViewById(R.id.column_two_icon),
                                    rowTwo.findViewById(R.id.column_two_text), report.getReportUrl());
                        }
                    }
                } else if (i == 2) {
                    // Same mapping again for the third entry.
                    rowThreeYear.setText(item.getYear());
                    for (int j = 0; j < reports.size(); j++) {
                        FinanceReportBean.Report report = reports.get(j);
                        if (report.getType() == 4) {
                            bindReportItem(rowThree.findViewById(R.id.column_five_icon),
                                    rowThree.findViewById(R.id.column_five_text), report.getReportUrl());
                        } else if (report.getType() == 3) {
                            bindReportItem(rowThree.findViewById(R.id.column_four_icon),
                                    rowThree.findViewById(R.id.column_four_text), report.getReportUrl());
                        } else if (report.getType() == 2) {
                            bindReportItem(rowThree.findViewById(R.id.column_three_icon),
                                    rowThree.findViewById(R.id.column_three_text), report.getReportUrl());
                        } else if (report.getType() == 1) {
                            bindReportItem(rowThree.findViewById(R.id.column_two_icon),
                                    rowThree.findViewById(R.id.column_two_text), report.getReportUrl());
                        }
                    }

                }


            }
        }
    }


    /**
     * Icon and text form a pair in one cell: showing the icon hides the text. The click handler
     * captures reportUrl, so each cell opens its own report.
     */
    private void bindReportItem(View icon, View textView, String reportUrl) {
        icon.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        icon.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Returns early when the view has no context, because the route opener needs one.
                if (getContext() == null) return;
                Bundle bundle = new Bundle();
                // The address is passed to the web route under the key extra_url_path.
                bundle.putString("extra_url_path", reportUrl);
                DefaultUrlOpener.INSTANCE.open(FinanceReportView.this.getContext(), "/web", bundle);
                // Recorded only after the route open call, so a click that returned early records
                // nothing.
                EventFacade.report(new TrackEvent(1600, 95));
            }
        });
    }
}
