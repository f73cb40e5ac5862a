/*
 * Shows a bottom sheet of report reasons for a piece of content and turns the chosen reason into a
 * report request or a routed web page. The four showReportDialog* entry points differ only in
 * which of originUrl and tag they pass to showReportSpamSheet, and those two values decide which
 * optional reasons appear. A click goes through onReportItemClicked, which maps the item text to a
 * numeric report type and calls sendReportSpam. That method posts through ApiManager's HTTP client
 * and toasts the outcome. sendReport and its dismiss wrappers post reports with no user feedback.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rensara.design.dialog.ListItem;
import com.rensara.design.dialog.SnowballListBottomSheet;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;

public class ReportSpamHelper {

    /**
     * Passes the text as originUrl with no tag, so only the irrelevant-stock reason can be added,
     * and only under tactic 0.
     */
    public static void showReportDialogWithText(Context context, long value, int tactic, String originUrl){
        showReportSpamSheet(context,value,tactic,originUrl , null);
    }

    public static void showReportDialogWithDetail(Context context, long value, int tactic, String tag){
        showReportSpamSheet(context,value,tactic,null , tag);
    }

    /**
     * The target id travels as originUrl, so under tactic 0 it enables the irrelevant-stock reason
     * and may be sent as the report tag.
     */
    public static void showReportDialogWithId(Context context, long value,int tactic,long targetId){
        showReportSpamSheet(context,value,tactic,String.valueOf(targetId),null);
    }

    public static void showReportDialog(Context context, long value, int tactic) {
        showReportSpamSheet(context,value,tactic,null,null);
    }

    public static void showReportSpamSheet(final Context context, final long value,
                                           final int tactic,
                                           final String originUrl, final String tag) {
        // Anonymous users get the login screen instead of the sheet; the cast means context must
        // be an Activity in that case.
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.showLogin((Activity) context);
            return;
        }
        String reportspam_other = context.getString(R.string.reportspam_other);
        String reportspam_ad = context.getString(R.string.reportspam_ad);
        String reportspam_sexy = context.getString(R.string.reportspam_sexy);
        String reportspam_politics = context.getString(R.string.reportspam_politics);
        String reportspam_irrelevant_stock = context.getString(R.string.reportspam_irrelevant_stock);
        String reportspam_irrelevant_topic = context.getString(R.string.reportspam_irrelevant_topic);
        String reportspam_plagiarize = context.getString(R.string.reportspam_plagiarize);
        String reportspam_physical_abuse = context.getString(R.string.reportspam_physical_abuse);
        String reportspam_tort_complaint = context.getString(R.string.reportspam_tort_complaint);
        String reportspam_disinformation = context.getString(R.string.reportspam_disinformation);
        String reportspam_illegal_stock = context.getString(R.string.reportspam_illegal_stock);
        // This order is the order shown, and the click index is looked up in this same list, so
        // the sheet items and this list must stay aligned.
        final List<String> reportspamList=new ArrayList<>();
        reportspamList.add(reportspam_sexy);
        reportspamList.add(reportspam_politics);
        reportspamList.add(reportspam_ad);
        // The irrelevant-stock reason needs a non-empty originUrl and tactic 0; the
        // irrelevant-topic reason needs a non-empty tag. With neither, seven reasons show.
        if(!TextUtils.isEmpty(originUrl) && tactic == 0){
            reportspamList.add(reportspam_irrelevant_stock);
        }
        if(!TextUtils.isEmpty(tag)){
            reportspamList.add(reportspam_irrelevant_topic);
        }
        reportspamList.add(reportspam_physical_abuse);
        reportspamList.add(reportspam_illegal_stock);
        reportspamList.add(reportspam_plagiarize);
        reportspamList.add(reportspam_tort_complaint);

        ArrayList<ListItem> listItems=new ArrayList<>();
        for (String spam:reportspamList){
            ListItem item=new ListItem(spam, 0);
            listItems.add(item);
        }
        // Both colours switch on night mode; bgColor is passed to setTextColor, so it colours the
        // item labels, while titleColor colours the hint.
        int bgColor=AppEngine.getInstance().isNightMode()?context.getResources().getColor(R.color.design_blk_194)
                :context.getResources().getColor(R.color.design_blk_51);
        int titleColor=AppEngine.getInstance().isNightMode()?context.getResources().getColor(R.color.design_blk_136)
                :context.getResources().getColor(R.color.design_blk_170);
        SnowballListBottomSheet.create(context)
                .setHint(context.getResources().getString(R.string.reportspam_hint), titleColor, 14.0F)
                .addItems(listItems)
                .setOnItemClickListener((sheet, which) -> onReportItemClicked(reportspamList,reportspam_ad,context
                        ,value,tactic,originUrl,reportspam_politics,reportspam_plagiarize
                        ,reportspam_physical_abuse,reportspam_sexy,reportspam_irrelevant_stock
                        ,reportspam_irrelevant_topic,tag,reportspam_tort_complaint
                        ,reportspam_illegal_stock,sheet,which))
                .setTextColor(bgColor)
                .setTextSize(18.0F)
                .setNightMode(AppEngine.getInstance().isNightMode())
                .build()
                .show();

    }

    private static void onReportItemClicked(final List<String> reportspamList, String reportspam_ad,
                                            Context context, final long value, final int tactic,
                                            String originUrl, String reportspam_politics,
                                            String reportspam_plagiarize,
                                            String reportspam_physical_abuse,
                                            String reportspam_sexy,
                                            String reportspam_irrelevant_stock,
                                            String reportspam_irrelevant_topic,
                                            String tag,
                                            String reportspam_tort_complaint,
                                            String reportspam_illegal_stock,
                                            SnowballListBottomSheet bottomSheet,
                                            int which) {
        // Dismisses first, then matches the tapped string against each reason by text; the first
        // matching branch wins.
        bottomSheet.dismiss();
        String item = reportspamList.get(which);
        // Reasons map to these report types: ad 1, sexy 2, politics 3, irrelevant stock 4,
        // physical abuse 7, irrelevant topic 8, illegal stock 12. Plagiarism and tort complaint
        // send no report and route to a URL taken from string resources instead.
        if (item.equals(reportspam_ad)) {
            sendReportSpam(context, value, tactic, 1,originUrl);

        } else if (item.equals(reportspam_politics)) {
            sendReportSpam(context, value, tactic, 3,originUrl);
        } else if(item.equals(reportspam_plagiarize)) {
            UrlRouter.route(ResourceUtil.getAppResources().
                    getString(R.string.report_plagiarize_url),
                    context);

        }else if(item.equals(reportspam_physical_abuse)){
            sendReportSpam(context, value, tactic, 7,originUrl);

        }else if(item.equals(reportspam_sexy)){
            sendReportSpam(context, value, tactic, 2,originUrl);

        }else if(item.equals(reportspam_irrelevant_stock)){
            sendReportSpam(context, value, tactic,4,originUrl);

        }else if(item.equals(reportspam_irrelevant_topic)){
            // Only this reason passes tag instead of originUrl, so the topic tag reaches
            // sendReportSpam's tag check under report type 8.
            sendReportSpam(context, value, tactic,8,tag);

        }else if(item.equals(reportspam_tort_complaint)){
            openTortReportLaw(context);

        }else if(item.equals(reportspam_illegal_stock)){
            sendReportSpam(context, value, tactic,12,originUrl);
        }
    }

    private static void openTortReportLaw(Context context){
        UrlRouter.route(ResourceUtil.getAppResources().
                        getString(R.string.link_law_tortreport),
                context);
    }

    /**
     * originUrl becomes the request tag only when the condition below holds. For example, an ad
     * report (type 1) under tactic 0 sends a null tag even with a URL, while an irrelevant-stock
     * report (type 4) sends the URL.
     */
    public static void sendReportSpam(final Context context, final long value, final int tactic, int reportType,String originUrl) {
        String tag=null;

        // 仅以下类型携带附加信息
        if(originUrl!=null&&(tactic == 14
                ||tactic == 15
                ||reportType == 4
                ||reportType == 8)){
            tag=originUrl;
        }
        ApiManager.getHttpClient().reportSpam(value, tactic, reportType, tag, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Tactic 15 gets its own success text plus a local broadcast of
                // REPORT_SPAM_SUCCESS; every other tactic only shows the generic success toast.
                if (tactic == 15) {
                    ToastUtils.showToast(R.string.report_spam_and_block_user);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.intent.action.REPORT_SPAM_SUCCESS"));
                } else {
                    ToastUtils.showToast(R.string.post_reportspam_success);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error, true);
            }
        });
    }

    /**
     * Sends a report with a null tag and empty callbacks, so the user sees neither success nor
     * failure.
     */
    public static void sendReport(long statusId, int type, int reportType) {
        ApiManager.getHttpClient().reportSpam(statusId, type, reportType, null, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {

            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }

    /**
     * Both dismiss variants send report type 9 and differ only in type: 0 here, 1 in
     * dismissAndBlockReport.
     */
    public static void dismissReport(long statusId) {
        sendReport(statusId, 0, 9);
    }

    public static void dismissAndBlockReport(long statusId) {
        sendReport(statusId, 1, 9);
    }

}
