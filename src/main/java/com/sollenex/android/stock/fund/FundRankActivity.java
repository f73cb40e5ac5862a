/*
 * Shows a fund's return and rank over seven periods, read from a FundDetail passed in the intent.
 * onCreate sets the layout, reads the detail and calls showRanks. showRanks finds the container
 * and lets addRankRows fill it with a title row and one row per period. Each row shows a period
 * label, a signed and coloured return, and the rank text, with "--" for missing values.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.fund.FundDerived;
import com.sollenex.android.common.model.fund.FundDetail;

/**
 * 业绩详情
 */
public class FundRankActivity extends BaseActivity {
    ChartScaler colorHelper = ChartScaler.getInstance();
    LinearLayout container;
    FundDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fund_rank_detail);
        setTitle("业绩表现");
        // The caller must put a FundDetail under this key; showRanks reads its
        // fund_derived with no null check.
        detail = (FundDetail) getIntent().getParcelableExtra("rank_detail_data_key");
        showRanks();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // This override only forwards to the base class. Layout and data are set up in the
        // single-argument onCreate.
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * The empty body means the base class's setStatusBar does not run for this screen.
     */
    @Override
    protected void setStatusBar(boolean b) {
    }

    private void showRanks() {
        container = (LinearLayout) this.findViewById(R.id.rank_container);
        // container must be set before addRankRows runs, because addRankRows adds every row to it.
        addRankRows(detail.fund_derived);
    }

    private View createTitleRow(ViewGroup parent) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.fund_rank_detail_title_item, parent, false);
        return convertView;
    }

    private View createRankRow(String date, String increase, SpannableString rank, ViewGroup parent) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.fund_rank_detail_item, parent, false);
        ((TextView) convertView.findViewById(R.id.rank_date)).setText(date);
        setChangeText((TextView) convertView.findViewById(R.id.rank_increase), increase);
        ((TextView) convertView.findViewById(R.id.rank_rank)).setText(rank);
        return convertView;
    }

    private void setChangeText(TextView tv, String s) {
        // Null or empty values show "--" and keep the view's existing colour. A non-numeric string
        // makes Float.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(s)) {
            float f = Float.valueOf(s);
            // Only positive values get a "+". For example, "3.456" shows "+3.46%", "-1.2" shows
            // "-1.20%" and "0" shows "0.00%", each coloured by colorHelper from the same number.
            if (f > 0) {
                tv.setTextColor(colorHelper.getColor(f));
                tv.setText("+" + String.format("%.2f", f) + "%");
            } else if (f < 0) {
                tv.setTextColor(colorHelper.getColor(f));
                tv.setText(String.format("%.2f", f) + "%");
            } else {
                tv.setTextColor(colorHelper.getColor(f));
                tv.setText(String.format("%.2f", f) + "%");
            }
        } else {
            tv.setText("--");
        }
    }

    private void addRankRows(FundDerived fd) {
        // A null fund_derived leaves the container as the layout inflated it.
        if (fd != null) {
            // Clearing first keeps a repeated call from adding a second set of rows.
            container.removeAllViews();
            container.addView(createTitleRow(container));
            // Rows appear in a fixed order: one, three and six months, then one, three and five
            // years, then since launch. Each row pairs a return field with the rank field for the
            // same period.
            container.addView(createRankRow("近一个月", fd.nav_grl1m, toDisplayText(fd.srank_l1m), container));
            container.addView(createRankRow("近三个月", fd.nav_grl3m, toDisplayText(fd.srank_l3m), container));
            container.addView(createRankRow("近六个月", fd.nav_grl6m, toDisplayText(fd.srank_l6m), container));
            container.addView(createRankRow("近一年", fd.nav_grl1y, toDisplayText(fd.srank_l1y), container));
            container.addView(createRankRow("近三年", fd.nav_grl3y, toDisplayText(fd.srank_l3y), container));
            container.addView(createRankRow("近五年", fd.nav_grl5y, toDisplayText(fd.srank_l5y), container));
            container.addView(createRankRow("成立以来", fd.nav_grbase, toDisplayText(fd.srank_base), container));
        }
    }

    private SpannableString toDisplayText(String s) {
        // Empty or null ranks become "--". The SpannableString holds only the text and carries no
        // spans.
        if (TextUtils.isEmpty(s)) {
            s = "--";
        }
        return new SpannableString(s);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            this.setTheme(R.style.SNB_Theme);
        }
    }

}
