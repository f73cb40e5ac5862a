/*
 * Stores marketing content for three screen positions and picks the item that fits the current
 * account. saveStatusInfo writes each position's JSON to account storage under the key from
 * keyForPosition, and every reader loads it back from there. findActiveItem drops content outside
 * its start/end window, then returns the first item whose status string contains the account's
 * status key; the analysis tip and float positions also require the profit rate to fall in the
 * item's range. The float position further waits interval_day days after the time markUpdated
 * recorded, kept per update_time. buildTrackParams reads the same JSON to build exposure and click
 * tracking parameters.
 */
package com.sollenex.xueying.trade.account;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.xueying.trade.account.model.AccountStatus;
import com.sollenex.xueying.trade.account.model.LinkStatus;
import com.sollenex.xueying.trade.account.model.OpenStatus;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 营销管理
 */

public class AdvertisingStatusHelper {

    /**
     * Position ids the public methods accept; any other id has no storage key, so saves are
     * ignored and lookups return null.
     */
    private static final int POSITION_ANALYSE_TIP = 1;
    private static final int POSITION_HOME_TOP = 2;
    private static final int POSITION_FLOAT = 3;

    /**
     * 存储营销信息
     *
     * @param positionId 营销位置
     * @param info       营销内容
     */
    public static void saveStatusInfo(int positionId, JsonObject info) {
        String key = keyForPosition(positionId);
        if (key == null) return;

        // A null info is stored as an empty string, which findActiveItem and buildTrackParams
        // treat as nothing stored and answer with null.
        XYTradeStorageHelp.getAccountStorage().putString(key, info == null ? "" : GsonHolder.getGson().toJson(info));
    }

    /**
     * 获取当前账户有效的营销数据
     */
    public static JsonObject getActiveItem(int positionId) {
        // Passes a profit rate of 0, so at ranged positions an item matches only if its range
        // covers 0, e.g. start -0.1 and end 0.1.
        return findActiveItem(positionId, 0);
    }

    /**
     * Result is null when the position is unknown, nothing is stored, the period has not started
     * or has ended, or no item matches.
     */
    public static JsonObject findActiveItem(int positionId, double accountProfitRate) {
        String key = keyForPosition(positionId);
        if (key == null) return null;

        JsonObject info;
        String json = XYTradeStorageHelp.getAccountStorage().getString(key, "");
        if (TextUtils.isEmpty(json)) return null;

        info = GsonHolder.getGson().fromJson(json, JsonObject.class);
        //活动页面期内
        if (!isInPeriod(info)) return null;

        // The home top position matches on status alone and ignores accountProfitRate.
        if (POSITION_HOME_TOP == positionId) {
            return findItemByStatus(info, currentStatusKey());
        } else if (POSITION_ANALYSE_TIP == positionId) {
            return findItemByStatusAndPnl(info, currentStatusKey(), accountProfitRate);
        } else if (POSITION_FLOAT == positionId) {
            //浮窗间隔时间判断
            if (isIntervalElapsed(info))
                return findItemByStatusAndPnl(info, currentStatusKey(), accountProfitRate);
            // The float content stays hidden until the interval since the last recorded showing
            // has passed.
            return null;
        }
        return null;

    }

    /**
     * 记录当前时间为浮窗弹出时间
     */
    public static void markUpdated() {
        // Reads the float position's stored JSON for its update_time, so the recorded show time
        // belongs to that version of the float content.
        String json = XYTradeStorageHelp.getAccountStorage().getString(keyForPosition(3), "");
        String updateTime = JsonFieldReader.getString(GsonHolder.getGson().fromJson(json, JsonObject.class), "update_time");
        // isIntervalElapsed compares the current time against this stored value.
        XYTradeStorageHelp.getAccountStorage().putLong(timeKey(updateTime), System.currentTimeMillis());
    }

    /**
     * 营销内容曝光/点击 打点参数
     *
     * @param positionId           营销位置
     * @param aidAndItemJsonString 打点url参数
     * @return 打点参数map
     */
    public static Map<String, String> buildTrackParams(int positionId, String aidAndItemJsonString) {
        String key = keyForPosition(positionId);
        if (key == null) return null;

        String json = XYTradeStorageHelp.getAccountStorage().getString(key, "");
        if (TextUtils.isEmpty(json)) return null;

        JsonObject info = GsonHolder.getGson().fromJson(json, JsonObject.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(AccountSession.getInstance().getTokenTime()));
        params.put("xid", String.valueOf(AccountManager.getInstance().getXid()));
        // Uses the same status key that item matching uses.
        params.put("xid_status", currentStatusKey());

        params.put("url", aidAndItemJsonString);

        String startTime = JsonFieldReader.getString(info, "start_time");
        String name = JsonFieldReader.getString(info, "name");
        // For example, name A and start_time T give the operation id A_T.
        String activityID = name + "_" + startTime;
        params.put("operation_id", activityID);

        return params;
    }

    /**
     * 是否在活动日期内
     */
    private static boolean isInPeriod(JsonObject info) {
        try {
            // Both bounds must match the pattern yyyy-MM-dd HH:mm:ss and are read in the device's
            // default time zone. A value that does not parse throws ParseException, which is
            // logged, and the content counts as outside its period.
            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(JsonFieldReader.getString(info, "start_time"));
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(JsonFieldReader.getString(info, "end_time"));
            Date today = new Date();
            // The start is inclusive and the end exclusive.
            return today.getTime() >= startTime.getTime() && today.getTime() < endTime.getTime();
        } catch (ParseException e) {
            LogManager.instance.error(e);
            return false;
        }
    }

    /**
     * 浮窗弹出间隔判断
     */
    private static boolean isIntervalElapsed(JsonObject info) {
        int intervalDay = JsonFieldReader.getInt(info, "interval_day");
        String updateTime = JsonFieldReader.getString(info, "update_time");
        // With no recorded showing, the stored time defaults to 0, so the first check passes.
        long showTime = XYTradeStorageHelp.getAccountStorage().getLong(timeKey(updateTime), 0);
        // 24L makes the product long, so large day counts do not overflow int. For example, an
        // interval_day of 1 needs more than 86,400,000 ms to have passed, so a gap of exactly one
        // day is not enough.
        return System.currentTimeMillis() - showTime > intervalDay * 24L * 60 * 60 * 1000;
    }

    /**
     * 根据status 获取营销数据
     *
     * @param info   营销数据
     * @param status 账户状态
     */
    private static JsonObject findItemByStatus(JsonObject info, final String status) {
        // Returns null when items is missing, is not an array, or is empty.
        if (JsonFieldReader.isAbsent(info, "items")
                || !(info.get("items") instanceof JsonArray)
                || info.get("items").getAsJsonArray().size() == 0) {
            return null;
        }
        JsonArray itemArray = info.get("items").getAsJsonArray();
        for (int i = 0; i < itemArray.size(); i++) {
            JsonObject item = itemArray.get(i).getAsJsonObject();
            String statusString = JsonFieldReader.getString(item, "status");
            // contains is a substring test, so a status field such as "opened,funded" matches both
            // the opened and the funded key. Items are tried in array order.
            if (!TextUtils.isEmpty(statusString) && statusString.contains(status)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据status 获取营销数据
     *
     * @param info      营销数据
     * @param status    账户状态
     * @param pnlNumber 盈亏比例
     */
    private static JsonObject findItemByStatusAndPnl(JsonObject info, final String status, double pnlNumber) {
        if (JsonFieldReader.isAbsent(info, "items")
                || !(info.get("items") instanceof JsonArray)
                || info.get("items").getAsJsonArray().size() == 0) {
            return null;
        }
        JsonArray itemArray = info.get("items").getAsJsonArray();
        for (int i = 0; i < itemArray.size(); i++) {
            JsonObject item = itemArray.get(i).getAsJsonObject();
            String statusString = JsonFieldReader.getString(item, "status");
            float startPnl = JsonFieldReader.getFloat(item, "start_pnl_rate");
            float endPnl = JsonFieldReader.getFloat(item, "end_pnl_rate");
            // The range is half-open. With start 0 and end 0.1, a rate of 0 matches and a rate of
            // 0.1 does not.
            if (!TextUtils.isEmpty(statusString)
                    && statusString.contains(status)
                    && pnlNumber >= startPnl
                    && pnlNumber < endPnl) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据开户/关联状态判断账户状态
     *
     * @return default，opened—已开户/已关联 undone—未开户/未关联 funded—已入金
     */
    private static String currentStatusKey() {
        // "default" is returned when there is no account status, when neither an opening nor a
        // linking customer exists, or when the status falls outside the listed cases.
        String status = "default";

        AccountStatus accountStatus = AccountManager.getInstance().getAccountStatus();
        if (accountStatus == null) return status;

        // Opening status takes precedence; linking status is checked only when there is no opening
        // customer.
        if (accountStatus.getExistOpenCustomer()) {
            // Enum valueOf needs the stored status string to be an exact constant name, otherwise
            // it throws IllegalArgumentException.
            OpenStatus openStatus = OpenStatus.valueOf(accountStatus.getOpenCustomerStatus());
            switch (openStatus) {
                case PASSED:
                    status = "opened";
                    break;

                case NO_DATA:
                case UNDONE:
                case PENDING:
                case REJECTED:
                case CLOSED:
                    status = "undone";
                    break;

                case FUNDED:
                    status = "funded";
                    break;
            }
        } else if (accountStatus.getExistLinkCustomer()) {
            LinkStatus linkStatus = LinkStatus.valueOf(accountStatus.getLinkCustomerStatus());
            switch (linkStatus) {
                case CONFIRMED:
                case APPROVED:
                case SUCCESS:
                    status = "opened";
                    break;

                case NO_DATA:
                case UNDONE:
                case PENDING:
                case REJECTED:
                case CLOSE:
                    status = "undone";
                    break;
            }
        }

        return status;
    }

    /**
     * Appending update_time gives each content version its own show-time entry, so new content
     * restarts the interval.
     */
    private static final String timeKey(String updateTime) {
        return "paper_advertising_home_float_showed_time" + updateTime;
    }

    private static String keyForPosition(int position) {
        String key = null;
        if (position == POSITION_ANALYSE_TIP) {
            key = "paper_advertising_analyse_tip";
        } else if (position == POSITION_HOME_TOP) {
            key = "paper_advertising_home_top";
        } else if (position == POSITION_FLOAT) {
            key = "paper_advertising_home_float";
        }
        return key;
    }
}
