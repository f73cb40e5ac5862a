/*
 * Shows a network diagnosis screen. The constructor hands user, device and stored QMS settings to
 * the shared DiagnosisLauncher. getView binds the text views, and each visible() call writes a
 * configuration report and then starts nslookup, traceroute and ping, whose text output is
 * appended to separate TextViews. Text from the diagnosis callbacks is posted to a view, so the
 * append runs on the UI thread. A title-bar button sends the configuration text to Bugly as a
 * caught exception. getView must run before visible(), because the report and the diagnosis output
 * are written into the views it binds.
 */
package com.sollenex.fund.account.setting;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sobot.chat.utils.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollenex.android.prefs.AppPreferences;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.gear.diagnosis.DiagnosisInfo;
import com.sollenex.gear.diagnosis.DiagnosisLauncher;
import com.sollenex.gear.diagnosis.DiagnosisOptions;
import com.sollenex.gear.diagnosis.core.DiagnosisItem;
import com.sollenex.methodProvider.AppService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

@DJRouteNode(desc = "网络检测", path = "/net/diagnosis", pageId = 220)
public class NetDiagnosisPage extends FunctionPage {
    /**
     * Format used by wrapInStars. The single %s takes a section title, so "ping" becomes
     * "***ping***".
     */
    private final String titleFormat = "***%s***";

    private ScrollView scrollView;
    private TextView configText;
    private TextView traceRouteText;
    private TextView pingText;
    private TextView nsLookupText;

    /**
     * Only the traceroute and ping onItems callbacks add to this list. It is never cleared here,
     * so each visible() call appends further items.
     */
    private List<DiagnosisItem> diagnosisResults = new ArrayList<>();

    public NetDiagnosisPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // The plugin registered under "Fund" is cast to AppService. A plugin of any other type
        // would throw ClassCastException here, during construction.
        AppService appService = (AppService)RouterFacade.INSTANCE.getPlugin("Fund");
        // The QMS value is read from AppPreferences under the key from getQmsKey, and falls back
        // to an empty string when nothing is stored.
        DiagnosisOptions options = new DiagnosisOptions()
                .setAppName("示例")
                .setAppVersion("6.42.0")
                .setChannelId(appService.getDeviceId())
                .setUserId(LoginManager.getInstance().getUid())
                .setDeviceId(appService.getSessionId())
                .setGrayUser(false)
                .setQms(AppPreferences.getPreferences(getHostActivity()).getString(AppPreferences.getQmsKey(), ""));
        // Stored on the DiagnosisLauncher singleton, so each new instance of this page replaces
        // the options set by an earlier one.
        DiagnosisLauncher.INSTANCE.setOptions(options);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarItem upload = TitleBar.createTitleItem("上传");
        TitleBar.TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("网络检测");
        // Only configText is sent, wrapped as the message of a Throwable and reported through
        // Bugly's caught-exception call. The traceroute, ping and nslookup output is not included,
        // and the toast is shown without waiting for any result.
        upload.clickListener =  new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    CrashReport.postCatchedException(new Throwable(configText.getText().toString()));
                    ToastUtil.showToast(getHostActivity(),"上传bugly成功");
            }
        };
        titleBarConfig.rightItems.add(upload);
        return titleBarConfig;
    }

    @Override
    public View getView() {
        // Inflated without a parent. fillConfigInfo, startDiagnosis and scrollToBottom use the
        // fields bound here, so they would throw NullPointerException if they ran before this
        // method.
        View rootView = ViewInflater.inflate(R.layout.page_net_diagnosis, null, false);
        scrollView = rootView.findViewById(R.id.scrollView);
        configText = rootView.findViewById(R.id.textConfig);
        traceRouteText = rootView.findViewById(R.id.textTraceRoute);
        pingText = rootView.findViewById(R.id.textPing);
        nsLookupText = rootView.findViewById(R.id.textNsLookup);
        return rootView;
    }

    @Override
    public void visible() {
        // Runs on every visible() call, not only the first. The config text is replaced each time,
        // while startDiagnosis appends new section headers and results below any earlier output.
        super.visible();
        fillConfigInfo();
        startDiagnosis();
    }

    private void fillConfigInfo() {
        // The timestamp uses DateUtils.dateTimeSecPattern in the device's default locale, through
        // getCurrentTime.
        String time = "当前时间：" + getCurrentTime();

        String clientTitle = wrapInStars("客户端");
        String deviceModel = DiagnosisInfo.deviceModel();
        String androidVersion = DiagnosisInfo.androidVersion();
        String appInfo = DiagnosisInfo.appInfo();
        String buildInfo = DiagnosisInfo.buildInfo();
        String channelInfo = DiagnosisInfo.channelInfo();

        String userInfoTitle = wrapInStars("用户信息");
        // Only the user id gets a label prefix here. Every other value is used exactly as
        // DiagnosisInfo returns it.
        String userIdInfo = "用户id: " + DiagnosisInfo.userIdInfo();
        String grayUserInfo = DiagnosisInfo.grayUserInfo();
        String deviceId = DiagnosisInfo.deviceIdInfo();

        String networkTitle = wrapInStars("本地网络配置");
        String carrierInfo = DiagnosisInfo.carrierName();
        String countryInfo = DiagnosisInfo.isoCountryCode();
        String mccInfo = DiagnosisInfo.mobileCountryCode();
        String mncInfo = DiagnosisInfo.mobileNetworkCode();
        String extranalIpInfo = DiagnosisInfo.externalIp();
        String networkStatusInfo = DiagnosisInfo.networkStatus();

        String qmsTitle = wrapInStars("QMAS解析");
        String qsmInfo = DiagnosisInfo.qmsJson();

        String extraTitle = wrapInStars("本地h5模块配置");
        String extraInfo = DiagnosisInfo.extraJson();

        // Each value sits on its own line, and sections are separated by a blank line ("\n\n").
        // The text also ends with a blank line.
        String info =
                "开始诊断"
                + "\n" + time
                + "\n\n" + clientTitle
                + "\n" + deviceModel
                + "\n" + androidVersion
                + "\n" + appInfo
                + "\n" + buildInfo
                + "\n" + channelInfo
                + "\n\n" + userInfoTitle
                + "\n" + userIdInfo
                + "\n" + grayUserInfo
                + "\n" + deviceId
                + "\n\n" + networkTitle
                + "\n" + carrierInfo
                + "\n" + countryInfo
                + "\n" + mccInfo
                + "\n" + mncInfo
                + "\n" + extranalIpInfo
                + "\n" + networkStatusInfo
                + "\n\n" + qmsTitle
                + "\n" + qsmInfo
                + "\n\n" + extraTitle
                + "\n" + extraInfo
                + "\n\n";
        configText.setText(info);
        // The scroll is queued with post rather than run inline; see scrollToBottom.
        scrollToBottom();
    }

    private void startDiagnosis() {
        // Each header is written before any diagnosis starts, so results that are appended later
        // appear beneath their header.
        traceRouteText.append(wrapInStars("traceroute"));
        traceRouteText.append("\n");
        pingText.append(wrapInStars("ping"));
        pingText.append("\n");
        nsLookupText.append(wrapInStars("nslookup"));
        nsLookupText.append("\n");

        // The three diagnoses are started one after another without waiting for each other, so
        // their callbacks may arrive interleaved. Each onText appends to its own TextView.
        DiagnosisInfo.nsLookup(new DiagnosisInfo.DiagnosisCallback() {

            @Override
            public void onItems(@NotNull List<? extends DiagnosisItem> items) {
            }

            @Override
            public void onText(@NotNull final String text) {
                // Unlike the traceroute and ping callbacks, this one does not scroll after
                // appending.
                nsLookupText.post(new Runnable() {
                    @Override
                    public void run() {
                        nsLookupText.append(text);
                    }
                });
            }
        });

        DiagnosisInfo.traceRoute(new DiagnosisInfo.DiagnosisCallback() {
            @Override
            public void onItems(@NotNull List<? extends DiagnosisItem> items) {
                diagnosisResults.addAll(items);
            }
            @Override
            public void onText(@NotNull final String text) {
                LogManager.instance.debug("traceRoute() complete");
                traceRouteText.post(new Runnable() {
                    @Override
                    public void run() {
                        traceRouteText.append(text);
                        scrollToBottom();
                    }
                });
            }
        });

        DiagnosisInfo.ping(new DiagnosisInfo.DiagnosisCallback() {

            @Override
            public void onItems(@NotNull List<? extends DiagnosisItem> items) {
                diagnosisResults.addAll(items);
            }

            @Override
            public void onText(@NotNull final String text) {
                LogManager.instance.debug("startPing() complete");
                traceRouteText.post(new Runnable() {
                    @Override
                    public void run() {
                        pingText.append(text);
                        scrollToBottom();
                    }
                });
            }
        });

    }

    /**
     * The post defers fullScroll until the view's message queue runs it, after text appended
     * earlier in the same UI-thread pass. FOCUS_DOWN moves to the bottom of the scroll content.
     */
    private void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    private String getCurrentTime() {
        // A new formatter is built on each call, using the device's default locale.
        SimpleDateFormat sdf =  new SimpleDateFormat(DateUtils.dateTimeSecPattern, Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }

    private String wrapInStars(String content) {
        return String.format(titleFormat, content);
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 220;
    }

}
