/*
 * Vertical, centered LinearLayout that inflates a header layout at construction, choosing the
 * layout by which host app AppRouter reports, and adds it as its only child. If neither host check
 * matches, the layout stays empty.
 */
package com.sollenex.android.stockmodule.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;

public class StockContainerFooter extends LinearLayout {

    public StockContainerFooter(Context context) {
        this(context, null);
    }

    public StockContainerFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockContainerFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StockContainerFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument LinearLayout constructor exists only from API level 21, so every
        // constructor chain here needs that level.
        super(context, attrs, defStyleAttr, defStyleRes);
        setGravity(android.view.Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        inflateHeader(context);
    }

    private void inflateHeader(Context context) {
        View adHeadView = null;
        // The Xueqiu check comes first, so it wins if both checks were ever true.
        if (AppRouter.isXueqiuApp()) {
            // With attachToRoot false, inflate returns the inflated view and uses this layout only
            // for its layout params, so the view must be added explicitly below.
            adHeadView = LayoutInflater.from(context)
                    .inflate(R.layout.stock_common_adheader, this, false);
        } else if (AppRouter.isXueyingApp()) {
            adHeadView = LayoutInflater.from(context)
                    .inflate(R.layout.stock_common_xueying_header, this, false);
        }
        if (adHeadView != null) {
            addView(adHeadView);
        }
    }
}
