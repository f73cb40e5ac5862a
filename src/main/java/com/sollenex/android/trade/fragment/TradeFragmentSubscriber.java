package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sollenex.android.trade.model.TradeAccount;

/**
 * The order panel's embedded history of one trade account: the list under one tab (the panel asks
 * for "tab_trust_deed", the account's orders). Written from TradeOrderLiteFragment, its only user.
 * No request for a broker account's order history stands in the tree, so the list has no rows and
 * the listener is never called.
 */
public class TradeFragmentSubscriber extends Fragment {

    public interface HistoryListener {
        void onIpoSelected(String ipoId, String ipoName);

        void onDataChanged();
    }

    public static class Builder {
        private final TradeAccount account;
        private final boolean contentFullHeight;
        private final boolean embedded;
        private String tab;

        public Builder(TradeAccount account, boolean contentFullHeight, boolean embedded) {
            this.account = account;
            this.contentFullHeight = contentFullHeight;
            this.embedded = embedded;
        }

        public Builder setTab(String tab) {
            this.tab = tab;
            return this;
        }

        public TradeFragmentSubscriber build() {
            TradeFragmentSubscriber fragment = new TradeFragmentSubscriber();
            fragment.account = account;
            Bundle args = new Bundle();
            args.putBoolean("arg_content_full_height", contentFullHeight);
            args.putBoolean("arg_embedded", embedded);
            args.putString("arg_tab", tab);
            fragment.setArguments(args);
            return fragment;
        }
    }

    private TradeAccount account;
    private HistoryListener historyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    public void setHistoryListener(HistoryListener listener) {
        this.historyListener = listener;
    }

    public void setAccount(TradeAccount account) {
        this.account = account;
    }
}
