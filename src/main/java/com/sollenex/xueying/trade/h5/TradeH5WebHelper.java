/*
 * Serves as the SnowballWebCallback for pages opened through
 * TradeH5Launcher.openPageWithUserAgent, which run without bridge handlers. setTitle records the
 * current URL, which filterUrl, onStart and onUrlLoading read, so it must arrive before them.
 * onAttachActivity and onHostReady supply the activity and host that onUrlLoading needs before it
 * can act. The callback hides the menu and action bar, toggles global cookie acceptance across the
 * lifecycle, injects theme colors into pages under the main site's "/mp/" path, and handles
 * downloads.
 */
package com.sollenex.xueying.trade.h5;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.common.js.SnowballWebCallback;
import com.sollenex.gear.common.js.SnowballWebViewActivity;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.util.TradeUtils;

import java.util.List;

public class TradeH5WebHelper extends SnowballWebCallback {

    /**
     * activity and jsBridge stay null until their attach callbacks run.
     */
    private TradeWebFragment pageNavigator;
    private SnowballWebViewActivity activity;
    private JsBridgeHost jsBridge;
    private String currentUrl;

    TradeH5WebHelper(TradeWebFragment pageNavigator) {
        this.pageNavigator = pageNavigator;
    }

    @Override
    public void onAttachActivity(SnowballWebViewActivity activity) {
        if (activity != null) {
            activity.setMenuVisible(false);
        }
        this.activity = activity;
    }

    /**
     * Stores the URL only; the page title itself is left alone.
     */
    @Override
    public void setTitle(String url) {
        currentUrl = url;
    }

    @Override
    public void onLowMemory() {
        TradeUtils.releaseMemory(activity);
    }

    @Override
    public void onPause() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public String filterUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith(HostUrls.buildMainSiteUrl("/mp/")) && (currentUrl.lastIndexOf("http://") > 0 || currentUrl.lastIndexOf("https://") > 0)) {
            url = currentUrl.replace(HostUrls.buildMainSiteUrl("/mp/"), "");
            url = url.trim();
        }
        return super.filterUrl(url);
    }

    @Override
    public void onActionBarReady(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onHostReady(JsBridgeHost jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void onSubtitleChanged(CharSequence subtitle) {
        pageNavigator.setTitle(subtitle);
    }

    /**
     * Cookies are switched on here only for hosts outside the allowed list; onPause turns them on
     * and onStop turns them off for every page.
     */
    @Override
    public void onStart() {
        if (!HostUrls.isAllowedHost(currentUrl)) {
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    @Override
    public void onStop() {
        CookieManager.getInstance().setAcceptCookie(false);
    }

    /**
     * Theme attribute index 0 gives the text color and index 1 the background, and masking with
     * 0xFFFFFF drops alpha for six-digit hex, so 0xFF333333 becomes "#333333". Styles are injected
     * only for "/mp/" pages. Any URL starting with "http" or "ftp", https and ftps included, is
     * handed to the host and reported as handled, while other schemes return false.
     */
    @Override
    public boolean onUrlLoading(@Nullable String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (jsBridge != null && activity != null) {
            TypedArray array = activity.getTheme().obtainStyledAttributes(
                    new int[]{
                            R.attr.attr_bg_content,
                            R.attr.attr_color_bg,
                    }
            );

            int cssColor = activity.getResources().getColor(array.getResourceId(0, 0));
            int cssBg = activity.getResources().getColor(array.getResourceId(1, 0));
            array.recycle();
            if (currentUrl.startsWith(HostUrls.buildMainSiteUrl("/mp/"))) {
                String hexColor = String.format("#%06X", 0xFFFFFF & cssColor);
                String hexBg = String.format("#%06X", 0xFFFFFF & cssBg);
                jsBridge.setPageTitle(
                        "javascript:(function () {" +
                                " var styleNode = document.createElement('style');" +
                                " styleNode.type = 'text/css';" +
                                " var styleText = document.createTextNode('body {" +
                                "color:" + hexColor +
                                ";background: " + hexBg +
                                ";}');" +
                                " styleNode.appendChild(styleText);" +
                                " document.getElementsByTagName('head')[0].appendChild(styleNode);" +
                                "})()");
            }
            if (url.startsWith("http") || url.startsWith("ftp")) {
                jsBridge.setPageTitle(url);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimetype,
                                long contentLength) {
        // Downloads are ignored when no live activity can show the dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 对pdf类型的直接webview打开
        if (!TextUtils.isEmpty(url) && url.matches("^.*?\\.(pdf|PDF)$")) {
            TradeH5Launcher.openPageWithUserAgent(activity, url);
            return;
        }

        // The name is a fixed prefix plus everything after the last slash, query string included,
        // so a URL ending in "/files/report.zip" saves as the prefix plus "report.zip".
        final String filename = "northbay-" + url.substring(url.lastIndexOf("/") + 1, url.length());
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.download_message, filename))
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Any exception goes to ErrorNotifier before dialog.cancel runs,
                                // so the dialog then stays open.
                                try {
                                    // 没有系统下载界面时交给外部应用打开
                                    if (hasDownloadManagerUi(activity)) {

                                        DownloadManager.Request request = new DownloadManager.Request(
                                                Uri.parse(url));
                                        request.setDescription("www.northbay.example");
                                        request.allowScanningByMediaScanner();
                                        request.setNotificationVisibility(1);
                                        request.setDestinationInExternalPublicDir(
                                                Environment.DIRECTORY_DOWNLOADS, filename);
                                        DownloadManager manager = (DownloadManager) activity
                                                .getSystemService(Context.DOWNLOAD_SERVICE);

                                        manager.enqueue(request);
                                        ErrorNotifier.showLongToast("文件保存至" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename);

                                        dialog.cancel();
                                    } else {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        activity.startActivity(i);

                                        dialog.cancel();
                                    }
                                } catch (Exception e) {
                                    ErrorNotifier.reportError(e);
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        (dialog, id) -> cancelDialog(dialog, id))
                .show();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Returns true only if at least one activity resolves for the downloads UI launcher component;
     * any exception counts as false.
     */
    private static boolean hasDownloadManagerUi(Context context) {
        try {
            Intent inte = new Intent(Intent.ACTION_MAIN);
            inte.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.android.providers.downloads.ui",
                    "com.android.providers.downloads.ui.DownloadList");
            inte.setComponent(cn);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> list = manager.queryIntentActivities(inte, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {

        }
        return false;
    }

}
