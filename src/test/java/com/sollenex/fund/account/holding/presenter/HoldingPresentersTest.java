/*
 * Checks HoldingPresenters' two static registries. One holds presenters attached under an owner
 * object and looked up by their view kind. The other holds bus listeners that receive presenter
 * messages while registered.
 */
package com.sollenex.fund.account.holding.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sollenex.fund.commonlib.bus.BusEvent;
import com.sollenex.fund.commonlib.bus.BusListener;
import com.sollenex.fund.commonlib.mvp.BasePresenter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HoldingPresentersTest {

    /**
     * Each view is attached under its own owner, so detaching one owner must remove only that
     * owner's presenter. A kind never attached, such as cash, looks up as null.
     */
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
        // Detaches the second owner too, so the static registry is left empty for later tests.
        HoldingPresenters.detach(otherPage);
    }

    @Test
    public void aPresentersMessageReachesTheRegisteredPageOnlyWhileRegistered() {
        final List<String> seen = new ArrayList<>();
        BusListener page = new BusListener() {
            @Override
            public void onEvent(BusEvent event) {
                seen.add(event.getType() + "=" + event.getData());
            }
        };
        // A local BasePresenter subclass exists only to reach sendMessage; the listener records
        // the type and data joined by "=".
        class Sender extends BasePresenter<HoldingPresenters> {
            void send(String type, Object data) {
                sendMessage(type, data);
            }
        }
        Sender presenter = new Sender();
        HoldingPresenters.register(page);
        presenter.send("PE_HOLDING", "node");
        // After unregister, the second message must not reach the listener, so exactly one
        // recorded entry is expected.
        HoldingPresenters.unregister(page);
        presenter.send("CASH_HOLDING", "other");

        assertEquals(1, seen.size());
        assertEquals("PE_HOLDING=node", seen.get(0));
    }
}
