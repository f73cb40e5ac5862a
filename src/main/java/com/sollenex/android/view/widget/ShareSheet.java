/*
 * Builds a plain-text send intent from a ShareMessage and opens the system chooser with it. Only
 * the title, text and link reach the intent: the title as the subject and toShareText as the body.
 * showShareDialog does nothing without a message, and adds the new-task flag when the context is
 * not an activity. The two install checks only ask the package manager whether a package is
 * present.
 */
package com.sollenex.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sollenex.android.R;

/**
 * Shares a message (title, text, link) through the system's share chooser. The chooser does not
 * say whether the user really shared, so the result listener is never told of a success.
 */
public class ShareSheet {

    public interface ShareResultListener {
        void didShareSuccess(Boolean success);
    }

    public static class ShareMessage {
        private String title;
        private String text;
        private String url;
        private String imgUrl;
        private Bitmap image;
        private Bitmap thumbImage;
        private boolean isImage;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public void setThumbImage(Bitmap thumbImage) {
            this.thumbImage = thumbImage;
        }

        public void setIsImage(boolean isImage) {
            this.isImage = isImage;
        }

        /**
         * The text that goes out: the text, then the link on its own line when there is one.
         */
        public String toShareText() {
            // Text is preferred and the title is the fallback. Example: empty text, title "T" and
            // url "u" give "T\nu". When all three are empty the result is "".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
            } else if (!TextUtils.isEmpty(title)) {
                sb.append(title);
            }
            if (!TextUtils.isEmpty(url)) {
                // The newline goes in only when something comes before it, so a link on its own is
                // sent bare.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(url);
            }
            return sb.toString();
        }
    }

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context mContext;
    private ShareMessage mShareMessage;
    private ShareResultListener mResultListener;

    public ShareSheet(Context context) {
        mContext = context;
    }

    /**
     * One-shot share with no result listener set.
     */
    public static void shareMessage(Activity activity, ShareMessage message) {
        ShareSheet sheet = new ShareSheet(activity);
        sheet.setShareMessage(message);
        sheet.showShareDialog();
    }

    public void setShareMessage(ShareMessage message) {
        mShareMessage = message;
    }

    public void setResultListener(ShareResultListener listener) {
        mResultListener = listener;
    }

    public boolean isWXInstalled() {
        return isInstalled(WEIXIN_PACKAGE);
    }

    public boolean isWeiboInstalled() {
        return isInstalled(WEIBO_PACKAGE);
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed; that
     * exception is turned into false.
     */
    private boolean isInstalled(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Intent buildShareIntent() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // With no message, the intent carries only its action and type.
        if (mShareMessage != null) {
            if (!TextUtils.isEmpty(mShareMessage.title)) {
                send.putExtra(Intent.EXTRA_SUBJECT, mShareMessage.title);
            }
            // EXTRA_TEXT is set even when toShareText gives an empty string.
            send.putExtra(Intent.EXTRA_TEXT, mShareMessage.toShareText());
        }
        return send;
    }

    public void showShareDialog() {
        if (mShareMessage == null) {
            return;
        }
        Intent chooser = Intent.createChooser(buildShareIntent(), mContext.getString(R.string.qx_dialog_share_title));
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires the new-task
            // flag.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(chooser);
    }
}
