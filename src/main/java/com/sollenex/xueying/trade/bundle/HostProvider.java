package com.sollenex.xueying.trade.bundle;

import android.view.View;
import android.widget.ListAdapter;

/**
 * A list-like view the trade list controller fills: headers, footers and the adapter.
 */
public interface HostProvider {

    View getHost();

    void addHeaderView(View view);

    void addFooterView(View view);

    void setAdapter(ListAdapter adapter);

    ListAdapter getAdapter();
}
