/*
 * Shows a network diagnosis report and lets the user send it by email. onCreate fills the
 * configuration text from DiagnosisInfo, then starts nslookup, traceroute and ping. Each check
 * reports text through a callback, which posts an append to its own TextView and scrolls to the
 * end. Cancellable DiagnosisItem tasks handed back by traceroute and ping are kept in one list and
 * cancelled when the activity is destroyed. The send menu item joins the four texts into the email
 * body.
 */
package com.sollenex.gear.diagnosis

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.gear.diagnosis.core.DiagnosisItem
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class NetDiagnosisActivity : AppBaseActivity() {

    companion object {

    }

    /**
     * Filled by onItems callbacks and emptied in onDestroy after each item is cancelled.
     */
    private val tasks = arrayListOf<DiagnosisItem>()
    private val textConfig: TextView by bindView(R.id.textConfig)
    private val textNsLookup: TextView by bindView(R.id.textNsLookup)
    private val textTraceRoute: TextView by bindView(R.id.textTraceRoute)
    private val textPing: TextView by bindView(R.id.textPing)
    private val scrollView: ScrollView by bindView(R.id.scrollView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_net_diagnostic)
        // The static report is written first; startDiagnosis only appends headers and results to
        // the other three views.
        onShown()
        startDiagnosis()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Group 0, item id 1, order 0; id 1 is what onOptionsItemSelected matches to send the
        // report.
        MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, "发送"), MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                // The body joins the config, nslookup, traceroute and ping texts in that order,
                // with nothing added between them.
                try {
                    //发邮件诊断信息
                    val content = StringBuilder()
                        .append(textConfig.text).append(textNsLookup.text)
                        .append(textTraceRoute.text)
                        .append(textPing.text)
                        .toString()

                    // Fixed GMT+08:00 zone, so the subject stamp does not follow the device zone:
                    // fourteen digits of date and time, then an offset such as +0800.
                    val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault()).apply {
                        timeZone = TimeZone.getTimeZone("GMT+08:00")
                    }

                    LogManager.instance.info("net diagnosis info = $content")
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    // The message/rfc822 type is meant to match email clients in the chooser.
                    emailIntent.type = "message/rfc822"
                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf("Android@support.example")
                    )
                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        String.format(
                            "网络检测[%s][%s]",
                            DiagnosisInfo.userIdInfo(),
                            sdf.format(Date())
                        )
                    )
                    emailIntent.putExtra(Intent.EXTRA_TEXT, content)
                    // If no app handles the intent, the catch below shows a toast; any other
                    // exception is only logged.
                    startActivity(Intent.createChooser(emailIntent, "发送邮件"))
                } catch (e: ActivityNotFoundException) {
                    LogManager.instance.error(e)
                    ErrorNotifier.showToast("没有安装邮件客户端")
                } catch (e: Exception) {
                    LogManager.instance.error(e)
                }
            }
        }
        // Every item, handled or not, still falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels every held traceroute and ping item, then drops them.
        tasks.forEach {
            it.cancel()
        }
        tasks.clear()
    }

    /**
     * Builds the static part of the report in textConfig as titled sections, each header followed
     * by lines from DiagnosisInfo and a blank line before the next section.
     */
    private fun onShown() {
        title = "网络检测"
        textConfig.text = "开始诊断\n"
        // Uses the device's default zone, unlike the fixed zone in the email subject.
        textConfig.append("当前时间：${getCurrentTime()}")
        textConfig.append("\n\n")

        textConfig.append(formatSection("客户端"))
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.deviceModel())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.androidVersion())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.appInfo())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.buildInfo())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.channelInfo())
        textConfig.append("\n\n")

        textConfig.append(formatSection("用户信息"))
        textConfig.append("\n")
        textConfig.append("用户id: ${DiagnosisInfo.userIdInfo()}")
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.grayUserInfo())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.deviceIdInfo())
        textConfig.append("\n\n")

        textConfig.append(formatSection("本地网络配置"))
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.carrierName())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.isoCountryCode())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.mobileCountryCode())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.mobileNetworkCode())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.externalIp())
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.networkStatus())
        textConfig.append("\n\n")

        textConfig.append(formatSection("QMAS解析"))
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.qmsJson())
        textConfig.append("\n\n")

        textConfig.append(formatSection("本地h5模块配置"))
        textConfig.append("\n")
        textConfig.append(DiagnosisInfo.extraJson())
        textConfig.append("\n\n")

        scrollToBottom()
    }

    /**
     * Writes the three section headers first, so that results appended later land below them.
     */
    private fun startDiagnosis() {
        textTraceRoute.append(formatSection("traceroute"))
        textTraceRoute.append("\n")
        textPing.append(formatSection("ping"))
        textPing.append("\n")
        textNsLookup.append(formatSection("nslookup"))
        textNsLookup.append("\n")
        // nslookup's onItems keeps nothing, so only traceroute and ping items reach the task list.
        DiagnosisInfo.nsLookup(object : DiagnosisInfo.DiagnosisCallback {
            override fun onText(content: String) {
                // Appending through post runs the update on the view's main-thread queue.
                textNsLookup.post(object : Runnable {
                    override fun run() {
                        textNsLookup.append(content)
                    }
                })
            }

            override fun onItems(tasks: List<DiagnosisItem>) {

            }
        })
        DiagnosisInfo.traceRoute(object : DiagnosisInfo.DiagnosisCallback {
            override fun onText(content: String) {
                LogManager.instance.debug("traceRoute() complete")
                textTraceRoute.post(object : Runnable {
                    override fun run() {
                        textTraceRoute.append(content)
                        scrollToBottom()
                    }
                })
            }

            override fun onItems(tasks: List<DiagnosisItem>) {
                // Qualified to reach the activity's list, since the parameter shadows it.
                this@NetDiagnosisActivity.tasks.addAll(tasks)
            }
        })
        DiagnosisInfo.ping(object : DiagnosisInfo.DiagnosisCallback {
            override fun onText(content: String) {
                LogManager.instance.debug("startPing() complete")
                textTraceRoute.post(object : Runnable {
                    override fun run() {
                        textPing.append(content)
                        scrollToBottom()
                    }
                })
            }

            override fun onItems(tasks: List<DiagnosisItem>) {
                this@NetDiagnosisActivity.tasks.addAll(tasks)
            }
        })
    }

    /**
     * Posted so the scroll runs after the pending text layout, letting fullScroll reach the new
     * bottom.
     */
    private fun scrollToBottom() {
        scrollView.post(object : Runnable {
            override fun run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }
        })
    }

    private fun getCurrentTime(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Wraps a title in three asterisks on each side; for example, ping becomes ***ping***.
     */
    private fun formatSection(title: String): String {
        return String.format("***%s***", title)
    }
}
