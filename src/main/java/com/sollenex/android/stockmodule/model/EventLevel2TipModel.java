/*
 * An empty class with no fields, methods or behavior of its own.
 */
package com.sollenex.android.stockmodule.model;

public class EventLevel2TipModel {
}
