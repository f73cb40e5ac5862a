/*
 * Declares quotation entry points: a fund detail page opened three ways (by code, with a Bundle
 * and first-init flag, or inside a WindowController), a big chart, a check whether a detail is
 * showing, and a fragment.
 */
package com.sollenex.fund.commonlib.moduleService.quotation;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.sollenex.fund.commonlib.fundwindow.WindowController;

@Keep
public interface IQuotationService {
    @Keep
    void openFundDetailPage(String fundCode);

    @Keep
    void openFundDetailPage(String fundCode, Bundle params, boolean isFirstInit);

    @Keep
    void openFundDetailPage(WindowController controller, String fundCode, Bundle params);

    @Keep
    void openBigChart(String fundCode, String fundName);

    @Keep
    boolean isShowingFundDetail(WindowController controller, String fundCode);


    @Keep
    Fragment getDJIndexFragment();
}
