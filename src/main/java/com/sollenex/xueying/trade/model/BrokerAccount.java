/*
 * Describes a user's bound third-party trading account as parsed by Gson: the server session, the
 * login code, separate read and write access tokens with their expiry values, and whether a trade
 * token is needed at all. Only the account number has a getter here, and it is read from the JSON
 * key "account".
 */
package com.sollenex.xueying.trade.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 第三方交易账户
 */
public class BrokerAccount {
  //token 状态
  public enum TokenStatus {
    NORMAL, //正常
    EXPIRED; //过期

    /**
     * True only for EXPIRED; NORMAL gives false.
     */
    boolean isExpired() {
      return this.equals(EXPIRED);
    }
  }

  //交易账号
  public String getAccountNumber() {
    return accountNumber;
  }

  //用于判断是否交易账号信息
  @Expose private String aid;
  //用户id
  @Expose private String xid;
  //交易账号, 一个交易平台只能绑定一个交易账号
  @Expose
  @SerializedName(value = "account")
  private String accountNumber;
  //登录后返回的交易服务器session
  @Expose private String sessionId;
  //交易token登录后拥有的交易权限
  @Expose private String loginCode;
  //用于open api的交易token
  @Expose private String readAccessToken;
  //交易读权限过期
  @Expose private long readAccessTokenExpiredAt;
  //用于open api的交易写权限token
  @Expose private String writeAccessToken;
  //交易写权限过期时间
  @Expose private long writeAccessTokenExpiredAt;
  //是否需要交易token，如果不需要三方登录时就不用交易token
  @Expose private boolean tokenEnabled;
}
