/*
 * Provides the abstract base for a page that lives inside a host Activity: it defines integer page
 * identifiers, tracks whether the page is visible, and gives the host no-op hooks to forward its
 * lifecycle and result callbacks. Rx subscriptions added during the page's life are held in one
 * list, and onRemoved cancels them and unregisters the page from the default EventBus, ending that
 * lifetime. A single loading dialog is built lazily on the first show request and reused after
 * that. A counter keeps it on screen until every show request has had a matching dismiss.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

public abstract class BasePage {
    /**
     * Bundle key string that nothing in this class reads or writes.
     */
    public static final String REQ_CODE_KEY = "req_code_key";
    /**
     * Integer identifiers for pages, of the kind a subclass could return from getPageID; nothing
     * in this class compares or maps them. The numbering has gaps, such as 2, 19 and 20, and a few
     * values (SELECT_FUND, MINE, INDEX, SNS) sit in the 10000 range apart from the rest.
     */
    public static final int PAGE_MAIN = 1;
    public static final int PAGE_USER_ACCOUNT = 3;
    public static final int PAGE_ACCOUNT_MESSAGE = 4;
    public static final int PAGE_PASSWORD_PAGE = 5;
    public static final int PAGE_SCROLL_TEST = 6;
    public static final int PAGE_SIGN_UP = 7;
    public static final int PAGE_BIND_BANK_CARD = 8;
    public static final int PAGE_LOGIN = 9;
    public static final int PAGE_FUND_MARKET = 10;
    public static final int PAGE_FUND_DETAIL = 11;
    public static final int PAGE_FUND_RANK_DETAIL = 12;
    public static final int PAGE_ENTER_BANKCARD_ID = 13;
    public static final int PAGE_FUND_BUY = 14;
    public static final int PAGE_FUND_SALE = 15;
    public static final int PAGE_PURCHASING_SUCCESS = 16;
    public static final int PAGE_REDEMING_SUCCESS = 17;
    public static final int PAGE_TRADE_DETAIL = 18;
    public static final int PAGE_MODIFY_USER_PWD = 21;
    public static final int PAGE_WEBVIEW = 22;
    public static final int PAGE_FUND_COMPANY_INFO = 23;
    public static final int PAGE_RESET_TRADE_PWD = 24;
    public static final int PAGE_INNER_MESSAGE = 25;
    public static final int PAGE_SET_TRADE_PASSWORD = 26;
    public static final int PAGE_CASH_TREASURE_HOLDING = 27;
    public static final int PAGE_CASH_TREASURE_BUY = 28;
    public static final int PAGE_CASH_TREASURE_RESULT = 29;
    public static final int PAGE_USER_BANK_CARDS = 30;
    public static final int PAGE_LOCK = 32;
    public static final int PAGE_SHARE_TYPE = 33;
    public static final int PAGE_MY_FAVOR = 34;
    public static final int PAGE_AIP_FUND_START = 35;
    public static final int PAGE_AIP_FUND_CONFIRM = 36;
    public static final int PAGE_AIP_FUND_SUCC = 37;
    public static final int PAGE_AIP_FUND_STOP = 38;
    public static final int PAGE_SUPPORT_BANK = 40;
    public static final int PAGE_MY_REWARD = 41;

    public static final int PAGE_PLAN_DETAIL = 42;
    public static final int PAGE_USER_RISK = 43;
    public static final int PAGE_PLAN_TRANSFORM = 44;
    public static final int PAGE_PLAN_ODER_DETAIL = 45;

    public static final int PAGE_PLAN_BUY = 47;
    public static final int PAGE_PLAN_SALE = 48;
    public static final int PAGE_PLAN_RESULT = 49;
    public static final int PAGE_FUND_TOPIC = 50;
    public static final int PAGE_LOGIN_RESULT = 51;
    public static final int PAGE_PLAN_INFO_CONFIRM = 52;
    public static final int PAGE_ARTICLE_WEBVIEW = 53;
    public static final int PAGE_ABOUT_US = 54;
    public static final int PAGE_PAINTED_EGG = 55;
    public static final int PAGE_CASH_TREASURE_SALE = 56;
    public static final int PAGE_CASH_TRADE_DETAIL = 57;
    //基金排行
    public static final int PAGE_FUND_RANK = 59;
    //净值历史
    public static final int PAGE_NAV_HISTORY = 60;
    public static final int PAGE_WEBVIEW_AD = 61;
    public static final int PAGE_DAILY_GAIN = 62;
    //基金详情-热门话题列表
    public static final int PAGE_TOPICS = 63;
    public static final int PAGE_AIP_DETAIL_INFO_LIST = 64;
    public static final int PAGE_SEARCH = 65;
    public static final int PAGE_FINGERPRINT_LOCK = 66;
    public static final int PAGE_FIXED_BUY = 67;
    public static final int PAGE_FIXED_SALE = 68;
    public static final int PAGE_FIXED_CONFIRM = 70;
    public static final int PAGE_FIXEDINCOME_DETAIL = 71;
    public static final int PAGE_TRANSFORM = 72;
    public static final int PAGE_TRANSFORM_SUCC = 73;
    public static final int PAGE_TRANSFORM_PLAN_INFO_CONFIRM = 74;
    public static final int PAGE_PLAN_CONVERT_LIST = 75;
    public static final int PAGE_USER_LEVEL = 76;
    public static final int PAGE_BOOKING_FIXED = 77;
    public static final int PAGE_BOOKING_FIXED_SUCC = 78;
    public static final int PAGE_COUPON = 79;
    public static final int PAGE_FUND_NOTICE_DETAIL = 80;
    //基金首页 - 定投热门-选股，积累，选择基金界面
    public static final int SELECT_FUND = 10006;
    //选择登录方式
    public static final int PAGE_CHOOSE_LOGIN = 81;
    public static final int PAGE_XUEQIU_LOGIN = 82;
    public static final int PAGE_STATUS = 83;
    public static final int PAGE_PROFILE = 84;
    public static final int PAGE_SET_REAL_NAME = 85;
    public static final int PAGE_XUEQIU_ACCOUNT = 86;
    public static final int PAGE_OPEN_TRADE_LOGIN = 87;
    public static final int PAGE_SET_USER_PROFILE = 88;
    public static final int PAGE_POST = 89;
    public static final int PAGE_PROFILE_INFO = 90;
    public static final int PAGE_FUND_COMMENT = 91;
    public static final int MINE = 10001;
    public static final int INDEX = 10003;
    //社区
    public static final int SNS = 10007;

    /**
     * Identifier in the 1000 range, kept apart from both the page numbers and the 10000-range
     * values.
     */
    public static final int DIALOG_PASSWORD = 1001;

    // 交易 - 产品详情
    public static final int PAGE_PRODUCT_TRADE_DETAIL = 92;
    // 交易 - 基金持有页面
    public static final int PAGE_HOLDING = 93;
    // 开启交易-风险测评页面
    public static final int PAGE_SET_RISK_FOR_OPEN_TRADE_PAGE = 94;
    // 开启交易-输入密码页面
    public static final int PAGE_PASSWORD_PAGE_FOR_AIP = 95;

    //基金定投预约列表
    public static final int PAGE_AIP_LICAI_RESERVATION_LIST = 96;
    //定投预约-预约记录-选择换卡-选择手机号
    public static final int PAGE_CHOOSE_CHANGE_TEL = 97;
    // 定投预约-预约记录-换卡-验证原手机号
    public static final int PAGE_VERIFY_OLD_TEL = 98;
    // 定投预约-预约记录-换卡-验证身份证号
    public static final int PAGE_VERIFY_ID = 99;
    // 定投预约-预约记录-换卡-绑定新手机号
    public static final int PAGE_BIND_NEW_TEL = 100;
    // 定投预约-产品详情
    public static final int PAGE_PLAN_DETAIL_EXPLAIN = 101;
    //定投预约-消息中心
    public static final int PAGE_INNER_MESSAGE_DETAIL = 102;
    // 基金首页-定投界面-综合数据分析
    public static final int PAGE_ANALYSE = 103;
    // 银行卡列表-添加银行卡
    public static final int PAGE_ADD_BANK_CARD = 104;
    // 银行卡列表-支持的银行卡
    public static final int PAGE_BANK_CARD = 105;
    // 定投预约-预约记录-换卡-输入身份证号、手机号、验证码
    public static final int PAGE_SYNC_PHONE = 106;
    // 定投预约-预约记录-解绑银行卡-输入密码
    public static final int PAGE_PASSWORD_FOR_DELETE_BANK_CARD = 107;
    // 验证修改银行卡-输入密码
    public static final int PAGE_PASSWORD_FOR_CHANGE_SAFETY_BANK_CARD = 108;
    // 验证修改银行卡-输入姓名、收款卡号、身份证、所用手机号、验证码
    public static final int PAGE_CHANGE_SAFETY_CARD_LIST = 109;
    // 验证修改银行卡-上传照片
    public static final int PAGE_CHANGE_SAFETY_CARD_UPLOAD = 110;
    // 上传照片-样例
    public static final int PAGE_CHANGE_SAFETY_CARD_EXAMPLE = 111;
    // 安全修改银行卡-结果
    public static final int PAGE_CHANGE_SAFETY_CARD_SUCC = 112;
    // 定投购买的说明界面
    public static final int PAGE_AIP_EXPLAIN_INFO = 113;
    // 调仓详情
    public static final int PAGE_RATE_FUND = 114;
    // 调仓页面
    public static final int PAGE_RATE_PLAN = 115;
    // 股市页面
    public static final int PAGE_STOCK_MARKET = 116;
    // 定投计划详情
    public static final int PAGE_AIP_ITEM_DETAIL = 117;
    public static final int PAGE_AIP_PLAN_ITEM_DETAIL = 118;
    // 分享点击后弹出的对话框
    public static final int PAGE_SHARE_TYPE_LIST = 119;
    // 微信分享一周售出基金列表
    public static final int PAGE_WEEKLY_SALE = 120;
    // 定投计划-改计划-选择要调仓的定投计划
    public static final int PAGE_CASH_TRANSFORM_LIST = 121;
    // 定投计划-查看定投扣款说明
    public static final int PAGE_CASH_TRANSFORM_EXPLAIN_INFO = 122;
    // 定投计划-查看保留现金购买的基金列表
    public static final int PAGE_FUND_CASH_DETAIL = 123;
    // 预约记录页面-智享定投
    public static final int PAGE_INTELLIGENT_AIP = 124;
    // 定投计划-查看现金转换的基金列表
    public static final int PAGE_CASH_TRANSFORM_TO_FUND_LIST = 125;
    // 未付款说明
    public static final int PAGE_CASH_UNPAID_EXPLAIN = 126;
    // 输入交易密码界面-soter
    public static final int PAGE_PASSWORD_FOR_SOTER = 127;
    // 交易 - 交易密码设置
    public static final int PAGE_TRADE_PASSWORD_SETTING = 128;
    // 精选基金介绍页
    public static final int PAGE_SELECTED_FUND_PIC = 129;

    // 理财-产品详情
    public static final int PAGE_LICAI_DETAIL = 130;

    // 理财-取消预约-输入交易密码
    public static final int PAGE_PWD_CANCEL_LICAI = 131;
    // 选择自动转存(产品到期后的收益处理方式)
    public static final int PAGE_SEL_AUTO_TRANS_WAY = 132;
    // 调仓净值详情
    public static final int PAGE_RANK_DETAIL = 133;

    // 快速支付-选择银行卡
    public static final int PAGE_BANK_CARD_QUICK_PAY = 134;
    // 快速支付-绑卡
    public static final int PAGE_OPEN_BANK_CARD_QUICK_PAY = 135;

    // 组合理财-计划详情
    public static final int PAGE_GROUP_PLAN_DETAIL = 136;
    // 组合理财-投资计划
    public static final int PAGE_INVEST_PLAN = 137;
    // 组合理财-目标定收计划
    public static final int PAGE_YIELD_LIST = 138;
    // 组合理财-计划购买确认
    public static final int PAGE_GROUP_BUY = 140;
    // 组合理财-计划赎回确认
    public static final int PAGE_GROUP_SALE = 141;
    // 组合理财-计划(赎回/购买)-输入交易密码
    public static final int PAGE_PASSWORD_PAGE_FOR_GROUP_PLAN = 142;
    // 组合理财-计划-财富详情
    public static final int PAGE_FISCAL_DETAIL = 143;
    // 已购基金-排序页
    public static final int PAGE_SORT_SEL_FUND = 144;
    // 基金定投预约-高级设置
    public static final int PAGE_AIP_ADV_SETTING = 145;

    // 上传资产证明页面
    public static final int PAGE_ASSET_PROOF_PAGE = 148;
    // 风险提示页面
    public static final int PAGE_RISK_WARN_PAGE = 149;
    // 上传资产证明页
    public static final int PAGE_UPLOAD_ASSET_PROOF_PAGE = 150;

    /**
     * Declared after 148 to 150 but carries 146, so declaration order does not follow numeric
     * order here; 147 likewise appears further down.
     */
    public static final int PAGE_PE_PROGRESS_PAGE = 146;
    // 我的预约
    public static final int PAGE_PE_MY_RESERVATION = 151;
    // 我的认购
    public static final int PAGE_PE_MY_CONTRACT = 152;
    // 合约详情
    public static final int PAGE_PE_DETAIL = 153;
    // 退出智享-信托份额
    public static final int PAGE_PE_ITEM_DETAIL = 154;
    // 退出智享-输入交易密码
    public static final int PAGE_PWD_CANCEL_PE = 155;
    // 我的预约-预约购买
    public static final int PAGE_PE_BOOK_BUY = 156;
    // 马上购买
    public static final int PAGE_PE_BUY = 157;
    // 预约赎回
    public static final int PAGE_PE_BOOK_SALE = 158;
    // 投资数据展示页面
    public static final int PAGE_INVEST_DATA_DISPLAY_PAGE = 159;
    // 认购列表
    public static final int PAGE_PE_CONTRACT_DETAIL_LIST = 160;
    // 产品介绍页面
    public static final int PAGE_PE_PRODUCT_FIELDS = 161;
    // 赎回成功
    public static final int PAGE_MODIFY_PE_SALE_SUCC = 162;
    // 动态
    public static final int PAGE_DYNAMIC_TOPICS = 163;
    // 投资数据提示等待页面
    public static final int PAGE_INVEST_DATA_CONNECT_WAIT_PAGE = 164;
    // 修改投资数据页面
    public static final int PAGE_INVEST_DATA_MODIFY_PAGE = 165;

    // 投资数据提示页面
    public static final int PAGE_INVEST_DATA_CONNECT_PAGE = 147;

    // 用户认证页面
    public static final int PAGE_PE_AUTH_PAGE = 166;
    public static final int PAGE_INVEST_EXPERIENCE_PAGE = 167;
    public static final int PAGE_PE_AUTH_STATUS_PAGE = 168;
    public static final int PAGE_ASSET_PROOF_WAIT_PAGE = 169;
    public static final int PAGE_TRANSFORM_RESULT = 170;
    // 智享预约-转份额-预约购买
    public static final int PAGE_PE_TRANSFORM_RESULT = 171;
    public static final int PAGE_GTOUP_ORDER_DETAIL = 172;

    // 设置密码设置-定时锁定
    public static final int PAGE_ONLINE_TIME_SETTING = 173;
    // 锁定-认证
    public static final int PAGE_PASSWORD_FOR_LOCK = 174;

    // 基金换卡-换卡记录列表
    public static final int PAGE_CHANGE_CARD_RECORD = 175;
    // 基金换卡-换卡验证-email
    public static final int PAGE_CHANGE_CARD_EMAIL = 176;
    // 基金换卡-换卡验证-上传图片
    public static final int PAGE_CHANGE_CARD_UPLOAD = 177;
    // 基金换卡-原账号认证-上传照片
    public static final int PAGE_CHANGE_CARD_ENTER = 178;
    // 基金换卡-原账号认证-输入密码
    public static final int PAGE_PASSWORD_FOR_CHANGE_BANK_CARD = 179;
    // 基金换卡-账号顺延审核中提示页面
    public static final int PAGE_CHANGE_CARD_WAIT = 180;

    // 息费调整-标准费率
    public static final int PAGE_GROUP_ADJUST = 181;
    // 息费调整-调整后的费率
    public static final int PAGE_GROUP_ADJUST_SHOW = 182;
    // 息费调整-买入费率
    public static final int PAGE_GROUP_ADJUST_BUY = 183;
    // 息费调整-卖出费率
    public static final int PAGE_GROUP_ADJUST_SALE = 184;
    // 息费调整-成功
    public static final int PAGE_GROUP_ADJUST_SUCCESS = 185;

    // 反洗钱-卡照片识别
    public static final int PAGE_AML_IDCARD_UPLOAD = 186;

    // 外管局-持仓比例
    public static final int PAGE_HOLDING_PERCENT_LIST = 187;
    // 子基金-已购页
    public static final int PAGE_CHILD_FUND_HOLDING = 188;
    // 分红设置界面
    public static final int PAGE_GROUP_DIVIDENCE_SETTING = 189;
    // 基金排行页
    public static final int PAGE_AIP_RANK = 190;
    // 分析-报告页面
    public static final int PAGE_EVA_DEATIL = 191;
    // 组合-持仓
    public static final int PAGE_GROUP_HOLDING = 192;
    // 组合-组合净值、组合业绩
    public static final int PAGE_GROUP_NAV_AND_PERFORMANCE = 193;
    public static final int PAGE_GROUP_MANAGER = 194;
    // 现金宝-购买前输入密码页面
    public static final int PAGE_XJB_BUY_TRADE_PASSWORD = 195;

    // 认购条款确认
    public static final int PAGE_ZG_AUTH_PAGE = 196;

    // 资产证明-等待
    public static final int PAGE_ZG_ASSET_PROOF_WAIT_PAGE = 200;
    // 资产证明-选择上传照片类型
    public static final int PAGE_ZG_ASSET_PROOF_PAGE = 201;
    // 资产证明-上传资产证明
    public static final int PAGE_ZG_ASSET_PROOF_UPLOAD_PAGE = 202;
    // 提交数据介绍页
    public static final int PAGE_ZG_INVEST_EXPERIENCE_PAGE = 203;

    // 内部详情页
    public static final int PAGE_ZG_DETAIL = 204;
    // 累计投资-我的认购页
    public static final int PAGE_ZG_MY_CONTRACT = 205;
    // 累计投资申购详情页面
    public static final int PAGE_ZG_PRODUCT_FIELDS = 206;
    // 累计投资认购记录详情页面
    public static final int PAGE_ZG_CONTRACT_DETAIL_LIST = 207;
    // 累计投资认购进度页面
    public static final int PAGE_ZG_PROGRESS_PAGE = 208;
    // 累计投资-预约赎回
    public static final int PAGE_ZG_BOOK_SALE = 209;
    // 累计投资-转让
    public static final int PAGE_ZG_TRANSFORM_RESULT = 210;
    // 累计投资-认购
    public static final int PAGE_ZG_BUY = 211;
    // 累计投资-预约认购
    public static final int PAGE_ZG_BOOK_BUY = 212;
    // 累计投资-赎回成功
    public static final int PAGE_MODIFY_ZG_SALE_SUCC = 213;
    // 累计投资-我的预约-预约记录
    public static final int PAGE_ZG_MY_RESERVATION = 214;
    // 累计投资-退出智享-信托份额
    public static final int PAGE_ZG_ITEM_DETAIL = 215;
    // 累计投资-购买-输入交易密码
    public static final int PAGE_PE_BUY_TRADE_PASSWORD = 216;
    // 指数-热门基金列表
    public static final int PAGE_INDEX_MASS_LIST = 217;
    // 指数-搜索
    public static final int PAGE_SEARCH_INDEX = 218;
    // 指数-跟指列表
    public static final int PAGE_INDEX_DETAIL = 219;

    // 网络诊断
    public static final int PAGE_NET_DIAGNOSIS = 220;

    /**
     * Holds the Bundle reference passed to the constructor or to setData, not a copy, so later
     * changes the caller makes to that Bundle are visible through mData.
     */
    public Bundle mData;
    /**
     * Collects subscriptions from addSubscription so that onRemoved can cancel them all in one
     * call. After RxJava's SubscriptionList has been unsubscribed, it unsubscribes anything added
     * later at once, so subscriptions added after onRemoved do not stay active.
     */
    private final SubscriptionList subscriptionList = new SubscriptionList();
    /**
     * True from a visible() call until the next invisible() or onRemoved(); it starts false, so a
     * new page counts as hidden until visible() is called.
     */
    private boolean isVisible = false;


    /**
     * Root view that the host places on screen for this page.
     */
    public abstract View getView();

    public abstract int getPageID();

    /**
     * Activity that owns the page; the loading dialog is built on it and checks it with
     * isFinishing, so a null return here makes those calls throw.
     */
    public abstract Activity getHostActivity();

    /**
     * Only flips the flag and logs; a subclass that needs work on becoming visible must override
     * this and should keep calling super so isVisible() stays correct.
     */
    public void visible() {
        isVisible = true;
        Logger.log(getClass().getName() + "  : visible ");
    }

    public void invisible() {
        isVisible = false;
        Logger.log(getClass().getName() + "  : invisible ");
    }

    /**
     * Empty hooks that the host Activity can call from its own lifecycle methods; subclasses
     * override only the ones they need.
     */
    public void hostActivityOnDestroy(Activity activity) {

    }

    public void hostActivityOnStop(Activity activity) {

    }

    public void hostActivityOnResume(Activity activity) {

    }

    @Deprecated
    public void hostActivityOnNewIntent(Intent intent) {
    }

    /**
     * Empty by default; a subclass overrides this to receive the host's activity result for a
     * request it started.
     */
    public void hostActivityOnResult(final int requestCode, int resultCode, Intent data) {

    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Runs the teardown in a fixed order: the page is marked hidden, then all collected
     * subscriptions are cancelled, then the page leaves the EventBus. Checking isRegistered first
     * lets pages that never registered skip unregister, which EventBus would otherwise treat as an
     * unregister of an unknown subscriber.
     */
    public void onRemoved() {
        isVisible = false;
        Logger.log(getClass().getName() + "  : onRemoved ");
        subscriptionList.unsubscribe();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Adds the subscription to the shared list so onRemoved cancels it along with the rest.
     */
    public void addSubscription(Subscription sunscription) {
        subscriptionList.add(sunscription);
    }

    /**
     * Queried by the show methods: while it returns true the loading dialog is not shown, but the
     * show request is still counted.
     */
    public abstract boolean isInAnimation();

    /**
     * Returning false tells the caller the back event was not handled here; a subclass returns
     * true when it consumed the event itself.
     */
    public boolean onBackPressed(){
        Logger.log(getClass().getName() + "   : has not take back event ");
        return false;
    }

    public void hostActivityOnWindowFocusChanged(Activity activity,
                                                 boolean b) {

    }

    /**
     * Stores the given Bundle as is; setData can replace it later.
     */
    public BasePage(Bundle data){
        mData = data;
    }

    public void setData(Bundle data){
        mData = data;
    }

    /**
     * Counts the request first, then builds the dialog on first use. The text only reaches the
     * dialog when it is created, so later calls with different text keep the first label. If the
     * host is finishing at creation time, createLoadingDialog returns null and the next call tries
     * again.
     */
    public void showLoadingDialog(String text) {
        loadingCount ++;
        if (mLoadingDialog == null) {
            mLoadingDialog = createLoadingDialog(getHostActivity(), text);
        }

        // The dialog is shown only when it exists, is not already on screen, the host is not
        // finishing and no animation is running. A request made during an animation is counted but
        // not shown, and nothing here shows it later.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !getHostActivity().isFinishing() && !isInAnimation()) {
            Logger.log(getClass().getName() + "  showLoading ");
            mLoadingDialog.show();
        }
    }

    /**
     * Number of show requests not yet matched by a dismiss. A cancel by the back key clears it.
     */
    int loadingCount = 0;
    /**
     * Same steps as the text version, except that a dialog built here gets an empty label, and
     * that label stays for the dialog's whole life.
     */
    public void showLoadingDialog() {
        loadingCount ++;
        if (mLoadingDialog == null) {
            mLoadingDialog = createLoadingDialog(getHostActivity(), "");
        }

        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !getHostActivity().isFinishing() && !isInAnimation()) {
            Logger.log(getClass().getName() + "  showLoading ");
            mLoadingDialog.show();
        }
    }

    /**
     * The count drops on every call, whether or not the dialog is on screen, but never below
     * zero.
     */
    public void dismissLoadingDialog() {
        if (loadingCount > 0) {
            loadingCount --;
        }
        // The dialog closes only when the count has reached zero. Example: two show calls give a
        // count of 2. The first dismiss brings it to 1 and leaves the dialog up; the second brings
        // it to 0 and closes it. A dialog that was never shown (for instance during an animation)
        // is not touched, but its count still drops.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            Logger.log(getClass().getName() + "  dismissLoadingDialog ");
            if (loadingCount <= 0) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Created lazily by the first show call and reused for the page's life; it stays null while
     * creation keeps failing.
     */
    private Dialog mLoadingDialog;

    /**
     * Returns null when there is no host or the host is finishing, so callers must handle a null
     * dialog. Building a Dialog on a finishing Activity could fail once it is shown.
     */
    public Dialog createLoadingDialog(Activity hostActivity, String text) {
        if (hostActivity == null || hostActivity.isFinishing()) {
            return null;
        }
        Dialog loadingDialog = new Dialog(hostActivity);
        // Lets the back key or an outside touch cancel the dialog. The cancel listener then zeroes
        // the count, so show requests made before the cancel cannot keep a later dialog on screen
        // after its own dismiss. Example: with a count of 3, a cancel sets it to 0. The next show
        // makes it 1, and a single dismiss closes the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadingCount = 0;
            }
        });
        // A fully transparent window background, so only the inflated progress view is visible and
        // not the default dialog frame.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.argb(0, 0, 0, 0)));
        // Android requires window features to be requested before content is set; calling this
        // after setContentView below would throw.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The label is a TextView in the progress layout; the text passed in is shown there, with
        // an empty string giving an empty label.
        View v = View.inflate(hostActivity, R.layout.progress_view, null);
        TextView textView = (TextView) v.findViewById(R.id.load_more_text);
        textView.setText(text);
        loadingDialog.setContentView(v);
        return loadingDialog;
    }

    /**
     * Empty hook that subclasses can override; nothing in this class calls it.
     */
    public void reportPageParam() {

    }

}
