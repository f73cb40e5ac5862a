/*
 * Lists up to four main-business rows for a finance screen, each with a colored legend square,
 * name, income, income ratio and, for some report types, profit rate, or shows empty-state layouts
 * when there is no business data. setData stores the report type first because the profit title,
 * each row's profit cell and the profit text all depend on it. Only the list under the first title
 * of the UI bean is bound. The row container is cleared and refilled on each bind that finds a
 * list.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.finance.FinanceBean;
import com.sollenex.android.stockmodule.model.finance.FinanceMainBusinessUIBean;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.StockUtils;

import java.util.List;
import java.util.Map;

public class FinanceBusinessView extends LinearLayout {

    private Context context;
    private LinearLayout emptyViewAll;
    private LinearLayout emptyDataLayout;
    private LinearLayout bodyContainer;
    /**
     * Replaced on every bind and read only inside bindBusinessList.
     */
    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;
    private TextView profitTitleView;
    /**
     * Set by setData before any row is built; StockUtils.shouldShowProfit decides from it whether
     * profit views appear.
     */
    private int reportType;
    private View contentTitleLayout;

    public FinanceBusinessView(Context context) {
        this(context, null);
    }

    public FinanceBusinessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinanceBusinessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        View contentView = inflate(context, R.layout.widget_finance_business, this);
        bodyContainer = (LinearLayout) contentView.findViewById(R.id.shareholder_change_content);
        emptyViewAll = (LinearLayout) contentView.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout) contentView.findViewById(R.id.empty_data_ll);
        profitTitleView = (TextView) contentView.findViewById(R.id.profitTitle);
        contentTitleLayout = contentView.findViewById(R.id.shareholder_title);
    }

    /**
     * Traced cases: (false,false) shows the body and emptyDataLayout and hides emptyViewAll;
     * (false,true) hides the body and shows both empty layouts. The section title is handled
     * separately by setContentTitle.
     */
    public void updateVisibility(boolean isEmptyViewsHidden, boolean isAllEmpty) {
        emptyDataLayout.setVisibility(isEmptyViewsHidden && !isAllEmpty ? GONE : VISIBLE);
        bodyContainer.setVisibility(!isAllEmpty && !isEmptyViewsHidden ? VISIBLE : GONE);
        emptyViewAll.setVisibility(isAllEmpty || isEmptyViewsHidden ? VISIBLE : GONE);
    }

    public void setData(FinanceMainBusinessUIBean businessUIBean, int positionType, int reportType) {
        // Must be stored before updateProfitTitle and the row binding, which both read it.
        this.reportType = reportType;
        updateProfitTitle();
        if (businessUIBean != null && businessUIBean.getBusinessMap() != null && businessUIBean.getBusinessMap().size() > 0) {
            setContentTitle(true);
            updateVisibility(false, false);
            // Assumes the titles list has at least one entry whenever the map is non-empty; the
            // first title is the map key of the list shown.
            bindBusinessList(businessUIBean, businessUIBean.getTitles().get(0));
        } else {
            updateVisibility(false, true);
            setContentTitle(false);
        }


    }

    private void bindBusinessList(FinanceMainBusinessUIBean businessUIBean, String tabName) {
        businessMap = businessUIBean.getBusinessMap();
        List<FinanceBean.BusinessListItem> positionList = businessMap.get(tabName);
        if (positionList != null && positionList.size() >= 0) {
            bodyContainer.removeAllViews();
            // The i <= 3 bound shows indices 0 to 3, at most four rows, which match the four
            // legend colors; six items give four rows.
            for (int i = 0; i < positionList.size() && i <= 3; i++) {
                addBusinessItem(positionList.get(i), i);
            }
        }
    }

    private void updateProfitTitle() {
        profitTitleView.setVisibility(StockUtils.shouldShowProfit(reportType) ? View.VISIBLE : View.GONE);
    }

    private void setContentTitle(boolean visible) {
        contentTitleLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    private void addBusinessItem(FinanceBean.BusinessListItem item, int index) {
        View itemView = inflate(context, R.layout.item_finance_main_business, null);
        // Each row hides or shows its profit cell with the same report-type check as the profit
        // title.
        itemView.findViewById(R.id.profit).setVisibility(StockUtils.shouldShowProfit(reportType) ? View.VISIBLE : View.GONE);
        bodyContainer.addView(itemView);
        bindItemView(item, itemView, index);
    }

    private void bindItemView(FinanceBean.BusinessListItem item, View itemView, int index) {
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        setLegendIcon(itemView, index);
        TextView incomeView = (TextView) itemView.findViewById(R.id.income);
        TextView ratioView = (TextView) itemView.findViewById(R.id.ratio);
        TextView profitView = (TextView) itemView.findViewById(R.id.profit);

        incomeView.setText(item.getOperatingIncome() == null ? "--" : TextFormatter.formatTwoDecimals(item.getOperatingIncome().doubleValue()));
        // The ratio is a fraction scaled to a percent before formatting, so 0.1234 is passed as
        // 12.34 with two decimals.
        ratioView.setText(item.getIncomeRatio() == null ? "--" : TextFormatter.formatPercentZero(item.getIncomeRatio().doubleValue() * 100.0, 2));
        nameView.setText(item.getBusinessName() != null && !TextUtils.isEmpty(item.getBusinessName()) ? item.getBusinessName() : "--");
        // When profit is hidden, the profit text is left as inflated.
        if (StockUtils.shouldShowProfit(reportType)) {
            profitView.setText(item.getProfitRate() == null ? "--" : TextFormatter.formatPercentZero(item.getProfitRate().doubleValue() * 100.0, 2));
        }


    }

    private void setLegendIcon(View itemView, int index) {
        int legendRes;
        // Index 0 and any index outside 1 to 3 give dark blue, 1 gives green, 2 gives yellow and 3
        // gives red.
        switch (index) {
            case 1:
                legendRes = R.drawable.icon_finance_legend_square_green;
                break;
            case 2:
                legendRes = R.drawable.icon_finance_legend_square_yellow;
                break;
            case 3:
                legendRes = R.drawable.icon_finance_legend_square_red;
                break;
            case 0:
            default:
                legendRes = R.drawable.icon_finance_legend_square_dark_blue;
                break;
        }
        ImageView legendIcon = (ImageView) itemView.findViewById(R.id.icon);
        legendIcon.setVisibility(VISIBLE);
        legendIcon.setImageDrawable(ResourceUtil.getDrawable(legendRes));
    }
}
