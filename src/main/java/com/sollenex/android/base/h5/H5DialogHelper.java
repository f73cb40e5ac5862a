/*
 * Turns requests from web pages into native dialogs and share actions: a confirm alert, a
 * confirm/cancel alert, date and time pickers, a share flow and a reminder dialog. Each method
 * builds its dialog from the passed arguments or JSON and reports the user's choice back through
 * the JsBridgeHost by loading or running the named callback. shareContent builds one ShareMessage
 * from a JSON object and either sends it straight to one share channel or shows a share action
 * sheet. shareWithScreenshot first checks storage write permission, then passes shareContent a
 * bitmap composed by H5NativeHelper.composeScreenshot.
 */
package com.sollenex.android.base.h5;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.DialogRemind;
import com.sollenex.android.common.widget.BoundedTimePickerDialog;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.common.widget.ShareDispatcher;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Dialog 对话框以及分享相关扩展
 */

public final class H5DialogHelper {

    public static void showConfirmDialog(final Activity activity, final JsBridgeHost jsBridgeHost, String title, String content, final String confirmCallback, String confirmText) {
        // Only a left button is set. Its label falls back to the localized confirm text when
        // confirmText is empty, and tapping it loads confirmCallback in the web host.
        AlertDialogBuilder.DialogBuilder.from(activity)
                .setTitle(title)
                .setMessage(content)
                .setLeftButton(TextFormatter.isEmpty(confirmText) ? activity.getString(R.string.confirm) : confirmText, new OnViewClickListener() {
                    @Override
                    public void onClick(View view) {
                        jsBridgeHost.loadUrl(confirmCallback);
                    }
                });
    }

    /**
     * Cancel sits on the left and confirm on the right, each falling back to the localized text
     * when its label is empty.
     */
    public static void showConfirmCancelDialog(final Activity activity, final JsBridgeHost jsBridgeHost, String title, String content, final String confirmCallback, final String cancelCallback, String confirmText, String cancelText) {
        AlertDialogBuilder.DialogBuilder.from(activity)
                .setTitle(title)
                .setMessage(content)
                .setLeftButton(TextFormatter.isEmpty(cancelText) ? activity.getString(R.string.cancel) : cancelText, new OnViewClickListener() {
                    @Override
                    public void onClick(View view) {
                        jsBridgeHost.loadUrl(cancelCallback);
                    }
                })
                .setRightButton(TextFormatter.isEmpty(confirmText) ? activity.getString(R.string.confirm) : confirmText, new OnViewClickListener() {
                    @Override
                    public void onClick(View view) {
                        jsBridgeHost.loadUrl(confirmCallback);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A dismissal that bypasses both buttons also loads cancelCallback, so the
                        // page gets an answer in every case.
                        jsBridgeHost.loadUrl(cancelCallback);
                    }
                });
    }

    /**
     * current is epoch milliseconds as a decimal string; Long.parseLong throws
     * NumberFormatException on empty or non-numeric input before any dialog is built.
     */
    public static void showDatePicker(Activity activity, final JsBridgeHost jsBridgeHost, final String callback, final String cancelCallback, String current) {
        Calendar calendar = Calendar.getInstance();
        // Calendar uses the device time zone, so current "0" shows 1 Jan 1970 in UTC but 31 Dec
        // 1969 in zones west of UTC. Calendar.MONTH is 0-based, which is also what
        // DatePickerDialog expects.
        calendar.setTimeInMillis(Long.parseLong(current));

        // The date-set listener is null because the positive button below is replaced and reads
        // the picker directly.
        final DatePickerDialog dialog = new DatePickerDialog(
                activity,
                null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.confirm), (view, which) -> {
            DatePicker datePicker = dialog.getDatePicker();

            // calendar1 starts at the current moment and only year, month and day are replaced, so
            // hour, minute, second and millisecond keep the time of the tap; the returned value is
            // not midnight of the chosen day.
            Calendar calendar1 = Calendar.getInstance();

            calendar1.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

            long time = calendar1.getTimeInMillis();

            // The result goes back as a decimal millisecond string, the same format that current
            // is read in.
            jsBridgeHost.callJs(callback, Long.toString(time));
        });

        // Both the cancel button and a cancel dismissal (back key or outside touch) run
        // cancelCallback with an empty argument.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (dialogInterface, i) -> {
            jsBridgeHost.runScript(cancelCallback, "");
        });

        dialog.setOnCancelListener(dialogInterface -> {
            jsBridgeHost.runScript(cancelCallback, "");
        });

        dialog.show();
    }

    public static void showTimePicker(Activity activity, final JsBridgeHost jsBridgeHost, final String callback, final String cancelCallback, JsonObject rawJson) {
        // Bounds and initial value are "HH:mm" strings with the defaults 00:00, 24:00 and 00:00.
        String minTime = JsonFieldReader.getString(rawJson, "min", "00:00");
        String maxTime = JsonFieldReader.getString(rawJson, "max", "24:00");
        String currentTime = JsonFieldReader.getString(rawJson, "current", "00:00");

        // Convert min max and current time from String to int
        String minTimeArg[] = minTime.split(":");
        String maxTimeArg[] = maxTime.split(":");
        String currentTimeArg[] = currentTime.split(":");
        // A value that does not split into exactly two parts, such as "9" or "9:30:00", ends the
        // method silently with no dialog and no callback. Non-numeric parts such as "9:xx" pass
        // this check but throw at Integer.valueOf.
        if (minTimeArg.length != 2 || maxTimeArg.length != 2 || currentTimeArg.length != 2) {
            return;
        }

        // Arguments go in this order: initial hour and minute, 24-hour mode, then max hour and
        // minute, then min hour and minute.
        BoundedTimePickerDialog picker = new BoundedTimePickerDialog(
                activity,
                (view, hourOfDay, minute) -> {
                    SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
                    // The chosen time is set on today's Date and formatted as zero-padded HH:mm,
                    // so hour 9 and minute 5 give "09:05".
                    Date date = new Date();
                    date.setHours(hourOfDay);
                    date.setMinutes(minute);
                    formater.format(date);
                    jsBridgeHost.callJs(callback, formater.format(date));
                },
                Integer.valueOf(currentTimeArg[0]), Integer.valueOf(currentTimeArg[1]),
                true,
                Integer.valueOf(maxTimeArg[0]), Integer.valueOf(maxTimeArg[1]),
                Integer.valueOf(minTimeArg[0]), Integer.valueOf(minTimeArg[1])
        );

        picker.setCancelable(true);
        picker.setCanceledOnTouchOutside(true);

        // Only cancellation is reported to cancelCallback here; no negative-button handler is set
        // on this picker.
        picker.setOnCancelListener(dialogInterface -> {
            jsBridgeHost.runScript(cancelCallback, "");
        });

        picker.show();
    }

    /**
     * Fields are read only when present. Gson's getAsString and getAsBoolean throw if a present
     * field is a JSON null, an object or an array.
     */
    public static void shareContent(Activity activity, JsonObject shareObj, Bitmap bitmap) {
        ShareMessage model = new ShareMessage();
        if (shareObj.has("title")) {
            model.setTitle(shareObj.get("title").getAsString());
        }
        if (shareObj.has("img")) {
            String imageUrl = shareObj.get("img").getAsString();
            model.setThumbImageUrl(imageUrl);
        } else {
            // Without img, the thumbnail falls back to the bundled app icon drawable.
            model.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_rectangle));
        }

        final boolean ignoreImage;
        if (shareObj.has("ignoreImage")) {
            ignoreImage = shareObj.get("ignoreImage").getAsBoolean();
        } else {
            ignoreImage = false;
        }
        model.setIgnoreImage(ignoreImage);

        // A caller-supplied bitmap takes priority, and imageBase64 is decoded only when bitmap is
        // null.
        if (bitmap != null) {
            model.setImage(bitmap);
        } else {
            if (shareObj.has("imageBase64")) {
                String imageBase64 = shareObj.get("imageBase64").getAsString();
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input, which is
                    // caught below. decodeByteArray returns null for bytes it cannot read as an
                    // image.
                    byte[] decodeBase64 = Base64.decode(imageBase64, Base64.DEFAULT);
                    model.setImage(BitmapFactory.decodeByteArray(decodeBase64, 0, decodeBase64.length));
                } catch (IllegalArgumentException ex) {
                    // Base64 无效时不设置图片
                }
            }
        }

        // url starts empty, so a description without a url is used unchanged. Description "See "
        // with url "/p/1" gives the text "See /p/1".
        String url = "";
        if (shareObj.has("url")) {
            url = shareObj.get("url").getAsString();
            model.setUrl(url);
        }
        if (shareObj.has("description")) {
            model.setText(shareObj.get("description").getAsString() + url);
        }

        // target defaults to empty so equals never sees null. Four exact, case-sensitive strings
        // send the message straight to one channel; anything else, including a missing target,
        // shows the full action sheet.
        String target = "";
        if (shareObj.has("target")) {
            target = shareObj.get("target").getAsString();
        }

        if (target.equals("SinaWeibo")) {
            sheetFor(activity, model).shareToWeibo();
        } else if (target.equals("FriendCircle")) {
            sheetFor(activity, model).shareToMoments();
        } else if (target.equals("Wechat")) {
            sheetFor(activity, model).shareToWechat();
        } else if (target.equals("QQ")) {
            sheetFor(activity, model).shareToQq();
        } else {
            ShareActionSheet actionSheet = new ShareActionSheet(activity);
            actionSheet.setActionType(8);
            actionSheet.setShareMessage(model);
            actionSheet.show();
        }
    }

    /** The share actions of one message, sent from this activity. */
    private static ShareDispatcher.Sheet sheetFor(Activity activity, ShareMessage model) {
        // A new dispatcher is made for each share, and bind() runs before getSheet() is read.
        ShareDispatcher dispatcher = new ShareDispatcher(activity, model);
        dispatcher.bind();
        return dispatcher.getSheet();
    }

    public static void shareWithScreenshot(Activity activity, JsBridgeHost jsBridgeHost, JsonObject rawObj) {
        // Both a screenshot and a share object must be present, as judged by
        // JsonFieldReader.isAbsent, or nothing happens.
        if (JsonFieldReader.isAbsent(rawObj, "screenshot") || JsonFieldReader.isAbsent(rawObj, "share")) {
            return;
        }

        // 检测是否有写 SD 权限，没有则申请
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The permission request uses request code 0 and the method then returns; the share is
            // not resumed here, so the page has to call again after the grant.
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.permission_tip_phone_file),
                    0,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

            return;
        }
        JsonObject screenshotObj = rawObj.getAsJsonObject("screenshot");
        // composeScreenshot returns null when screenshot has neither rect nor a non-empty
        // insertImageBase64. In that case shareContent falls back to imageBase64 from the share
        // object.
        Bitmap bitmap = H5NativeHelper.composeScreenshot(jsBridgeHost, screenshotObj);
        JsonObject shareObj = rawObj.getAsJsonObject("share");
        shareContent(activity, shareObj, bitmap);
    }

    public static void showRemindDialog(Activity activity, JsonObject remindObject) {
        final Context ctx = activity;
        DialogRemind dialogRemind = null;
        try {
            // A parse failure is logged, and it ends the method quietly through the null check
            // below.
            dialogRemind = GsonHolder.GsonProvider.getGson().fromJson(remindObject, DialogRemind.class);
        } catch (Exception e) {
            ToastUtils.logError(e);
        }
        if (dialogRemind == null) return;
        // urls holds each button's text and links holds each button's link, in the same order, so
        // index which addresses both; a null text or link becomes "".
        final ArrayList<String> urls = new ArrayList<>();
        final ArrayList<String> links = new ArrayList<>();
        for (DialogRemind.ButtonInfo button : dialogRemind.getButton()) {
            urls.add(button.getText() != null ? button.getText() : "");
            links.add(button.getLink() != null ? button.getLink() : "");
        }

        // The remind JSON must carry body and button, since both are dereferenced without null
        // checks.
        Dialog dialog = CommonDialog
                .create(activity, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int which) {
                        // The value 99 is skipped before indexing. Any other which is used
                        // directly as an index into links.
                        if (which == 99) {
                            return;
                        }
                        String link = links.get(which);
                        // Buttons with an empty link do nothing here; other links are routed with
                        // the activity as context.
                        if (!link.isEmpty()) {
                            UrlRouter.route(link, ctx);
                        }
                    }
                })
                .setDialogTitle(dialogRemind.getTitle())
                .setMessage(dialogRemind.getBody().replace("\n", "<br>"))
                .setItems(urls);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
