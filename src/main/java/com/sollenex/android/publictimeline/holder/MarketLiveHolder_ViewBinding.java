/*
 * Binds MarketLiveHolder's time view, container and text view from the inflated layout, and sets
 * them back to null on unbind. A missing or wrongly typed view throws an exception naming the
 * field. A second unbind throws because the first one clears the holder reference.
 */
package com.sollenex.android.publictimeline.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class MarketLiveHolder_ViewBinding implements Unbinder {
    private MarketLiveHolder holder;

    @UiThread
    public MarketLiveHolder_ViewBinding(MarketLiveHolder holder, View source) {
        this.holder = holder;

        // All three ids must exist in the layout MarketLiveHolder inflates, or the holder's
        // construction fails here.
        holder.marketTime = Utils.findRequiredViewAsType(source, R.id.market_live_time, "field 'marketTime'", TextView.class);
        holder.marketContainer = Utils.findRequiredViewAsType(source, R.id.market_live, "field 'marketContainer'", LinearLayout.class);
        holder.marketCell = Utils.findRequiredViewAsType(source, R.id.market_live_text, "field 'marketCell'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketLiveHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.marketTime = null;
        holder.marketContainer = null;
        holder.marketCell = null;
    }
}
