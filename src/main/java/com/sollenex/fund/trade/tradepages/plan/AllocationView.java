package com.sollenex.fund.trade.tradepages.plan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.trade.R;

/**
 * The allocation sheet of the group plan pages: how the total is split over the plan's funds (the
 * change-order list the buy or transform view hands over) and the fee summary under it. The page
 * puts its view in the bottom container and routes taps on the dimmed background here, which
 * close the sheet. The pages pass no order.
 */
public class AllocationView implements View.OnClickListener {

    private final View sheetView;
    private final View maskView;
    private final FrameLayout listContainer;
    private final TextView explainText;
    private final WindowController windowController;

    public AllocationView(Context context, View maskView, Order order, WindowController windowController) {
        this.maskView = maskView;
        this.windowController = windowController;
        sheetView = ViewInflater.inflate(R.layout.view_allocation_sheet, null);
        listContainer = sheetView.findViewById(R.id.fl_allocation_container);
        explainText = sheetView.findViewById(R.id.tv_allocation_explain);
        sheetView.findViewById(R.id.iv_allocation_close).setOnClickListener(this);
        sheetView.setVisibility(View.GONE);
    }

    public View getView() {
        return sheetView;
    }

    /** Takes the list out of the container it was in, since a view has one parent at a time. */
    public void setChangeOrderView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        listContainer.removeAllViews();
        listContainer.addView(view);
    }

    public void setExplain(SpannableStringBuilder explain) {
        explainText.setText(explain);
        explainText.setVisibility(explain == null || explain.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void show() {
        windowController.hideInputBoard();
        maskView.setVisibility(View.VISIBLE);
        sheetView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        maskView.setVisibility(View.GONE);
        sheetView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        hide();
    }
}
