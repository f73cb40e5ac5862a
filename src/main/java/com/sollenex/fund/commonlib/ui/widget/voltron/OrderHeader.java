/*
 * Header for an order that shows an amount with an optional title and subtitle. init pads the
 * frame 25 dp at the top and 30 dp at the bottom, inflates itemview_order_header and binds the
 * three text views. setData parses a JSON element into OrderHeaderModel and fills those views.
 */
package com.sollenex.fund.commonlib.ui.widget.voltron;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.voltron.OrderHeaderModel;
import com.sollenex.fund.djbasiclib.json.GsonHolder;

public class OrderHeader extends FrameLayout {

    /**
     * Bound once by bindViews in init and visible to subclasses.
     */
    protected TextView amountView;
    protected TextView titleView;
    protected TextView subtitleView;

    public OrderHeader(Context context) {
        super(context);
        init();
    }

    public OrderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setPadding(0, ResourceUtil.dpToPx(25), 0, ResourceUtil.dpToPx(30));
        setLayoutParams(lp);

        ViewInflater.inflate(R.layout.itemview_order_header, this, true);
        // Must follow the inflate, because bindViews looks the text views up inside the inflated
        // content.
        bindViews(this);
    }

    public void setData(JsonElement json) {
        OrderHeaderModel model = GsonHolder.getGson().fromJson(json, OrderHeaderModel.class);

        // The amount is always set without an empty check, while title and subtitle hide their
        // views when null or empty.
        amountView.setText(model.amount);
        if (TextUtils.isEmpty(model.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches, so a view hidden by an earlier call shows again.
            titleView.setVisibility(VISIBLE);
            titleView.setText(model.title);
        }
        if (TextUtils.isEmpty(model.subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(model.subtitle);
        }
    }

    private void bindViews(View rootView) {
        amountView = (TextView) rootView.findViewById(R.id.tv_amount);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_subtitle);
    }
}
