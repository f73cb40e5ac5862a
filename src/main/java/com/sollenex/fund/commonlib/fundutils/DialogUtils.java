package com.sollenex.fund.commonlib.fundutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;

/**
 * The fund pages' loading dialogs, on top of the basic progress dialog.
 */
public class DialogUtils extends com.sollenex.fund.djbasiclib.utils.DialogUtils {

    /** A progress dialog saying "加载中", not shown yet; null for a missing or finishing activity. */
    public static Dialog createLoadingDialog(Activity activity) {
        return createProgressDialog(activity, "加载中");
    }

    /** A progress dialog saying "正在请求…" on the current host activity; null when there is none. */
    public static Dialog createRequestingDialog() {
        Activity activity = ActivityHandler.getInstance().getHostActivity();
        return createProgressDialog(activity, ResourceUtil.getString(R.string.requesting));
    }

    /**
     * Starts a regular investment (AIP) in the fund with this code and type from the page of the
     * given window. The rate step that callers name stands nowhere in the tree, so this goes on to
     * the AIP flow at once, through the same route the other product types take.
     */
    public static void showAipRateDialog(String code, String type, String source, WindowController controller) {
        AutoInvestManager.getInstance().routeByCodeType(code, type, source, null, controller);
    }

    /** Asks whether to call the service hotline and dials it on "确定" (as the invest data wait page does). */
    public static void showContactServiceDialog(final AppCompatActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_phone_number))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceUtils2.dialPhone(activity, ResourceUtil.getString(R.string.phone_number_real));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
