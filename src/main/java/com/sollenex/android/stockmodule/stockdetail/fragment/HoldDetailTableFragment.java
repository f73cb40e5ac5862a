/*
 * A passive three-column holder table that a parent fills through bindItems; it makes no requests
 * of its own. onViewCreated sets the fixed header texts and finds the empty view and content
 * container. bindItems hides the empty view, adds a header row and then one row per item with
 * name, formatted share count and float-share ratio. Item cells are colored through plainText with
 * the theme's level-1 text color.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10HoldDetailBean;
import com.sollenex.android.stockmodule.stockdetail.view.TabList3View;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class HoldDetailTableFragment extends AppBaseFragment {
    TabList3View tabHeader;
    View emptyView;
    LinearLayout contentLayout;

    public static HoldDetailTableFragment newInstance() {
        return new HoldDetailTableFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_f10_holder_item_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabHeader = (TabList3View) findViewById(R.id.tab_header);
        tabHeader.setTexts("机构名称", "持股股数", "占流通股比例");
        emptyView = findViewById(R.id.empty_view_for_all);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * Must run after onViewCreated, because it uses the views found there. An empty list leaves
     * the empty view as laid out and adds nothing. Each call appends to contentLayout without
     * clearing it, so rows from an earlier call stay.
     */
    public void bindItems(ArrayList<F10HoldDetailBean.DetailItemBean> list) {
        if (list.size() > 0) {
            emptyView.setVisibility(View.GONE);
            // This header row goes inside contentLayout, in addition to the separate tabHeader set
            // in onViewCreated.
            addHeaderRow(contentLayout);
            for (F10HoldDetailBean.DetailItemBean item : list) {
                TabList3View listItem = new TabList3View(getContext());
                // The share count goes through ChartUtils.formatVolume; the ratio passes through
                // Double.valueOf and formatNumber before % is appended.
                listItem.setTexts(
                        plainText(item.org_name_or_fund_name),
                        plainText(ChartUtils.formatVolume(item.held_num)),
                        plainText(NumberFormatUtils.formatNumber(Double.valueOf(item.to_float_shares_ratio)) + "%")
                );
                contentLayout.addView(listItem);
            }
        }
    }

    /**
     * Passes plain Strings rather than spans, so these header cells keep the view's own text
     * color.
     */
    private void addHeaderRow(LinearLayout contentLayout) {
        TabList3View listItem = new TabList3View(getContext());
        listItem.setTexts(
                "机构名称",
                "持股数",
                "占流通比例"
        );
        contentLayout.addView(listItem);
    }

    /**
     * Same theme lookup as the item rows, so every bound cell shares the level-1 text color.
     */
    private CharSequence plainText(String text) {
        return coloredText(text, ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }

    private CharSequence coloredText(String text, int color) {
        SpannableString cs = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        cs.setSpan(foregroundColorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return cs;
    }
}
