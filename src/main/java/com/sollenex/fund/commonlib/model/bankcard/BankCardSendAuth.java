/*
 * Plain holder for two serial-number strings, with no logic or serialization.
 */
package com.sollenex.fund.commonlib.model.bankcard;

public class BankCardSendAuth {

	public String otherserial;// 合作方流水号
	public String accoreqserial;// 单证号

}
