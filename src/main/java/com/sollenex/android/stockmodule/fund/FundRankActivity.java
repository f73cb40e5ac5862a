/*
 * Shows a fund's growth and rank over fixed periods as a table. onCreate hides the action bar,
 * inflates the layout and reads a FundDetail from the intent, then calls onRefreshRequested. That
 * method wires the title and back button and passes fund_derived to populateRows. populateRows
 * rebuilds the container with a title row and seven period rows, each showing a colored growth
 * percentage and a rank, with "--" for blank values.
 */
package com.sollenex.android.stockmodule.fund;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.util.PrivilegeConfig;

public class FundRankActivity extends StockModuleBaseActivity {

    TextView titleView;
    ImageView backButton;
    PrivilegeConfig colorResolver = PrivilegeConfig.getInstance();
    LinearLayout rankContainer;
    FundDetail fundDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.fund_rank_detail);
        Intent intent = this.getIntent();
        // The FundDetail is passed in under the key "rank_detail_data_key", and fund_derived is
        // read from it.
        this.fundDetail = (FundDetail) intent.getParcelableExtra("rank_detail_data_key");
        this.onRefreshRequested();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * This must run after setContentView, because each findViewById here looks up views in the
     * fund_rank_detail layout.
     */
    private void onRefreshRequested() {
        this.rankContainer = findViewById(R.id.rank_container);
        titleView = this.findViewById(R.id.action_title);
        titleView.setText("业绩表现");

        backButton = this.findViewById(R.id.action_back);
        this.backButton.setOnClickListener((v) -> {
            this.finish();
        });
        // When fund_derived is null, populateRows returns and the container keeps whatever the
        // layout holds.
        this.populateRows(this.fundDetail.fund_derived);
    }

    private View createTitleRow(ViewGroup parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.fund_rank_detail_title_item, parent, false);
        view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * showDivider only turns the line on and never hides it, so a false value keeps the visibility
     * the inflated layout sets.
     */
    private View createRow(String dateText, String percentText, SpannableString rankText, ViewGroup parent, boolean showDivider) {
        View view = LayoutInflater.from(this).inflate(R.layout.fund_rank_detail_item, parent, false);
        ((TextView) view.findViewById(R.id.rank_date)).setText(dateText);
        this.setPercentText((TextView) view.findViewById(R.id.rank_increase), percentText);
        ((TextView) view.findViewById(R.id.rank_rank)).setText(rankText);
        if (showDivider) {
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Null or empty input shows "--" and leaves the text color untouched. Otherwise the color
     * comes from colorResolver, and only positive values get a "+". For example "3.456" gives
     * "+3.46%", "-1.2" gives "-1.20%" and "0" gives "0.00%".
     */
    private void setPercentText(TextView view, String raw) {
        if (TextUtils.isEmpty(raw)) {
            view.setText("--");
            return;
        }
        float value = Float.valueOf(raw);
        if (value > 0) {
            view.setTextColor(colorResolver.resolveCode(Float.valueOf(value)));
            view.setText("+" + String.format("%.2f", value) + "%");
        } else if (value < 0) {
            view.setTextColor(colorResolver.resolveCode(Float.valueOf(value)));
            view.setText(String.format("%.2f", value) + "%");
        } else {
            view.setTextColor(colorResolver.resolveCode(Float.valueOf(value)));
            view.setText(String.format("%.2f", value) + "%");
        }
    }

    private void populateRows(FundDerived derived) {
        if (derived==null){
            return;
        }
        // The container is cleared first, so repeated calls rebuild the rows instead of adding
        // duplicates.
        this.rankContainer.removeAllViews();
        this.rankContainer.addView(this.createTitleRow(rankContainer));
        this.rankContainer.addView(this.createRow("近一个月", derived.nav_grl1m, this.toSpannable(derived.srank_l1m), rankContainer, true));
        this.rankContainer.addView(this.createRow("近三个月", derived.nav_grl3m, this.toSpannable(derived.srank_l3m), rankContainer, true));
        this.rankContainer.addView(this.createRow("近六个月", derived.nav_grl6m, this.toSpannable(derived.srank_l6m), rankContainer, true));
        this.rankContainer.addView(this.createRow("近一年", derived.nav_grl1y, this.toSpannable(derived.srank_l1y), rankContainer, true));
        this.rankContainer.addView(this.createRow("近三年", derived.nav_grl3y, this.toSpannable(derived.srank_l3y), rankContainer, true));
        this.rankContainer.addView(this.createRow("近五年", derived.nav_grl5y, this.toSpannable(derived.srank_l5y), rankContainer, true));
        // The since-inception row comes last and is the only one built without a divider.
        this.rankContainer.addView(this.createRow("成立以来", derived.nav_grbase, this.toSpannable(derived.srank_base), rankContainer, false));
    }

    /**
     * Null or empty rank text is shown as "--".
     */
    private SpannableString toSpannable(String raw) {
        return new SpannableString(TextUtils.isEmpty(raw) ? "--" : raw);
    }
}
