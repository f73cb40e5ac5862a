/*
 * Empty public class that declares no fields, constructors or methods.
 */
package com.sollenex.android.stockmodule.symbol;

public class PackageMarker {
}
