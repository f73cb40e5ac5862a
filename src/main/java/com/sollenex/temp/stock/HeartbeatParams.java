/*
 * Empty marker type; TradeDelegationHeartbeat casts instances to PankouRequestParams.
 */
package com.sollenex.temp.stock;

public interface HeartbeatParams {
}
