/*
 * Binds the six views of a SimulateBankTransferFragment layout into that fragment's fields, and
 * clears them again later. The constructor looks up each id in the given root view and casts it,
 * so a missing id or a wrong view type fails at bind time. unbind nulls the fields and works only
 * once per binding: a second call finds target already cleared and throws.
 */
package com.sollenex.android.trade.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SimulateBankTransferFragment_ViewBinding implements Unbinder {
    private SimulateBankTransferFragment target;

    @UiThread
    public SimulateBankTransferFragment_ViewBinding(SimulateBankTransferFragment target, View source) {
        // Kept so unbind knows which fragment's fields to clear; nulling it there also marks the
        // binding as used up.
        this.target = target;

        target.marketTextView = Utils.findRequiredViewAsType(source, R.id.market, "field 'marketTextView'", TextView.class);
        target.dateLabelView = Utils.findRequiredViewAsType(source, R.id.label_date, "field 'dateLabelView'", TextView.class);
        target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", TextView.class);
        target.amountLabelView = Utils.findRequiredViewAsType(source, R.id.label_amount, "field 'amountLabelView'", TextView.class);
        // The amount field is the only one cast to EditText, so the view with this id must be an
        // EditText or the lookup throws.
        target.amountView = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amountView'", EditText.class);
        target.transferActionView = Utils.findRequiredViewAsType(source, R.id.transfer_action, "field 'transferActionView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SimulateBankTransferFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.marketTextView = null;
        target.dateLabelView = null;
        target.dateTextView = null;
        target.amountLabelView = null;
        target.amountView = null;
        target.transferActionView = null;
    }
}
