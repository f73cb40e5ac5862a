/*
 * Pairs a trade account with an expiry value and exposes only the expiry value through a getter.
 */
package com.sollenex.android.trade;

import com.sollenex.android.trade.model.TradeAccount;

public class TradeAccountExpiryItem {

  private TradeAccount account;
  private int expireValue;

  public TradeAccountExpiryItem(TradeAccount account, int expiry) {
    this.account = account;
    this.expireValue = expiry;
  }

  public int getExpireValue() {
    return expireValue;
  }
}
