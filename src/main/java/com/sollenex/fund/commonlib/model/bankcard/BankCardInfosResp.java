/*
 * Holds one public remark string, with no behaviour of its own.
 */
package com.sollenex.fund.commonlib.model.bankcard;

public class BankCardInfosResp {

	public String bankcardRemark;
}
