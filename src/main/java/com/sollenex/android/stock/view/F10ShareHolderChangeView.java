/*
 * Lists share capital changes. The constructor inflates a layout holding a content list and two
 * empty-state containers. For a null or empty list, setChangeList shows the empty state. Otherwise
 * it shows the content, clears the list and inflates and binds one row per HSF10ShareHolderChange.
 * updateVisibility decides which containers are shown.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;

import java.util.Date;
import java.util.List;

/**
 * Columns of F10 shareholder change info.
 *
 */

public class F10ShareHolderChangeView extends LinearLayout {
    private LinearLayout contentLayout;
    private LinearLayout emptyAllLayout;
    private LinearLayout emptyDataLayout;
    private final Context context;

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
        bindViews();
    }

    private void bindViews() {
        View root = inflate(context, R.layout.widget_f10_share_holder_change, this);
        contentLayout = (LinearLayout) root.findViewById(R.id.shareholder_change_content);
        emptyAllLayout = (LinearLayout) root.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout) root.findViewById(R.id.empty_data_ll);
    }

    /**
     * Four cases for (hideEmptyData, showEmptyAll). (false, false) shows the content and
     * emptyDataLayout. (false, true) shows both empty containers. (true, false) shows only
     * emptyAllLayout. (true, true) shows both empty containers.
     */
    public void updateVisibility(boolean hideEmptyData, boolean showEmptyAll) {
        emptyDataLayout.setVisibility(hideEmptyData && !showEmptyAll ? GONE : VISIBLE);
        contentLayout.setVisibility(hideEmptyData || showEmptyAll ? GONE : VISIBLE);
        emptyAllLayout.setVisibility(showEmptyAll || hideEmptyData ? VISIBLE : GONE);
    }

    public void setChangeList(List<HSF10ShareHolderChange> dataList) {
        // A null or empty list hides the content without clearing the old rows.
        if (dataList == null || dataList.size() <= 0) {
            updateVisibility(false, true);
            return;
        }
        updateVisibility(false, false);
        // Rows from an earlier call are removed, so repeated calls don't pile up entries.
        contentLayout.removeAllViews();
        for (HSF10ShareHolderChange change : dataList) {
            addChangeItem(change);
        }
    }

    private void addChangeItem(HSF10ShareHolderChange change) {
        // Rows are added in list order; binding after adding only fills in text.
        View view = inflate(context, R.layout.item_f10_share_holder_change, null);
        contentLayout.addView(view);
        bindChangeItem(change, view);
    }

    private void bindChangeItem(HSF10ShareHolderChange change, View view) {
        TextView date = (TextView) view.findViewById(R.id.change_time);
        TextView totalShare = (TextView) view.findViewById(R.id.total_share);
        TextView floatShare = (TextView) view.findViewById(R.id.float_share);
        TextView reason = (TextView) view.findViewById(R.id.change_reason);
        // Null share counts show "--"; others are formatted by NumberFormatUtil.formatAmount.
        totalShare.setText(change.getTotalShares() == null ? "--" : NumberFormatUtil.formatAmount(change.getTotalShares()));
        floatShare.setText(change.getFloatShares() == null ? "--" : NumberFormatUtil.formatAmount(change.getFloatShares()));
        reason.setText(change.getChgReason() != null && !TextUtils.isEmpty(change.getChgReason()) ? change.getChgReason() : "--");
        // The change date is read as epoch milliseconds and shown as yyyy-MM-dd, or "--" when
        // null.
        date.setText(change.getChgDate() == null ? "--" : DateFormatUtil.format(new Date(change.getChgDate()), "yyyy-MM-dd"));
    }
}
