/*
 * Plain holder for a bank's icon, name, serial and three limit strings.
 */
package com.sollenex.fund.commonlib.model.bankcard;

public class BankCardLimit {

	public String icon;// 图片链接
	public String name;// 银行名称
	public String serial;// 银行编号
	public String dayLimit;
	public String monthLimit;
	public String onceLimit;

}
