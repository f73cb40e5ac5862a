/*
 * LinearLayout that shows a ListAdapter's views as direct children, placed between header views at
 * the top and footer views at the bottom. Every change the adapter reports rebuilds all adapter
 * children. headerCount and footerCount mark where the adapter's range starts and ends.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

import com.sollenex.xueying.trade.bundle.HostProvider;

public class ListLinearLayout extends LinearLayout implements HostProvider {

    private ListAdapter adapter;
    private int headerCount;
    private int footerCount;
    /**
     * Created once in init and registered with each adapter passed to setAdapter.
     */
    private DataSetObserver dataSetObserver;

    public ListLinearLayout(Context context) {
        super(context);
        this.init(context, null, 0);
    }

    public ListLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    public ListLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defaultStyleAttr) {

        this.dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                Log.e("devtest", "data has changed");
                ListLinearLayout.this.rebuildChildren();
            }
        };
    }

    private void rebuildChildren() {
        // Removes only adapter children, keeping the headers and footers. With 2 headers, 1 footer
        // and 8 children, it removes 5 views starting at index 2.
        this.removeViews(this.headerCount, this.getChildCount() - this.footerCount - this.headerCount);

        // Inserting in reverse at headerCount pushes earlier views down, so the children end up in
        // adapter order. No convert view is passed, so every view is built anew.
        for(int i = this.adapter.getCount() - 1; i >= 0; --i) {
            this.addView(this.adapter.getView(i, (View)null, this), this.headerCount);
        }

    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter inAdapter) {
        // Unregistering first means changes in the old adapter no longer rebuild this layout.
        if(this.adapter != null && this.dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }

        this.adapter = inAdapter;
        // The new adapter must be non-null; it is rebuilt right away.
        this.adapter.registerDataSetObserver(this.dataSetObserver);
        this.rebuildChildren();
    }

    @Override
    public void addHeaderView(View inView) {
        ++this.headerCount;
        // Inserted at index 0, so the newest header appears first and adapter children shift down
        // by one.
        this.addView(inView, 0);
    }

    @Override
    public void addFooterView(View inView) {
        ++this.footerCount;
        // Appended at the end. Adapter children are inserted at headerCount, so footers stay after
        // them.
        this.addView(inView);
    }

    public int getHeaderCount() {
        return this.headerCount;
    }

    public int getFooterCount() {
        return this.footerCount;
    }

    @Override
    public View getHost() {
        return this;
    }
}
