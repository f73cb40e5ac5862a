/*
 * Serializable marker class with no fields or methods of its own.
 */
package com.sollenex.android.stockmodule.model;

import java.io.Serializable;

public class F10FinanceValuation implements Serializable{
}
