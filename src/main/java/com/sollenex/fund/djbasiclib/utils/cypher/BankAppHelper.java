/*
 * Opens a bank's mobile app when it is installed, otherwise shows a dialog asking the user to
 * install it or finish the transfer another way. The same installAppUrl value is used both to
 * detect the app and to launch it, through AppLauncher.
 */
package com.sollenex.fund.djbasiclib.utils.cypher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sollenex.fund.djbasiclib.utils.AppLauncher;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

public class BankAppHelper {
    // 已安装则直接打开手机银行，否则提示安装
    public static void showInstallPrompt(final Context context, String installAppUrl, String bankName) {
        boolean appInstalled = AppLauncher.isAppInstalled(context, installAppUrl);
        if (appInstalled) {
            AppLauncher.launchApp(context, installAppUrl);
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(!NumberFormatUtils.isEmptyString(bankName) ? String.format("没有检测到%s手机客户端，请先安装手机银行或使用其他方式完成汇款。", bankName) : "没有检测到手机银行客户端，请先安装手机银行或使用其他方式完成汇款。")
                    .setPositiveButton("好的，知道啦", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

}
