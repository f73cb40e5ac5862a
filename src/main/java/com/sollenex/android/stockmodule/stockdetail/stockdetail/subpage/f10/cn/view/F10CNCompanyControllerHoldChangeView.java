/*
 * Renders the executive shareholding-change list. setDetails switches between empty and content
 * states, then fills the rows and sets up the expand control. Each row is inflated from an item
 * layout and bound field by field, showing "--" for missing values and colouring the change amount
 * by sign. While collapsed, only the first five entries are shown. When there are more, a click on
 * the controller layout flips the expanded flag, updates the label and arrow, and rebuilds the
 * rows from the list captured at that call.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNControllerHoldChangeDetail;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 高管持股变动view
public class F10CNCompanyControllerHoldChangeView extends LinearLayout implements Liveness {


    private Context context;
    private LinearLayout shareHolderContent;

    private LinearLayout emptyViewAll;
    private LinearLayout emptyDataLayout;
    private LinearLayout shareholderTitle;
    private DINTextView expandName;
    private View expandControl;
    private ImageView expandArrow;
    /**
     * Shared by fillRows and toggleExpand; setDetails does not reset it, so a new list keeps the
     * previous expanded or collapsed state.
     */
    private boolean expanded = false;
    List<F10CNControllerHoldChangeDetail> details = new ArrayList<>();
    private final int collapsedRowCount = 5;
    private LinearLayout controllerLayout;
    private PrivilegeConfig colorHelper;

    public F10CNCompanyControllerHoldChangeView(Context context) {
        this(context, null);
    }

    public F10CNCompanyControllerHoldChangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CNCompanyControllerHoldChangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        colorHelper = PrivilegeConfig.getInstance();
        setOrientation(VERTICAL);
        initViews();
    }


    private void initViews() {
       View rootView = inflate(context, R.layout.widget_f10_cn_controller_hold_change_view, this);
        TabTitleView tabTitleView = rootView.findViewById(R.id.tab_title);

        shareholderTitle = rootView.findViewById(R.id.shareholder_title);
        shareHolderContent = rootView.findViewById(R.id.share_holder_number_content);

        emptyViewAll = rootView.findViewById(R.id.empty_view_for_all);
        // 内容的空状态添加
        emptyDataLayout = rootView.findViewById(R.id.empty_data_ll);
        expandName = rootView.findViewById(R.id.expand_name);
        expandControl = rootView.findViewById(R.id.expand_controll);
        expandArrow = rootView.findViewById(R.id.expand_arrow);
        controllerLayout = rootView.findViewById(R.id.controller);

        tabTitleView.bind("高管持股变动", "", false, null);

    }

    /**
     * Outcomes: (false, true) shows both empty layouts and hides content and title. (false, false)
     * hides emptyViewAll and shows content and title, while emptyDataLayout stays visible. (true,
     * false) hides emptyDataLayout, content and title and shows emptyViewAll.
     */
    public void updateEmptyState(boolean showLoading, boolean isEmpty) {

        emptyDataLayout.setVisibility(showLoading && !isEmpty ? GONE : VISIBLE);

        // 为空或加载中时隐藏内容，显示空视图
        shareHolderContent.setVisibility(isEmpty || showLoading ? GONE : VISIBLE);
        emptyViewAll.setVisibility(isEmpty || showLoading ? VISIBLE : GONE);
        shareholderTitle.setVisibility(isEmpty || showLoading ? GONE : VISIBLE);
    }

    public void setDetails(List<F10CNControllerHoldChangeDetail> newDetails ) {
        // A null or empty list returns before details or rows change, so the old rows stay inside
        // the hidden content layout.
        if(newDetails ==null || newDetails.size()<=0) {
            updateEmptyState(false, true);
            return;
        } else {
            updateEmptyState(false, false);

        }
        this.details = newDetails;
        // Rows are built from the current expanded flag, so a view left expanded shows the whole
        // new list at once.
        fillRows(newDetails);
        setExpandView(newDetails);
    }

    /**
     * 添加一行
     */
    private void addRow(F10CNControllerHoldChangeDetail detail) {
        // Inflated without a parent and then added, so each call appends one row; fillRows clears
        // the old rows first so that repeated toggles do not stack duplicates.
        View view = inflate(context, R.layout.item_f10_cn_contorller_hold_view, null);
        shareHolderContent.addView(view);
        bindRow(detail, view);
    }

    private void bindRow(F10CNControllerHoldChangeDetail detail, View view) {
        TextView time = view.findViewById(R.id.time);
        TextView name = view.findViewById(R.id.name);
        TextView chg = view.findViewById(R.id.chg);
        TextView hold = view.findViewById(R.id.hold);

        name.setText(detail.getShareChangerName() == null?"--" : detail.getShareChangerName());
        // chgDate is read as milliseconds since the epoch and printed as year-month-day.
        time.setText(detail.getChgDate() == null ? "--" : DateUtil.formatDate(new Date(detail.getChgDate().longValue()), "yyyy-MM-dd"));
        chg.setText(detail.getChgSharesNum()==null ? "--" : TextFormatter.formatLargeNumber(detail.getChgSharesNum().longValue()));
        hold.setText(detail.getDailySharesBalanceOtd()==null ? "--" : TextFormatter.formatLargeNumber(detail.getDailySharesBalanceOtd().longValue()));
        // The colour follows the sign of the changed share count through resolveCode; a missing
        // count is passed as 0.
        chg.setTextColor(colorHelper.resolveCode(detail.getChgSharesNum()==null ? 0 : detail.getChgSharesNum()));
    }

    /**
     * 填充数据
     */
    public void fillRows(List<F10CNControllerHoldChangeDetail> newDetails) {
        shareHolderContent.removeAllViews();
        // Example: with 8 entries while collapsed, only entries 0 to 4 are added. With 5 or fewer
        // entries, or when expanded, every entry is added.
        if(expanded || newDetails.size() <= collapsedRowCount) {
            for(F10CNControllerHoldChangeDetail detail : newDetails) {
                addRow(detail);
            }
        } else {
            // 收起时只展示前几条
            for(int i =0 ;i<collapsedRowCount ;i++ ) {
                addRow(newDetails.get(i));
            }
        }
    }

    public void setExpandView(List<F10CNControllerHoldChangeDetail> details) {
        if(details!=null && details.size() > collapsedRowCount) {
            expandControl.setVisibility(VISIBLE);
            // The lambda captures this call's list, and setting a new listener replaces the one
            // from an earlier call.
            controllerLayout.setOnClickListener(view -> {
                toggleExpand(details, view);
            });
        } else {
            expandControl.setVisibility(GONE);
        }
    }

    private void toggleExpand(List details, View view) {
        expanded = !expanded;
        // Label and arrow describe what the next click does: while expanded they offer collapse
        // with the up arrow.
        expandName.setText(expanded ? context.getResources().getString(R.string.stock_f10_collapse) : context.getResources().getString(R.string.stock_f10_expand));
        expandArrow.setImageResource(expanded ? R.drawable.blue_arrow_up : R.drawable.blue_arrow_down);
        fillRows(details);
    }

    @Override
    public boolean isAlive() {
        // True whenever the constructor received a non-null context; nothing in this class clears
        // the field.
        return context != null;
    }
}
