/*
 * Shows up to five shareholder change rows (date, total shares, float shares, reason) under an
 * optional title, or an empty-state layout when there is no list. The constructor inflates the
 * layout into this view and caches its containers. setChangeList sets visibility through
 * setEmptyState, then inflates and binds one row per item.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderChange;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.Date;
import java.util.List;

public class F10ShareHolderChangeView extends LinearLayout {
    private final Context context;
    private LinearLayout titleLayout;
    private LinearLayout changeContentLayout;
    private LinearLayout emptyViewLayout;
    private LinearLayout emptyDataLayout;

    public F10ShareHolderChangeView(Context context) {
        this(context, null);
    }

    public F10ShareHolderChangeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderChangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        View root = inflate(context, R.layout.widget_f10_share_holder_change, this);
        titleLayout = root.findViewById(R.id.shareholder_title);
        changeContentLayout = root.findViewById(R.id.shareholder_change_content);
        emptyViewLayout = root.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = root.findViewById(R.id.empty_data_ll);
    }

    public void setTitleIsShow(boolean isShow){
        titleLayout.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    /**
     * Visibility by arguments: emptyDataLayout is hidden only for (true, false),
     * changeContentLayout is shown only for (false, false), and emptyViewLayout is shown in every
     * other case. setChangeList passes (false, false) when it has rows and (false, true) for a
     * null or empty list.
     */
    public void setEmptyState(boolean hasData, boolean hasNetworkError) {
        // contentLayout 跟 emptyView 互斥
        if (hasData && !hasNetworkError) {
            emptyDataLayout.setVisibility(View.GONE);
        } else {
            emptyDataLayout.setVisibility(View.VISIBLE);
        }
        changeContentLayout.setVisibility(!hasData && !hasNetworkError ? View.VISIBLE : View.GONE);
        emptyViewLayout.setVisibility(hasNetworkError || hasData ? View.VISIBLE : View.GONE);
    }

    public void setChangeList(List<HSF10ShareHolderChange.ShareHolderChangeItem> list) {
        // An empty list returns before removeAllViews, so old rows stay in place but are hidden
        // along with the content layout.
        if (list == null || list.size() <= 0) {
            setEmptyState(false, true);
            return;
        }
        setEmptyState(false, false);
        // Clearing first keeps repeated calls from stacking rows.
        changeContentLayout.removeAllViews();

        // Caps the rows at five: a 12-item list shows only items 0 to 4.
        int len = list.size() > 5 ? 5 : list.size();
        for (int i = 0; i < len; i++) {
            addChangeItem(list.get(i));
        }
    }

    private void addChangeItem(HSF10ShareHolderChange.ShareHolderChangeItem item) {
        // Inflated without a parent and then added, so the row gets the container's default layout
        // params rather than those from the item XML root.
        View view = inflate(context, R.layout.item_f10_share_holder_change, null);
        changeContentLayout.addView(view);
        bindChangeItem(item, view);
    }

    private void bindChangeItem(HSF10ShareHolderChange.ShareHolderChangeItem item, View root) {
        TextView tvTime = root.findViewById(R.id.change_time);
        TextView tvTotalShare = root.findViewById(R.id.total_share);
        TextView tvFloatShare = root.findViewById(R.id.float_share);
        TextView tvChgReason = root.findViewById(R.id.change_reason);

        String totalShareText = item.totalShares == null ? "--" :
                TextFormatter.formatLargeNumber(item.totalShares);
        tvTotalShare.setText(totalShareText);

        String floatShareText = item.floatShares == null ? "--" :
                TextFormatter.formatLargeNumber(item.floatShares);
        tvFloatShare.setText(floatShareText);

        //发生原因为--(空/null)默认也为--
        boolean invalidReason = (item.chgReason == null || TextUtils.isEmpty(item.chgReason));
        String reason = invalidReason ? "--" : item.chgReason;
        tvChgReason.setText(reason);
        // chgDate is read as epoch milliseconds and shown as yyyy-MM-dd; null gives -- like the
        // other fields.
        String changeTime = item.chgDate == null ? "--" :
                DateUtil.format(new Date(item.chgDate), "yyyy-MM-dd");
        tvTime.setText(changeTime);
    }
}
