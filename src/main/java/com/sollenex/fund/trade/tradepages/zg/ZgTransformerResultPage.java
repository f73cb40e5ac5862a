/*
 * Shows the outcome of a large remittance order and the receiving account the user must transfer
 * money to, with a button to copy each account field, to call support, and to open a bank app. The
 * account name, number and bank start as string resources, are replaced in getView by values
 * cached in UserSettings, and are replaced again by the remittance-account response. Each time the
 * page becomes visible it starts three requests: pay channels (which set the paying card's name
 * and icon), the remittance account (which is cached and then shown) and the bank app list (which
 * sets selectedScheme or builds the chooser dialog). Back and Done both leave the page through the
 * same lock check.
 */
package com.sollenex.fund.trade.tradepages.zg;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.Scheme;
import com.sollenex.fund.commonlib.model.appconf.DJRemittenceAccountRsp;
import com.sollenex.fund.commonlib.model.bankcard.BankAppInfos;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.stepline.ProcessLinearLayout;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;
import com.sollenex.fund.djbasiclib.utils.cypher.BankAppHelper;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.dialog.SelectBankAppDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 资管大额汇款结果页
 */
@DJRouteNode(desc = "资管大额汇款结果页", path = "/zg/remittance/result", pageId = 210)
public class ZgTransformerResultPage extends FunctionPage {

    /**
     * Assigned from the inflated layout in getView; the listeners and the network callbacks below
     * write to these views.
     */
    TextView bigAmountTitle;
    TextView bigAmountGuide;
    TextView productName;
    TextView amountText;
    TextView accountTitle;
    TextView guideText;
    TextView accountName;
    TextView copyCompanyButton;
    TextView bankNoText;
    TextView copyAccountButton;
    TextView bankNameText;
    TextView copyBankButton;
    Button queryStatusButton;
    Button bankAppButton;

    TextView highlightText;
    ProcessLinearLayout stepOneLayout;
    ProcessLinearLayout stepTwoLayout;

    SimpleDraweeView safeCardIcon;
    TextView safeCardName;


    /**
     * Replaced as a whole by handlePayChannels when a response has a non-empty list; otherwise it
     * stays an empty list.
     */
    List<PayChannel.Channel> channels = new ArrayList<>();
    /**
     * The last channel in the response with its master flag set, or null if no channel has it.
     */
    PayChannel.Channel masterChannel;

    /**
     * Set only when the bank app list has exactly one entry. Once set it is never cleared, and the
     * bank app button then opens that app's prompt without the chooser.
     */
    private Scheme selectedScheme;

    private OrderResp order;

    /**
     * These three values are what the copy buttons put on the clipboard, and the listeners read
     * them at click time, so each click copies the latest cached or fetched value. The account
     * default is trimmed so no surrounding whitespace is copied.
     */
    private String companyName = ResourceUtil.getString(R.string.company_name);
    private String companyAccount = ResourceUtil.getString(R.string.company_account_pe_real).trim();
    private String companyBank = ResourceUtil.getString(R.string.company_bank);

    /**
     * Built only when the bank app list has two or more entries; until then it stays null.
     */
    private SelectBankAppDialog bankAppDialog;

    public ZgTransformerResultPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // The order comes from the bundle under "key_order". getView reads its fields with no null
        // check, so the caller must supply it.
        order = bundle.getParcelable("key_order");
    }

    @Override
    public View getView() {
        View view = ViewInflater.inflate(R.layout.page_pe_transformer_result, null);
        bigAmountTitle = (TextView) view.findViewById(R.id.tv_big_amount_title);
        bigAmountGuide = (TextView) view.findViewById(R.id.tv_big_amount_guide_one);
        productName = (TextView) view.findViewById(R.id.tv_product_name);
        amountText = (TextView) view.findViewById(R.id.tv_amount);
        accountTitle = (TextView) view.findViewById(R.id.tv_title_account);
        guideText = (TextView) view.findViewById(R.id.tv_guide);
        accountName = (TextView) view.findViewById(R.id.tv_account_name);
        copyCompanyButton = (TextView) view.findViewById(R.id.tv_copy_company);
        bankNoText = (TextView) view.findViewById(R.id.tv_bank_no);
        copyAccountButton = (TextView) view.findViewById(R.id.tv_copy_account);
        bankNameText = (TextView) view.findViewById(R.id.tv_bank_name);
        copyBankButton = (TextView) view.findViewById(R.id.tv_copy_bank);
        queryStatusButton = (Button) view.findViewById(R.id.btn_query_status);
        bankAppButton = (Button) view.findViewById(R.id.btn_bank_app);
        highlightText = (TextView) view.findViewById(R.id.tv_hightlight);
        stepTwoLayout = (ProcessLinearLayout) view.findViewById(R.id.pll_step_two);
        stepOneLayout = (ProcessLinearLayout) view.findViewById(R.id.pll_step_one);
        safeCardIcon = (SimpleDraweeView) view.findViewById(R.id.iv_safe_card_icon);
        safeCardName = (TextView) view.findViewById(R.id.tv_safe_card_name);

        // Must run after the views above are bound, because it writes cached values into them.
        restoreCachedAccount();

        // 第一个步骤点
        stepOneLayout.setIconSize(14);
        stepOneLayout.setLineColor(R.color.line);
        stepOneLayout.setPartial(true);
        stepOneLayout.setTopOffset(18);
        stepOneLayout.setIcon(R.drawable.dot_yel);
        stepOneLayout.setStrokeWidth(6);


        stepTwoLayout.setIconSize(14);
        stepTwoLayout.setLineColor(R.color.line);
        stepTwoLayout.setSingleSegment(true);
        stepTwoLayout.setIcon(R.drawable.dot_blu);
        stepTwoLayout.setTopOffset(30);
        stepTwoLayout.setStrokeWidth(6);

        // The layout's default highlight text stays unless the order has a non-empty one.
        if (!StringFormatter.isEmpty(order.highlightDesc)) {
            highlightText.setText(order.highlightDesc);
        }

        // Each tip becomes a bullet line; for example, tips ["A", "B"] give "· A\n· B\n", trailing
        // newline included.
        if (order.tips != null) {
            StringBuilder sb = new StringBuilder();
            for (String value : order.tips) {
                sb.append("· ").append(value).append("\n");
            }
            bigAmountGuide.setText(sb.toString());
        }

        productName.setText(order.fdName);

        copyCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundStringUtil.copyToClipboard(getHostActivity(), companyName);
            }
        });

        copyAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundStringUtil.copyToClipboard(getHostActivity(), companyAccount);
            }
        });

        copyBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundStringUtil.copyToClipboard(getHostActivity(), companyBank);
            }
        });

        // 链接
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://funds.example/single/private-large-amount-intro");
            }
        });

        // A cash channel shows only the bank name. Other channels add the last four characters of
        // the card number, so "1234566789" gives "Bank(6789)"; a number of four or fewer
        // characters is shown whole. A master channel from the pay channel response later replaces
        // this text.
        String text = PayChannel.isCashChannel(order.channel) ? order.bankName : String.format("%s(%s)", order.bankName, order.bankcardNo.length() > 4 ? order.bankcardNo.substring(order.bankcardNo.length() - 4) : order.bankcardNo);
        safeCardName.setText(text);

        amountText.setText(buildAmountText());

        // Dials the phone number held in the string resources.
        queryStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.phone_number_real));
            }
        });

        bankAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before either branch runs, so the event is sent even when
                // showBankAppDialog has no dialog to show.
                EventManager.getInstance().report(new DJEvent(10630, 1));
                if (selectedScheme != null) {
                    BankAppHelper.showInstallPrompt(getHostActivity(), selectedScheme.android, selectedScheme.bankName);
                } else {
                    showBankAppDialog();
                }
            }
        });

        return view;
    }

    /**
     * Does nothing when no dialog has been built, that is before the bank app response arrives or
     * when it held fewer than two schemes.
     */
    private void showBankAppDialog() {
        if (bankAppDialog != null) {
            bankAppDialog.show();
        }
    }

    private SpannableString buildAmountText() {
        // The whole string, currency sign included, is coloured with the warning colour.
        String text = "¥" + FundStringUtil.formatPlain(Double.valueOf(order.amount));
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }


    /**
     * 获取银行APP列表
     */
    private void loadBankApps() {
        // The subscriber is registered with the page through addSubscription before the request
        // starts.
        HttpSubscriber subscriber = new HttpSubscriber<BankAppInfos>() {
            @Override
            public void onNext(BankAppInfos data) {
                handleBankApps(data);
            }

            public void handleBankApps(BankAppInfos bankAppInfos) {
                if (bankAppInfos == null) {
                    return;
                }
                List<Scheme> list = bankAppInfos.schemes;
                // An empty or missing list leaves selectedScheme and bankAppDialog as they were.
                if (list == null || list.size() <= 0) {
                    return;
                }

                // With one scheme no chooser is needed. With several, showSchemeDialog only builds
                // the dialog; the user sees it when tapping the bank app button.
                if (list.size() == 1) {
                    selectedScheme = list.get(0);
                } else {
                    showSchemeDialog(list);
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().getBankApps("pf", subscriber);
    }


    /**
     * Builds the chooser without showing it, and each call replaces the previous dialog. Picking
     * an entry opens the install prompt for that scheme, the same prompt used for a single scheme.
     */
    private void showSchemeDialog(List<Scheme> list) {
        bankAppDialog = new SelectBankAppDialog(getHostActivity(), list, new SelectBankAppDialog.OnBankAppSelectedListener() {
            @Override
            public void onBankAppSelected(Scheme scheme) {
                BankAppHelper.showInstallPrompt(getHostActivity(), scheme.android, scheme.bankName);
            }
        });
    }


    @Override
    public void visible() {
        super.visible();
        // All three requests run again on every visible() call, so the account display, the card
        // display and the bank app dialog are refreshed each time.
        loadPayChannels();
        loadRemittanceAccount();
        loadBankApps();
    }

    /**
     * 获取资管大额汇款地址
     */
    private void loadRemittanceAccount() {
        HttpSubscriber subscriber = new HttpSubscriber<DJRemittenceAccountRsp>() {
            @Override
            public void onNext(DJRemittenceAccountRsp data) {
                handleRemittanceAccount(data);
            }

            public void handleRemittanceAccount(DJRemittenceAccountRsp rsp) {
                // A response with no public account is ignored entirely, even if it has a private
                // account.
                if (rsp == null || rsp.publicAcco == null) {
                    return;
                }

                // Caching comes first, so the next restoreCachedAccount starts from the latest
                // account even if showing it returns early.
                cacheRemittanceAccount(rsp);
                showPrivateAccount(rsp);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getRemittanceAccount(subscriber);
    }

    /**
     * The public account is always stored, under the plain keys. The private account is stored
     * under the Pe keys only when present, and those keys are the ones restoreCachedAccount reads.
     */
    private void cacheRemittanceAccount(DJRemittenceAccountRsp rsp) {
        UserSettings.getInstance().setRemittanceAccountName(rsp.publicAcco.bankAccoName);
        UserSettings.getInstance().setRemittanceBankNo(rsp.publicAcco.bankAccoNo);
        UserSettings.getInstance().setRemittanceBankName(rsp.publicAcco.bankBranchName);
        if(rsp.privateAcco != null){
            UserSettings.getInstance().setPeRemittanceAccountName(rsp.privateAcco.bankAccoName);
            UserSettings.getInstance().setPeRemittanceBankNo(rsp.privateAcco.bankAccoNo);
            UserSettings.getInstance().setPeRemittanceBankName(rsp.privateAcco.bankBranchName);
        }
    }

    private void showPrivateAccount(DJRemittenceAccountRsp rsp) {
        if (rsp.privateAcco == null) {
            return;
        }
        // The three fields used for copying are assigned even when empty, but each view below is
        // updated only when its value is non-empty.
        companyName = rsp.privateAcco.bankAccoName;
        companyAccount = rsp.privateAcco.bankAccoNo;
        companyBank = rsp.privateAcco.bankBranchName;
        Logger.debug("bankName = " + companyBank);
        if (!FundStringUtil.isEmpty(companyName)) {
            accountName.setText(companyName);
        }

        if (!FundStringUtil.isEmpty(companyBank)) {
            bankNameText.setText(companyBank);
        }

        // The view shows the formatted account number, while companyAccount, which is what gets
        // copied, holds the raw bankAccoNo.
        if (!FundStringUtil.isEmpty(rsp.privateAcco.formatBankAccoNo)) {
            bankNoText.setText(rsp.privateAcco.formatBankAccoNo);
        }
    }




    /**
     * Each cached value is applied on its own, so a partly filled cache replaces only those fields
     * and the resource defaults stay for the rest.
     */
    private void restoreCachedAccount() {
        if (!FundStringUtil.isEmpty(UserSettings.getInstance().getPeRemittanceAccountName())) {
            companyName = UserSettings.getInstance().getPeRemittanceAccountName();
            accountName.setText(companyName);
        }
        if (!FundStringUtil.isEmpty(UserSettings.getInstance().getPeRemittanceBankName())){
            companyBank = UserSettings.getInstance().getPeRemittanceBankName();
            Logger.debug("bankName = " + companyBank);
            bankNameText.setText(companyBank);
        }

        if (!FundStringUtil.isEmpty(UserSettings.getInstance().getPeRemittanceBankNo())) {
            // The copied value is trimmed, while the view shows the cached number as stored.
            companyAccount = UserSettings.getInstance().getPeRemittanceBankNo().trim();
            bankNoText.setText(UserSettings.getInstance().getPeRemittanceBankNo());
        }
    }

    private void loadPayChannels() {
        HttpSubscriber subscriber = new HttpSubscriber<PayChannel>() {
            @Override
            public void onNext(PayChannel data) {
                handlePayChannels(data);
            }

            public void handlePayChannels(PayChannel payChannel) {
                if (payChannel == null) {
                    return;
                }

                // The loop does not stop at the first match, so if several channels are marked
                // master, the last one sets the card name and icon.
                if (payChannel.list != null && payChannel.list.size() > 0) {
                    channels = payChannel.list;
                    for (PayChannel.Channel channel : channels) {
                        if (channel.master) {
                            masterChannel = channel;
                            safeCardName.setText(masterChannel.name);
                            BankCardMap.setBankIcon(masterChannel.bank_serial, safeCardIcon);
                        }
                    }
                }
            }
        };
        addSubscription(subscriber);
        // Channels are requested for the order's fund code.
        FundHttpManager.getInstance().getFeedApi().fetchPayChannels(order.fdCode, "022", null, null, subscriber);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The title text comes from the cash_treasure_in_result string, with a Done item on the
        // right.
        TitleBar.TitleBarItem titleBarItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.cash_treasure_in_result));
        TitleBar.TitleBarItem doneItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));
        doneItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done takes the same exit as the back key: the lock check path when LockManager
                // asks for it, otherwise the main page.
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(ZgTransformerResultPage.this);
                } else {
                    mWindowController.returnToMainPage(ZgTransformerResultPage.this);
                }
            }
        };

        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.centerItems.add(titleBarItem);
        config.rightItems.add(doneItem);
        return config;
    }

    @Override
    public boolean onBackPressed() {
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(this);
        } else {
            mWindowController.returnToMainPage(this);
        }

        // Returning true marks the back press as handled, so only the navigation above happens.
        return true;
    }

    @Override
    public int getPageID() {
        // Matches the pageId declared in the route annotation.
        return 210;
    }
}
