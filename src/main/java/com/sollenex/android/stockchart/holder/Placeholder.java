/*
 * Declares an empty class with no fields or methods.
 */
package com.sollenex.android.stockchart.holder;

public class Placeholder {
}
