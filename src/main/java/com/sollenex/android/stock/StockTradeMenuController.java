/*
 * Builds the floating action menu for one stock quote and acts on its item clicks.
 * bindFloatingMenu adds at most one item, chosen from the quote type, the xy login state and
 * cached derivative configs. isTabSelected routes the clicked id to a trade panel, a web page, a
 * login prompt or an order screen. isFundQuote is set only by updateQuote, which also lazily
 * builds the two trade panels, so updateQuote must run before binding for the fund branch to
 * apply. Between refreshQuote and onPageShown the controller is registered on EventBus. Its
 * account-switch handlers store the chosen account type, which the next trade click reads back.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.HashUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.SNBFloatingActionMenu;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.GotoNativeBrokerEvent;
import com.sollenex.android.trade.TradeAccountExpiry;
import com.sollenex.android.trade.TradeAccountExpiryItem;
import com.sollenex.android.trade.TradeAccountProvider;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;
import com.sollenex.android.trade.fragment.DerivativeOptionsPopup;
import com.sollenex.android.trade.fragment.StockTradeFragment;
import com.sollenex.android.trade.fragment.TradeOptionsController;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.xueying.XYTradeAccount;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.stock.StockPankouProvider;
import com.sollenex.stock.StockViewCallback;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.tradedata.TextValue;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.FdAccount;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * content :下单菜单
 */
public class StockTradeMenuController implements StockViewCallback {
    /**
     * Lazily built by ensureViews. Used when a trade click does not go down the xy order path, and
     * as the stock-info source for accountProvider.
     */
    private StockTradeFragment tradeFragment;
    /**
     * Lazily built by ensureViews. Shown when a trade click resolves to the xy order path, or when
     * an xy switch event carries expire value 3.
     */
    private TradeOptionsController pankouTradeFragment;
    /**
     * Built only on the first derivative click, with the config list loaded by the latest
     * bindFloatingMenu call, and reused afterwards.
     */
    private DerivativeOptionsPopup derivativeFragment;
    private AppBaseFragment host;
    private StockQuote quote;
    private StockPankouProvider tradeListener;
    /**
     * Set only in the last branch of bindFloatingMenu. It holds the cached configs whose symbol
     * list contains this quote's symbol.
     */
    private List<JsonObject> derivativeConfigs;
    /**
     * 基金指数判断
     **/
    private boolean isFundQuote = false;

    /**
     * The panels are not built here; updateQuote or a click creates them through ensureViews.
     */
    public StockTradeMenuController(AppBaseFragment host, StockPankouProvider tradeListener, StockQuote quote) {
        this.quote = quote;
        this.host = host;
        this.tradeListener = tradeListener;
    }

    @Override
    public void bindFloatingMenu(SNBFloatingActionMenu optionMenu) {
        AccountManager accountManager = AccountManager.getInstance();
        XidSession session = accountManager.getSession();
        // Counts as logged in only when a session exists, the account status is present and that
        // status grants trade access.
        boolean hasXYAccountLoggedIn = session != null && accountManager.getAccountStatus() != null && accountManager.getAccountStatus().hasTradeAccess();//是否有xy账户已经登陆
        int type = quote.getType();
        // Warrants, fund-like types and types 80 and 26 get no menu item at all.
        if (StockUtils.isWarrant(quote.getType()) || quote.getType() == 80 || quote.getType() == 26 || StockUtils.isFundLike(quote.getType())) {
            //warrant
            //fund -then hide menu directly
        } else if (!quote.isGangGuTong() && !StockUtils.isOptionType(quote.getType()) && TradeNavigator.isTradeSupported(quote)) {
            // When rank is degraded and no xy account is logged in, the open-account item replaces
            // the trade item.
            if (XYTradeStorageHelp.isRankDegraded() && !hasXYAccountLoggedIn) {
                optionMenu.addItemWithColor(MENU_OPEN, ResourceUtil.getString(R.string.stock_detail_menu_open),
                        ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_kaihu, host.getActivity().getTheme()),
                        ResourceUtil.getColor(R.color.org));
            } else {
                optionMenu.addItemWithColor(MENU_TRADE, ResourceUtil.getString(R.string.stock_detail_menu_trade),
                        ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_jiaoyi, host.getActivity().getTheme()),
                        ResourceUtil.getColor(R.color.org));
            }
        } else if (quote.getType() != 31 && quote.getType() != 3) {
            if (StockUtils.isPreIpo(quote)) {
                // The pre-IPO info page applies to type 11 or bond types, and only when status is
                // 0. For example, type 11 with status 1 falls through to the type 14 check and
                // then the FUND_OUT check.
                boolean isPreIpo = (quote.type == 11 || StockUtils.isBondType(quote.type));
                boolean isUrlPreIpo = isPreIpo & (quote.status == 0);
                if (isUrlPreIpo) {
                    optionMenu.addItem(MENU_PREIPO_INFO, ResourceUtil.getString(R.string.trans_type_preipo_info),
                            ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_guzhaixiangqing, host.getActivity().getTheme()));
                } else if (quote.type == 14 & quote.status == 0) {
                    optionMenu.addItem(MENU_BOND_PREIPO_INFO, ResourceUtil.getString(R.string.trans_type_bond_preipo_info),
                            ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_guzhaixiangqing, host.getActivity().getTheme()));
                } else if (FUND_OUT == type) {
                    optionMenu.addItem(MENU_PREIPO_SALE_OUT, ResourceUtil.getString(R.string.trans_type_repurchase_sale_out),
                            ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_jiechu, host.getActivity().getTheme()));
                } else {
                    optionMenu.addItemWithColor(MENU_TRADE, ResourceUtil.getString(R.string.stock_detail_menu_trade),
                            ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_jiaoyi, host.getActivity().getTheme()),
                            ResourceUtil.getColor(R.color.org));
                }

            } else if (isFundQuote) {
                // ETF fund quotes get the uncoloured buy-in label. Other fund quotes, such as
                // indexes, get the coloured buy-index label. Both use the same item id.
                if (StockUtils.isEtfType(type)) {
                    optionMenu.addItem(MENU_FUND_OPEN, ResourceUtil.getString(R.string.dj_buy_in),
                            ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_goumai, host.getActivity().getTheme()));
                } else {
                    optionMenu.addItemWithColor(MENU_FUND_OPEN, ResourceUtil.getString(R.string.dj_buy_index),
                            ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_maizhishu, host.getActivity().getTheme()), ResourceUtil.getColor(R.color.org));
                }
            } else {
                /**
                 * 自定义的字体颜色
                 */
                optionMenu.addItemWithColor(MENU_TRADE, ResourceUtil.getString(R.string.stock_detail_menu_trade),
                        ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_jiaoyi, host.getActivity().getTheme()),
                        ResourceUtil.getColor(R.color.org));
            }
        } else if (!hasXYAccountLoggedIn) {
            //类型 31 和 3：未登录时显示开户
            optionMenu.addItemWithColor(MENU_OPEN, ResourceUtil.getString(R.string.stock_detail_menu_open),
                    ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_kaihu, host.getActivity().getTheme()),
                    ResourceUtil.getColor(R.color.org));
        } else {
            //open contract drop down menu
            derivativeConfigs = loadDerivativeConfigs(quote.getSymbol());
            if (derivativeConfigs != null && derivativeConfigs.size() > 0) {
                optionMenu.addItem(MENU_TRADE_DERIVATIVE, ResourceUtil.getString(R.string.stock_detail_menu_trade),
                        ResourceUtil.getThemeResourceId(R.attr.attr_icon_toolbar_jiaoyi, host.getActivity().getTheme()));
            }
        }
    }

    /**
     * Item ids that bindFloatingMenu adds and that isTabSelected and trackMenuClick compare
     * against. They only need to be distinct from each other.
     */
    private static final int MENU_TRADE = 10006;
    private static final int MENU_FUND_OPEN = 100010;
    private static final int MENU_OPEN = 100011;
    private static final int MENU_TRADE_DERIVATIVE = 100012;
    private static final int MENU_PREIPO_INFO = 10008;
    private static final int MENU_BOND_PREIPO_INFO = 10009;
    private static final int MENU_PREIPO_SALE_OUT = 10007;
    private static final int FUND_OUT = 17;

    @Override
    public boolean isTabSelected(int itemId) {
        // Tracking runs before dispatch for every id, including unknown ones, and never throws.
        trackMenuClick(itemId);
        boolean success = true;
        // Chooses between the xy order panel (pankouTradeFragment) and the general trade panel. If
        // the quote is supported and tradable, a logged-in xy user with no other accounts goes to
        // xy. With other accounts present, the choice follows the stored last account type.
        // Otherwise the general panel is used.
        if (itemId == MENU_TRADE) {
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(host.getActivity());
                return success;
            }
            AccountManager accountManager = AccountManager.getInstance();
            boolean hasXYAccountLoggedIn = accountManager.getSession() != null && accountManager.getAccountStatus() != null && accountManager.getAccountStatus().hasTradeAccess();//是否有xy账户已经登陆
            boolean isTradeHSOrder = false;
            boolean isTradableStock = StockUtils.isTradableType(quote.getType());
            //判断当前个股 是否可进行xy下单 主要用于派发条件做判断
            boolean isTradeSupport = TradeNavigator.isTradeSupported(quote);
            // The size of this list decides both isHgtSupport below and the single-account
            // shortcut in the else branch.
            List<TradeAccount> accounts = TradeUtils.getAllAccounts();

            boolean isHgtSupport = accounts.size() > 0;
            if (isTradeSupport && isTradableStock) {
                isTradeHSOrder = hasXYAccountLoggedIn && !isHgtSupport;
                if (hasXYAccountLoggedIn && isHgtSupport) {
                    // Defaults to 1 when nothing has been stored. The switch event handlers below
                    // write 2 for xy and 1 for the other accounts.
                    int lastAccountType = SnowballPrefs.getEditor().getInt("last_trade_account_type", 1);//当前的派发账户
                    isTradeHSOrder = lastAccountType == 2;

                }
            } else if (isTradeSupport) {//xy 账号下单逻辑
                // A session without trade access opens the broker manager screen instead of any
                // panel. With no session at all, or with access, the xy path is taken.
                if (accountManager.getSession() != null && !hasXYAccountLoggedIn) {
                    host.startActivity(SingleFragmentActivity.createIntent(host.getContext(), BrokerManagerFragment.class));
                    return success;
                } else {
                    isTradeHSOrder = true;
                }
            }
            if (isTradeHSOrder) {//下单开始
                //判断是否预发行
                if (StockUtils.isPreIpoType(quote.getType()) && quote.getMainFlag() != null && quote.getMainFlag() == 2) {
                    openPankouOrder();
                    return success;
                }
                if (pankouTradeFragment == null) {
                    // With false, ensureViews builds both panels, so the show call below has an
                    // instance to use.
                    ensureViews(false);
                }
                pankouTradeFragment.show();
            } else {
                if (tradeFragment == null) {
                    ensureViews(false);
                }
                // With no accounts and exactly one distinct account, this posts
                // GotoNativeBrokerEvent instead of showing the panel. While registered,
                // onGotoNativeBroker in this class also receives it.
                if (accounts.size() == 0 && TradeUtils.getDistinctAccounts().size() == 1) {
                    EventBus.getDefault().post(new GotoNativeBrokerEvent(TradeUtils.getAccountList().get(0), false));
                } else {
                    tradeFragment.show();
                }
            }
            // Posted after every trade path that does not return early. The derivative branch
            // below does not post it.
            EventBus.getDefault().post(new TextValue("1"));
        } else if (itemId == MENU_OPEN) {
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(host.getActivity());
                return success;
            }
            // Default page. The type checks below swap in a page per group of quote types:
            // 30/32/33/34, 31, 0/4/5/6 and 3. Any other type keeps the default.
            String url = "https://i.broker.example/ib-account-open/open-result?from=quoteappstock";
            int quoteType = quote.type;
            if (quoteType == 30 || quoteType == 32 || quoteType == 33 || quoteType == 34) {
                url = "https://i.broker.example/ib-account-open/open-result?r=30005001&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=quoteapp&utm_term=ganggugegu";
            } else if (quoteType == 31) {
                url = "https://i.broker.example/ib-account-open/open-result?r=30006001&utm_term=gangguzhskh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=quoteapp";
            } else if (quoteType == 0 || quoteType == 4 || quoteType == 5 || quoteType == 6) {
                url = "https://i.broker.example/ib-account-open/open-result?r=30005002&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=quoteapp&utm_term=meigugegu";
            } else if (quoteType == 3) {
                url = "https://i.broker.example/ib-account-open/open-result?r=30006002&utm_term=meiguzhskh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=quoteapp";
            }
            UrlRouter.open(url, host.getContext());
            EventBus.getDefault().post(new TextValue("1"));
        } else if (itemId == MENU_PREIPO_INFO || itemId == MENU_BOND_PREIPO_INFO) {
            // For symbol ABC and default account id 42 this yields .../S/ABC/preipo?aid=42. With
            // an empty account id the query is omitted.
            String query = String.format("%s/S/%s/preipo", "https://quoteapp.example", quote.symbol);
            String aid = TradeUtils.getDefaultAccountId();
            if (!TextUtils.isEmpty(aid)) {
                query += "?aid=" + aid;
            }
            UrlRouter.open(query, host.getContext());
            EventBus.getDefault().post(new TextValue("1"));
        } else if (itemId == MENU_FUND_OPEN) {
            String tag = "ads/redirect?";
            String source = "exchange=%1$s&symbol=%2$s";
            String refer = "source=quoteapp&refer=stock";
            String url = "https://fund.quoteapp.example/" + tag + source + "&" + refer;
            // Fills %1$s with the exchange and %2$s with the symbol. For example, exchange X and
            // symbol ABC give the query part exchange=X&symbol=ABC&source=quoteapp&refer=stock.
            url = String.format(url, quote.exchange, quote.symbol);
            UrlRouter.open(url, host.getContext());
            // The tracking action is 55 for index types and 51 for everything else, under module
            // 1600.
            int type = StockUtils.isIndexType(quote.type) ? 55 : 51;
            TrackEvent createEvent = createEvent(1600, type);
            createEvent.addProperty("symbol", quote.symbol);
            createEvent.addProperty("type", String.valueOf(quote.type));
            EventFacade.report(createEvent);
            EventBus.getDefault().post(new TextValue("1"));
            //基金指数认购 ETF基金申购入口
        } else if (itemId == MENU_PREIPO_SALE_OUT) {
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(host.getActivity());
                return success;
            }
            // The third argument is true here, and the quote type is passed along with the symbol.
            TradeUtils.openStockOrder(host.getActivity(), quote.symbol, true, quote.type);
            EventBus.getDefault().post(new TextValue("1"));
            //基金赎回
        } else if (itemId == MENU_TRADE_DERIVATIVE) {
            if (AccountSession.getInstance().isAnonymous()) {
                LoginHelper.showLogin(host.getActivity());
                return success;
            }
            if (derivativeFragment == null) {
                // Uses the config list from the last bindFloatingMenu call, which is what made
                // this item appear.
                derivativeFragment = new DerivativeOptionsPopup(host, quote.symbol, derivativeConfigs);
            }
            derivativeFragment.show();
        } else {
            // Unknown ids return false so the caller can handle them. Every known id returns true,
            // even when it only shows the login prompt.
            success = false;
        }
        return success;
    }

    /**
     * Reports module 1600 action 50 with the clicked item's label. Exceptions are logged and
     * swallowed so that tracking cannot block the click.
     */
    private void trackMenuClick(int itemId) {
        try {
            // This default covers MENU_TRADE, MENU_TRADE_DERIVATIVE and any unlisted id.
            String buttonName = ResourceUtil.getString(R.string.stock_detail_menu_trade);
            switch (itemId) {
                case MENU_OPEN:
                    buttonName = ResourceUtil.getString(R.string.stock_detail_menu_open);
                    break;
                case MENU_PREIPO_INFO:
                    buttonName = ResourceUtil.getString(R.string.trans_type_preipo_info);
                    break;
                case MENU_BOND_PREIPO_INFO:
                    buttonName = ResourceUtil.getString(R.string.trans_type_bond_preipo_info);
                    break;
                case MENU_FUND_OPEN:
                    // Mirrors the label choice in bindFloatingMenu, so the tracked name matches
                    // the label shown for the fund item.
                    if (quote != null && StockUtils.isEtfType(quote.type)) {
                        buttonName = ResourceUtil.getString(R.string.dj_buy_in);
                    } else {
                        buttonName = ResourceUtil.getString(R.string.dj_buy_index);
                    }
                    break;
                case MENU_PREIPO_SALE_OUT:
                    buttonName = ResourceUtil.getString(R.string.trans_type_repurchase_sale_out);
                    break;
            }
            TrackEvent eventAttr = createEvent(1600, 50);
            eventAttr.addProperty("symbol", quote.symbol);
            eventAttr.addProperty("button_name", buttonName);
            eventAttr.addProperty("type", String.valueOf(quote.type));
            EventFacade.report(eventAttr);
        } catch (Exception e) {
            LogManager.INSTANCE.logError(e);
        }
    }

    @Override
    public void updateQuote(boolean showTradeTab, StockQuote quote) {
        // The quote must be stored before ensureViews, because ensureViews reads this.quote for
        // its type checks and passes it to new panels.
        this.quote = quote;
        isFundQuote = StockUtils.isFundQuote(quote.exchange, quote.type, quote.symbol);
        // Runs while either panel is missing. ensureViews only builds the missing one(s) that
        // showTradeTab allows.
        if (this.tradeFragment == null || this.pankouTradeFragment == null) {
            ensureViews(showTradeTab);
        }
        if (tradeFragment != null) {
            tradeFragment.updateQuote(quote);
        }
        if (pankouTradeFragment != null) {
            pankouTradeFragment.updateQuote(quote);
        }

    }

    /**
     * Closes the first open panel in the order trade, xy order, derivative and returns true.
     * Because of the early returns, at most one panel is closed per call. Returns false when none
     * was open.
     */
    @Override
    public boolean isQuoteLoaded() {
        if (tradeFragment != null && tradeFragment.handleBackPress()) {
            return true;
        }
        if (pankouTradeFragment != null && pankouTradeFragment.hide()) {
            return true;
        }
        if (derivativeFragment != null && derivativeFragment.hide()) {
            return true;
        }
        return false;
    }

    @Override
    public void setMenuAlpha(float alpha) {//设置alpha
        // Forwards the alpha only to the general trade panel. The other panels are not affected.
        if (tradeFragment != null) {
            tradeFragment.onPriceChanged(alpha);
        }
    }

    @Override
    public void refreshQuote() {
        // The guard avoids registering twice when this is called repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPageShown() {
        // Ends delivery of GotoNativeBroker and account-switch events until refreshQuote registers
        // again.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGotoNativeBroker(final GotoNativeBrokerEvent event) {
        if (tradeFragment != null) {
            tradeFragment.onAccountChanged(event);
        }
    }

    /**
     * A panel is skipped only when showTradeTab is true and its check fails. For example,
     * showTradeTab true with a non-tradable type skips the trade panel, while showTradeTab false
     * always builds both. Existing panels are never replaced.
     */
    private void ensureViews(boolean showTradeTab) {
        boolean createTrade = !(showTradeTab && !StockUtils.isTradableType(quote.getType()));
        boolean createPankou = !(showTradeTab && !TradeNavigator.isTradeSupported(quote));
        if (createTrade && this.tradeFragment == null) {
            tradeFragment = new StockTradeFragment(host, quote);
            tradeFragment.setAccountProvider(accountProvider);
            // Showing or hiding either panel asks tradeListener to load or clear depth data. A
            // null listener is simply skipped.
            tradeFragment.setListener(new StockTradeFragment.PanelListener() {
                @Override
                public void onPanelShown() {
                    if (tradeListener != null) {
                        tradeListener.loadPankou();
                    }
                }

                @Override
                public void onPanelHidden() {
                    if (tradeListener != null) {
                        tradeListener.clearPankou();
                    }
                }
            });
        }
        if (createPankou && this.pankouTradeFragment == null) {
            pankouTradeFragment = new TradeOptionsController(host, quote);
            pankouTradeFragment.setTradeInfo(accountProvider);
            pankouTradeFragment.setListener(new TradeOptionsController.TradeOptionsListener() {
                @Override
                public void onShow() {
                    if (tradeListener != null) {
                        tradeListener.loadPankou();
                    }
                }

                @Override
                public void onHide() {
                    if (tradeListener != null) {
                        tradeListener.clearPankou();
                    }
                }

                @Override
                public void onOrderPlaced(boolean buy, int eventId) {
                    StockTradePankou pankouInfo = null;
                    if (tradeListener != null) {
                        pankouInfo = tradeListener.getPankou();
                    }
                    FdAccount fdAccount = AccountManager.getInstance().getFdAccount();
                    TradeNavigator.openOrder(host.getContext(), fdAccount, quote, pankouInfo, !buy, 0x0);
                }
            });
        }
    }


    /**
     * Supplies account lists to both panels. It reads tradeFragment for stock info, and the xy
     * entry is built fresh on each call.
     */
    private TradeAccountProvider accountProvider = new TradeAccountProvider() {
        @Override
        public ArrayList<TradeAccount> getAccounts() {
            // Returns an empty list when the trade panel has no stock info yet, or for type 30
            // quotes that are not isGangGuTong.
            if (tradeFragment.getStockInfo() == null || (quote.getType() == 30 && !quote.isGangGuTong())) {
                return new java.util.ArrayList<>();

            } else {
                List<com.sollenex.android.trade.model.TradeAccount> tradeAccounts = TradeUtils.getAccountsForStock(tradeFragment.getStockInfo());
                ArrayList<TradeAccount> accounts = TradeUtils.toTradeAccounts(tradeAccounts);
                // The xy account is appended last, and only for quotes TradeNavigator supports.
                if (TradeNavigator.isTradeSupported(quote)) {
                    XYTradeAccount account = createXyAccount();
                    if (account != null) {//xy账户
                        accounts.add(account);
                    }
                }
                return accounts;
            }
        }

        @Override
        public ArrayList<TradeAccount> getCachedAccounts() {
            // Here the xy account comes first, followed by the stock accounts when the type is
            // tradable and the trade panel exists.
            ArrayList<TradeAccount> accounts = new ArrayList<>();
            XYTradeAccount account = createXyAccount();
            if (account != null) {
                accounts.add(account);
            }
            if (StockUtils.isTradableType(quote.getType()) && tradeFragment != null) {
                List<com.sollenex.android.trade.model.TradeAccount> tradeAccounts = TradeUtils.getAccountsForStock(tradeFragment.getStockInfo());
                accounts.addAll(TradeUtils.toTradeAccounts(tradeAccounts));
            }
            return accounts;
        }

        // Returns null when no xy account is logged in. The account id shown is the session token,
        // masked over the range 1 to length minus 4; a 10-character token passes range 1 to 6.
        private XYTradeAccount createXyAccount() {//xy账户信息
            if (AccountManager.getInstance().isLoggedIn()) {
                XYTradeAccount tradeAccount = new XYTradeAccount();
                String sessionToken = AccountManager.getInstance().getSessionToken();
                //脱敏处理
                tradeAccount.setRealAccountId(NumberFormatUtils.maskRange(sessionToken, 1, sessionToken.length() - 4));
                return tradeAccount;
            }
            return null;
        }
    };

    @Subscribe
    public void onSwitchToXYAccountEvent(TradeAccountExpiryItem tradeAccountExpiryItem) {
        // Skips the work once the host fragment is detached.
        if (host == null || host.getContext() == null) {
            return;
        }
        if (pankouTradeFragment != null) {
            // Expire value 3 shows the xy order panel. Any other value refreshes it, passing true
            // only for 2.
            if (tradeAccountExpiryItem.getExpireValue() == 3) {
                pankouTradeFragment.show();
            } else {
                pankouTradeFragment.refresh(tradeAccountExpiryItem.getExpireValue() == 2);
            }
        }
        // Stores 2 so the next trade click in isTabSelected favours the xy path. Then it
        // broadcasts the default-account change locally.
        SnowballPrefs.getEditor().putInt("last_trade_account_type", 2);//记录xy 交易的选择
        LocalBroadcastManager.getInstance(host.getContext()).sendBroadcast(new Intent("com.sollenex.android.intent.action.DEFAULT_TRADE_ACCOUNT_CHANGED"));


    }

    @Subscribe
    public void onSwitchToHSAccountEvent(TradeAccountExpiry expiry) {
        if (host == null || host.getContext() == null) {
            return;
        }
        if (tradeFragment != null) {
            // Passes true only when the expire value is 2. It then stores 1, so the next trade
            // click takes the general panel path.
            tradeFragment.submitOrderAsync(expiry.getExpireValue() == 2);
        }
        SnowballPrefs.getEditor().putInt("last_trade_account_type", 1);
    }

    /**
     * Every event carries session_id, the MD5 of the session token turned into a string, so a null
     * token is hashed as the text "null".
     */
    public TrackEvent createEvent(int module, int action) {
        TrackEvent event = new TrackEvent(module, action);
        if (AccountManager.getInstance() != null)
            event.addProperty("session_id", HashUtil.md5(String.valueOf(AccountManager.getInstance().getSessionToken())));
        return event;
    }


    /**
     * Builds a fresh quote carrying only symbol and type for the pre-IPO main-flag-2 case. It
     * passes true for the flag that onOrderPlaced derives from !buy.
     */
    private void openPankouOrder() {
        StockQuote stockQuote = new StockQuote();
        stockQuote.setSymbol(quote.getSymbol());
        stockQuote.setType(quote.getType());
        StockTradePankou pankouInfo = null;
        if (tradeListener != null) {
            pankouInfo = tradeListener.getPankou();
        }
        FdAccount fdAccount = AccountManager.getInstance().getFdAccount();
        TradeNavigator.openOrder(host.getContext(), fdAccount, stockQuote, pankouInfo, true, 0x0);
    }


    /**
     * Reads the cached config JSON and keeps each entry whose "symbol" array contains targetCode.
     * It returns null for an empty cache, text not starting with "[", or an empty array, and an
     * empty list when nothing matches.
     */
    private List<JsonObject> loadDerivativeConfigs(String targetCode) {
        String cache = XYTradeStorageHelp.getTradeStorage().getString("trade_index_derivative_config", "");
        if (TextUtils.isEmpty(cache) || !cache.startsWith("[")) {
            return null;
        }
        List<JsonObject> cachedConfigs = GsonHolder.get().fromJson(cache, new TypeToken<ArrayList<JsonObject>>() {
        }.getType());
        if (cachedConfigs == null || cachedConfigs.size() == 0) return null;
        List<JsonObject> configs = new ArrayList<>();
        for (JsonObject item : cachedConfigs) {
            ArrayList<String> symbolCodes = GsonHolder.get().fromJson(item.get("symbol"), new TypeToken<ArrayList<String>>() {
            }.getType());
            if (symbolCodes.contains(targetCode)) {
                configs.add(item);
            }
        }
        return configs;
    }
}
