/*
 * Shows the outcome of a cash-treasure buy or sell order. The constructor picks buy or sell mode
 * from whichever response the bundle holds, and getView fills the page from that response. getView
 * also shows the remittance account saved in UserSettings and wires three copy buttons. Each time
 * the page becomes visible it fetches the remittance account, plus the pay channels for remittance
 * buys, then saves and shows the result. The first time it becomes visible it also fetches a
 * purchase card. The companyName, companyBank and companyAccount fields are shared between these
 * loaders and the copy listeners, so a click copies whatever value was written last.
 */
package com.sollenex.fund.trade.tradepages.xjb;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.appconf.DJRemittenceAccountRsp;
import com.sollenex.fund.commonlib.model.purchase.PurchaseSucessCard;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.OrderStepView;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.result.PurchasingSuccessCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金宝结果页
 */
@DJRouteNode(desc = "现金宝交易结果页", pageId = 29, path = "/xjb/trade/result")
public class XJBTradeResultPage extends FunctionPage {

    /**
     * Remittance account views, filled first from saved settings in showSavedAccount and later
     * from the network in showRemittanceAccount.
     */
    TextView accountNameView;
    TextView bankNoView;

    /**
     * Stays unbound until fetchTradeCard returns a non-null card for the fund code.
     */
    PurchasingSuccessCardView purchaseCardView;

    TextView bankNameView;
    TextView copyAccountView;
    TextView copyBankView;
    TextView copyCompanyView;

    OrderStepView orderStepView;
    TextView channelTitleView;
    TextView bankView;
    TextView amountView;
    FrameLayout goodsCardView;
    TextView bigAmountGuideView;
    LinearLayout bigAmountContainer;

    TextView safeCardNameView;
    SimpleDraweeView safeCardIconView;

    /**
     * Only one of buyResp and saleResp is read from the bundle: saleResp is looked up only when
     * buyResp is null.
     */
    private OrderResp buyResp;
    private OrderResp saleResp;
    /**
     * 1 when a buy response was passed, otherwise 2, even if no sale response was found either.
     */
    private int resultType; // 买入还是卖出

    // 快捷支付渠道信息
    List<PayChannel.Channel> channelList = new ArrayList<>();
    /**
     * After the channel loop this holds the last channel in the list whose master flag is true.
     */
    PayChannel.Channel masterChannel;

    /**
     * Resource defaults for the copy buttons, overwritten by saved settings and then by the
     * network response; the account string is trimmed so the clipboard gets no surrounding spaces.
     */
    private String companyName = ResourceUtil.getString(R.string.company_name);
    private String companyBank = ResourceUtil.getString(R.string.company_bank);
    private String companyAccount = ResourceUtil.getString(R.string.company_account_remittance_real).trim();

    /**
     * The bundle must be non-null, because it is read directly to choose the result type.
     */
    public XJBTradeResultPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        buyResp = bundle.getParcelable("key_buy_cash_treasure_resp");
        if (buyResp != null) {
            resultType = 1;
        } else {
            saleResp = bundle.getParcelable("key_sale_cash_treasure_resp");
            resultType = 2;
        }
    }

    @Override
    public View getView() {
        // Every view must be looked up before showSavedAccount and bindResultView run, since both
        // write text into these views.
        View view = ViewInflater.inflate(R.layout.page_cash_treasure_result, null);
        orderStepView = (OrderStepView) view.findViewById(R.id.v_order_step);
        channelTitleView = (TextView) view.findViewById(R.id.tv_channel_title);
        bankView = (TextView) view.findViewById(R.id.tv_bank);
        amountView = (TextView) view.findViewById(R.id.tv_amount);
        goodsCardView = (FrameLayout) view.findViewById(R.id.goods_card);
        bigAmountContainer = (LinearLayout) view.findViewById(R.id.ll_big_amount_explain_container);
        safeCardNameView = (TextView) view.findViewById(R.id.tv_safe_card_name);
        bigAmountGuideView = (TextView) view.findViewById(R.id.tv_big_amount_guide);
        safeCardIconView = (SimpleDraweeView) view.findViewById(R.id.iv_safe_card_icon);

        copyCompanyView = (TextView) view.findViewById(R.id.tv_copy_company);
        copyAccountView = (TextView) view.findViewById(R.id.tv_copy_account);
        copyBankView = (TextView) view.findViewById(R.id.tv_copy_bank);
        accountNameView = (TextView) view.findViewById(R.id.tv_account_name);
        bankNoView = (TextView) view.findViewById(R.id.tv_bank_no);
        bankNameView = (TextView) view.findViewById(R.id.tv_bank_name);
        purchaseCardView = (PurchasingSuccessCardView) view.findViewById(R.id.xjb_buy_result);
        showSavedAccount();
        // Each listener reads its field at click time rather than capturing a value, so later
        // updates from settings or the network are what gets copied.
        copyCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundStringUtil.copyToClipboard(getHostActivity(), companyName);
            }
        });
        copyAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundStringUtil.copyToClipboard(getHostActivity(), companyAccount);
            }
        });
        copyBankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundStringUtil.copyToClipboard(getHostActivity(), companyBank);
            }
        });
        // Runs last so the order details are bound into views that already exist.
        bindResultView();
        return view;
    }

    @Override
    public void visible() {
        // Runs on every show, so the account is re-fetched each time and replaces the cached
        // values that showSavedAccount put on screen.
        super.visible();
        // 购买结果页加载渠道信息
        if (buyResp != null && (PayChannel.isRemittanceChannel(buyResp.channel))) {
            loadPayChannels();
        }
        loadRemittanceAccount();
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // Done here rather than in visible so the purchase card is requested only once per page.
        loadPurchaseCard();
    }

    /**
     * Uses fdCode if it is present and falls back to code; when both are null no request is made
     * and the card view stays empty.
     */
    private void loadPurchaseCard() {
        if (buyResp != null) {
            String code = null;
            if (buyResp.fdCode != null) {
                code = buyResp.fdCode;
            } else if (buyResp.code != null) {
                code = buyResp.code;
            }
            if (code != null) {
                // A final copy so the anonymous subscriber can pass the same code to bindCard.
                final String fundCode = code;
                HttpSubscriber subscriber = new HttpSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onCard((PurchaseSucessCard) o);
                    }

                    public void onCard(PurchaseSucessCard purchaseSucessCard) {
                        if (purchaseSucessCard != null) {
                            purchaseCardView.bindCard(getHostActivity(), purchaseSucessCard, fundCode);
                        }
                    }

                };
                // The subscriber is registered with the page through addSubscription before the
                // request starts.
                addSubscription(subscriber);
                FundHttpManager.getInstance().getFeedApi().fetchTradeCard(code, subscriber);
            }

        }
    }


    /**
     * 加载汇出行获取公司信息接口
     */
    private void loadRemittanceAccount() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onRemittance((DJRemittenceAccountRsp) o);
            }

            public void onRemittance(DJRemittenceAccountRsp rsp) {
                // A response without a public account is ignored entirely, so the saved and
                // displayed values stay as they were.
                if (rsp != null && rsp.publicAcco != null) {
                    saveRemittanceAccount(rsp);
                    showRemittanceAccount(rsp);
                }
            }

        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getRemittanceAccount(subscriber);
    }

    /**
     * The public account is always saved; the private-account settings are written only when
     * privateAcco is present, otherwise the earlier values remain.
     */
    private void saveRemittanceAccount(DJRemittenceAccountRsp rsp) {
        UserSettings.getInstance().setRemittanceAccountName(rsp.publicAcco.bankAccoName);
        UserSettings.getInstance().setRemittanceBankNo(rsp.publicAcco.bankAccoNo);
        UserSettings.getInstance().setRemittanceBankName(rsp.publicAcco.bankBranchName);
        if (rsp.privateAcco != null) {
            UserSettings.getInstance().setPeRemittanceAccountName(rsp.privateAcco.bankAccoName);
            UserSettings.getInstance().setPeRemittanceBankNo(rsp.privateAcco.bankAccoNo);
            UserSettings.getInstance().setPeRemittanceBankName(rsp.privateAcco.bankBranchName);
        }
    }

    /**
     * The three fields take the response values even when they are empty, but each view keeps its
     * old text when its new value is empty. The bank-number view shows formatBankAccoNo, while the
     * copy button copies the raw bankAccoNo.
     */
    private void showRemittanceAccount(DJRemittenceAccountRsp rsp) {
        this.companyName = rsp.publicAcco.bankAccoName;
        this.companyAccount = rsp.publicAcco.bankAccoNo;
        this.companyBank = rsp.publicAcco.bankBranchName;
        if (!NumberFormatUtils.isEmptyString(this.companyName)) {
            accountNameView.setText(this.companyName);
        }
        if (!NumberFormatUtils.isEmptyString(this.companyBank)) {
            bankNameView.setText(this.companyBank);
        }

        if (!NumberFormatUtils.isEmptyString(rsp.publicAcco.formatBankAccoNo)) {
            bankNoView.setText(rsp.publicAcco.formatBankAccoNo);
        }
    }

    /**
     * Each saved setting replaces its default only when it is non-empty. The account number is
     * trimmed for copying but shown untrimmed.
     */
    private void showSavedAccount() {

        if (!NumberFormatUtils.isEmptyString(UserSettings.getInstance().getRemittanceAccountName())) {
            this.companyName = UserSettings.getInstance().getRemittanceAccountName();
            accountNameView.setText(this.companyName);
        }
        if (!NumberFormatUtils.isEmptyString(UserSettings.getInstance().getRemittanceBankName())) {
            this.companyBank = UserSettings.getInstance().getRemittanceBankName();
            bankNameView.setText(this.companyBank);
        }
        if (!NumberFormatUtils.isEmptyString(UserSettings.getInstance().getRemittanceBankNo())) {
            this.companyAccount = UserSettings.getInstance().getRemittanceBankNo().trim();
            bankNoView.setText(UserSettings.getInstance().getRemittanceBankNo());
        }
    }

    /**
     * The channel list and the master-channel views change only when the response holds at least
     * one channel; an empty or null list leaves them untouched.
     */
    private void loadPayChannels() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onChannels((PayChannel) o);
            }

            public void onChannels(PayChannel payChannel) {
                if (payChannel == null) {
                    return;
                }
                //更新textview
                if (payChannel.list != null && payChannel.list.size() > 0) {
                    channelList = payChannel.list;
                    for (PayChannel.Channel channel : channelList) {
                        // No break, so if several channels are flagged master, each one rewrites
                        // the name and icon and the last one wins.
                        if (channel.master) {
                            masterChannel = channel;
                            safeCardNameView.setText(masterChannel.name);
                            BankCardMap.setBankIcon(masterChannel.bank_serial, safeCardIconView);
                        }
                    }
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchPayChannels(buyResp.fdCode, "022", null, null, subscriber);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // resultType 1 gives the buy-result title; any other value gives the sell-result title.
        TitleBar.TitleBarItem title = TitleBar.createTitleItem(resultType == 1 ? ResourceUtil.getString(R.string.cash_treasure_in_result) : ResourceUtil.getString(R.string.cash_treasure_out_result));

        TitleBar.TitleBarItem doneItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));
        doneItem.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same navigation as onBackPressed: when a lock check is pending, go to the mine
                // page with the lock check, otherwise go to the main page.
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(XJBTradeResultPage.this);
                } else {
                    mWindowController.returnToMainPage(XJBTradeResultPage.this);
                }
            }
        };

        TitleBar.TitleBarConfig params = new TitleBar.TitleBarConfig();
        params.centerItems.add(title);
        params.rightItems.add(doneItem);
        return params;
    }

    /**
     * Binds the order step view, the bank label and the amount from whichever response matches
     * resultType.
     */
    private void bindResultView() {
        if (resultType == 1) {
            orderStepView.setOrderCashBuy(buyResp);
            String bank;
            // Cash channels show only the bank name. Other channels add the last four characters
            // of the card number, so "BankX" with card "12345678" becomes "BankX(5678)"; a card
            // number of four characters or fewer is shown whole.
            if (PayChannel.isCashChannel(buyResp.channel)) {
                bank = buyResp.bankName;
            } else {
                bank = String.format("%s(%s)", buyResp.bankName,
                        buyResp.bankcardNo.length() > 4 ? buyResp.bankcardNo.substring(buyResp.bankcardNo.length() - 4) : buyResp.bankcardNo);
            }
            bankView.setText(bank);
            amountView.setText(NumberFormatUtils.formatFixed2(buyResp.amount));
            // Only remittance buys show the large-amount guide, with part of its text turned into
            // a tappable link.
            if (PayChannel.isRemittanceChannel(buyResp.channel)) {
                bigAmountContainer.setVisibility(View.VISIBLE);
                String fullGuide = ResourceUtil.getString(R.string.pe_big_amount_guide);
                String seeGuideOnLink = ResourceUtil.getString(R.string.pe_big_amount_see_guide);

                SpannableString sp = new SpannableString(fullGuide);
                // The link covers the first occurrence of the see-guide string inside the full
                // guide text.
                int start = fullGuide.indexOf(seeGuideOnLink);
                int end = start + seeGuideOnLink.length();
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/single/large-amount-intro");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Uses the support color and removes the default underline so the link
                        // matches the page style.
                        super.updateDrawState(ds);
                        ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                        ds.setUnderlineText(false);

                    }
                };
                sp.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                bigAmountGuideView.setMovementMethod(LinkMovementMethod.getInstance());
                bigAmountGuideView.setText(sp);
            }
        } else {
            // Sell mode swaps in the sell background and relabels the channel title to say where
            // the money is returned.
            orderStepView.setOrderCashSale(saleResp);
            goodsCardView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.image_transaciton_result__sell));
            String bank;
            if (PayChannel.isCashChannel(saleResp.channel)) {
                bank = saleResp.bankName;
            } else {
                bank = String.format("%s(%s)", saleResp.bankName,
                        saleResp.bankcardNo.length() > 4 ? saleResp.bankcardNo.substring(saleResp.bankcardNo.length() - 4) : saleResp.bankcardNo);
            }
            bankView.setText(bank);
            amountView.setText(NumberFormatUtils.formatFixed2(saleResp.amount));
            channelTitleView.setText("回款到");
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back never pops just this page; it goes to the mine page with a lock check or to the
        // main page.
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(this);
        } else {
            mWindowController.returnToMainPage(this);
        }
        // Returning true marks the back press as handled.
        return true;
    }

    @Override
    public int getPageID() {
        // Matches the pageId given in the route annotation.
        return 29;
    }
}
