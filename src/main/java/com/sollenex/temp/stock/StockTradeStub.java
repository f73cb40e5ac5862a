/*
 * An empty class with no fields, constructors or methods.
 */
package com.sollenex.temp.stock;

public class StockTradeStub {
}
