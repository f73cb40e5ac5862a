/*
 * Holds the nested Empty class, which has no fields or methods.
 */
package com.sollenex.android.base.util;

public class Holder {

    public static class Empty {

    }

}
