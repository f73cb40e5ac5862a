/*
 * An empty marker class with no fields or methods; instances carry only their type.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

public class Placeholder {
}
