/*
 * Renders the home page's bottom footer, whose single text view bindModule binds through bindUrl
 * to a fixed page address. createViewHolder inflates index_tail_component, and bindViewHolder
 * casts its arguments and delegates; binding never reads the module's fields.
 */
package com.sollenex.fund.commonlib.ui.index.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;

/**
 * 主页底部元件.
 */

public class TailComponent extends UrlClickDelegate {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object module) {
        bindModule((TailHolder) holder, (TailModule) module);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }


    public TailHolder inflateHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TailHolder(inflater.inflate(R.layout.index_tail_component, parent, false));
    }

    public void bindModule(TailHolder holder, TailModule module) {
        // The address is constant, so every bind wires the same target whatever the module holds.
        bindUrl(holder.safeText, "https://app.example/app/safe/index.html");
    }

    /**
     * Passes null to UrlClickDelegate, as the other home-page components in this package do.
     */
    protected TailComponent() {
        super(null);
    }


    public static class TailModule extends IndexModuleBaseRsp {

        /**
         * Per-instance page id, set at construction alongside module_id.
         */
        public int pageId = 15537;

        public TailModule() {
            module_id = "MODULE_TAIL";
        }
    }

    public static class TailHolder extends RecyclerView.ViewHolder {
        TextView safeText;

        public TailHolder(View view) {
            super(view);
            safeText = (TextView) view.findViewById(R.id.tv_safe);
        }
    }
}
