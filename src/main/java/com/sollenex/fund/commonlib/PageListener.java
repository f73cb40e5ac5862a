package com.sollenex.fund.commonlib;

/**
 * Listener that FundMainActivity keeps for its pages.
 */
public interface PageListener {
}
