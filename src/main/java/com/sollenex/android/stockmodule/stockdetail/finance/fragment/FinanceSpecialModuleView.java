/*
 * Supplies the special-indicator version of the finance module view. Its title and web label are
 * built from the inherited pageSubtitle instead of being fixed, and its indicator list depends on
 * marketType and pageTitle.
 */
package com.sollenex.android.stockmodule.stockdetail.finance.fragment;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.model.finance.FinanceIndicatorBean;
import com.sollenex.android.stockmodule.stockdetail.finance.FinanceDataManager;

import java.util.List;

public class FinanceSpecialModuleView extends FinanceBaseView {

    public FinanceSpecialModuleView(@NonNull Context context) {
        super(context);
    }

    public FinanceSpecialModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceSpecialModuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getWebUrl() {
        // Unlike the statement views, the label is "name-subtitle" followed by the
        // special-indicator suffix. For name A and subtitle B the label before encoding is
        // "A-B专项指标"; the symbol appears only as its own argument.
        return String.format(URL_FORMAT, "special", quote.symbol, Uri.encode(quote.name + "-" + pageSubtitle + "专项指标"), quote.type);
    }

    @Override
    public String getTitle() {
        // Uses the same suffix as the web label, so the title and link name match. A null
        // pageSubtitle would show as the text "null".
        return pageSubtitle + "专项指标";
    }

    @Override
    public List<FinanceIndicatorBean> getIndicators() {
        return FinanceDataManager.getInstance().getSpecialIndicatorList(marketType, pageTitle);
    }

    @Override
    public String getDataUrl() {
        // The template has one %s slot and ends in special_indicator.
        return "/v5/stock/finance/%s/special_indicator";
    }
}
