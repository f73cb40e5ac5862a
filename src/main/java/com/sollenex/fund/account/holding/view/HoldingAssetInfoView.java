/*
 * A vertical LinearLayout with a white background from resources. All three constructors apply the
 * same setup, and the class adds no children or data binding of its own.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;

public class HoldingAssetInfoView extends LinearLayout {
    public HoldingAssetInfoView(Context context) {
        super(context);
        initView();
    }

    public HoldingAssetInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingAssetInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each constructor calls this, so orientation and background are the same whether the view is
     * created in code or from XML.
     */
    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
    }

}
