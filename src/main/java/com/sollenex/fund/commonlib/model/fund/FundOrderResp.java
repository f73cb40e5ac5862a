/*
 * Declares an empty response type with no fields or behavior.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundOrderResp {
}
