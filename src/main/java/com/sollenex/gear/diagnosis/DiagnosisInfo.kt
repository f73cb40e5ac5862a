/*
 * Builds labelled text lines about the device, the app settings held in DiagnosisLauncher.options
 * and the mobile network, and runs nslookup, traceroute and ping against hosts taken from the qms
 * JSON in those same options. The options must be set before any method here is called, normally
 * by DiagnosisLauncher.start. parseDomains feeds nsLookup, and parseIps feeds traceRoute and ping.
 * Each diagnostic runs on TaskExecutor and gathers its output in a StringBuffer. It then reports
 * through DiagnosisCallback.
 */
package com.sollenex.gear.diagnosis

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.rensara.framework.AppContext
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.diagnosis.core.DiagnosisItem
import com.sollenex.gear.diagnosis.core.LogListener
import com.sollenex.gear.diagnosis.core.NetUtils
import com.sollenex.gear.diagnosis.core.NsLookup
import com.sollenex.gear.diagnosis.core.Ping
import com.sollenex.gear.diagnosis.core.TaskExecutor
import com.sollenex.gear.diagnosis.core.TraceRoute
import java.util.concurrent.CountDownLatch

object DiagnosisInfo {

  @JvmStatic
  fun deviceModel(): String {
    return """手机型号: ${Build.MODEL}"""
  }

  @JvmStatic
  fun androidVersion(): String {
    return """android 版本: ${Build.VERSION.RELEASE}"""
  }

  @JvmStatic
  fun appInfo(): String {
    // When options is null, each safe call yields null, so the label shows the text "null" rather
    // than failing.
    return """${DiagnosisLauncher.options?.appName}版本: ${DiagnosisLauncher.options?.appVersion}"""
  }

  @JvmStatic
  fun buildInfo(): String {
    return """build号: ${DiagnosisLauncher.options?.buildCode}"""
  }

  @JvmStatic
  fun channelInfo(): String {
    return """渠道号: ${DiagnosisLauncher.options?.channelId}"""
  }

  @JvmStatic
  fun userIdInfo(): String {
    return "${DiagnosisLauncher.options?.userId}"
  }

  @JvmStatic
  fun grayUserInfo(): String {
    // Unlike the other getters, this one needs options to be non-null, because the !! throws
    // otherwise.
    return "灰度用户: ${if(DiagnosisLauncher.options?.isGrayUser!!) "是" else "否"}"
  }

  @JvmStatic
  fun deviceIdInfo(): String {
    return """Device id: ${DiagnosisLauncher.options?.deviceId}"""
  }

  @JvmStatic
  fun carrierName(): String {
    return "运营商: ${NetUtils.getOperatorName(AppContext.INSTANCE)}"
  }

  @JvmStatic
  fun isoCountryCode(): String {
    val telephony = AppContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return "iso country code: ${telephony.networkCountryIso}"
  }

  @JvmStatic
  fun mobileCountryCode(): String {
    val telephony = AppContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // networkOperator holds MCC+MNC digits, and the first three are the country code, so "12345"
    // gives "123". An empty or shorter value keeps the literal "null".
    val networkOperator = telephony.networkOperator
    var mobileCountryCode: String = "null"
    if (!TextUtils.isEmpty(networkOperator) && networkOperator.length >= 3) {
      mobileCountryCode = networkOperator.substring(0, 3)
    }
    return "mobile country code: $mobileCountryCode"
  }

  @JvmStatic
  fun mobileNetworkCode(): String {
    val telephony = AppContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val networkOperator = telephony.networkOperator
    var mobileCode:String = "null"
    // The network code is everything after the first 3 characters, so "12345" gives "45".
    if (!TextUtils.isEmpty(networkOperator) && networkOperator.length >= 5) {
      mobileCode = networkOperator.substring(3)
    }
    return "mobile network code: $mobileCode"
  }

  @JvmStatic
  fun externalIp(): String {
    // The address source depends on the exact type string "WIFI". Any other type, including no
    // network, falls through to getIpAddress().
    return if ("WIFI" == NetUtils.getNetworkType(AppContext.INSTANCE))
      "外网IP: ${NetUtils.getWifiIpAddress(AppContext.INSTANCE)}"
    else
      "外网IP: ${NetUtils.getIpAddress()}"
  }

  @JvmStatic
  fun networkStatus(): String {
    val isConnected = NetUtils.isNetworkConnected(AppContext.INSTANCE)
    val type = NetUtils.getNetworkType(AppContext.INSTANCE)
    // Combines connectivity and type into one line, e.g. connected on WIFI gives "... Reachable
    // via WIFI".
    return "当前网络状态: ${if (isConnected) "Reachable" else "Unreachable"} via $type"
  }

  @JvmStatic
  fun qmsJson(): String {
    val gson = Gson().newBuilder().setPrettyPrinting().create()
    // Parses the qms JSON and writes it back out with indentation, so the user sees a readable
    // dump. A null qms is parsed as an empty string.
    return gson.toJson(gson.fromJson(DiagnosisLauncher.options?.qms ?: "", JsonElement::class.java))
  }

  @JvmStatic
  fun extraJson(): String {
    val gson = Gson().newBuilder().setPrettyPrinting().create()
    return gson.toJson(gson.fromJson(DiagnosisLauncher.options?.extraJson ?: "", JsonElement::class.java))
  }

  @JvmStatic
  fun parseDomains(): Set<String> {
    val hosts = DiagnosisLauncher.options?.qms ?: ""
    try {
      val gson = GsonHolder.GsonProvider.gson
      // Empty or non-object input makes hostsJson null or makes parsing throw; either way the catch
      // returns an empty set. Only keys containing '.' are kept, so {"a.b.com":[...],"ver":1}
      // gives {"a.b.com"}.
      val hostsJson = gson.fromJson(hosts, JsonObject::class.java)
      // keys and the iterator below both come from the same live keySet of hostsJson, so removing
      // through the iterator filters keys in place.
      val keys = hostsJson.keySet()
      val iterator = hostsJson.keySet().iterator()
      while (iterator.hasNext()){
        val key = iterator.next()
        if (!key.contains(".")){
          iterator.remove()
        }
      }
      return keys
    } catch (e: Exception){
      LogManager.error(e)
    }
    return HashSet()
  }

  @JvmStatic
  fun parseIps(): Set<String> {
    try {
      val hosts = DiagnosisLauncher.options?.qms ?: ""
      val gson = GsonHolder.GsonProvider.gson
      val hostsJson = gson.fromJson(hosts, JsonObject::class.java)
      val ips = HashSet<String>()
      val keys = hostsJson.keySet()
      // Keys are not filtered here, so IPs are gathered from every key whose value is an array.
      // Values that are not arrays are skipped.
      for (key in keys) {
        val hostValue = hostsJson.get(key)
        if (hostValue is JsonArray) {
          val items = ArrayList<String>()
          for (it in hostValue) {
            // A non-string array element makes asString throw. The catch then discards everything
            // gathered so far and returns an empty set.
            var ip = it.asString
            // drop everything from the first ':' on, e.g. 'ip:port' -> 'ip'
            if (ip.contains(":")) {
              ip = ip.substring(0, ip.indexOf(":"))
            }
            items.add(ip)
          }
          ips.addAll(items)
        }
      }
      return ips
    } catch (e: Exception) {
      LogManager.error(e)
      return HashSet()
    }
  }

  @JvmStatic
  fun nsLookup(callback: DiagnosisCallback?) {
    // With no domains the callback is never invoked, so callers get neither onItems nor onText.
    val domains = parseDomains()
    if (domains.isEmpty()) {
      return
    }
    val nsDomainBuffer = StringBuffer()
    TaskExecutor.execute(DomainLookupTask(domains, nsDomainBuffer, callback))
  }

  @JvmStatic
  fun traceRoute(callback: DiagnosisCallback?) {
    val ips = parseIps()
    if (ips.isEmpty()) {
      return
    }
    // Fresh buffers are made per call, so concurrent runs do not mix their output.
    val tracertResults = ArrayList<DiagnosisItem>()
    val traceRouteBuffer = StringBuffer()
    TaskExecutor.execute(TraceRouteTask(ips, traceRouteBuffer, tracertResults, callback))
  }

  @JvmStatic
  fun ping(callback: DiagnosisCallback?) {
    val ips = parseIps()
    if (ips.isEmpty()) {
      return
    }
    val pingResults = ArrayList<DiagnosisItem>()
    val pingBuffer = StringBuffer()
    TaskExecutor.execute(PingTask(ips, pingBuffer, pingResults, callback))
  }

  class TraceRouteTask(private val ips: Set<String>,
                       private val traceRouteBuffer: StringBuffer,
                       private val tracertResults: ArrayList<DiagnosisItem>,
                       private val callback: DiagnosisCallback?
  ) : Runnable {
    override fun run() {
      // One count per IP. Each traceroute's onComplete counts down once, so await returns only
      // after every target has finished.
      val latch = CountDownLatch(ips.size)
      ips.forEach {
        val tracert = TraceRoute.traceRoute(it, TraceRouteLogPrinter, object : TraceRoute.Callback {
          override fun onComplete(result: TraceRoute.Result) {
            LogManager.debug("traceRouteIps() complete ip = $it")
            // StringBuffer appends are synchronized, so completions arriving together do not
            // corrupt the text. Output is ordered by completion, not by IP order.
            traceRouteBuffer.append(result.getText())
            latch.countDown()
          }
        })
        // traceRoute returns its item at once, so the list is complete before any result arrives.
        tracertResults.add(tracert)
      }
      // onItems fires before waiting, which lets the caller show the targets while they are still
      // running. onText follows only after all of them finish.
      callback?.onItems(tracertResults)
      latch.await()
      callback?.onText(traceRouteBuffer.toString())
    }
    object TraceRouteLogPrinter : LogListener {
      override fun onLog(log: String) {
        LogManager.debug(log)
      }
    }
  }

  class PingTask(private val ips: Set<String>,
                 private val pingBuffer: StringBuffer,
                 private val pingResults: ArrayList<DiagnosisItem>,
                 private val callback: DiagnosisCallback?
  ) : Runnable {
    override fun run() {
      // Same pattern as TraceRouteTask: one latch count per IP, released in each ping's
      // onComplete.
      val latch = CountDownLatch(ips.size)
      ips.forEach {
        val p = Ping.ping(it, PingLogPrinter, object : Ping.Callback {
          override fun onComplete(result: Ping.Result) {
            pingBuffer.append(result.text)
            latch.countDown()
          }
        })
        pingResults.add(p)
      }
      callback?.onItems(pingResults)
      latch.await()
      // Blocks the executor thread until every ping has called onComplete. If one never completes,
      // onText is never delivered.
      callback?.onText(pingBuffer.toString())
    }
    object PingLogPrinter : LogListener {
      override fun onLog(log: String) {
        LogManager.debug(log)
      }
    }
  }

  class DomainLookupTask(private val domains: Set<String>,
                   private val nsDomainBuffer: StringBuffer,
                   private val callback: DiagnosisCallback?
  ) : Runnable {
    override fun run() {
      // Unlike the other tasks, lookups produce no items, so only onText is reported, after all
      // domains complete.
      val latch = CountDownLatch(domains.size)
      domains.forEach {
        NsLookup.lookup(it, DomainLogPrinter, object : NsLookup.Callback {
          override fun onComplete(result: NsLookup.Result) {
            LogManager.debug("nsLookupDomains() complete domain = $it")
            nsDomainBuffer.append(result.getText())
            latch.countDown()
          }
        })
      }
      latch.await()
      callback?.onText(nsDomainBuffer.toString())
    }
    object DomainLogPrinter : LogListener {
      override fun onLog(log: String) {
        LogManager.debug(log)
      }
    }
  }

  /**
   * For ping and traceroute, onItems arrives first with the live items, then onText with the
   * combined output. nsLookup only calls onText.
   */
  interface DiagnosisCallback {
    fun onItems(items: List<DiagnosisItem>)
    fun onText(text: String)
  }
}
