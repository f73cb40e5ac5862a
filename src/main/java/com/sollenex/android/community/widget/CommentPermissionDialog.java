/*
 * Lets the user choose who may comment on the target given by targetId. fetchConfig requests the
 * current setting, a single-choice bottom sheet then opens with that setting preselected, and
 * picking an entry sends the new setting back. Server values and sheet positions differ for 2, 3
 * and 4, so toServerValue and fromServerValue translate each way. permissionValue carries the
 * fetched value from the request callback to the sheet.
 */
package com.sollenex.android.community.widget;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.rensara.design.dialog.SingleChoiceBottomSheet;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;

import java.util.Arrays;

public class CommentPermissionDialog {

    private AppCompatActivity activity;
    private long targetId;

    /**
     * Holds a value in server numbering, not a sheet index, and only the fetch callbacks write it.
     */
    private int permissionValue;

    public CommentPermissionDialog(AppCompatActivity activity, long target) {
        this.activity = activity;
        this.targetId = target;
    }

    /**
     * Nothing appears until the request answers, because the sheet is only shown from its
     * callbacks.
     */
    public void fetchConfig() {
        ApiManager.getInstance().getHttpClient().getCommentConfig(
                targetId,
                new ResponseListener() {
                    @Override
                    public void onResponse(Object data) {
                        JsonObject res = (JsonObject) data;
                        onConfigFetched(res);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // A failed fetch is not reported, and the sheet still opens with index 0
                        // preselected.
                        permissionValue = 0;
                        showConfigSheet();
                    }
                }
        );

    }

    private void onConfigFetched(JsonObject res) {

        permissionValue = res.get("value").getAsInt();
        showConfigSheet();
    }

    private void showConfigSheet() {
        // The order of this array must match the index numbering that the two mapping methods
        // assume.
        String[] entries = activity.getResources().getStringArray(R.array.entries_comment_config);

        // Both text colors switch between two gray shades with night mode, and the sheet receives
        // the same mode flag.
        int textColor = AppEngine.getInstance().isNightMode()
                ? activity.getResources().getColor(R.color.design_blk_170)
                : activity.getResources().getColor(R.color.design_blk_85);
        int selColor = AppEngine.getInstance().isNightMode()
                ? activity.getResources().getColor(R.color.design_blk_194)
                : activity.getResources().getColor(R.color.design_blk_51);
        CommentPermissionDialog dialog = this;
        SingleChoiceBottomSheet.newBuilder(activity)
                .addItems(Arrays.asList(entries))
                .setItemListener((dialog1, which) -> dialog.onConfigSelected(dialog1, which))
                .setSelectedIndex(fromServerValue(permissionValue))
                .setUnselectedTextColor(textColor)
                .setSelectedTextColor(selColor)
                .setTextSize(18.0f)
                .setNightMode(AppEngine.getInstance().isNightMode())
                .build()
                .show();
    }


    private void onConfigSelected(SingleChoiceBottomSheet sheet, int which) {
        // The sheet closes as soon as the request is issued, without waiting for its result, and
        // permissionValue keeps the fetched value.
        saveConfig(toServerValue(which));
        sheet.dismiss();
    }

    private void saveConfig(int value) {
        ApiManager.getInstance().getHttpClient().setCommentConfig(
                targetId,
                value,
                new ResponseListener() {
                    @Override
                    public void onResponse(Object data) {
                        JsonObject res = (JsonObject) data;
                        onSaved(res);
                    }

                    private void onSaved(JsonObject res) {
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // Only a failed save gives feedback, as an error toast.
                        ToastUtils.showError(exception);
                    }
                }
        );
    }

    // 选项序号转为服务端取值：2 -> 3，3 -> 4，4 -> 2，其余不变
    private int toServerValue(int localValue) {
        // Inverse of fromServerValue, so an unchanged setting round-trips: server 3 is index 2,
        // and index 2 saves as 3. Values other than 2, 3 and 4, such as 0 and 1, pass through as
        // they are.
        if (localValue == 2) {
            return 3;
        }

        if (localValue == 3) {
            return 4;
        }

        if (localValue == 4) {
            return 2;
        }
        return localValue;
    }

    // 服务端取值转为选项序号：2 -> 4，3 -> 2，4 -> 3，其余不变
    private int fromServerValue(int ServerValue) {
        if (ServerValue == 2) {
            return 4;
        }

        if (ServerValue == 3) {
            return 2;
        }

        if (ServerValue == 4) {
            return 3;
        }
        return ServerValue;
    }
}
