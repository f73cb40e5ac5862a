/*
 * Shows a fund's performance table from a FundDetail passed in the launching intent. populateRanks
 * turns its derived figures into a title row followed by seven period rows, from one month to
 * since inception. Each row pairs a percentage gain, colored by sign through PrivilegeConfig, with
 * a rank text. Missing values show as "--".
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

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

import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.util.PrivilegeConfig;

public class FundRankActivity extends StockModuleBaseActivity {
    LinearLayout rankContainer;
    FundDetail detail;
    TextView titleView;
    ImageView backButton;
    PrivilegeConfig colorResolver = PrivilegeConfig.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own bar with a back button and a fixed title, in place of the
        // action bar.
        getSupportActionBar().hide();
        setContentView(R.layout.fund_rank_detail);
        // Must be read before initViews, which reads detail.fund_derived.
        detail = (FundDetail) getIntent().getParcelableExtra("rank_detail_data_key");
        initViews();
    }

    /**
     * Only forwards to the superclass; all view setup happens in the one-argument onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    private void initViews() {
        rankContainer=(LinearLayout) findViewById(R.id.rank_container);
        titleView=(TextView)findViewById(R.id.action_title);
        titleView.setText("业绩表现");

        backButton=(ImageView)findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null fund_derived leaves the container as inflated from the layout.
        populateRanks(detail.fund_derived);
    }

    private View createTitleItem(ViewGroup parent) {
        View rankItem = LayoutInflater.from(this).inflate(R.layout.stock_dj_fund_rank_detail_title_item, parent, false);
        // The title row always shows its divider line.
        rankItem.findViewById(R.id.line).setVisibility(View.VISIBLE);
        return rankItem;
    }
    private View createRankItem(String title, String gain, SpannableString level,
                                ViewGroup parent, boolean hasDivider) {
        // Rows are inflated without attaching, so populateRanks sets their order by adding each
        // one itself. The divider keeps its layout visibility unless hasDivider is true.
        View rankItem = LayoutInflater.from(this).inflate(R.layout.stock_dj_fund_rank_detail_item, parent, false);
        TextView date = (TextView) rankItem.findViewById(R.id.rank_date);
        date.setText(title);
        TextView gainView = (TextView) rankItem.findViewById(R.id.rank_increase);
        bindIncrease(gainView, gain);
        TextView rank = (TextView) rankItem.findViewById(R.id.rank_rank);
        rank.setText(level);
        if (hasDivider) {
            rankItem.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        return rankItem;
    }
    private void bindIncrease(TextView view, String gain) {
        // A null or empty gain shows "--" and leaves the text color unchanged.
        if (TextUtils.isEmpty(gain)) {
            view.setText("--");
        } else {
            // The gain must parse as a float, and a non-numeric string makes Float.valueOf throw
            // NumberFormatException.
            Float value = Float.valueOf(gain);
            // All branches color through the same resolveCode call, and only positive values get a
            // "+". For example, "3.456" shows "+3.46%", "-1.2" shows "-1.20%" and "0" shows
            // "0.00%".
            if (value > 0) {
                view.setTextColor(colorResolver.resolveCode(value));
                view.setText("+" + String.format("%.2f", value) + "%");
            } else if (value < 0) {
                view.setTextColor(colorResolver.resolveCode(value));
                view.setText(String.format("%.2f", value) + "%");
            } else {
                view.setTextColor(colorResolver.resolveCode(value));
                view.setText(String.format("%.2f", value) + "%");
            }
        }
    }
    private void populateRanks(FundDerived fundDerived) {
        if (fundDerived == null) {
            return;
        }
        // Clearing first lets a repeated call rebuild the rows instead of adding a second set.
        rankContainer.removeAllViews();
        rankContainer.addView(createTitleItem(rankContainer));
        rankContainer.addView(createRankItem("近一个月", fundDerived.nav_grl1m,
                createRankText(fundDerived.srank_l1m), rankContainer, true));
        rankContainer.addView(createRankItem("近三个月", fundDerived.nav_grl3m,
                createRankText(fundDerived.srank_l3m), rankContainer, true));
        rankContainer.addView(createRankItem("近六个月", fundDerived.nav_grl6m,
                createRankText(fundDerived.srank_l6m), rankContainer, true));
        rankContainer.addView(createRankItem("近一年", fundDerived.nav_grl1y,
                createRankText(fundDerived.srank_l1y), rankContainer, true));
        rankContainer.addView(createRankItem("近三年", fundDerived.nav_grl3y,
                createRankText(fundDerived.srank_l3y), rankContainer, true));
        rankContainer.addView(createRankItem("近五年", fundDerived.nav_grl5y,
                createRankText(fundDerived.srank_l5y), rankContainer, true));
        // The since-inception row comes last, and it is the only row added without a divider.
        rankContainer.addView(createRankItem("成立以来", fundDerived.nav_grbase,
                createRankText(fundDerived.srank_base), rankContainer, false));
    }
    private SpannableString createRankText(String rank) {
        // A null or empty rank shows "--"; no spans are attached to the text.
        String text = TextUtils.isEmpty(rank) ? "--" : rank;
        SpannableString ss = new SpannableString(text);
        return ss;
    }
}
