/*
 * Shows a trade order panel for one stock as a full-width sheet at the bottom of the screen.
 * newInstance stores the stock info in the arguments, and onCreateDialog builds and positions the
 * window. onCreateView makes an empty animated container, and onViewCreated places a
 * TradeOrderLiteFragment in it that closes this dialog through its callback. setTradeListener must
 * be called before onViewCreated for the provider to reach the child.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.TradeAccountProvider;
import com.sollenex.android.trade.fragment.FragmentAnimations;
import com.sollenex.android.trade.fragment.TradeOrderLiteFragment;
import com.sollenex.android.trade.model.TradableStockInfo;

public class TradeOptionsFragment extends DialogFragment {

    private TradeAccountProvider tradeListener;

    public static TradeOptionsFragment newInstance(TradableStockInfo info) {
        TradeOptionsFragment tradeOptionsFragment = new TradeOptionsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("arg_trade_stock_info", info);
        tradeOptionsFragment.setArguments(arguments);
        return tradeOptionsFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window is fully configured here: no title, a transparent background, full width, 300
        // dp tall, bottom gravity, the TradeOptionsAnim animations and no dimming behind.
        Dialog tradeOptionsDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        tradeOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tradeOptionsDialog.setContentView(R.layout.stock_detail_trade_options);

        tradeOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = tradeOptionsDialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = (int) DensityUtils.dpToPx(300);
        windowParams.windowAnimations = R.style.TradeOptionsAnim;
        windowParams.gravity = Gravity.BOTTOM;
        // Only the dim bit is cleared from the existing flags, so the other window flags stay as
        // they were.
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        return tradeOptionsDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout tradeOptionsView = new FrameLayout(getContext());
        tradeOptionsView.setBackgroundColor(ResourceUtil.getColor(R.color.translucent_color));
        // The child fragment goes into the view with this id, which onViewCreated reads back
        // through getView().getId().
        tradeOptionsView.setId(R.id.trade_history_dialog_view_id);
        tradeOptionsView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 320 dp, converted to pixels, is given to the entrance animation as the container's
        // visible height.
        int visibleHeight = (int) DensityUtils.dpToPx(320);
        FragmentAnimations.animateEntrance(tradeOptionsView, visibleHeight);

        return tradeOptionsView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Looking up the tag first stops a second order fragment from being added when the child
        // fragment manager already holds one, for example after the fragment is recreated.
        TradeOrderLiteFragment tradeOrderLiteFragment = (TradeOrderLiteFragment) fragmentManager.findFragmentByTag("trade_history_fragment_tag");

        if (tradeOrderLiteFragment == null) {
            TradableStockInfo stockInfo = getArguments().getParcelable("arg_trade_stock_info");
            tradeOrderLiteFragment = TradeOrderLiteFragment.newInstance(stockInfo);
            // Closing the order panel dismisses the whole dialog. The callback and provider are
            // set only on a child created here, not on one found by tag.
            tradeOrderLiteFragment.setCallback(new TradeOrderLiteFragment.OrderLiteCallback() {
                @Override
                public void onClose() {
                    TradeOptionsFragment.this.dismiss();
                }
            });
            tradeOrderLiteFragment.setBrokerInfoProvider(tradeListener);
            fragmentTransaction.add(getView().getId(), tradeOrderLiteFragment, "trade_history_fragment_tag");
            fragmentTransaction.commit();
        }

    }

    public void setTradeListener(TradeAccountProvider listener) {
        tradeListener = listener;
    }
}
