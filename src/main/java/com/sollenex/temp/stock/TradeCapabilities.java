/*
 * Declares yes/no queries about market state, login, trading permission, and support for a given
 * side or action code.
 */
package com.sollenex.temp.stock;

public interface TradeCapabilities {

    boolean isMarketOpen();

    boolean isReadOnly();

    boolean isLoggedIn();

    boolean isTradingAllowed();

    boolean canCancel();

    boolean supportsSide(int side);

    boolean supportsAction(int action);
}
