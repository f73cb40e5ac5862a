/*
 * A class with no members, so an instance says nothing except its type.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

public class EmptyPlaceholder {
}
