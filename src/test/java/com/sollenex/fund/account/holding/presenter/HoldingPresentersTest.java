package com.sollenex.fund.account.holding.presenter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HoldingPresentersTest {

    @Test
    public void attachedPresenterIsFoundByItsViewUntilTheOwnerDetaches() {
        Object page = new Object();
        Object otherPage = new Object();
        FundHoldingView fund = new FundHoldingView() {
            @Override
            public void loadHolding(String fundcode) {
            }
        };
        PeHoldingView pe = new PeHoldingView() {
            @Override
            public void loadHolding(String fundcode) {
            }
        };
        HoldingPresenters.attach(page, fund);
        HoldingPresenters.attach(otherPage, pe);
        assertSame(fund, HoldingPresenters.shareHoldingPresenter());
        assertSame(pe, HoldingPresenters.peHoldingPresenter());
        assertNull(HoldingPresenters.cashHoldingPresenter());

        HoldingPresenters.detach(page);
        assertNull(HoldingPresenters.shareHoldingPresenter());
        assertSame(pe, HoldingPresenters.peHoldingPresenter());
        HoldingPresenters.detach(otherPage);
    }
}
