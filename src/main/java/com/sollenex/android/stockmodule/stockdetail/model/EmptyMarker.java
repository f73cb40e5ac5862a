/*
 * An empty class; its instances carry no data beyond their type.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

public class EmptyMarker {
}
