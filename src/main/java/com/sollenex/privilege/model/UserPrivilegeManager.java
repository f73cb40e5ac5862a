/*
 * Keeps the user's per-market privilege codes in one PrivilegeData and answers permission
 * questions from it. The data is loaded from stored JSON when the singleton is built and again
 * after each refreshPrivileges response with data, which writes the server's "data" member to
 * storage before reloading. A status of 1 grants a market, -4 marks it banned, and -2 or -3 marks
 * a pending state that can raise a prompt whose seen-flags live in PrivilegeConfig. Each reload
 * with data is announced by a PrivilegeChangedEvent on two event buses.
 */
package com.sollenex.privilege.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.methodProvider.APPType;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.privilege.api.PrivilegeApi;
import com.sollenex.privilege.storage.PrivilegeConfig;
import com.sollenex.temp.stock.TradeCapabilities;
import com.sollenex.util.StockUtils;

/**
 * 用户权限管理中心，负责权限的获取、持久化和状态判断
 */
public class UserPrivilegeManager implements TradeCapabilities {

    /**
     * 权限变更通知事件
     */
    public static class PrivilegeChangedEvent {
        /**
         * Refers to the PrivilegeData that was current at posting; each reload builds a new
         * object, so a later refresh does not alter it.
         */
        public PrivilegeData privilegeData;
        /**
         * Private, so events are created only on the manager's refresh path.
         */
        private PrivilegeChangedEvent(PrivilegeData data) {
            privilegeData = data;
        }
    }

    /**
     * Never null once constructed, because every branch of loadPrivileges assigns a non-null
     * object.
     */
    private PrivilegeData privilegeData;

    /**
     * Defers construction, and with it the first storage read, to the first getInstance call; the
     * JVM initializes the holder once.
     */
    private static class InstanceHolder {
        private static final UserPrivilegeManager instance = new UserPrivilegeManager();
    }

    public static UserPrivilegeManager getInstance() {
        return InstanceHolder.instance;
    }

    private UserPrivilegeManager() {
        loadPrivileges();
    }

    /**
     * Market 7 is tested before the US check, so it reads usOption: market 7 with usOption 0 and
     * usLv1 1 returns false. CN markets always return true, and unmatched markets return false.
     */
    @Override
    public boolean supportsAction(int market) {
        if (market == 7) {
            return privilegeData.usOption.status == 1;
        } else if (StockUtils.isUsMarket(market)) {
            return privilegeData.usLv1.status == 1;
        } else if (StockUtils.isHkMarket(market)) {
            return privilegeData.hkLv2.status == 1;
        } else if (StockUtils.isFuturesMarket(market)) {
            return privilegeData.futures.status == 1;
        } else if (StockUtils.isCnMarket(market) || StockUtils.isCnRelatedType(market)) {
            return true;
        }
        return false;
    }

    /**
     * Same branches as supportsAction, except that CN markets need cnLv2 status 1.
     */
    @Override
    public boolean supportsSide(int market) {
        if (market == 7) {
            return privilegeData.usOption.status == 1;
        } else if (StockUtils.isUsMarket(market)) {
            return privilegeData.usLv1.status == 1;
        } else if (StockUtils.isHkMarket(market)) {
            return privilegeData.hkLv2.status == 1;
        } else if (StockUtils.isFuturesMarket(market)) {
            return privilegeData.futures.status == 1;
        } else if (StockUtils.isCnMarket(market) || StockUtils.isCnRelatedType(market)) {
            return privilegeData.cnLv2.status == 1;
        }
        return false;
    }

    /**
     * 判断是否有港股权限
     */
    public boolean isHkPermitted(int market) {
        // Non-HK markets return false whatever their own status is.
        if (StockUtils.isHkMarket(market)) {
            // 港股
            return privilegeData.hkLv2.status == 1;
        }
        return false;
    }

    /**
     * 美股期权权限状态是否为 1
     */
    @Override
    public boolean isMarketOpen() {
        return privilegeData.usOption.status == 1;
    }

    @Override
    public boolean isLoggedIn() {
        return privilegeData.usLv1.status == 1;
    }

    @Override
    public boolean canCancel() {
        return privilegeData.futures.status == 1;
    }

    /**
     * 港股权限状态是否不为 0
     */
    public boolean hasHkPrivilege() {
        // Any nonzero code counts, so -4 or -2 returns true here while isTradingAllowed returns
        // false.
        return privilegeData.hkLv2.status != 0;
    }

    /**
     * 港股权限状态是否为 1
     */
    @Override
    public boolean isTradingAllowed() {
        return privilegeData.hkLv2.status == 1;
    }

    @Override
    public boolean isReadOnly() {
        // Returns false in XUEYING builds even when cnLv2 status is 1; isPrivileged uses the
        // identical test.
        return isNotXueying() && privilegeData.cnLv2.status == 1;
    }

    /**
     * A股 Level2 权限状态是否为 1（非雪盈）
     */
    public boolean isPrivileged() {
        return isNotXueying() && privilegeData.cnLv2.status == 1;
    }

    /**
     * A股 Level2 未因非主设备而禁用（-4 时提示去设置主设备）
     */
    public boolean isMainDevice() {
        // True for every code except -4, including 0 and the pending codes.
        return !isCnBanned();
    }

    /**
     * 港股行情是否实时（港股权限状态为 1），否则请求延时行情
     */
    public boolean isRealtime() {
        return privilegeData.hkLv2.status == 1;
    }

    /**
     * 判断是否有A股权限，已废弃
     * 禁用 status == -4
     */
    @Deprecated
    public boolean isCnPermittedLegacy() {
        return isNotXueying() && privilegeData.cnLv2.status != -4;
    }

    /**
     * 判断是否 A 股禁用
     * -4 : 禁用
     */
    public boolean isCnBanned() {
        return privilegeData.cnLv2.status == -4;
    }

    /**
     * 判断是否 港股禁用
     * -4 : 禁用
     */
    public boolean isHkBanned() {
        return privilegeData.hkLv2.status == -4;
    }

    /**
     * 解析交易权限等级
     * 返回 0、1 或 2
     */
    public int resolveTradeLevel(int market, String symbol, Boolean signRequired) {

        /**
         * 沪深A股
         */
        if (StockUtils.isCnTradeType(market) || StockUtils.isCnMarket(market)) {
            // CN is checked first and never yields 0: 2 needs status 1, signRequired true and a
            // non-XUEYING build, otherwise 1. signRequired is unboxed only when status is 1, so it
            // must be non-null in that case.
            if (privilegeData.cnLv2.status == 1 && signRequired && isNotXueying()) {
                return 2;
            } else
                return 1;
        }

        /**
         * 港股
         */
        if (StockUtils.isHkMarket(market)) {
            // HK goes straight from 0 to 2; no HK case returns 1.
            if (privilegeData.hkLv2.status == 1)
                return 2;
            else
                return 0;
        }

        /**
         * 美股，美期权
         */
        if (StockUtils.isUsRelatedType(market) || StockUtils.isUsMarket(market)) {

            // With usLv1 0 and usOption 1, an option-type market gets 1 but a plain US market gets
            // 0.
            if (privilegeData.usLv1.status == 1 || (StockUtils.isUsOptionType(market) && privilegeData.usOption.status == 1))
                return 1;
            else
                return 0;
        }

        /**
         * 期货
         */
        if (StockUtils.isFuturesMarket(market)) {
            if (privilegeData.futures.status == 1)
                return 1;
            else
                return 0;
        }

        return 0;

    }

    /**
     * 判断是否展示提示弹窗
     */
    public boolean shouldShowPrompt(int market) {
        /**
         * 港股
         */
        if (StockUtils.isHkMarket(market)) {
            // Codes -2 and -3 prompt until markHkPromptSeen stores the flag; other HK codes fall
            // through to the CN test below.
            if (privilegeData.hkLv2.status == -3 || privilegeData.hkLv2.status == -2)
                return !PrivilegeConfig.isHadTipNotMainlandIp(false);
        }

        /**
         * 沪深A股
         */
        if (StockUtils.isCnMarket(market) || StockUtils.isCnRelatedType(market)) {
            // Same rule for CN, using its own seen-flag, which markCnPromptSeen sets.
            if (privilegeData.cnLv2.status == -3 || privilegeData.cnLv2.status == -2)
                return !PrivilegeConfig.isHadTipNotMainlandCnIp(false);
        }

        return false;
    }

    /**
     * Same -2/-3 test as shouldShowPrompt but without the seen-flags, so it stays true after the
     * prompt is dismissed.
     */
    public boolean isPendingStatus(int market) {
        // 港股
        if (StockUtils.isHkMarket(market)) {
            if (privilegeData.hkLv2.status == -3 || privilegeData.hkLv2.status == -2) {
                return true;
            }
        }

        // A股
        if (StockUtils.isCnMarket(market) || StockUtils.isCnRelatedType(market)) {
            if (privilegeData.cnLv2.status == -3 || privilegeData.cnLv2.status == -2) {
                return true;
            }
        }

        return false;   // 默认情况下，状态不是 pending
    }

    /**
     * 获取当前权限数据
     */
    public PrivilegeData getPrivilegeData() {
        return privilegeData;
    }

    /**
     * 记录用户已看过港股提示弹窗
     */
    public void markHkPromptSeen() {
        PrivilegeConfig.setHadTipNotMainlandIp(true);
    }

    /**
     * 记录用户已看过A股提示弹窗
     */
    public void markCnPromptSeen() {
        PrivilegeConfig.setHadTipNotMainlandCnIp(true);
    }

    /**
     * 从服务器刷新用户交易权限
     */
    public void refreshPrivileges() {
        PrivilegeApi.fetchUserPrivilege(new ResponseListener() {

            @Override
            public void onResponse(Object response) {
                // Expects the response to be a JsonObject; the cast fails for any other type.
                parseResponse((JsonObject) response);
            }

            public void parseResponse(JsonObject object) {
                if (object == null) {
                    return;
                }

                // A response without a "data" member changes nothing and posts no event.
                if (object.has("data")) {
                    // Must come before loadPrivileges, which reads only from storage.
                    PrivilegeConfig.setUserPrivilegeConfig(object.get("data").toString());
                    loadPrivileges();

                    /**
                     * 重置港股状态
                     */
                    if (privilegeData.hkLv2.status == -2) {
                        // Only -2 clears the seen-flag, so the HK prompt returns after each
                        // refresh that reports -2, while -3 keeps the earlier choice.
                        PrivilegeConfig.setHadTipNotMainlandIp(false);
                    }

                    /**
                     * 重置A股状态
                     */
                    if (privilegeData.cnLv2.status == -2) {
                        PrivilegeConfig.setHadTipNotMainlandCnIp(false);
                    }

                    // Each bus gets its own event object, so listeners on either bus are told of
                    // the new data.
                    MessageBus.INSTANCE.post(new PrivilegeChangedEvent(privilegeData));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PrivilegeChangedEvent(privilegeData));
                }
            }

            // Errors leave both stored and in-memory data as they were and post no event.
            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    private void loadPrivileges() {
        // The empty default sends a missing stored entry into the empty branch, which yields a
        // PrivilegeData with every status at 0.
        String rawJson = PrivilegeConfig.getUserPrivilegeConfig("");

        if (TextUtils.isEmpty(rawJson)) {
            privilegeData = new PrivilegeData();
        } else {
            try {
                // Gson returns null for a JSON literal null, hence the check below.
                privilegeData = GsonHolder.GsonProvider.getGson().fromJson(rawJson, PrivilegeData.class);
                if (privilegeData == null) {
                    privilegeData = new PrivilegeData();
                }
            } catch (Exception e) {
                privilegeData = new PrivilegeData();
                // Malformed JSON is logged with its raw text and replaced by defaults in memory;
                // storage keeps it until a refresh with data overwrites it.
                LogManager.INSTANCE.error("userPrivilege parse error:" + "original json==" + rawJson);
            }
        }
    }

    public boolean isNotXueying() {
        // Falls back to true when the App plugin or its stock page provider is absent, so checks
        // act as in non-XUEYING builds.
        CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");

        boolean isNotXueying = true;

        if (coreMethodProvider != null && coreMethodProvider.getStockPageProvider() != null) {
            isNotXueying = (coreMethodProvider.getStockPageProvider().getAppType() != APPType.XUEYING);
        }

        return isNotXueying;
    }
}
