package com.sollenex.fund.commonlib.fundutils;

import android.app.Activity;
import android.app.Dialog;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;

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
}
