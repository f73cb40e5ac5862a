/*
 * Builds a row of shortcut entries for a holding screen from the holding_tabs layout and sends
 * each tap to a single TapListener. initView inflates the layout once per construction and binds
 * the click handler of each fixed entry. Those handlers read the listener field at click time, so
 * setCallBack can be called at any point, and taps made while no listener is set are dropped.
 * setupByType shows or hides entries, or the whole row, for a product type string. showReport
 * separately reveals a report entry whose click passes a URL back to the listener.
 */
package com.sollenex.fund.account.holding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;

public class HoldingTaps extends LinearLayout {

    private LinearLayout root;
    private LinearLayout myReserve;
    private LinearLayout investPlan;
    private LinearLayout incomeRecord;
    private LinearLayout tradeRecord;
    private LinearLayout question;
    private LinearLayout dividendSetting;
    private TextView myReserveText;
    private ImageView reserveIcon;
    private ImageView tradeRecordIcon;
    private TextView investCount;
    private View line;
    private TextView report;
    private LinearLayout reportContainer;
    /**
     * Read on every click rather than captured, so a later setCallBack takes effect for handlers
     * already registered; while it is null, taps do nothing.
     */
    TapListener listener;

    /**
     * Callbacks for each tappable entry; only onReportClick carries data, which is the URL given
     * to the most recent showReport call.
     */
    public interface TapListener {
        void onReportClick(String url);

        void onIncomeRecordClick();

        void onTradeRecordClick();

        void onDividendSettingClick();

        void onQuestionClick();

        void onInvestPlanClick();

        void onMyReserveClick();
    }

    public HoldingTaps(Context context) {
        super(context);
        initView();
    }

    public HoldingTaps(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingTaps(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor and fills all view fields, so the other methods depend on it.
     * Each cast assumes holding_tabs holds a view of that id and type; otherwise the field stays
     * null or the cast fails.
     */
    private void initView() {
        ViewInflater.inflate(R.layout.holding_tabs, this);
        root = (LinearLayout) findViewById(R.id.ll_root);
        dividendSetting = (LinearLayout) findViewById(R.id.ll_divident_setting);
        incomeRecord = (LinearLayout) findViewById(R.id.ll_income_record);
        myReserve = (LinearLayout) findViewById(R.id.ll_my_reserve);
        investPlan = (LinearLayout) findViewById(R.id.ll_invest_plan);
        tradeRecord = (LinearLayout) findViewById(R.id.ll_trade_record);
        question = (LinearLayout) findViewById(R.id.ll_question);
        myReserveText = (TextView) findViewById(R.id.tv_my_reserve);
        investCount = (TextView) findViewById(R.id.tv_invest_count);
        reserveIcon = (ImageView) findViewById(R.id.iv_reserve);
        tradeRecordIcon = (ImageView) findViewById(R.id.iv_trade_record);
        line = findViewById(R.id.v_line);
        report = (TextView) findViewById(R.id.tv_report);
        reportContainer = (LinearLayout) findViewById(R.id.ll_report_container);

        dividendSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDividendSettingClick();
                }
            }
        });
        tradeRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTradeRecordClick();
                }
            }
        });
        question.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionClick();
                }
            }
        });
        investPlan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInvestPlanClick();
                }
            }
        });
        myReserve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMyReserveClick();
                }
            }
        });
        incomeRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIncomeRecordClick();
                }
            }
        });
    }


    /**
     * Replaces any earlier listener; passing null silences every entry, including the report
     * entry.
     */
    public void setCallBack(TapListener callBack) {
        this.listener = callBack;
    }

    /**
     * Shows the divider line and the report container, sets its label, and installs a click
     * handler that captures url. Calling it again replaces the handler, so the last url wins.
     * Nothing in this class hides the report entry again.
     */
    public void showReport(String text, final String url) {
        line.setVisibility(VISIBLE);
        reportContainer.setVisibility(VISIBLE);
        report.setText(text);
        reportContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReportClick(url);
                }
            }
        });

    }

    /**
     * Sets visibility for each product type and, for most types, the invest-plan label. type must
     * not be null, because a switch on a null String throws NullPointerException, and an unknown
     * type changes nothing. Entries that a case does not mention keep whatever visibility they
     * already had, so a second call with a different type can leave entries from the first call
     * shown. count drives both the invest-plan label and whether that entry shows.
     */
    public void setupByType(String type, int count, String dividendId) {
        switch (type) {
            case "fund":
                setVisibility(View.VISIBLE);
                incomeRecord.setVisibility(View.VISIBLE);
                // For count 3 the label becomes 定投计划(3); a count of 0 or less hides the entry
                // instead.
                if (count > 0) {
                    investPlan.setVisibility(View.VISIBLE);
                    investCount.setText(String.format("定投计划(%1$s)", count));
                } else {
                    investPlan.setVisibility(GONE);
                }
                tradeRecord.setVisibility(View.VISIBLE);
                break;
            case "plan":
                setVisibility(View.VISIBLE);
                // The dividend setting entry shows only when dividendId is non-empty and equals 2
                // or 3. The emptiness check runs first, so equalsIgnoreCase is reached only for
                // ids that FundStringUtil does not treat as empty.
                if (!FundStringUtil.isEmpty(dividendId) && (dividendId.equalsIgnoreCase("2") || dividendId.equalsIgnoreCase("3"))) {
                    dividendSetting.setVisibility(View.VISIBLE);
                } else {
                    dividendSetting.setVisibility(View.GONE);
                }
                incomeRecord.setVisibility(View.VISIBLE);
                if (count > 0) {
                    investPlan.setVisibility(View.VISIBLE);
                    investCount.setText(String.format("定投计划(%1$s)", count));
                } else {
                    investPlan.setVisibility(GONE);
                }
                question.setVisibility(View.VISIBLE);
                tradeRecord.setVisibility(View.VISIBLE);
                break;
            case "mf":
                setVisibility(View.VISIBLE);
                incomeRecord.setVisibility(View.VISIBLE);
                // In this case a count of 0 or less leaves the invest-plan entry's visibility as
                // it was, rather than hiding it.
                if (count > 0) {
                    investPlan.setVisibility(View.VISIBLE);
                    investCount.setText(String.format("定投计划(%1$s)", count));
                }
                tradeRecord.setVisibility(View.VISIBLE);
                break;
            case "licai":
                // Hides the whole row and leaves the visibility of the child entries untouched.
                setVisibility(View.GONE);
                break;
            case "fiscal":
                setVisibility(View.VISIBLE);
                incomeRecord.setVisibility(View.VISIBLE);
                if (count > 0) {
                    investPlan.setVisibility(View.VISIBLE);
                    investCount.setText(String.format("定投计划(%1$s)", count));
                } else {
                    investPlan.setVisibility(GONE);
                }
                tradeRecord.setVisibility(View.VISIBLE);
                break;
            case "pf":
                setVisibility(View.VISIBLE);
                // pf and pbf swap in their own icons for the reserve and trade record entries and
                // show the reserve entry. They do not touch the income record or invest-plan
                // entries.
                reserveIcon.setImageResource(R.drawable.icon_pf_holdfund_plan);
                tradeRecordIcon.setImageResource(R.drawable.icon_pf_holdfund_record);
                myReserve.setVisibility(View.VISIBLE);
                tradeRecord.setVisibility(View.VISIBLE);
                break;
            case "pbf":
                setVisibility(View.VISIBLE);
                reserveIcon.setImageResource(R.drawable.icon_pf_holdfund_plan);
                tradeRecordIcon.setImageResource(R.drawable.icon_pf_holdfund_record);
                myReserve.setVisibility(View.VISIBLE);
                tradeRecord.setVisibility(View.VISIBLE);
                break;
            case "xjb":
                setVisibility(View.VISIBLE);
                incomeRecord.setVisibility(View.VISIBLE);
                if (count > 0) {
                    investPlan.setVisibility(View.VISIBLE);
                    investCount.setText(String.format("定投计划(%1$s)", count));
                } else {
                    investPlan.setVisibility(GONE);
                }
                tradeRecord.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
