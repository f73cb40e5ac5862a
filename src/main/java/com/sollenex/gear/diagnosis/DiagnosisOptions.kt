/*
 * Holds the app and user details that DiagnosisInfo shows, plus the qms and extra JSON strings.
 * Values are set through chained setters that each return the same instance, for example
 * DiagnosisOptions().setAppName(n).setQms(q). Fields can only be changed through these setters.
 */
package com.sollenex.gear.diagnosis

import com.rensara.framework.log.debug.LogManager

class DiagnosisOptions {
  var appName = ""; private set
  var appVersion = ""; private set
  var buildCode = ""; private set
  var channelId = ""; private set
  var userId = ""; private set
  var isGrayUser = false; private set
  var deviceId = ""; private set
  /**
   * DiagnosisInfo reads this as a JSON object. Keys containing '.' are treated as domains, and
   * array values hold "ip" or "ip:port" strings. Null is treated as empty.
   */
  var qms:String? = null;private set
  /**
   * Only pretty-printed for display by DiagnosisInfo.extraJson(). Null is parsed as an empty
   * string.
   */
  var extraJson:String? = null;private set

  fun setAppName(appName: String): DiagnosisOptions {
    this.appName = appName
    return this
  }

  fun setAppVersion(appVersion: String): DiagnosisOptions {
    this.appVersion = appVersion
    return this
  }

  fun setBuildCode(buildCode: String): DiagnosisOptions {
    this.buildCode = buildCode
    return this
  }

  fun setChannelId(channelId: String): DiagnosisOptions {
    this.channelId = channelId
    return this
  }

  fun setUserId(userId: String): DiagnosisOptions {
    this.userId = userId
    return this
  }

  fun setGrayUser(grayUser: Boolean): DiagnosisOptions {
    isGrayUser = grayUser
    return this
  }

  fun setDeviceId(deviceId: String): DiagnosisOptions {
    this.deviceId = deviceId
    return this
  }

  fun setQms(qms: String?): DiagnosisOptions {
    this.qms = qms
    // The raw qms value is logged at debug level each time it is set.
    LogManager.debug("setQmas() qms = $qms")
    return this
  }

  fun setExtraJson(extraJson:String?): DiagnosisOptions {
    this.extraJson = extraJson
    return this
  }
}
