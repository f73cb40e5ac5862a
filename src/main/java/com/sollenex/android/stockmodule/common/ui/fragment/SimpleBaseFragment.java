/*
 * Abstract subclass of StockQuoteFragment that adds no members of its own.
 */
package com.sollenex.android.stockmodule.common.ui.fragment;

public abstract class SimpleBaseFragment extends StockQuoteFragment {
}
