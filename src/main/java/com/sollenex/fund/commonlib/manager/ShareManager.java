/*
 * Builds and sends share requests for a fund page to several apps, and shows the bottom sheet that
 * lets the user pick one. A caller fills a ShareContent2 and opens showShareDialog, and its
 * ShareDialogListener forwards each tapped entry to one of the share methods, as shareFund does.
 * The intent-based channels find a target through PackageManager and launch it with the title,
 * summary and URL as text, or with a saved PNG or JPG file; WeChat links and QQ Zone go through
 * their SDKs instead. When WeChat needs an image that is given only by URL, ShareImageTask
 * downloads it on a worker thread and then reruns the WeChat share. The singleton keeps shared
 * state: the lazily fetched configProvider, one Tencent client and the last WeChat result
 * listener.
 */
package com.sollenex.fund.commonlib.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.BitmapFileUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.methodProvider.AppService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareManager {

    final String xueqiuType = "xueqiu";
    final String wechatType = "wechat";
    final String friendCircleType = "friend_circle";
    final String qqType = "qq";
    final String weiboType = "weibo";
    final String moreType = "more";

    /**
     * Mutable bundle of what to share, passed by reference: share methods recycle image after
     * writing it to a file, and ShareImageTask fills image and thumbnail in place, so after an
     * image share the caller's bitmap can no longer be drawn.
     */
    public static class ShareContent2 {
        /**
         * 分享主题
         */
        public String title;
        /**
         * 分享的图像
         */
        public Bitmap image;
        /**
         * 分享内容摘要
         */
        public String summary;

        /**
         * Each new instance loads the app icon here; the WeChat webpage share sends this as the
         * preview unless ShareImageTask replaced it with the downloaded image or a scaled copy of
         * it.
         */
        public Bitmap thumbnail = ResourceUtil.getBitmap(R.drawable.icon);

        /**
         * 分享用的URL
         */
        public String targetUrl;
        /**
         * 分享信息的来源
         */
        public String sourceName;


        /** 以图片形式分享 */
        public boolean shareAsImage = false;

        /** 基金的code */
        public String fundCode;
        /**
         * Remote image location: for WeChat a non-empty value with a null image starts a download,
         * and QQ Zone sends it as a one-entry list, which holds null when unset.
         */
        public String imageUrl;
    }

    /**
     * Created eagerly when the class loads; getInstance only adds the lazy provider lookup.
     */
    private static ShareManager instance = new ShareManager();


    private ShareManager() {
    }

    /**
     * Static, so the lookup result is shared by every caller; while it stays null, each WeChat
     * path falls back to the literal app id string.
     */
    static AppService configProvider = null;

    /**
     * Looks up the plugin registered as "Fund" on every call until one is found, so a router that
     * is not ready yet is retried on a later call instead of caching null.
     */
    public static ShareManager getInstance() {
        if (configProvider == null) {
            configProvider = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        }
        return instance;
    }

    /**
     * No component is set on this intent, so the system resolves the target itself, by a picker or
     * a default app.
     */
    public void shareByIntent(Activity activity, ShareContent2 shareContent, ShareResultListener listener) {

        // Null content returns without touching the listener.
        if (shareContent == null)
            return;

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String subject = shareContent.title;
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");

        if (shareContent.image != null) {
            intent.setType("image/*");
            File file = null;
            try {
                // The file name is the current time in milliseconds, so each share writes a new
                // PNG in the external cache dir.
                file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".png");
                BitmapFileUtils.saveBitmapWithPermission(activity, shareContent.image, file);
                // The caller's Bitmap is recycled right after saving; a throw from saving skips
                // the recycle, is only logged, and the share still goes on with the file path.
                shareContent.image.recycle();
            } catch (Throwable throwable) {
                Logger.logError(throwable);
            }
            if (file != null) {
                Logger.log("image uri = " + file.getAbsoluteFile().toURI().toString());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            }
        }


        System.gc();

        StringBuilder sb = new StringBuilder();

        // Text is title, summary and URL, each present part followed by one space except the URL;
        // title "A", empty summary and URL "u" give "A u".
        if (!TextUtils.isEmpty(shareContent.title)) {
            sb.append(shareContent.title);
            sb.append(" ");
        }

        if (!TextUtils.isEmpty(shareContent.summary)) {
            sb.append(shareContent.summary);
            sb.append(" ");
        }
        if (!TextUtils.isEmpty(shareContent.targetUrl)) {
            sb.append(shareContent.targetUrl);
        }

        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());


        try {
            // Success means only that startActivity returned; what the target app does afterwards
            // is not reported. Any exception from the launch, such as no matching activity, goes
            // to onShareFailed.
            activity.startActivity(intent);
            if (listener != null) {
                listener.onShareSuccess();
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onShareFailed();
            }
            Logger.logError(ex);
        }
    }

    /**
     * Works like shareByIntent, but targets a resolved activity of the com.sollenex.android app
     * directly. isXueqiuInstalled needs an exact package match, while the loop below accepts any
     * package starting with that name.
     */
    public void shareToXueqiu(Activity activity, ShareContent2 shareContent, ShareResultListener listener) {
        if (shareContent == null)
            return;

        // 先判断手机上是否安装了
        if (!isXueqiuInstalled(activity)) {
            // Shows a short toast and returns without calling the listener.
            Toast.makeText(activity, R.string.tip_without_xueqiu, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("*/*");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 65536); // MATCH_DEFAULT_ONLY
        // The first resolved activity whose package starts with com.sollenex.android handles the
        // share. If none matches, nothing is started and the listener is not called.
        for (Iterator<ResolveInfo> i = resInfo.iterator(); i.hasNext(); ) {
            ResolveInfo info = i.next();
            String packageName = info.activityInfo.packageName;
            if (packageName != null && packageName.startsWith("com.sollenex.android")) {
                Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);
                String subject = shareContent.title;
                newIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                newIntent.setType("text/plain");
                if (shareContent.image != null) {
                    newIntent.setType("image/*");
                    File file = null;
                    try {
                        file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".png");
                        BitmapFileUtils.saveBitmapWithPermission(activity, shareContent.image, file);
                        shareContent.image.recycle();
                    } catch (Throwable throwable) {
                        Logger.logError(throwable);
                    }
                    if (file != null) {
                        Logger.log("image uri = " + file.getAbsoluteFile().toURI().toString());
                        newIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                    }
                }

                System.gc();

                StringBuilder sb = new StringBuilder();

                // Unlike the other channels, the title goes only into EXTRA_SUBJECT; the text is
                // the summary plus a space, then the URL.
                if (!TextUtils.isEmpty(shareContent.summary)) {
                    sb.append(shareContent.summary);
                    sb.append(" ");
                }
                if (!TextUtils.isEmpty(shareContent.targetUrl)) {
                    sb.append(shareContent.targetUrl);
                }

                newIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

                // The explicit class bypasses the system picker; the method returns after the
                // first launch attempt, whether it succeeded or not.
                newIntent.setClassName(packageName, info.activityInfo.name);
                try {
                    activity.startActivity(newIntent);
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                } catch (Exception ex) {
                    if (listener != null) {
                        listener.onShareFailed();
                    }
                    Logger.logError(ex);
                }
                return;
            }
        }
    }

    /**
     * Same flow as shareToXueqiu with the com.sina.weibo package prefix; only the text differs,
     * and no image URI is logged.
     */
    public void shareToWeibo(Activity activity, ShareContent2 shareContent, ShareResultListener listener) {
        if (shareContent == null)
            return;

        // 先判断手机上是否安装了
        if (!isWeiboInstalled(activity)) {
            Toast.makeText(activity, R.string.tip_without_weibo, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("*/*");
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 65536); // MATCH_DEFAULT_ONLY
        for (Iterator<ResolveInfo> i = resInfo.iterator(); i.hasNext(); ) {
            ResolveInfo info = i.next();
            String packageName = info.activityInfo.packageName;
            if (packageName != null && packageName.startsWith("com.sina.weibo")) {
                Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);
                String subject = shareContent.title;
                newIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                newIntent.setType("text/plain");
                if (shareContent.image != null) {
                    newIntent.setType("image/*");
                    File file = null;
                    try {
                        file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".png");
                        BitmapFileUtils.saveBitmapWithPermission(activity, shareContent.image, file);
                        shareContent.image.recycle();
                    } catch (Throwable throwable) {
                        Logger.logError(throwable);
                    }
                    if (file != null) {
                        newIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                    }
                }

                System.gc();

                StringBuilder sb = new StringBuilder();

                if (!TextUtils.isEmpty(shareContent.title)) {
                    sb.append(shareContent.title);
                    sb.append(" ");
                }

                // The fixed source tag is added only with a non-empty summary and directly
                // precedes the URL: title "T", summary "S" and URL "u" give "T S (分享自@示例基金)u".
                if (!TextUtils.isEmpty(shareContent.summary)) {
                    sb.append(shareContent.summary);
                    sb.append(" ");
                    sb.append("(分享自@示例基金)");
                }

                if (!TextUtils.isEmpty(shareContent.targetUrl)) {
                    sb.append(shareContent.targetUrl);
                }

                newIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                newIntent.setClassName(packageName, info.activityInfo.name);
                try {
                    activity.startActivity(newIntent);
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                } catch (Exception ex) {
                    if (listener != null) {
                        listener.onShareFailed();
                    }
                    Logger.logError(ex);
                }
                return;
            }
        }
    }

    /**
     * The boxed Boolean is never null, since isAppInstalled returns a primitive.
     */
    public Boolean isWeiboInstalled(Context context) {
        return isAppInstalled(context, "com.sina.weibo");
    }

    public Boolean isXueqiuInstalled(Context context) {
        return isAppInstalled(context, "com.sollenex.android");
    }


    /**
     * Receives the tapped entry of showShareDialog; each method runs after the dialog is
     * dismissed, and Cancel calls none of them.
     */
    public interface ShareDialogListener {
        /**
         * 微信分享入口
         */
        void onWechatShare();

        /**
         * 微信朋友圈分享入口
         */
        void onWechatCircleShare();

        /**
         * QQ分享入口
         */
        void onQqShare();

        /**
         * 微博分享入口
         */
        void onWeiboShare();

        /**
         * 社区分享入口
         */
        void onXueqiuShare();

        /**
         * 更多方式分享
         */
        void onMoreShare();
    }

    /**
     * What counts as success differs by path: for intent shares it is a started activity, for QQ
     * Zone it is the SDK's onComplete, and a cancel in QQ Zone is reported as a failure.
     */
    public interface ShareResultListener {
        void onShareSuccess();

        void onShareFailed();
    }

    /**
     * Builds, shows and returns the share sheet. The dialog is shown before its window gets the
     * custom view because AlertDialog installs its own layout when first shown, which would
     * replace a view set earlier.
     */
    public Dialog showShareDialog(Activity activity, final ShareDialogListener listener) {
        final View dialogView = ViewInflater.inflate(R.layout.share_dialog_view, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.BottomDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The sheet height comes from a separate dimension when AppConfig reports isInXueqiu, the
        // same mode in which the second row is hidden below.
        int height = ResourceUtil.getDimensionPixelSize(AppConfig.getInstance().isInXueqiu() ?
                R.dimen.share_dialog_height_in_xq :R.dimen.share_dialog_height);
        window.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
        window.setWindowAnimations(R.style.slideBottomDialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is forced to the full screen width, overriding the style's default.
        int width = com.sollenex.fund.djbasiclib.utils.FundViewUtils.getScreenWidth(activity
                .getApplicationContext());
        lp.width = width;
        window.setAttributes(lp);

        String userAgent = "YOUR_WECHAT_APP_ID";
        if (configProvider != null) {
            userAgent = configProvider.getWeChatAppId();
        }
        // This client only tests WeChat availability for the entries below; the share itself
        // creates another one in shareToWechat.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, userAgent);

        View weixin = dialogView.findViewById(R.id.share_weixin);
        View pyq = dialogView.findViewById(R.id.share_circle);
        View qq = dialogView.findViewById(R.id.share_qq);
        View weibo = dialogView.findViewById(R.id.share_weibo);
        View xueqiu = dialogView.findViewById(R.id.share_xueqiu);
        View others = dialogView.findViewById(R.id.share_other);
        View two = dialogView.findViewById(R.id.ll_second_line);
        View one = dialogView.findViewById(R.id.ll_first_line);
        View cancel = dialogView.findViewById(R.id.share_cancel);
        // 在宿主应用中隐藏第二行分享方式
        if (AppConfig.getInstance().isInXueqiu()) {
            // With the second row gone, the first row gets equal top and bottom margins of 18,
            // converted through FundViewUtils.getDimension.
            two.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) one.getLayoutParams();
            lp2.topMargin = (int) FundViewUtils.getDimension(activity, 18);
            lp2.bottomMargin = (int) FundViewUtils.getDimension(activity, 18);
        }

        // Every entry dismisses the sheet first and then notifies; with a null listener the
        // entries only close the sheet.
        weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (listener != null)
                    listener.onWechatShare();
            }
        });

        pyq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (listener != null)
                    listener.onWechatCircleShare();
            }
        });

        qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                if (listener != null)
                    listener.onQqShare();
            }
        });

        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                if (listener != null)
                    listener.onWeiboShare();

            }
        });

        xueqiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onXueqiuShare();

            }
        });

        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onMoreShare();
            }
        });

        // Cancel only dismisses and notifies nothing.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        // Unavailable channels are disabled rather than hidden, so they deliver no clicks, and
        // their labels are dimmed with alpha 63. The More entry is never disabled.
        if (!isQQInstalled(activity)) {
            qq.setEnabled(false);
            View icon = dialogView
                    .findViewById(R.id.share_qq_icon);
            icon.setEnabled(false);
            TextView text = (TextView) dialogView
                    .findViewById(R.id.share_qq_text);
            text.setTextColor(ResourceUtil.withAlpha(ResourceUtil.getColor(R.color.dj_text_level1_color), 63));
        }
        // One availability check covers both WeChat entries; it also fails when the installed
        // WeChat is too old for timeline sharing.
        if (!isWechatAvailable(api)) {
            pyq.setEnabled(false);
            weixin.setEnabled(false);
            View icon = dialogView
                    .findViewById(R.id.share_weixin_icon);
            icon.setEnabled(false);

            icon = dialogView.findViewById(R.id.share_circle_icon);
            icon.setEnabled(false);

            icon = dialogView.findViewById(R.id.share_circle_text);
            ((TextView) icon).setTextColor(ResourceUtil.withAlpha(ResourceUtil.getColor(R.color.dj_text_level1_color), 63));

            icon = dialogView.findViewById(R.id.share_weixin_text);
            ((TextView) icon).setTextColor(ResourceUtil.withAlpha(ResourceUtil.getColor(R.color.dj_text_level1_color), 63));
        }

        if (!isWeiboInstalled(activity)) {

            View icon = dialogView
                    .findViewById(R.id.share_weibo_icon);
            icon.setEnabled(false);
            weibo.setEnabled(false);

            TextView textView = dialogView.findViewById(R.id.share_weibo_text);

            textView.setTextColor(ResourceUtil.withAlpha(ResourceUtil.getColor(R.color.dj_text_level1_color), 63));
        }

        if (!isXueqiuInstalled(activity)) {
            View icon = dialogView
                    .findViewById(R.id.share_xueqiu_icon);
            icon.setEnabled(false);
            xueqiu.setEnabled(false);

            TextView textView = dialogView.findViewById(R.id.share_xueqiu_text);

            textView.setTextColor(ResourceUtil.withAlpha(ResourceUtil.getColor(R.color.dj_text_level1_color), 63));
        }

        return dialog;
    }

    /**
     * Created on the first QQ share with the activity passed then, and reused for every later QQ
     * share.
     */
    Tencent tencent;

    /** 执行QQ分享的方法 */
    public void shareToQQ(final Activity activity, final ShareContent2 shareContent, final boolean qzone, final ShareResultListener listener) {

        if (shareContent == null) {
            return;
        }

        // 先检查安装环境
        if (!isQQInstalled(activity)) {
            Toast.makeText(activity, R.string.tip_without_qq, Toast.LENGTH_SHORT).show();
            return;
        }

        // The client is built even for the plain-QQ path, which does not use it.
        if (tencent == null) {
            // 初始化 Tencent
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }

        // Plain QQ launches the activity whose package starts with com.tencent.mobileqq and whose
        // class is exactly JumpActivity. The listener is never called on this path, and when no
        // activity matches, nothing happens.
        if (!qzone) {

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("*/*");
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 65536); // MATCH_DEFAULT_ONLY
            for (Iterator<ResolveInfo> i = resInfo.iterator(); i.hasNext(); ) {
                ResolveInfo info = i.next();
                String packageName = info.activityInfo.packageName;
                if (packageName != null && packageName.startsWith("com.tencent.mobileqq") &&
                        info.activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                    Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);

                    // An image is attached only when shareAsImage is set and a bitmap exists;
                    // otherwise text is sent even if image is non-null.
                    if (shareContent.shareAsImage && shareContent.image != null) {

                        newIntent.setType("image/png");

                        File file = null;
                        try {
                            // Saved as a .jpg under DCIM/Camera in public storage, where the file
                            // remains after the share.
                            File storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Camera/");
                            file = new File(storage, System.currentTimeMillis() + ".jpg");
                            BitmapFileUtils.saveBitmapWithPermission(activity, shareContent.image, file);
                            shareContent.image.recycle();
                        } catch (Throwable throwable) {
                            Logger.logError(throwable);
                        }
                        if (file != null) {
                            // FileProvider.getUriForFile needs a provider declared with authority
                            // <package>.provider whose paths cover this folder; otherwise it
                            // throws IllegalArgumentException.
                            newIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(activity,
                                            activity.getPackageName() + ".provider", file));
                        }
                    } else {
                        newIntent.setType("text/plain");
                        StringBuilder sb = new StringBuilder();
                        // Parts are joined with no separators: summary "S", sourceName "N" and URL
                        // "u" give "S", then the share_qq_source string, then "Nu".
                        if (!TextUtils.isEmpty(shareContent.summary)) {
                            sb.append(shareContent.summary);
                        }
                        if (!TextUtils.isEmpty(shareContent.sourceName)) {
                            sb.append(ResourceUtil.getString(R.string.share_qq_source) + shareContent.sourceName);
                        }
                        if (!TextUtils.isEmpty(shareContent.targetUrl)) {
                            sb.append(shareContent.targetUrl);
                        }
                        newIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                    }
                    newIntent.setClassName(packageName, info.activityInfo.name);
                    activity.startActivity(newIntent);
                    return;
                }
            }
        } else {
            // QQ Zone: the parameters travel in a Bundle to Tencent.shareToQzone.
            ArrayList<String> imageUrll = new ArrayList<>();
            imageUrll.add(shareContent.imageUrl);

            final Bundle params = new Bundle();
            // Image requests put req_type 5 and the saved file path in imageLocalUrl; text
            // requests put req_type 1 with whichever of title, summary and targetUrl are
            // non-empty.
            if (shareContent.shareAsImage && shareContent.image != null) {
                File file = null;
                try {
                    File storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Camera/");
                    file = new File(storage, System.currentTimeMillis() + ".jpg");
                    BitmapFileUtils.saveBitmapWithPermission(activity, shareContent.image, file);
                    shareContent.image.recycle();
                } catch (Throwable throwable) {
                    Logger.logError(throwable);
                }
                if (file != null) {
                    params.putString("imageLocalUrl", file.getAbsolutePath());
                }
                params.putInt("req_type", 5);
            } else {
                params.putInt("req_type", 1);
                if (!TextUtils.isEmpty(shareContent.title)) {
                    params.putString("title", shareContent.title);// 标题
                }
                if (!TextUtils.isEmpty(shareContent.summary)) {
                    params.putString("summary", shareContent.summary);// 摘要
                }
                if (!TextUtils.isEmpty(shareContent.targetUrl)) {
                    params.putString("targetUrl", shareContent.targetUrl);// 内容地址
                }
                params.putString("imageUrl", "http://cdn.example/o2017041492138360339.jpg");//图片
            }
            params.putString("appName", ResourceUtil.getString(R.string.app_name));// 返回app名称
            params.putStringArrayList("imageUrl", imageUrll);

            System.gc();

            // Results arrive through IUiListener: onComplete reports success, while both onError
            // and onCancel report failure.
            tencent.shareToQzone(activity, params, new IUiListener() {

                @Override
                public void onComplete(Object arg0) {
                    if (listener != null) {
                        listener.onShareSuccess();
                    }
                    Logger.log("shareToQQ qzone succ ");
                }

                @Override
                public void onError(UiError arg0) {
                    Logger.log("shareToQQ erro ");
                    if (listener != null) {
                        listener.onShareFailed();
                    }
                }

                @Override
                public void onCancel() {
                    Logger.log("shareToQQ onCancel ");
                    if (listener != null) {
                        listener.onShareFailed();
                    }
                }

            });
        }
    }

    /** 执行分享到微信的代码 */
    public void shareToWechat(Activity activity, final ShareContent2 shareContent, boolean isCircle, final ShareResultListener listener) {
        // Each call builds a fresh IWXAPI with the provider's app id, or with the literal id when
        // no provider was found.
        String userAgent = "YOUR_WECHAT_APP_ID";
        if (configProvider != null) {
            userAgent = configProvider.getWeChatAppId();
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, userAgent);
        doShareToWechat(api, activity, shareContent, isCircle, listener);
    }

    /**
     * Can run twice: when the image must first be downloaded, the callback calls this method again
     * with the same arguments. After a failed download ShareImageTask falls back to the icon, so
     * the second pass skips the download and ends in one of the other branches.
     */
    private void doShareToWechat(final IWXAPI api, final Activity activity, final ShareContent2 shareContent, final boolean isCircle, final ShareResultListener listener) {
        if (shareContent == null) {
            return;
        }

        // 将该app注册到微信
        String userAgent = "YOUR_WECHAT_APP_ID";
        if (configProvider != null) {
            userAgent = configProvider.getWeChatAppId();
        }
        // Registers the app id before any request; this repeats on each call, including the rerun
        // after a download.
        api.registerApp(userAgent);

        if (!isWechatAvailable(api)) {
            Toast.makeText(activity, R.string.tip_without_wechat, Toast.LENGTH_SHORT).show();
            return;
        }

        // 需要先下载图片，完成后再次执行分享
        if (needsImageDownload(shareContent)) {
            prepareImageAndRun(shareContent, new ImageLoadListener() {

                @Override
                public void onReady() {
                    doShareToWechat(api, activity, shareContent, isCircle, listener);
                }
            });
        } else if (shareContent.shareAsImage) {

            // Image shares bypass the SDK: an explicit intent opens WeChat's timeline or chat
            // share screen, chosen by isCircle.
            Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
            shareImageIntent.setType("image/*");
            if (isCircle) { // 分享到朋友圈
                shareImageIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            } else { // 分享到朋友
                shareImageIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            }
            // Starts the WeChat screen in a new task.
            shareImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                File storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Camera/");
                File file = new File(storage, System.currentTimeMillis() + ".jpg");
                // A null image makes the save or the recycle throw, and the Throwable catch turns
                // that into onShareFailed.
                BitmapFileUtils.saveBitmapWithPermission(activity, shareContent.image, file);
                shareContent.image.recycle();
                shareImageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                activity.startActivity(shareImageIntent);
                if (listener != null) {
                    listener.onShareSuccess();
                }
            } catch (Throwable throwable) {
                if (listener != null) {
                    listener.onShareFailed();
                }
                Logger.logError(throwable);
            }
        } else {
            // Webpage shares send a link card with targetUrl, title, summary and the thumbnail,
            // using the current millis as the transaction id.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareContent.targetUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.setThumbImage(shareContent.thumbnail);
            msg.title = shareContent.title;
            msg.description = shareContent.summary;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            // isCircle picks the timeline scene; otherwise the link goes to a chat session.
            req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            // sendReq returns before WeChat answers, so the listener is stored in shareListener
            // instead of being called here.
            shareListener = listener;
            api.sendReq(req);
        }

    }

    /**
     * Overwritten by each webpage request, so only the most recent listener is held.
     */
    private ShareResultListener shareListener;

    /**
     * True when an image URL is given but there is no bitmap yet; an empty URL counts as absent.
     */
    private boolean needsImageDownload(ShareContent2 shareContent) {
        return shareContent.imageUrl != null && shareContent.imageUrl.length() > 0 && shareContent.image == null;
    }

    /**
     * A public check that builds its own IWXAPI; unlike doShareToWechat, it does not register the
     * app first.
     */
    public boolean isWechatInstalled(Context context) {
        String userAgent = "YOUR_WECHAT_APP_ID";
        if (configProvider != null) {
            userAgent = configProvider.getWeChatAppId();
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(context, userAgent);
        return isWechatAvailable(api);
    }

    private Boolean isWechatAvailable(IWXAPI api) {
        // Requires both an installed WeChat and an API level of at least
        // TIMELINE_SUPPORTED_SDK_INT, so an old client counts as unavailable even for chat shares.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    public Boolean isQQInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isAppInstalled(Context context, String tagPackage) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("*/*");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 65536); // MATCH_DEFAULT_ONLY

        for (Iterator<ResolveInfo> i = resInfo.iterator(); i.hasNext(); ) {
            ResolveInfo info = i.next();
            String packageName = info.activityInfo.packageName;
            if (packageName != null && packageName.equals(tagPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On API 11 and up the task runs on the shared thread pool, so it can run alongside other
     * AsyncTasks instead of waiting in the default serial queue.
     */
    private void prepareImageAndRun(ShareContent2 shareContent, ImageLoadListener callback) {
        ShareImageTask task = new ShareImageTask(shareContent, callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            task.execute((Void[]) null);
        }
    }

    /**
     * Called on the UI thread once the image and thumbnail are ready.
     */
    public interface ImageLoadListener {
        void onReady();
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground fills image and
     * thumbnail on a worker thread, and onPostExecute dismisses the dialog and fires the callback
     * back on the UI thread.
     */
    private class ShareImageTask extends AsyncTask<Void, Void, Void> {
        private ShareContent2 shareContent;
        private ImageLoadListener callback;
        private Dialog progressDialog = null;

        public ShareImageTask(ShareContent2 shareContent, ImageLoadListener callback) {
            super();
            this.shareContent = shareContent;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {

            // Context comes from the host activity and is used only to decode the fallback icon;
            // getHostActivity must not return null here.
            Context context = ActivityHandler.getInstance().getHostActivity().getApplicationContext();

            if (shareContent.imageUrl != null && shareContent.imageUrl.length() > 0
                    && shareContent.image == null) {

                // URL.getContent yields the response as an InputStream for http(s); an IOException
                // leaves image null for the fallback below.
                InputStream in = null;
                try {
                    in = (InputStream) new URL(shareContent.imageUrl).getContent();
                    // decodeStream returns null for data it cannot decode, which also leads to the
                    // fallback icon.
                    shareContent.image = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            // 下载失败时使用默认图标
            if (shareContent.image == null) {
                shareContent.image = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon);
            }

            Bitmap bitmap = shareContent.image;
            // The thumbnail starts as the full image and is replaced by a scaled copy only when
            // the bitmap is at least 32768 bytes.
            shareContent.thumbnail = shareContent.image;
            // getByteCount exists from API 12; earlier versions compute the same size as row bytes
            // times height.
            int thumbSize = Build.VERSION.SDK_INT < 12 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount() ;
            // Scaling sets the longer side to 256 and keeps the aspect ratio. A 1024x512 ARGB_8888
            // bitmap is 2,097,152 bytes, so scale = 256/1024 = 0.25 and the thumbnail is 256x128;
            // a 200x100 one is 80,000 bytes and is enlarged by 1.28 to 256x128.
            if (thumbSize >= 32768) {

                float scale = 0;
                // Equal sides take the height branch, which gives the same result.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    scale = 256f / bitmap.getWidth();
                } else {
                    scale = 256f / bitmap.getHeight();
                }

                Bitmap thumbbm = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), false);
                shareContent.thumbnail = thumbbm;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onImageLoaded(result);
        }

        /**
         * Runs on the UI thread from onPostExecute, closing the progress dialog before the share
         * is rerun.
         */
        protected void onImageLoaded(Void result) {
            dismissProgress();
            callback.onReady();
        }

        protected Dialog showProgress() {
            // The dialog uses the base activity's window; with no activity, or one that is
            // finishing, no dialog is shown and dismissProgress has nothing to close.
            final Activity activity = ActivityHandler.getInstance().getBaseActivity();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // A dialog left over from an earlier call on this task is closed before it is
            // replaced.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new Dialog(activity);
            Window dialogWindow = progressDialog.getWindow();
            // The window is neither dimmed nor given a visible background, so only the progress
            // view shows.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 不变暗
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            final View view = LayoutInflater.from(activity).inflate(
                    R.layout.progress_view, null);
            final TextView text = view.findViewById(R.id.load_more_text);
            text.setText(R.string.requesting);
            progressDialog.setContentView(view);

            progressDialog.show();

            return progressDialog;
        }

        protected void dismissProgress() {
            // The reference is cleared only when the dialog was showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    public static String buildShareUrl(String path, String fundCode) {
        StringBuilder shareUrl = new StringBuilder();
        shareUrl.append(String.format("https://share.example/%s/%s", path, fundCode));
        if (LoginManager.getInstance().isLoggedIn()) {
            shareUrl.append("?channel=x").append(LoginManager.getInstance().getUid());
        }
        return shareUrl.toString();
    }


    /**
     * Shares a fund page through the dialog with a listener that ignores results. The image is set
     * to null, so shareAsImage is false and no channel attaches a picture: the WeChat entries send
     * a link card and QQ sends text.
     */
    public static void shareFund(final Activity activity, final String code, final String shortName, final String content, final Bitmap bitmap) {
        final ShareResultListener listener = new ShareResultListener() {
            @Override
            public void onShareSuccess() {
            }

            @Override
            public void onShareFailed() {
            }
        };

        final ShareContent2 content2 = new ShareContent2();
        // The title is the short name followed by a fixed brand suffix, and the summary is the
        // caller's content.
        content2.title = shortName + "(示例基金-你的指数基金投资专家,示例集团旗下)";
        content2.summary = content;
        content2.image = null;
        content2.shareAsImage = content2.image != null;
        content2.targetUrl = buildShareUrl("info", code);
        content2.fundCode = code;

        // Each dialog entry maps to one share method with the same content2; the QQ entry always
        // uses the plain-QQ path, never QQ Zone.
        ShareManager.getInstance().showShareDialog(activity, new ShareDialogListener() {

            @Override
            public void onWechatShare() {
                ShareManager.getInstance().shareToWechat(activity, content2, false, listener);
            }

            @Override
            public void onWechatCircleShare() {
                ShareManager.getInstance().shareToWechat(activity, content2, true, listener);
            }

            @Override
            public void onQqShare() {
                ShareManager.getInstance().shareToQQ(activity, content2, false, listener);
            }

            @Override
            public void onWeiboShare() {
                ShareManager.getInstance().shareToWeibo(activity, content2, listener);
            }

            @Override
            public void onXueqiuShare() {
                ShareManager.getInstance().shareToXueqiu(activity, content2, listener);
            }

            @Override
            public void onMoreShare() {
                ShareManager.getInstance().shareByIntent(activity, content2, listener);
            }
        });
    }
}
