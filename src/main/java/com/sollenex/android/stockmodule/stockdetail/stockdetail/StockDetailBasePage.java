/*
 * Declares an abstract StockQuoteFragment subclass that adds no members of its own.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail;

import com.sollenex.android.stockmodule.common.ui.fragment.StockQuoteFragment;

abstract public class StockDetailBasePage extends StockQuoteFragment {
}
