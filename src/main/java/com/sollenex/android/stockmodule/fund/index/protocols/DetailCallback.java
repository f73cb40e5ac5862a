/*
 * Type taken by DetailPage.setCallback. It declares no methods of its own.
 */
package com.sollenex.android.stockmodule.fund.index.protocols;

public interface DetailCallback {

}
