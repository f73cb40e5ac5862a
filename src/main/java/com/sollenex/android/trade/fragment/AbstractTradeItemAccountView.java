/*
 * Declares the base view for one trade account item as a FrameLayout that is also Liveness and
 * SelectableItem. Unlike the paper variant, it also accepts a TradeAccount through setAccount and
 * takes a choose-broker click listener.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.trade.model.TradeAccount;

public abstract class AbstractTradeItemAccountView extends FrameLayout implements Liveness, SelectableItem {
    public AbstractTradeItemAccountView(@NonNull Context context) {
        super(context);
    }

    public abstract void refresh();

    public abstract void clear();

    public abstract TradeAccount getAccount();

    public abstract void setAccount(TradeAccount account);

    public abstract void setChooseBrokerClickListener(View.OnClickListener listener);

}
