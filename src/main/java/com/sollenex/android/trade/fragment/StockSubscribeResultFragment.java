/*
 * Shows the outcome of a batch subscription: one row per order passed in the arguments, with name
 * and code, a success label or the failure message, and a status colour. A single header icon
 * switches to the failure icon when at least one order did not succeed. onCreate reads the list
 * and computes that flag, and onViewCreated then sets the icon and builds the rows.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class StockSubscribeResultFragment extends AppBaseFragment {

    private ArrayList<SubscribableStock> selectedStocks = null;
    /**
     * Stays false for a null or empty list, so the success icon is shown then.
     */
    private boolean hasFailedOrders = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.trade_subscribe_result_title));
        // The key must match the one used by the fragment that opens this screen.
        selectedStocks = getArguments().getParcelableArrayList("arg_subscribable_stocks");

        if (selectedStocks != null && selectedStocks.size() > 0) {
            for (SubscribableStock stock : selectedStocks) {
                if (!stock.isDelegateSucceed()) {
                    hasFailedOrders = true;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_new_stock_subscribe_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView resultImage = (ImageView) findViewInLayout(R.id.result_image);
        resultImage.setImageResource(hasFailedOrders ? R.drawable.icon_failed : R.drawable.icon_success);

        findViewInLayout(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        renderResults();
    }

    private void renderResults() {
        if (selectedStocks == null || selectedStocks.size() == 0) {
            return;
        }

        LinearLayout container = (LinearLayout) findViewInLayout(R.id.subscribe_stocks_state_container);
        // Clearing first keeps rows from being duplicated if the view is built again.
        container.removeAllViews();

        for (SubscribableStock stock : selectedStocks) {
            View itemView = createResultItemView(stock);
            container.addView(itemView);
        }
    }

    private View createResultItemView(SubscribableStock stock) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View itemView = inflater.inflate(R.layout.trade_new_stock_subscribe_result_item, null, false);

        TextView stockNameText = (TextView) itemView.findViewById(R.id.stock_name);
        // The label reads name(code); for example, name A and code 1 gives A(1).
        stockNameText.setText(String.format("%s(%s)", stock.getName(), stock.getOnlSubcode()));

        TextView delegateStateText = (TextView) itemView.findViewById(R.id.delegate_state);
        delegateStateText.setText(stock.isDelegateSucceed() ? getString(R.string.trade_subscribe_delegate_succeed) : stock
                .getDelegateFailedMessage());
        // Succeeded rows use the theme's level-1 colour and failed rows use primary yellow,
        // matching the text chosen above.
        int color = stock.isDelegateSucceed() ? ResourceUtil.getAttrColor(R.attr.attr_blk_level1, (Context) getActivity()) : ResourceUtil.getColor(R.color.primary_yellow);
        delegateStateText.setTextColor(color);

        return itemView;
    }
}
