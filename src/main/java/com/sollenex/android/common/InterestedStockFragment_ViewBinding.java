/*
 * Binds the fragment's ten view fields from the inflated root by id and routes clicks on the
 * delete icon to clickDelete. Each lookup throws if the id is absent or the view is of another
 * type. unbind nulls all ten fields, detaches that listener, and throws if called a second time.
 */
package com.sollenex.android.common;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedStockFragment_ViewBinding implements Unbinder {
    private InterestedStockFragment target;

    private View deleteView;

    @UiThread
    public InterestedStockFragment_ViewBinding(final InterestedStockFragment target, View source) {
        this.target = target;

        View view;
        target.inputText = Utils.findRequiredViewAsType(source, R.id.search_input_text, "field 'inputText'", EditText.class);
        // One lookup serves both the deleteText field and the click handler. The same view is cast
        // for the field and kept in deleteView for unbinding.
        view = Utils.findRequiredView(source, R.id.action_delete_text, "field 'deleteText' and method 'clickDelete'");
        target.deleteText = Utils.castView(view, R.id.action_delete_text, "field 'deleteText'", ImageView.class);
        deleteView = view;
        // The debouncing listener ignores further taps while one is still being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDelete(v);
            }
        });
        target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
        target.stockGridView = Utils.findRequiredViewAsType(source, R.id.gird_assets, "field 'stockGridView'", GridView.class);
        target.searchGridView = Utils.findRequiredViewAsType(source, R.id.gird_search, "field 'searchGridView'", GridView.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'bottomLayout'", RelativeLayout.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvAddOther = Utils.findRequiredViewAsType(source, R.id.tv_add_other, "field 'tvAddOther'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterestedStockFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind fail at the check above instead of working
        // on fields that are already null.
        this.target = null;

        target.inputText = null;
        target.deleteText = null;
        target.tvNext = null;
        target.stockGridView = null;
        target.searchGridView = null;
        target.bottomLayout = null;
        target.emptyLayout = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.tvAddOther = null;

        // Detaching the listener keeps the view from holding a reference to the fragment after
        // unbinding.
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
