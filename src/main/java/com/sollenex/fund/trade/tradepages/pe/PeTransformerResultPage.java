/*
 * Shows the result page after a large private-fund remittance order, built from the OrderResp
 * passed in the bundle under "key_order". getView fills the order details and the payee account,
 * first from values cached in UserSettings and then from the network when visible() runs.
 * visible() fetches the remittance account, which it caches and displays, and the list of bank
 * apps. Those apps drive the bank-app button: a single app prompts at once, while several are
 * offered through a chooser dialog. The done button and the back key both leave through the window
 * controller, going to the mine page with a lock check when one is needed and to the main page
 * otherwise.
 */
package com.sollenex.fund.trade.tradepages.pe;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.Scheme;
import com.sollenex.fund.commonlib.model.appconf.DJRemittenceAccountRsp;
import com.sollenex.fund.commonlib.model.bankcard.BankAppInfos;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.stepline.ProcessLinearLayout;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;
import com.sollenex.fund.djbasiclib.utils.cypher.BankAppHelper;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.dialog.SelectBankAppDialog;
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 私募大额汇款结果页
 */
@DJRouteNode(desc = "私募大额汇款结果页", pageId = 171, path = "/pe/remittance/result")
public class PeTransformerResultPage extends FunctionPage {
    List<PayChannel.Channel> channels = new ArrayList<>();
    TextView bigAmountGuide;
    TextView bigAmountTitle;
    TextView productNameView;
    TextView amountView;
    TextView accountTitleView;
    TextView guideView;

    TextView accountNameView;
    TextView copyCompanyView;
    TextView bankNoView;
    TextView copyAccountView;
    TextView bankNameView;
    TextView copyBankView;

    Button queryStatusButton;
    Button bankAppButton;
    TextView highlightView;

    ProcessLinearLayout stepTwoLayout;
    ProcessLinearLayout stepOneLayout;

    SimpleDraweeView cardIcon;
    TextView cardNameView;

    /**
     * Taken from the bundle in the constructor; getView reads it throughout, so the bundle must
     * carry an OrderResp under "key_order".
     */
    private OrderResp orderResp;
    private SelectBankAppDialog schemeDialog;
    private Scheme selectedScheme;

    /**
     * These three start as resource defaults, are overwritten by cached values in
     * restoreCachedAccount and then by network values in showPrivateAccount; the copy buttons read
     * them at click time, so they copy whichever value was set last.
     */
    private String companyName = ResourceUtil.getString(R.string.company_name);
    private String companyAccount = ResourceUtil.getString(R.string.company_account_pe_real).trim();
    private String companyBank = ResourceUtil.getString(R.string.company_bank);



    public PeTransformerResultPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        orderResp = (OrderResp) bundle.getParcelable("key_order");
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarItem center = TitleBar.createTitleItem(
                ResourceUtil.getString(R.string.trade_purchas_title)
        );
        TitleBar.TitleBarItem done = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));
        done.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as onBackPressed, so both ways of leaving behave the same.
                if (LockManager.getInstance().isNeedCheckLock()) {
                    mWindowController.returnToMinePageAndCheckLock(PeTransformerResultPage.this);
                } else {
                    mWindowController.returnToMainPage(PeTransformerResultPage.this);
                }

            }
        };
        TitleBar.TitleBarConfig titleBarConfig = new TitleBar.TitleBarConfig();
        titleBarConfig.centerItems.add(center);
        titleBarConfig.rightItems.add(done);
        return titleBarConfig;
    }

    @Override
    public boolean onBackPressed() {
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(PeTransformerResultPage.this);
        } else {
            mWindowController.returnToMainPage(PeTransformerResultPage.this);
        }
        // Returning true marks the back press as handled, so the default back handling does not
        // also run.
        return true;
    }

    @Override
    public View getView() {
        View view = ViewInflater.inflate(R.layout.page_pe_transformer_result, null);
        bigAmountTitle = (TextView) view.findViewById(R.id.tv_big_amount_title);
        bigAmountGuide = (TextView) view.findViewById(R.id.tv_big_amount_guide_one);
        productNameView = (TextView) view.findViewById(R.id.tv_product_name);
        amountView = (TextView) view.findViewById(R.id.tv_amount);
        accountTitleView = (TextView) view.findViewById(R.id.tv_title_account);
        guideView = (TextView) view.findViewById(R.id.tv_guide);
        accountNameView = (TextView) view.findViewById(R.id.tv_account_name);
        copyCompanyView = (TextView) view.findViewById(R.id.tv_copy_company);
        bankNoView = (TextView) view.findViewById(R.id.tv_bank_no);
        copyAccountView = (TextView) view.findViewById(R.id.tv_copy_account);
        bankNameView = (TextView) view.findViewById(R.id.tv_bank_name);
        copyBankView = (TextView) view.findViewById(R.id.tv_copy_bank);
        queryStatusButton = (Button) view.findViewById(R.id.btn_query_status);
        bankAppButton = (Button) view.findViewById(R.id.btn_bank_app);
        highlightView = (TextView) view.findViewById(R.id.tv_hightlight);
        stepTwoLayout = (ProcessLinearLayout) view.findViewById(R.id.pll_step_two);
        stepOneLayout = (ProcessLinearLayout) view.findViewById(R.id.pll_step_one);
        cardIcon = (SimpleDraweeView) view.findViewById(R.id.iv_safe_card_icon);
        cardNameView = (TextView) view.findViewById(R.id.tv_safe_card_name);
        // Runs after every view is bound, so cached account details appear at once, before
        // loadRemittanceAccount answers.
        restoreCachedAccount();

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

        // An empty description leaves the layout's own text in place.
        if (!StringFormatter.isEmpty(orderResp.highlightDesc)) {
            highlightView.setText(orderResp.highlightDesc);
        }
        // Each tip becomes its own bulleted line; for example, tips ["A", "B"] give "· A\n· B\n".
        if (orderResp.tips != null) {
            StringBuilder builder = new StringBuilder();
            for (String tip : orderResp.tips) {
                builder.append("· ").append(tip).append("\n");
            }
            bigAmountGuide.setText(builder.toString());
        }
        productNameView.setText(orderResp.fdName);

        // The click reads companyName when it happens, so a value loaded after getView is the one
        // copied.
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

        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController,
                        "https://wealth.example/single/private-large-amount-intro");
            }
        });

        String bankName;
        // Cash channels show just the bank name; card channels append the last four characters, so
        // card "6222021234567890" becomes "Bank(7890)", and a number of four characters or fewer
        // is shown whole.
        if (PayChannel.isCashChannel(orderResp.channel)) {
            bankName = orderResp.bankName;
        } else {
            String bankNum = orderResp.bankcardNo.length() > 4
                    ? orderResp.bankcardNo.substring(orderResp.bankcardNo.length() - 4) : orderResp.bankcardNo;
            bankName = String.format("%s(%s)", orderResp.bankName, bankNum);
        }
        cardNameView.setText(bankName);
        BankCardMap.setBankIcon(orderResp.bankSerial, cardIcon);

        // buildAmountText colours the amount from the currency sign through the second-to-last
        // character.
        amountView.setText(buildAmountText());

        queryStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.phone_number_real));
            }
        });

        bankAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single app found by loadBankApps is prompted directly; otherwise the chooser
                // is shown if one was built, and nothing happens when neither exists yet.
                EventManager.getInstance().report(new DJEvent(10630, 1));
                if (null != selectedScheme) {
                    BankAppHelper.showInstallPrompt(getHostActivity(), selectedScheme.android, selectedScheme.bankName);
                } else {
                    showSchemeDialog();
                }
            }
        });

        return view;
    }

    private void showSchemeDialog() {
        // schemeDialog exists only after loadBankApps returned more than one app, so an early tap
        // does nothing.
        if (schemeDialog != null) {
            schemeDialog.show();
        }
    }

    private SpannableString buildAmountText() {
        String text = "¥" + FundStringUtil.formatPlain(Double.valueOf(orderResp.amount));
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                0, text.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }


    private void loadBankApps() {
        HttpSubscriber<BankAppInfos> bankSub = new HttpSubscriber<BankAppInfos>() {
            @Override
            public void onNext(BankAppInfos bankAppInfos) {
                handleBankApps(bankAppInfos);
            }

            public void handleBankApps(BankAppInfos result) {
                // Null or empty results leave both selectedScheme and schemeDialog unset; exactly
                // one app becomes selectedScheme, and more than one builds a chooser.
                if (null != result && null != result.schemes) {
                    if (result.schemes.size() > 0) {
                        if (result.schemes.size() == 1) {
                            selectedScheme = result.schemes.get(0);
                        } else {
                            showSchemeChooser(result.schemes);
                        }
                    }
                }
            }
        };
        addSubscription(bankSub);
        FundHttpManager.getInstance()
                .getSearchApi()
                .getBankApps("pf", orderResp.bankSerial, bankSub);
    }

    private void showSchemeChooser(List<Scheme> schemes) {
        // The chooser is only built here; it is shown when the user taps the bank-app button.
        schemeDialog = new SelectBankAppDialog(getHostActivity(), schemes, new SelectBankAppDialog.OnBankAppSelectedListener() {
            @Override
            public void onBankAppSelected(Scheme scheme) {
                BankAppHelper.showInstallPrompt(getHostActivity(), scheme.android, scheme.bankName);
            }
        });
    }



    @Override
    public int getPageID() {
        return 171;
    }

    @Override
    public void visible() {
        super.visible();
        loadRemittanceAccount();
        loadBankApps();
    }

    private void loadRemittanceAccount() {
        HttpSubscriber<DJRemittenceAccountRsp> remittenceSub = new HttpSubscriber<DJRemittenceAccountRsp>() {
            @Override
            public void onNext(DJRemittenceAccountRsp result) {
                handleAccount(result);
            }

            public void handleAccount(DJRemittenceAccountRsp result) {
                // A response without a public account is ignored entirely, including any private
                // account it carries.
                if (result != null && result.publicAcco != null) {
                    saveRemittanceAccount(result);
                    showPrivateAccount(result);
                }
            }
        };
        addSubscription(remittenceSub);
        FundHttpManager.getInstance().getTradeApi().getRemittanceAccount(remittenceSub);
    }

    private void saveRemittanceAccount(DJRemittenceAccountRsp result) {
        // Public account details are always cached, while the private (PE) keys read by
        // restoreCachedAccount are written only when a private account is present.
        UserSettings.getInstance().setRemittanceAccountName(result.publicAcco.bankAccoName);
        UserSettings.getInstance().setRemittanceBankNo(result.publicAcco.bankAccoNo);
        UserSettings.getInstance().setRemittanceBankName(result.publicAcco.bankBranchName);
        if (result.privateAcco != null) {
            UserSettings.getInstance().setPeRemittanceAccountName(result.privateAcco.bankAccoName);
            UserSettings.getInstance().setPeRemittanceBankNo(result.privateAcco.bankAccoNo);
            UserSettings.getInstance().setPeRemittanceBankName(result.privateAcco.bankBranchName);
        }
    }

    private void showPrivateAccount(DJRemittenceAccountRsp result) {
        // Only the private account is shown on this page; without one, the cached or default
        // values stay.
        if (result.privateAcco == null) {
            return;
        }
        // The fields take the network values even when they are empty, while each view below
        // changes only for a non-empty value.
        companyName = result.privateAcco.bankAccoName;
        companyAccount = result.privateAcco.bankAccoNo;
        companyBank = result.privateAcco.bankBranchName;
        Logger.info("bankName = " + companyBank);
        if (!FundStringUtil.isEmpty(companyName)){
            accountNameView.setText(companyName);
        }
        if (!FundStringUtil.isEmpty(companyBank)){
            bankNameView.setText(companyBank);
        }
        if (!FundStringUtil.isEmpty(result.privateAcco.formatBankAccoNo)) {
            // The display uses the formatted number, while companyAccount keeps the raw bankAccoNo
            // for copying.
            bankNoView.setText(result.privateAcco.formatBankAccoNo);
        }
    }

    /**
     * This reads the PE remittance keys written by saveRemittanceAccount.
     */
    private void restoreCachedAccount() {

        // Each cached key is applied only when non-empty, so missing entries keep the resource
        // defaults.
        if (!FundStringUtil.isEmpty(UserSettings.getInstance().getPeRemittanceAccountName())) {
            companyName = UserSettings.getInstance().getPeRemittanceAccountName();
            accountNameView.setText(companyName);
        }

        if (!FundStringUtil.isEmpty(UserSettings.getInstance().getPeRemittanceBankName())) {
            companyBank = UserSettings.getInstance().getPeRemittanceBankName();
            Logger.info("bankName = " + companyBank);
            bankNameView.setText(companyBank);
        }


        if (!FundStringUtil.isEmpty(UserSettings.getInstance().getPeRemittanceBankNo())) {
            // The copy value is trimmed, but the view shows the stored number as it is.
            companyAccount = UserSettings.getInstance().getPeRemittanceBankNo().trim();
            bankNoView.setText(UserSettings.getInstance().getPeRemittanceBankNo());
        }
    }
}
