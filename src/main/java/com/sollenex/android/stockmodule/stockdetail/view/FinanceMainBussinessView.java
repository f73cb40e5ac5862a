/*
 * Shows a list of business rows (name, income, income ratio and, for profit markets, profit rate)
 * under a title, with a tab switcher when there are several titles. setBusinessData is the entry
 * point: it sets the title text from type and market, shows the empty state when the map is
 * missing or empty, and otherwise builds the tabs and fills the rows for the first title. A tab
 * click maps the button position back to a title and refills the rows from the stored map. The
 * click path reads titles and businessUIBean, which only setBusinessData stores.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rensara.framework.AppContext;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.finance.FinanceBean;
import com.sollenex.android.stockmodule.model.finance.FinanceMainBusinessUIBean;
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.StockUtils;

import java.util.List;
import java.util.Map;

public class FinanceMainBussinessView extends LinearLayout {
    private Context context;
    private LinearLayout shareholderContentLayout;
    private LinearLayout emptyViewAll;
    private LinearLayout emptyDataLayout;
    private TabTitleView titleView;
    private SNBTabSwitchButtonGroup switchButtonGroup;
    private TextView tabOneView;
    private FinanceMainBusinessUIBean businessUIBean;
    /**
     * Reloaded from the bean on every list refresh and looked up by tab title.
     */
    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;
    private int marketType;
    /**
     * Titles in data order; the switcher shows them reversed.
     */
    private List<String> titles;
    private TextView profitTitleView;
    private View shareholderTitleView;

    public FinanceMainBussinessView(Context context) {
        this(context, null);
    }

    public FinanceMainBussinessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinanceMainBussinessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout to it, so the lookups below search
        // the inflated children.
        View view = inflate(context, R.layout.widget_finance_main_business, this);
        shareholderContentLayout = (LinearLayout)view.findViewById(R.id.shareholder_change_content);
        emptyViewAll = (LinearLayout)view.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout)view.findViewById(R.id.empty_data_ll);
        titleView = (TabTitleView)view.findViewById(R.id.title);
        switchButtonGroup = (SNBTabSwitchButtonGroup)view.findViewById(R.id.switch_button);
        tabOneView = (TextView)view.findViewById(R.id.tab_one);
        profitTitleView = (TextView)view.findViewById(R.id.profitTitle);
        shareholderTitleView = findViewById(R.id.shareholder_title);
    }

    public void updateEmptyState(boolean isDataEmpty, boolean isAllEmpty) {
        // In this file it is called only with isDataEmpty false. With data, the rows show and
        // emptyViewAll is gone. With isAllEmpty true, the rows are gone and emptyViewAll shows.
        // emptyDataLayout is hidden only when the data is empty but not everything is.
        emptyDataLayout.setVisibility((isDataEmpty && !isAllEmpty) ? GONE : VISIBLE);
        shareholderContentLayout.setVisibility(isAllEmpty || isDataEmpty ? GONE : VISIBLE);
        emptyViewAll.setVisibility((isAllEmpty || isDataEmpty) ? VISIBLE : GONE);
    }

    /**
     * 设置数据
     */
    public void setBusinessData(FinanceMainBusinessUIBean businessUIBean, int type, int marketType) {
        // marketType is stored first because updateProfitTitle, setTitles and row binding all read
        // it.
        this.marketType = marketType;
        updateProfitTitle();
        // For a non-empty map, getTitles must be non-null and non-empty, since its first entry
        // picks the rows shown.
        if (businessUIBean == null || businessUIBean.getBusinessMap() == null || businessUIBean.getBusinessMap().size() <= 0) {
            updateEmptyState(false, true);
            setTitles(type);
            setContentTitle(false);
        } else {
            this.businessUIBean = businessUIBean;
            updateEmptyState(false, false);
            setTitles(type);
            setContentTitle(true);
            setSwitchBtn(businessUIBean);
            showBusinessList(businessUIBean, businessUIBean.getTitles().get(0));
        }
    }

    private void updateProfitTitle() {
        profitTitleView.setVisibility(StockUtils.isProfitMarket(marketType) ? VISIBLE : GONE);
    }

    private void showBusinessList(FinanceMainBusinessUIBean businessUIBean, String tabTitle) {
        businessMap = businessUIBean.getBusinessMap();
        List<FinanceBean.BusinessListItem> businessList = businessMap.get(tabTitle);
        // Only a null lookup skips the refresh, and in that case the rows from before stay on
        // screen.
        if(businessList != null&& businessList.size()>=0) {
            shareholderContentLayout.removeAllViews();
            for(FinanceBean.BusinessListItem businessListItem : businessList) {
                addBusinessItem(businessListItem);
            }
        }
    }

    private void setSwitchBtn(FinanceMainBusinessUIBean businessUIBean) {
        titles = businessUIBean.getTitles();
        // A single title is shown as plain text and the switcher is hidden.
        if(titles != null && titles.size()==1) {
            tabOneView.setVisibility(VISIBLE);
            switchButtonGroup.setVisibility(GONE);
            tabOneView.setText(titles.get(0));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            switchButtonGroup.setLayoutParams(params);
        } else {
            tabOneView.setVisibility(GONE);
            switchButtonGroup.setVisibility(VISIBLE);
            // Switcher width: 200 dp for 2 titles, 294 dp for 3, the view width less 32 dp for 4,
            // and the view width for any other count. getWidth returns 0 before the first layout.
            float finalWidth = getWidth();
            if (titles != null && titles.size() == 2) {
                finalWidth = DensityUtils.dipToPx(AppContext.context, 100)*titles.size();
            } else if (titles != null && titles.size() == 3) {
                finalWidth = DensityUtils.dipToPx(AppContext.context, 98)*titles.size();
            } else if (titles != null && titles.size() == 4) {
                finalWidth = finalWidth - 2* DensityUtils.dipToPx(AppContext.context, 16);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = (int)finalWidth;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            switchButtonGroup.setLayoutParams(params);

            // The buttons are filled in reverse, so the initial position size - 1 is titles[0],
            // matching the rows shown first. Example: [A, B, C] becomes [C, B, A], and position 2
            // selects A.
            String[] strArray = new String[titles.size()];
            for(int i=0; i<titles.size(); i++) {
                String name = titles.get(i);
                strArray[titles.size()-1-i] = name;
            }
            switchButtonGroup.populateButtons(strArray, titles.size()-1);
            switchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
                @Override
                public void onSwitchButtonClick(String btnText, int btnPosition) {
                    onSwitchTabSelected(btnPosition);
                }
            });
        }
    }

    private void onSwitchTabSelected(int position) {
        // Undoes the reversal: with 3 titles, position 0 gives index 2, which is C.
        int index = titles.size()-1-position;
        String tabTitle = titles.get(index);
        showBusinessList(businessUIBean, tabTitle);
    }

    private void setTitles(int type) {
        // Types 1 and 2 choose the label by market kind, and type 3 always uses the region label.
        // Any other type, or a market of neither kind, leaves the previous title.
        switch (type) {
            case 1:
                if(StockUtils.isProfitMarket(marketType)) {
                    titleView.bind("按行业", "", false, null);
                } else if(StockUtils.isBusinessMarket(marketType)) {
                    titleView.bind("按业务", "", false, null);
                }
                break;
            case 2:
                if(StockUtils.isProfitMarket(marketType)) {
                    titleView.bind("按产品", "", false, null);
                } else if(StockUtils.isBusinessMarket(marketType)) {
                    titleView.bind("按地区", "", false, null);
                }
                break;
            case 3:
                titleView.bind("按地区", "", false, null);
                break;
            default:break;
        }
    }

    private void setContentTitle(boolean showContent) {
        shareholderTitleView.setVisibility(showContent ? VISIBLE : GONE);
    }

    /**
     * 添加单个主营业务条目
     */
    private void addBusinessItem(FinanceBean.BusinessListItem businessListItem) {
        // The profit column is shown only for profit markets, and the row is attached before it is
        // bound.
        View itemView = inflate(context, R.layout.item_finance_main_business, null);
        itemView.findViewById(R.id.profit).setVisibility(StockUtils.isProfitMarket(marketType) ? VISIBLE : GONE);
        shareholderContentLayout.addView(itemView);
        bindItemView(businessListItem, itemView);
    }

    private void bindItemView(FinanceBean.BusinessListItem businessListItem, View view) {
        TextView nameView = (TextView)view.findViewById(R.id.name);
        TextView incomeView = (TextView)view.findViewById(R.id.income);
        TextView ratioView = (TextView)view.findViewById(R.id.ratio);
        TextView profitView = (TextView)view.findViewById(R.id.profit);

        // A null value shows "--". The ratio is a fraction scaled to a percent before formatting,
        // so 0.1234 is passed as 12.34 with 2 decimals.
        incomeView.setText(businessListItem.getOperatingIncome()==null ? "--" : TextFormatter.formatTwoDecimals(businessListItem.getOperatingIncome().doubleValue()));
        ratioView.setText(businessListItem.getIncomeRatio()==null ? "--" : TextFormatter.formatPercentZero(businessListItem.getIncomeRatio().doubleValue() * 100.0, 2));
        nameView.setText(businessListItem.getBusinessName()==null || TextUtils.isEmpty(businessListItem.getBusinessName())? "--" : businessListItem.getBusinessName());
        // Profit text is set only for profit markets; elsewhere addBusinessItem has hidden the
        // column.
        if(StockUtils.isProfitMarket(marketType)) {
            profitView.setText(businessListItem.getProfitRate()==null ? "--" : TextFormatter.formatPercentZero(businessListItem.getProfitRate().doubleValue() * 100.0, 2));
        }
    }
}
