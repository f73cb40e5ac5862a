/*
 * Declares the base view for one paper-trading account item. It is a FrameLayout that is also
 * Liveness and SelectableItem. Subclasses must refresh, clear, expose their PaperAccount and
 * accept a choose-account click listener.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.xueying.trade.account.model.PaperAccount;

public abstract class AbstractPaperTradeItemAccountView extends FrameLayout implements Liveness, SelectableItem {
    public AbstractPaperTradeItemAccountView(@NonNull Context context) {
        super(context);
    }

    public abstract void refresh();

    public abstract void clear();

    public abstract PaperAccount getAccount();

    public abstract void setChooseAccountClickListener(View.OnClickListener listener);

}
