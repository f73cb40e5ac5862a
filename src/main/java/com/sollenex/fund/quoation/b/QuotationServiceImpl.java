/*
 * Implements the quotation module service: it pushes fund detail pages onto a WindowController,
 * checks whether the top page shows a given fund, and supplies the index fragment.
 */
package com.sollenex.fund.quoation.b;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.moduleService.quotation.IQuotationService;
import com.sollenex.fund.quoation.detail.fund.FundDetailPage;

public class QuotationServiceImpl implements IQuotationService {
    public QuotationServiceImpl() {
    }

    @Override
    public void openFundDetailPage(final String fundCode) {
    }

    @Override
    public void openFundDetailPage(String fundCode, Bundle bundle, boolean showShareButton) {
    }

    @Override
    public void openFundDetailPage(WindowController controller, String fundCode, Bundle bundle) {
        controller.showNext(new FundDetailPage(controller, bundle));
    }

    @Override
    public void openBigChart(String fundCode, String token) {
    }

    @Override
    public boolean isShowingFundDetail(WindowController controller, String fundCode) {
        boolean flag;
        // True only when the controller's last page is a FundDetailPage whose non-empty fd_code
        // equals fundCode ignoring case; for example "abc1" matches "ABC1", and a null fundCode
        // gives false.
        if (controller.getLastPage() instanceof FundDetailPage) {
            FundDetailPage detailPage = (FundDetailPage) controller.getLastPage();
            flag = !TextUtils.isEmpty(detailPage.fd_code) && detailPage.fd_code.equalsIgnoreCase(fundCode);
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public Fragment getDJIndexFragment() {
        // Returns a new fragment on each call.
        return new com.sollenex.fund.commonlib.mainpages.IndexFragment();
    }
}
