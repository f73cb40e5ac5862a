/*
 * Binds and releases the views of one PaperAccountChooseItemAdapter row holder in the Butter Knife
 * pattern. The constructor looks up each view in the row and stores it into the holder's fields.
 * unbind clears those fields and the target so the holder no longer keeps views, and it may run
 * only once.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PaperAccountChooseItemAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PaperAccountChooseItemAdapter.ViewHolder target;

    @UiThread
    public PaperAccountChooseItemAdapter$ViewHolder_ViewBinding(PaperAccountChooseItemAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // findRequiredViewAsType throws, naming the quoted field, if the id is missing or the view
        // has another type, so a layout mismatch fails at bind time.
        viewHolder.typeName = Utils.findRequiredViewAsType(view, R.id.type_name, "field 'typeName'", TextView.class);
        viewHolder.simulateManager = Utils.findRequiredViewAsType(view, R.id.simulate_manager, "field 'simulateManager'", TextView.class);
        viewHolder.accountIcon = Utils.findRequiredViewAsType(view, R.id.account_icon, "field 'accountIcon'", ImageView.class);
        viewHolder.accountName = Utils.findRequiredViewAsType(view, R.id.account_name, "field 'accountName'", TextView.class);
        viewHolder.selected = Utils.findRequiredViewAsType(view, R.id.selected, "field 'selected'", ImageView.class);
        viewHolder.createAccount = Utils.findRequiredViewAsType(view, R.id.create_account, "field 'createAccount'", TextView.class);
        // comingSoon is declared as a plain View, so no type check is made for it.
        viewHolder.comingSoon = Utils.findRequiredView(view, R.id.coming_soon, "field 'comingSoon'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PaperAccountChooseItemAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder != null) {
            this.target = null;
            viewHolder.typeName = null;
            viewHolder.simulateManager = null;
            viewHolder.accountIcon = null;
            viewHolder.accountName = null;
            viewHolder.selected = null;
            viewHolder.createAccount = null;
            viewHolder.comingSoon = null;
            return;
        }
        // A second unbind lands here because target was set to null by the first one.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
