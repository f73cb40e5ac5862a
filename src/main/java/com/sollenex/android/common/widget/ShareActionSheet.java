/*
 * A bottom action sheet offering share targets plus an optional area of caller-supplied actions.
 * setShareMessage must be called before any tap is handled, since it creates the ShareDispatcher
 * and attaches the item click listener. setActionType hides targets that do not fit the content
 * type, and show displays the sheet. For image content (type 0) with no image yet and a repository
 * set, the image is fetched first. onActionClick then sends the tap by view id to the dispatcher's
 * sheet or to ShareFactory, and reports a TrackEvent. The sheet closes after each item tap.
 */
package com.sollenex.android.common.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.format.ShareHelper;
import com.sollenex.android.common.share.ShareFactory;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.community.PhoneBindingHelper;
import com.sollenex.android.community.ShareImageApi;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.xueying.trade.util.FileUriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareActionSheet {

    private ViewGroup shareContainer;
    private ViewGroup moreContainer;
    private ViewGroup actionSheetView;
    private ViewGroup customView;

    private ShareMessage shareMessage;

    private String statusSource;

    private Activity activity;
    /**
     * Type 0 is handled as image sharing: a fetch before sharing, a JPEG in the chooser, and an
     * image data_type in tracking. Other values share links or text.
     */
    private int actionType = 0;
    /**
     * Null until setShareMessage. Its sheet field is checked before any target runs.
     */
    private ShareDispatcher shareHelper;
    private ShareImageApi imageRepository;
    private Dialog loadingDialog;
    private BottomSheetDialog sheetDialog;

    public ShareActionSheet(Activity activity) {
        this.activity = activity;
        actionSheetView = (ViewGroup) LayoutInflater
            .from(activity)
            .inflate(R.layout.widget_more_action_sheet, null, false);
        shareContainer = (ViewGroup) actionSheetView.findViewById(R.id.share_action_container);
        moreContainer = (ViewGroup) actionSheetView.findViewById(R.id.more_action_container);

        actionSheetView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setStatusSource(String statusSource) {
        this.statusSource = statusSource;
    }

    public void setImageRepository(ShareImageApi imageRepository) {
        this.imageRepository = imageRepository;
    }

    public void setActionType(int actionType) {
        // Items are only ever hidden, never shown again, so repeated calls add up. For example, 0
        // then 15 hides copy_link, send_email, share_to_xueqiu_timeline and more. Types not listed
        // here hide nothing.
        this.actionType = actionType;

        if (actionType == 1 || actionType == 0) {
            shareContainer.findViewById(R.id.copy_link).setVisibility(View.GONE);
        }
        if (actionType == 0) {
            shareContainer.findViewById(R.id.send_email).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.share_to_xueqiu_timeline).setVisibility(View.GONE);
        }
        if (actionType == 15) {
            shareContainer.findViewById(R.id.send_email).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.copy_link).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.more).setVisibility(View.GONE);
        }
        if (actionType == 16) {
            shareContainer.findViewById(R.id.send_email).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.share_to_xueqiu_im).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.more).setVisibility(View.GONE);
        }
        if (actionType == 5) {
            shareContainer.findViewById(R.id.share_to_wechat).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.share_to_wechat_timeline).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.share_to_weibo).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.share_to_qq).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.send_email).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.copy_link).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.more).setVisibility(View.GONE);
        }
        if (actionType == 17) {
            shareContainer.findViewById(R.id.send_email).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.more).setVisibility(View.GONE);
        }
        if (actionType == 18) {
            shareContainer.findViewById(R.id.send_email).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.copy_link).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.share_to_xueqiu_im).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.share_to_xueqiu_timeline).setVisibility(View.GONE);
            shareContainer.findViewById(R.id.more).setVisibility(View.GONE);
        }
    }

    public void hide() {
        // Hides only the share row; the custom action area keeps its own visibility.
        shareContainer.setVisibility(View.GONE);
    }

    public void addCustomView(ViewGroup view) {
        customView = view;
        moreContainer.addView(customView);

        // The extra area and its divider are shown only if the custom view has a visible child at
        // this moment. Later visibility changes are not counted again, and nothing here hides the
        // area.
        int containerCount = 0;
        for (int i = 0; i < customView.getChildCount(); i++) {
            if (customView.getChildAt(i).getVisibility() == View.VISIBLE) {
                containerCount ++;
            }
        }

        if (containerCount > 0) {
            moreContainer.setVisibility(View.VISIBLE);
            actionSheetView.findViewById(R.id.more_action_divider).setVisibility(View.VISIBLE);
        }
    }

    public void onActionClick(View view) {
        // A missing dispatcher sheet makes the tap do nothing, not even tracking.
        if (shareHelper.sheet == null) {
            return;
        }
        // The event is reported at the end only if some branch added a "type". The WeChat panel,
        // the system chooser, the forbidden-repost alert and the login redirect add none here.
        TrackEvent trackEvent = new TrackEvent(1000, 12);
        trackEvent.addProperty("url", shareMessage.getUrl());
        trackEvent.addProperty("data_type", actionType == 0 ? "图片" : "链接");
        trackEvent.addProperty("data_model", ShareHelper.getTabName(actionType));
        trackEvent.addProperty("position", "更多icon");

        switch (view.getId()) {
            case R.id.share_to_wechat:
                // WeChat friends go through a ShareFactory panel built from this sheet's activity,
                // image API, message and type, not through the dispatcher.
                ShareFactory.INSTANCE
                    .create()
                    .setActivity(activity)
                    .setImageApi(imageRepository)
                    .setMessage(shareMessage)
                    .setShareType(actionType)
                    .showPanel();
                break;

            case R.id.share_to_wechat_timeline:
                // Each third-party target first checks that its app is installed and shows a toast
                // instead of sharing when it is not.
                if (shareHelper.isWechatInstalled()) {
                    shareWechatTimeline();
                } else {
                    ToastUtils.showToast(R.string.tip_without_wechat);
                }
                break;

            case R.id.share_to_xueqiu_timeline:
                if (shareMessage.getStatus() != null &&
                    shareMessage.getStatus().isForbiddenRetweet()) {
                    AlertDialogBuilder.DialogBuilder.create(activity)
                        .setMessage((CharSequence) "根据相关法律法规，本帖无法转发")
                        .setPositiveButton("我知道了")
                        .show();
                } else {
                    // Sharing to the timeline waits for the phone-verification callback; its
                    // "type" property is added only inside that callback.
                    new PhoneBindingHelper().verifyPhoneThen(activity, () -> {
                        trackEvent.addProperty("type", ResourceUtil.getString(R.string.share_more_xueqiu_timeline));
                        shareHelper.sheet.shareToXueqiuTimeline();
                        return null;
                    });
                }
                break;

            case R.id.share_to_xueqiu_im:
                // When the session reports isNotFlagged, the login screen opens and nothing is
                // shared.
                if (AccountSession.getInstance().isNotFlagged()) {
                    LoginHelper.startLogin(activity, false);
                } else {
                    trackEvent.addProperty("type",
                        ResourceUtil.getString(R.string.share_more_xueqiu_im));
                    shareHelper.sheet.shareToXueqiuIm();
                }
                break;

            case R.id.share_to_weibo:
                if (shareHelper.isWeiboInstalled()) {
                    trackEvent.addProperty("type", "微博");
                    shareHelper.sheet.shareToWeibo();
                } else {
                    ToastUtils.showToast(R.string.tip_without_weibo);
                }
                break;

            case R.id.share_to_qq:
                if (shareHelper.isQqInstalled()) {
                    trackEvent.addProperty("type", "QQ");
                    shareHelper.sheet.shareToQq();
                } else {
                    ToastUtils.showToast(R.string.tip_without_qq);
                }
                break;

            case R.id.send_email:
                trackEvent.addProperty("type", "邮件");
                shareHelper.sheet.sendEmail();
                break;

            case R.id.copy_link:
                trackEvent.addProperty("type", "复制链接");
                shareHelper.sheet.copyLink();
                break;

            case R.id.more:
                shareMoreToOthers();
                break;
            default:
                break;
        }

        // The status source is attached only when non-empty, and only matters if the event is
        // reported below.
        if (!TextUtils.isEmpty(statusSource)) {
            trackEvent.addProperty("status_source", statusSource);
        }

        if (trackEvent.getAttach().containsKey("type")) {
            EventFacade.report(trackEvent);
        }
    }

    /**
     * Opens the system chooser. Type 0 sends the image as a JPEG at quality 100, written to one
     * fixed file in the app's cache folder that is overwritten on every share and handed over as a
     * FileProvider content Uri with read permission. Other types send plain text.
     */
    private void shareMoreToOthers() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        if (actionType == 0) {
            intent.setType("image/jpeg");
            Bitmap bitmap = shareMessage.getImage();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            File file = new File(activity.getCacheDir(), "temporary_file.jpg");
            // A write failure is logged and shown, and the chooser is not opened.
            try {
                FileOutputStream fileOut;
                file.createNewFile();
                fileOut = new FileOutputStream(file);
                try {
                    // The whole JPEG is buffered in memory first. The finally block closes the
                    // stream even when the write throws.
                    fileOut.write(output.toByteArray());
                } finally {
                    fileOut.close();
                }
            } catch (IOException e) {
                LogManager.INSTANCE.error(e);
                ToastUtils.showToast("生成图片失败");
                return;
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getFileUri(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareMessage.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage.getText());
        }
        intent = Intent.createChooser(intent, "分享到");
        activity.startActivity(intent);

        // A separate event with type "更多" is reported once the chooser opens, whatever the user
        // then picks.
        TrackEvent trackEvent = new TrackEvent(1000, 12);
        trackEvent.addProperty("type", "更多");
        trackEvent.addProperty("url", shareMessage.getUrl());
        trackEvent.addProperty("data_model", ShareHelper.getTabName(actionType));
        EventFacade.report(trackEvent);
    }

    private void requestShareImage(final View view) {
        showRequestingDialog();
        // Size 2 is requested for the WeChat timeline item and 1 for every other item.
        int size = view.getId() == R.id.share_to_wechat_timeline ? 2 : 1;
        imageRepository.getShareImage(size)
            .subscribe(new DefaultSubscriber<JsonObject>() {
                @Override
                public void onNext(JsonObject jsonObject) {
                    dismissLoading();
                    Bitmap bitmap = ShareHelper.decodeImage(jsonObject);
                    if (bitmap == null) {
                        ToastUtils.showToast("生成图片失败");
                        return;
                    }
                    // After the image is stored on the message, the same view is dispatched again
                    // through onActionClick. This skips the item listener, so no second fetch
                    // starts. An undecodable response shows a toast and shares nothing.
                    shareMessage.setImage(bitmap);
                    shareHelper.setActivity(activity);
                    onActionClick(view);
                }

                @Override
                public void onError(Throwable e) {
                    dismissLoading();
                    ToastUtils.show(e);
                }
            });
    }

    private Dialog showRequestingDialog() {
        // Returns null and shows no loader while the activity is finishing; dismissLoading copes
        // with a null dialog.
        if (activity != null && !activity.isFinishing()) {
            return showLoading(activity.getString(R.string.requesting));
        }
        return null;
    }

    public Dialog showLoading(String message) {
        // Only one loading dialog exists at a time; a new one replaces and closes the old.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, message);
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                // The field is cleared only when dismiss succeeds. A dismiss that throws leaves it
                // set, and the exception is ignored.
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException ignore) {
                // Do nothing.
            }
        }
    }

    public void setShareMessage(ShareMessage msg) {
        shareMessage = msg;
        // Each call builds a new dispatcher and runs prepare then bind on it. The click listeners
        // are attached here and nowhere else, so taps do nothing until this has run.
        shareHelper = new ShareDispatcher(activity, shareMessage);
        shareHelper.prepare();
        shareHelper.bind();

        ViewGroup container = (ViewGroup) actionSheetView.findViewById(R.id.share_action_list);
        // Only direct children of the share list get the listener; setting it again replaces the
        // earlier one.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setOnClickListener(itemClickListener);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The image is fetched first only for type 0 with no image yet and a repository set.
            // Otherwise the tap goes straight to onActionClick.
            if (actionType == 0
                && shareMessage.getImage() == null
                && imageRepository != null) {

                if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestShareImage(v);
                } else {
                    // Without storage permission the system request is shown and this tap shares
                    // nothing; the user has to tap again after granting.
                    EasyPermissions.requestPermissions(activity,
                        ResourceUtil.getString(R.string.permission_tip_phone_file),
                        0,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {
                onActionClick(v);
            }
            // The sheet closes on every tap, even while an image fetch is still running; the
            // loading dialog then shows over the activity.
            dismiss();
        }
    };

    private void shareWechatTimeline() {
        TrackEvent trackEvent = new TrackEvent(1000, 12);
        trackEvent.addProperty("type", "朋友圈");
        trackEvent.addProperty("url", shareMessage.getUrl());
        trackEvent.addProperty("data_type", "链接");
        trackEvent.addProperty("data_model", ShareHelper.getTabName(actionType));
        trackEvent.addProperty("position", "更多icon");

        // For types 1 and 2 with a repository, a size-2 image is fetched first unless the
        // preference is set; an unset preference reads as true. A decoded image switches data_type
        // to image. A failed fetch or undecodable image still shares to Moments as a link.
        if ((actionType == 1 || actionType == 2)
            && imageRepository != null
            && !PreferenceHelper.getShareH5ToWechatTimeline(true)) {

            showRequestingDialog();
            imageRepository.getShareImage(2).subscribe(new DefaultSubscriber<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        dismissLoading();
                        Bitmap bitmap = ShareHelper.decodeImage(jsonObject);
                        if (bitmap != null) {
                            shareMessage.setImage(bitmap);
                            trackEvent.addProperty("data_type", "图片");
                        }
                        shareHelper.sheet.shareToMoments();
                        EventFacade.report(trackEvent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        shareHelper.sheet.shareToMoments();
                        EventFacade.report(trackEvent);
                    }
                });
        } else {
            shareHelper.sheet.shareToMoments();
            EventFacade.report(trackEvent);
        }

        // Recorded right away, before any image fetch above has finished.
        ShareHelper.recordShare(actionType, shareMessage);
    }

    public void show() {
        // The dialog is built once, on the first show, and reused, so the layout is attached to a
        // single dialog.
        if (sheetDialog == null) {
            sheetDialog = new BottomSheetDialog(activity);
            sheetDialog.setContentView(actionSheetView);
            Window window = sheetDialog.getWindow();
            if(window != null){
                //将 bottomsheetDialog 自带的背景设为透明
                View otherView = window.findViewById(R.id.design_bottom_sheet);
                otherView.setBackgroundResource(android.R.color.transparent);
            }

        }
        sheetDialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show.
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }

    public View findActionView(int viewId) {
        // Searches the whole sheet layout, including share items and any added custom view.
        return actionSheetView.findViewById(viewId);
    }
}
