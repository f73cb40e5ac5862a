/*
 * Declares a holder type whose only member is the empty nested class Marker.
 */
package com.sollenex.xueying.trade;

public class TradeConstants {
    public static class Marker {

    }
}
