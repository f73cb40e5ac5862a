/*
 * Registers the account module's pages with the app's UI router. getHosts supplies the host names
 * this router answers for. initMap fills two inherited tables: routeMapper is keyed by URL path,
 * and pageIdMapper is keyed by a numeric page id held as a string. Most pages get one path and one
 * id, placed side by side, so a page can be reached either way; a few get extra paths or no id at
 * all. Some path keys are written as regular expressions, and the holding routes use a named group
 * key_code. The base class's initMap runs first, and this module's entries are added after it.
 */
package com.sollenex.fund.router;

import com.sollenex.fund.account.analyse.AnalysePage;
import com.sollenex.fund.account.analyse.HoldingPercentListPage;
import com.sollenex.fund.account.asset.AssetProofPage;
import com.sollenex.fund.account.asset.AssetProofWaitPage;
import com.sollenex.fund.account.asset.InvestDataConnectPage;
import com.sollenex.fund.account.asset.InvestDataDisplayPage;
import com.sollenex.fund.account.asset.InvestDataModifyPage;
import com.sollenex.fund.account.asset.InvestDataWaitPage;
import com.sollenex.fund.account.asset.InvestExperiencePage;
import com.sollenex.fund.account.asset.UploadAssetProofPage;
import com.sollenex.fund.account.asset.ZgAssetProofPage;
import com.sollenex.fund.account.asset.ZgAssetProofWaitPage;
import com.sollenex.fund.account.asset.ZgInvestExperiencePage;
import com.sollenex.fund.account.asset.ZgUploadAssetProofPage;
import com.sollenex.fund.account.bankcard.BankCardPage;
import com.sollenex.fund.account.bankcard.BankCardsPage;
import com.sollenex.fund.account.bankcard.ChangeCardEmailPage;
import com.sollenex.fund.account.bankcard.ChangeCardEnterPage;
import com.sollenex.fund.account.bankcard.ChangeCardRecordPage;
import com.sollenex.fund.account.bankcard.ChangeCardUploadPage;
import com.sollenex.fund.account.bankcard.ChangeCardWaitPage;
import com.sollenex.fund.account.bankcard.ChangeSafetyCardExamplePage;
import com.sollenex.fund.account.bankcard.ChangeSafetyCardListPage;
import com.sollenex.fund.account.bankcard.ChangeSafetyCardSuccPage;
import com.sollenex.fund.account.bankcard.ChangeSafetyCardUploadImagePage;
import com.sollenex.fund.account.bankcard.OpenQuickPayPage;
import com.sollenex.fund.account.bankcard.PasswordForChangeBankcardPage;
import com.sollenex.fund.account.bankcard.PasswordForDeleteBankcardPage;
import com.sollenex.fund.account.bankcard.PasswordPageForChangeSafetyCardPage;
import com.sollenex.fund.account.bankcard.QuickPayPage;
import com.sollenex.fund.account.bankcard.SyncPhoneNOPage;
import com.sollenex.fund.account.changetel.BindNewTelPage;
import com.sollenex.fund.account.changetel.ChooseChangeTelPage;
import com.sollenex.fund.account.changetel.VerifyIDpage;
import com.sollenex.fund.account.changetel.VerifyOldTelPage;
import com.sollenex.fund.account.holding.ChildFundHoldingPage;
import com.sollenex.fund.account.holding.DailyGainPage;
import com.sollenex.fund.account.holding.HoldingPage;
import com.sollenex.fund.account.holding.HoldingTradeDetailPage;
import com.sollenex.fund.account.holding.XJBHoldingPage;
import com.sollenex.fund.account.level.UserLevelPage;
import com.sollenex.fund.account.login.ChooseLoginPage;
import com.sollenex.fund.account.login.LoginPage;
import com.sollenex.fund.account.login.LoginResultPage;
import com.sollenex.fund.account.login.SetUserProfilePage;
import com.sollenex.fund.account.login.XueqiuLoginPage;
import com.sollenex.fund.account.message.inner.InnerMessageDetailPage;
import com.sollenex.fund.account.message.inner.InnerMessagePage;
import com.sollenex.fund.account.opentrade.AddBankPage;
import com.sollenex.fund.account.opentrade.BindBankPage;
import com.sollenex.fund.account.opentrade.EnterBankCardPage;
import com.sollenex.fund.account.opentrade.OpenTradeLoginPage;
import com.sollenex.fund.account.opentrade.SetRealNamePage;
import com.sollenex.fund.account.opentrade.SupportBankCardPage;
import com.sollenex.fund.account.password.ModifyTradePwdPage;
import com.sollenex.fund.account.password.ModifyUserPwdPage;
import com.sollenex.fund.account.password.PasswordForTencentSoter;
import com.sollenex.fund.account.password.PasswordPage;
import com.sollenex.fund.account.password.PasswordPageForLock;
import com.sollenex.fund.account.password.TradePasswordPage;
import com.sollenex.fund.account.password.lock.FingerprintLockPage;
import com.sollenex.fund.account.password.lock.LockPage;
import com.sollenex.fund.account.setting.AMLIdcardUploadPage;
import com.sollenex.fund.account.setting.AboutPage;
import com.sollenex.fund.account.setting.NetDiagnosisPage;
import com.sollenex.fund.account.setting.OnlineTimeSettingPage;
import com.sollenex.fund.account.setting.PaintedEggPage;
import com.sollenex.fund.account.setting.SetRiskWebviewPage;
import com.sollenex.fund.account.setting.TradeAccountSettingPage;
import com.sollenex.fund.account.setting.UserAccountPage;
// import com.sollenex.fund.account.setting.XueqiuAccountPage;
import com.sollenex.fund.account.sharetype.GroupDividenceSettingPage;
// import com.sollenex.fund.account.sharetype.SelectGainTransWayPage;
// import com.sollenex.fund.account.sharetype.ShareTypeListPage;
// import com.sollenex.fund.account.sharetype.ShareTypePage;
import com.sollenex.fund.account.tradeorder.AIPAndLicaiReservationPage;
import com.sollenex.fund.account.tradeorder.AIPDetailInfoPage;
import com.sollenex.fund.account.tradeorder.AIPItemDetailPage;
import com.sollenex.fund.account.tradeorder.CashUnpaidExplainPage;
import com.sollenex.fund.account.tradeorder.GroupOrderDetailPage;
import com.sollenex.fund.account.tradeorder.LicaiItemDetailPage;
import com.sollenex.fund.account.tradeorder.PEItemDetailPage;
import com.sollenex.fund.account.tradeorder.PeMyReserveOrderPage;
import com.sollenex.fund.account.tradeorder.PlanOrderDetailPage;
import com.sollenex.fund.account.tradeorder.PlanTradeDetailItemListPage;
import com.sollenex.fund.account.tradeorder.TradeOrderPage;
import com.sollenex.fund.account.tradeorder.XJBTradeOrderPage;
import com.sollenex.fund.account.tradeorder.ZgItemDetailPage;
import com.sollenex.fund.account.tradeorder.ZgMyReserveOrderPage;
import com.sollenex.fund.commonlib.ui.uiRouter.BaseModuleUiRouter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no fields of its own; every mapping it makes goes into the routeMapper and pageIdMapper
 * tables inherited from BaseModuleUiRouter.
 */
public class FundUiRouter extends BaseModuleUiRouter {

	@Override
	public ArrayList<String> getHosts() {
		// Each call builds a new ArrayList, so a caller that changes the returned list does not
		// affect later calls. Arrays.asList alone gives a fixed-size view, so copying it in with
		// addAll yields a list that can still grow.
		ArrayList<String> list = new ArrayList<>();
		// Splitting the literal on commas yields exactly two host names. Nothing trims the pieces,
		// so a space written next to a comma would stay part of a host name.
		list.addAll(Arrays.asList("funds.example,fundapp.example".split(",")));

		return list;
	}

	@Override
	public void initMap() {
		// Called before any put below, so the base router's own setup is in place first and this
		// module's entries are added on top of it.
		super.initMap();

		// Routes to pages that are not in the build (see the README's "Still out") or stand nowhere
		// (XueqiuAccountPage, SelectGainTransWayPage, ShareTypeListPage) stay commented.

		routeMapper.put("/group/divident/setting", GroupDividenceSettingPage.class);    //设置
		// Page ids are string keys, not numbers, so "189" and "0189" would be different keys. Each
		// page id below is used for one page only.
		pageIdMapper.put("189", GroupDividenceSettingPage.class);

		routeMapper.put("/modify/pwd", ModifyUserPwdPage.class);    //账户安全：修改登录密码
		pageIdMapper.put("21", ModifyUserPwdPage.class);

		routeMapper.put("/pwd/lock", PasswordPageForLock.class);    //账户安全：密码锁
		pageIdMapper.put("174", PasswordPageForLock.class);

		routeMapper.put("/finger/lock", FingerprintLockPage.class);    //账户安全：指纹锁
		pageIdMapper.put("66", FingerprintLockPage.class);

		routeMapper.put("/gesture/lock", LockPage.class);    //账户安全：手势锁
		pageIdMapper.put("32", LockPage.class);

		// This page and the one at "/setting/pwd" map to different classes, PasswordPage with id
		// "5" and TradePasswordPage with id "128". Path keys are matched as written, so a link
		// must carry the exact string.
		routeMapper.put("/setting/password", PasswordPage.class);
		pageIdMapper.put("5", PasswordPage.class);

		routeMapper.put("/modifypwd", ModifyTradePwdPage.class);    //账户安全：修改交易密码
		pageIdMapper.put("24", ModifyTradePwdPage.class);

		routeMapper.put("/pwd/soter", PasswordForTencentSoter.class);    //账户安全：TencentSoter密码
		pageIdMapper.put("127", PasswordForTencentSoter.class);

		routeMapper.put("/setting/pwd", TradePasswordPage.class);    //账户安全：设置交易密码
		pageIdMapper.put("128", TradePasswordPage.class);

		// The pages with a zg path share a block of ids from "200" to "203", and each one sits
		// beside a non-zg page with a matching path.
		routeMapper.put("/invest/experience/zg", ZgInvestExperiencePage.class);
		pageIdMapper.put("203", ZgInvestExperiencePage.class);

		routeMapper.put("/invest/data/collect", InvestDataConnectPage.class);
		pageIdMapper.put("147", InvestDataConnectPage.class);

		routeMapper.put("/asset/proof/zg", ZgAssetProofPage.class);    //资产证明&年龄验证：资产证明
		pageIdMapper.put("201", ZgAssetProofPage.class);

		routeMapper.put("/invest/experience", InvestExperiencePage.class);    //资产证明&年龄验证：投资经验
		pageIdMapper.put("167", InvestExperiencePage.class);

		// Path keys are stored exactly as spelled here, so a caller must send "/invest/data/waite"
		// and, further down, "/invest/data/desplay" in this form for these entries to be found.
		routeMapper.put("/invest/data/waite", InvestDataWaitPage.class);    //资产证明&年龄验证：等待录入
		pageIdMapper.put("164", InvestDataWaitPage.class);

		routeMapper.put("/asset/proof/wait/zg", ZgAssetProofWaitPage.class);    //资产证明&年龄验证：等待上传
		pageIdMapper.put("200", ZgAssetProofWaitPage.class);

		routeMapper.put("/invest/data/desplay", InvestDataDisplayPage.class); //资产证明&年龄验证：信息展示
		pageIdMapper.put("159", InvestDataDisplayPage.class);

		routeMapper.put("/upload/asset/proof", UploadAssetProofPage.class);    //资产证明&年龄验证：上传资产证明
		pageIdMapper.put("150", UploadAssetProofPage.class);

		routeMapper.put("/invest/data/modify", InvestDataModifyPage.class); //资产证明&年龄验证：修改信息
		pageIdMapper.put("165", InvestDataModifyPage.class);

		routeMapper.put("/upload/asset/proof/zg", ZgUploadAssetProofPage.class);    //资产证明&年龄验证：上传资产证明图片
		pageIdMapper.put("202", ZgUploadAssetProofPage.class);

		// "/asset/proof" and "/asset/proof/wait" are separate literal keys. One is a prefix of the
		// other, so whether a longer path can reach the shorter entry depends on the base router's
		// lookup, not on anything here.
		routeMapper.put("/asset/proof", AssetProofPage.class);    //资产证明&年龄验证：填写资产证明信息
		pageIdMapper.put("148", AssetProofPage.class);

		routeMapper.put("/asset/proof/wait", AssetProofWaitPage.class);    //资产证明&年龄验证：等待上传资产证明信息
		pageIdMapper.put("169", AssetProofWaitPage.class);

		routeMapper.put("/inner/msg", InnerMessagePage.class);    //个人中心：站内信主页面
		pageIdMapper.put("25", InnerMessagePage.class);

		routeMapper.put("/inner/msg/detail", InnerMessageDetailPage.class);    //个人中心：站内信详情页面
		pageIdMapper.put("102", InnerMessageDetailPage.class);

		// routeMapper.put("/share/type", ShareTypePage.class);    //个人中心：开通分红方式
		// pageIdMapper.put("33", ShareTypePage.class);

		// routeMapper.put("/dividend", ShareTypeListPage.class);    //个人中心：分红方式
		// pageIdMapper.put("119", ShareTypeListPage.class);

		// routeMapper.put("/setting/sharetype/way", SelectGainTransWayPage.class);    //个人中心：收益结转方式
		// pageIdMapper.put("132", SelectGainTransWayPage.class);

		routeMapper.put("/change/tel", ChooseChangeTelPage.class);    //个人中心：修改手机号
		// The phone-change flow uses consecutive ids "97" to "100" in the order the pages are
		// listed: choose, verify the old number, verify identity, bind the new number.
		pageIdMapper.put("97", ChooseChangeTelPage.class);

		routeMapper.put("/verify/tel", VerifyOldTelPage.class);    //个人中心：修改手机号：验证原手机号
		pageIdMapper.put("98", VerifyOldTelPage.class);

		routeMapper.put("/verify/id", VerifyIDpage.class);    //个人中心：修改手机号：验证身份信息
		pageIdMapper.put("99", VerifyIDpage.class);

		routeMapper.put("/bind/tel", BindNewTelPage.class);    //个人中心：修改手机号：绑定新手机
		pageIdMapper.put("100", BindNewTelPage.class);

		routeMapper.put("/set/realname", SetRealNamePage.class);    //资金账号设置：设置真实姓名
		pageIdMapper.put("85", SetRealNamePage.class);

		routeMapper.put("/enter/bank/card", EnterBankCardPage.class);    //资金账号设置：填写银行卡信息
		pageIdMapper.put("13", EnterBankCardPage.class);

		routeMapper.put("/add/bank", AddBankPage.class);    //资金账号设置：银行录入
		pageIdMapper.put("104", AddBankPage.class);

		routeMapper.put("/open/trade", OpenTradeLoginPage.class);    //资金账号设置：开户登录页面
		pageIdMapper.put("87", OpenTradeLoginPage.class);

		// SupportBankCardPage is registered under two paths, the second of which follows at once,
		// but under only one page id. An id lookup reaches it through "40", while either path
		// leads to the same class.
		routeMapper.put("/bankLimit", SupportBankCardPage.class);
		pageIdMapper.put("40", SupportBankCardPage.class);
		routeMapper.put("/openaccount/bankLimit", SupportBankCardPage.class);

		routeMapper.put("/bind/card", BindBankPage.class);    //资金账号设置：绑定银行卡页面
		pageIdMapper.put("8", BindBankPage.class);

		// The pages from here to the analysis block are order and plan detail screens. Each has
		// one path and one id, and no two share a key.
		routeMapper.put("/licai/detail", LicaiItemDetailPage.class);    //理财子页面
		pageIdMapper.put("130", LicaiItemDetailPage.class);

		routeMapper.put("/aip/licai/reservation", AIPAndLicaiReservationPage.class);    //理财子页面
		pageIdMapper.put("96", AIPAndLicaiReservationPage.class);

		routeMapper.put("/plan/order/detail", PlanOrderDetailPage.class);    //交易子页面
		pageIdMapper.put("45", PlanOrderDetailPage.class);

		routeMapper.put("/group/plan/trade/list", GroupOrderDetailPage.class);    //交易子页面
		pageIdMapper.put("172", GroupOrderDetailPage.class);

		routeMapper.put("/pe/reserve/detail", PEItemDetailPage.class);    //交易子页面
		pageIdMapper.put("154", PEItemDetailPage.class);

		routeMapper.put("/pe/reserve/orders", PeMyReserveOrderPage.class);    //交易子页面
		pageIdMapper.put("151", PeMyReserveOrderPage.class);

		routeMapper.put("/trade/order", TradeOrderPage.class);    //交易子页面
		pageIdMapper.put("18", TradeOrderPage.class);

		// The zg reserve pages take ids "214" and "215". Their paths mirror the
		// "/pe/reserve/orders" and "/pe/reserve/detail" entries above, but they map to separate
		// classes.
		routeMapper.put("/zg/reserve/orders", ZgMyReserveOrderPage.class);
		pageIdMapper.put("214", ZgMyReserveOrderPage.class);

		routeMapper.put("/zg/reserve/detail", ZgItemDetailPage.class);
		pageIdMapper.put("215", ZgItemDetailPage.class);

		routeMapper.put("/plan/tradedetail/list", PlanTradeDetailItemListPage.class);    //交易子页面
		pageIdMapper.put("118", PlanTradeDetailItemListPage.class);

		// "/xjb/trade/orders" is an order list. The XJB holding page at "/xjb" near the end of
		// this method is a different class under a different id.
		routeMapper.put("/xjb/trade/orders", XJBTradeOrderPage.class);
		pageIdMapper.put("57", XJBTradeOrderPage.class);

		routeMapper.put("/aip/detail", AIPDetailInfoPage.class);
		pageIdMapper.put("64", AIPDetailInfoPage.class);

		routeMapper.put("/aip/item/detail", AIPItemDetailPage.class);    //交易子页面
		pageIdMapper.put("117", AIPItemDetailPage.class);

		routeMapper.put("/cash/unpaid/explain", CashUnpaidExplainPage.class);    //交易子页面
		pageIdMapper.put("126", CashUnpaidExplainPage.class);

		routeMapper.put("/holding/percent/list", HoldingPercentListPage.class);    //分析
		pageIdMapper.put("187", HoldingPercentListPage.class);

		routeMapper.put("/analysis/assets", AnalysePage.class);    //分析
		pageIdMapper.put("103", AnalysePage.class);

		// The bank card pages use two path families. The "/bank/cards/changecard/..." paths take
		// ids "175" to "180", and the "/change/safecard/..." paths take ids "108" to "112".
		routeMapper.put("/pwd/delete/bank", PasswordForDeleteBankcardPage.class);    //银行卡
		pageIdMapper.put("107", PasswordForDeleteBankcardPage.class);

		routeMapper.put("/open/quick/pay", OpenQuickPayPage.class);    //银行卡
		pageIdMapper.put("135", OpenQuickPayPage.class);

		routeMapper.put("/bank/cards/changecard/email", ChangeCardEmailPage.class);    //银行卡
		pageIdMapper.put("176", ChangeCardEmailPage.class);

		routeMapper.put("/pwd/change/safecard", PasswordPageForChangeSafetyCardPage.class);    //银行卡
		pageIdMapper.put("108", PasswordPageForChangeSafetyCardPage.class);

		routeMapper.put("/change/safecard/list", ChangeSafetyCardListPage.class);    //银行卡
		pageIdMapper.put("109", ChangeSafetyCardListPage.class);

		routeMapper.put("/quick/pay", QuickPayPage.class);    //银行卡
		pageIdMapper.put("134", QuickPayPage.class);

		routeMapper.put("/bank/cards/changecard/password", PasswordForChangeBankcardPage.class);    //银行卡
		pageIdMapper.put("179", PasswordForChangeBankcardPage.class);

		routeMapper.put("/change/safecard/succ", ChangeSafetyCardSuccPage.class);    //银行卡
		pageIdMapper.put("112", ChangeSafetyCardSuccPage.class);

		routeMapper.put("/sync/phone", SyncPhoneNOPage.class);    //银行卡
		pageIdMapper.put("106", SyncPhoneNOPage.class);

		routeMapper.put("/bank/cards/changecard/entrance", ChangeCardEnterPage.class);    //银行卡
		pageIdMapper.put("178", ChangeCardEnterPage.class);

		// "/bankcard" and "/bankcards", at "105" and "30", are distinct keys for two classes. A
		// single missing letter in a link therefore opens a different page.
		routeMapper.put("/bankcard", BankCardPage.class);    //银行卡
		pageIdMapper.put("105", BankCardPage.class);

		routeMapper.put("/bank/cards/changecard/record", ChangeCardRecordPage.class);    //银行卡
		pageIdMapper.put("175", ChangeCardRecordPage.class);

		routeMapper.put("/bank/cards/changecard/wait", ChangeCardWaitPage.class);    //银行卡
		pageIdMapper.put("180", ChangeCardWaitPage.class);

		routeMapper.put("/change/safecard/upload", ChangeSafetyCardUploadImagePage.class);    //银行卡
		pageIdMapper.put("110", ChangeSafetyCardUploadImagePage.class);

		routeMapper.put("/bankcards", BankCardsPage.class);    //银行卡
		pageIdMapper.put("30", BankCardsPage.class);

		routeMapper.put("/change/safecard/example", ChangeSafetyCardExamplePage.class);    //银行卡
		pageIdMapper.put("111", ChangeSafetyCardExamplePage.class);

		routeMapper.put("/bank/cards/changecard/upload", ChangeCardUploadPage.class);    //银行卡
		pageIdMapper.put("177", ChangeCardUploadPage.class);

		routeMapper.put("/userlevel", UserLevelPage.class);
		pageIdMapper.put("76", UserLevelPage.class);

		routeMapper.put("/aml/idcard/upload", AMLIdcardUploadPage.class);    //设置
		pageIdMapper.put("186", AMLIdcardUploadPage.class);

		routeMapper.put("/online/time/setting", OnlineTimeSettingPage.class);    //设置
		pageIdMapper.put("173", OnlineTimeSettingPage.class);

		// "/setting/account" and "/account/detail" below carry the low ids "3" and "4", next to
		// "5" for "/setting/password" above.
		routeMapper.put("/setting/account", UserAccountPage.class);    //设置
		pageIdMapper.put("3", UserAccountPage.class);

		// routeMapper.put("/xueqiu/account", XueqiuAccountPage.class);    //设置
		// pageIdMapper.put("86", XueqiuAccountPage.class);

		routeMapper.put("/about/us", AboutPage.class);    //设置
		pageIdMapper.put("54", AboutPage.class);

		routeMapper.put("/account/detail", TradeAccountSettingPage.class);    //设置
		pageIdMapper.put("4", TradeAccountSettingPage.class);

		routeMapper.put("/painted/egg", PaintedEggPage.class);    //设置
		pageIdMapper.put("55", PaintedEggPage.class);

		routeMapper.put("/set/risk/web", SetRiskWebviewPage.class);    //设置
		pageIdMapper.put("94", SetRiskWebviewPage.class);

		// NetDiagnosisPage has the highest id in this method, "220".
		routeMapper.put("/net/diagnosis", NetDiagnosisPage.class);    //设置
		pageIdMapper.put("220", NetDiagnosisPage.class);

		// The login pages have no shared prefix in their paths, so each one must be routed by its
		// own exact key or by its id.
		routeMapper.put("/choose/login", ChooseLoginPage.class);
		pageIdMapper.put("81", ChooseLoginPage.class);

		routeMapper.put("/setprofile", SetUserProfilePage.class);
		pageIdMapper.put("88", SetUserProfilePage.class);

		routeMapper.put("/login/result", LoginResultPage.class);
		pageIdMapper.put("51", LoginResultPage.class);

		routeMapper.put("/xueqiu/login", XueqiuLoginPage.class);
		pageIdMapper.put("82", XueqiuLoginPage.class);

		routeMapper.put("/account/login", LoginPage.class);
		pageIdMapper.put("9", LoginPage.class);

		routeMapper.put("/daily/gain", DailyGainPage.class);
		pageIdMapper.put("62", DailyGainPage.class);

		routeMapper.put("/holding/trade/detail", HoldingTradeDetailPage.class);
		pageIdMapper.put("92", HoldingTradeDetailPage.class);

		routeMapper.put("/child/holding/fund", ChildFundHoldingPage.class);
		// The next key is a regular expression with no "^" anchor. If it is used as a Java
		// pattern, "/position/strategy/fund/a/b" matches, and so does
		// "/position/strategy/fund/ab", because each "/?" is optional and each \S+ needs only one
		// character. \S also matches "/", so deeper paths match too.
		pageIdMapper.put("188", ChildFundHoldingPage.class);
		// No "^" anchor. This pattern and the "^/position/strategy/(?<key_code>\\d+)" route below
		// do not overlap. That route needs digits straight after "strategy/", and "fund" is not
		// digits.
		routeMapper.put("/position/strategy/fund/?\\S+/?\\S+$", ChildFundHoldingPage.class);

		routeMapper.put("/holding", HoldingPage.class);    //持有
		// The literal "/holding" path and id "93" carry no fund code. The two pattern routes that
		// follow put the code into the named group key_code instead.
		pageIdMapper.put("93", HoldingPage.class);
		// With Java's named groups, "/position/fund/161725" would capture "161725" as key_code.
		// The "^" anchors the match to the start of the path, but nothing anchors the end.
		routeMapper.put("^/position/fund/(?<key_code>\\d+)", HoldingPage.class);    //持有页面,holdingPage
		// Only digits are captured. A path like "/position/strategy/abc" does not match this
		// pattern, and the strategy fund pattern above does not match it either, because it needs
		// "fund" after "strategy/".
		routeMapper.put("^/position/strategy/(?<key_code>\\d+)", HoldingPage.class);    //持有页面

		routeMapper.put("/xjb", XJBHoldingPage.class);    //持有
		pageIdMapper.put("27", XJBHoldingPage.class);

		// A literal path with a fixed code that opens XJBHoldingPage without a page id. Id lookups
		// reach this class only through "27", and this key matches only the exact string, leading
		// zeros included.
		routeMapper.put("/fund/000730", XJBHoldingPage.class);    //持有
	}
}
