/*
 * Holds token binding state, an id, a device token key and an access token as Gson-exposed private
 * fields with no accessors.
 */
package com.sollenex.xueying.trade.token;

import com.google.gson.annotations.Expose;

public class TokenInfo {

	@Expose
	private boolean boundToken;

	@Expose
	private String aid;

	/**
	 * 设备 Token
	 */
	@Expose
	private String tokenKey;

	@Expose
	private boolean tokenEnabled;

	@Expose
	private String accessToken;
}
