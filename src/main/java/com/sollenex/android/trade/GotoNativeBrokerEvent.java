package com.sollenex.android.trade;

import com.sollenex.android.trade.model.TradeAccount;

/**
 * Posted when an order is to go on in a broker's own (SDK) pages: the account to trade with and
 * whether the order sells.
 */
public class GotoNativeBrokerEvent {
    private final TradeAccount account;
    private final boolean sell;

    public GotoNativeBrokerEvent(TradeAccount account, boolean sell) {
        this.account = account;
        this.sell = sell;
    }

    public TradeAccount getAccount() {
        return account;
    }

    /** True when the order sells. */
    public boolean getPayload() {
        return sell;
    }
}
