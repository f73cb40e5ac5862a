/*
 * Wraps one possibly null symbol string in a read-only property.
 */
package com.sollenex.android.stockmodule.symbol

class SymbolHolder(val symbol: String?)
