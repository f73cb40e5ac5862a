/*
 * Shows the result page for a large remittance order and helps the user pay it by bank transfer.
 * The constructor takes an OrderResp from the bundle and schedules a delayed loading dialog.
 * getView fills the deadline, amount and guide links from that order, and fills the receiving
 * account from values cached in UserSettings. firstVisible then starts two requests: the wire-card
 * reply fills the paying-card row and wires card switching and the open-bank button, while the
 * account reply refreshes, caches and enables copying of the receiving account. The view fields
 * and loadingHandler are shared by all of these steps, so getView must run before any reply
 * arrives.
 */
package com.sollenex.fund.trade.tradepages.xjb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.appconf.DJBigRemitAccountRsp;
import com.sollenex.fund.commonlib.model.bankcard.WireCards;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.ui.dialog.ConfirmBankCardDialog;
import com.sollenex.fund.trade.ui.dialog.SelectBankCardDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金宝大额转账结果页
 */
@DJRouteNode(desc = "现金宝大额转账结果页", path = "/xjb/remittance/result", pageId = 170)
public class TransformerResultPage extends FunctionPage {

    /**
     * Page id passed with each EventUtils.trackEvent call here; the second argument tells apart
     * page view (0), open bank app (1), guide link (2), trade detail link (3) and card switch (4).
     */
    private final int statsPageId = 10631;

    private TextView timeDeadLineText;
    private SimpleDraweeView bankIconView;
    private TextView bankNameWithNumberText;
    private TextView amountText;
    private TextView accountNameText;
    private TextView accountNumberText;
    private TextView bankNameText;
    private TextView subbranchNameText;
    private TextView guideText;
    private ImageView arrowDownView;
    private TextView changeCardText;
    private TextView openBankAppButton;
    private TextView tipsText;

    private SelectBankCardDialog channelDialog;//银行卡列表弹窗

    /**
     * Never null after construction: it falls back to an empty OrderResp when the bundle has no
     * parcelable under the key.
     */
    private OrderResp orderResp;

    /**
     * Kept so setCopyListeners can find the copy buttons after the account request returns; it
     * stays null until getView runs.
     */
    private View rootView;

    public TransformerResultPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // Main-looper handler, so showLoadingDialog runs on the UI thread even though the message
        // is delayed; dismissLoading decides what to do by checking for this same message.
        loadingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == loadingMessageWhat) {
                    showLoadingDialog();
                }
            }
        };
        // the loading dialog only shows up if loading takes longer than the delay
        loadingHandler.sendEmptyMessageDelayed(loadingMessageWhat, 700);
        // The bundle is read twice, once for the null check and once for the value.
        orderResp = bundle.getParcelable("key_buy_cash_treasure_resp") != null ?
                bundle.getParcelable("key_buy_cash_treasure_resp") : new OrderResp();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarItem title = TitleBar.createTitleItem(getHostActivity().getString(R.string.xjb_result_page_toolbar_title));
        TitleBar.TitleBarItem done = TitleBar.createTitleItem(getHostActivity().getString(R.string.done));
        // Done and the back key both lead to returnToPage, so they leave the page the same way.
        done.clickListener = this::onDoneClick;

        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.centerItems.add(title);
        config.rightItems.add(done);
        return config;
    }

    private void onDoneClick(View v) {
        returnToPage();
    }

    @Override
    public View getView() {
        // Inflated with no parent; the FunctionPage container that receives the returned view is
        // responsible for attaching it.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_xjb_transfer_result, null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Binds every widget field before anything else touches them, then fills what is known right
     * away: order data from the bundle and the account last cached in UserSettings.
     */
    private View bindViews(View root) {
        timeDeadLineText = (TextView) root.findViewById(R.id.xjb_result_time_dead_line);
        amountText = (TextView) root.findViewById(R.id.xjb_result_text_view_amount_value);
        accountNameText = (TextView) root.findViewById(R.id.xjb_result_text_view_account_name_value);
        accountNumberText = (TextView) root.findViewById(R.id.xjb_result_text_view_account_number_value);
        bankNameText = (TextView) root.findViewById(R.id.xjb_result_text_view_bank_name_value);
        subbranchNameText = (TextView) root.findViewById(R.id.xjb_result_text_view_subbranch_bank_name_value);
        guideText = (TextView) root.findViewById(R.id.xjb_result_span);
        changeCardText = (TextView) root.findViewById(R.id.xjb_result_change_card);
        arrowDownView = (ImageView) root.findViewById(R.id.xjb_result_arrow_down);
        bankIconView = (SimpleDraweeView) root.findViewById(R.id.xjb_result_bank_icon);
        bankNameWithNumberText = root.findViewById(R.id.xjb_result_bank_name_with_number);
        openBankAppButton = root.findViewById(R.id.xjb_result_button_open_bank_app);
        tipsText = root.findViewById(R.id.xjb_result_tips);

        timeDeadLineText.setText(orderResp.timeTip);
        // The raw amount string is parsed and reformatted by NumberFormatUtils before display.
        amountText.setText(NumberFormatUtils.parseAndFormat(orderResp.amount, 2));
        // Shows the cached account at once so the fields are not blank while loadBankAccount is
        // running; that request later overwrites them.
        fillAccountInfo(accountNameText, bankNameText, subbranchNameText, accountNumberText);

        setGuideSpan(guideText);
        setTipsText(orderResp, tipsText);
        return root;
    }

    /**
     * Fills the paying-card row: BankCardMap picks the icon from the bank code and the text view
     * gets the name.
     */
    private void showBankCard(String bankCode, String bankName) {
        BankCardMap.setBankIcon(bankCode, bankIconView);
        bankNameWithNumberText.setText(bankName);
    }

    /**
     * Builds one line with two links separated by a bar; each link gets its own ClickableSpan.
     */
    private void setGuideSpan(TextView guideText) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        SpannableString small = new SpannableString(getHostActivity().getString(R.string.xjb_buy_page_big_amount_see_guide));
        // This span covers the whole guide string, from 0 to its length.
        small.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getHostActivity(), R.color.dj_text_link_color));
                // The link color replaces the default, and the underline is turned off so the text
                // looks like styled text rather than a web link.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/single/large-amount-intro");
                EventUtils.trackEvent(statsPageId, 2);
            }
        },0, small.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(small);
        span.append("  |  ");
        SpannableString large = new SpannableString(getHostActivity().getString(R.string.xjb_result_page_to_trade_detail));
        // Only the part after the first full-width comma is clickable. For "A，B" (length 3) the
        // comma is at 1, so the span is 2..3, just "B". With no comma, indexOf gives -1, so the
        // span starts at 0 and covers the whole string.
        large.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getHostActivity(), R.color.dj_text_link_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Opens a bundled local page and passes the order id from orderResp as a query
                // parameter.
                RouteManager.getInstance().openUrlSimple(mWindowController, "file:///android_asset/djmodule/trade-details/index.html?ordertype=xjb&orderid=" + orderResp.orderId);
                // Same value as statsPageId.
                EventUtils.trackEvent(10631, 3);
            }
        }, large.toString().indexOf("，") + 1, large.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(large);

        guideText.setText(span);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it they
        // would only be drawn in the link color.
        guideText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each server tip becomes its own bullet line, and the phone tip is appended last. If
     * result.tips is empty, only the phone tip is shown.
     */
    private void setTipsText(OrderResp result, TextView tipsText) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        for (String tip : result.tips) {
            span.append("· " + tip + "\n");
        }
        SpannableString telTip = new SpannableString(getHostActivity().getString(R.string.xjb_result_tel_tips));
        // The clickable range runs from where the phone number starts in the string to its end, so
        // only the number opens the contact dialog.
        telTip.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getHostActivity(), R.color.common_support_color));
            }

            @Override
            public void onClick(@NonNull View widget) {
                DialogUtils.showContactServiceDialog(getHostActivity());
            }
        }, telTip.toString().indexOf("400-000-0000"), telTip.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(telTip);
        tipsText.setText(span);
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called only after account data arrives, so the copy buttons do nothing until then; the
     * listeners hold this reply.
     */
    private void setCopyListeners(DJBigRemitAccountRsp accountRsp) {
        if (rootView != null) {
            List<View> copyViews = new ArrayList<>();
            copyViews.add(rootView.findViewById(R.id.xjb_result_account_name_copy));
            copyViews.add(rootView.findViewById(R.id.xjb_result_account_number_copy));
            copyViews.add(rootView.findViewById(R.id.xjb_result_bank_name_copy));
            copyViews.add(rootView.findViewById(R.id.xjb_result_subbranch_bank_name_copy));
            for (View view : copyViews) {
                // All four buttons share one handler, and onCopyClick tells them apart by view id.
                view.setOnClickListener(v -> onCopyClick(accountRsp, v));
            }
        }
    }

    /**
     * Copies the raw publicAcco value for the tapped button. The account number copies bankAccoNo,
     * not the formatted number that is displayed.
     */
    private void onCopyClick(DJBigRemitAccountRsp accountRsp, View view) {
        int viewId = view.getId();
        if (viewId == R.id.xjb_result_account_name_copy) {
            FundStringUtil.copyToClipboard(getHostActivity(), accountRsp.publicAcco.bankAccoName);
        } else if (viewId == R.id.xjb_result_account_number_copy) {
            FundStringUtil.copyToClipboard(getHostActivity(), accountRsp.publicAcco.bankAccoNo);
        } else if (viewId == R.id.xjb_result_bank_name_copy) {
            FundStringUtil.copyToClipboard(getHostActivity(), accountRsp.publicAcco.bankName);
        } else if (viewId == R.id.xjb_result_subbranch_bank_name_copy) {
            FundStringUtil.copyToClipboard(getHostActivity(), accountRsp.publicAcco.branchName);
        }
    }

    /**
     * Both the change-card text and the arrow open the same dialog. They are rebound after each
     * pick, so the dialog always marks the card picked most recently.
     */
    private void setChannelSwitchListeners(List<WireCards.WireCardChannel> channels, String currentCardId) {
        View.OnClickListener listener = v -> showChannelDialog(channels, currentCardId, v);
        changeCardText.setOnClickListener(listener);
        arrowDownView.setOnClickListener(listener);
    }

    private void showChannelDialog(List<WireCards.WireCardChannel> channels, String currentCardId, View v) {
        // A new dialog is built on every tap and replaces the stored one; picking a card goes to
        // onChannelSelected with the full channel list.
        channelDialog = new SelectBankCardDialog(mWindowController.getHostActivity(), channels, currentCardId, channelBankCard -> onChannelSelected(channels, channelBankCard));
        channelDialog.show();
        EventUtils.trackEvent(statsPageId, 4);
    }

    /**
     * Switching cards updates three things: the switch listeners, the open-bank button and the
     * shown icon and name.
     */
    private void onChannelSelected(List<WireCards.WireCardChannel> channels, WireCards.WireCardChannel channelBankCard) {
        setChannelSwitchListeners(channels, channelBankCard.getCard_id());

        setOpenBankAppListener(channelBankCard);

        // Same icon and name update as showBankCard.
        BankCardMap.setBankIcon(channelBankCard.getSchema().bankSerial, bankIconView);
        bankNameWithNumberText.setText(channelBankCard.getName());
    }

    private void setOpenBankAppListener(WireCards.WireCardChannel channelBankCard) {
        openBankAppButton.setOnClickListener(v -> onOpenBankAppClick(channelBankCard, v));
    }

    /**
     * Tapping the open-bank button shows ConfirmBankCardDialog for the current card instead of
     * leaving the app right away.
     */
    private void onOpenBankAppClick(WireCards.WireCardChannel channelBankCard, View v) {
        new ConfirmBankCardDialog(mWindowController.getHostActivity(), channelBankCard).show();
        EventUtils.trackEvent(statsPageId, 1);
    }

    /**
     * Both requests start together and their replies can arrive in either order; each one writes
     * only to its own views.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        loadWireCards();
        loadBankAccount();
        EventUtils.trackEvent(statsPageId, 0);
    }

    /**
     * Only this request's handlers call dismissLoading.
     */
    private void loadWireCards() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object baseRsp) {
                handleCards((WireCards) baseRsp);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
            }

            @Override
            public void onRspError(int statusCode, String msg) {
                super.onRspError(statusCode, msg);
                dismissLoading();
            }

            // Picks the card to show. With show_switch true, it takes the first channel flagged
            // if_first: for [A, B(if_first)] it picks B. With show_switch false, it takes the
            // first channel: for [A, B] it picks A.
            private void handleCards(WireCards wireCards) {
                WireCards.WireCardChannel channel = null;
                if (wireCards.isShow_switch()) {
                    for (WireCards.WireCardChannel c : wireCards.getChannels()) {
                        if (c.isIf_first()) {
                            channel = c;
                            break;
                        }
                    }
                } else {
                    // An empty list without switching means there is nothing to show, so the
                    // loading state ends and the card row stays as laid out.
                    if (wireCards.getChannels().size() == 0) {
                        dismissLoading();
                        return;
                    } else {
                        channel = wireCards.getChannels().get(0);
                    }
                }
                // With switching on but no channel flagged if_first, channel stays null and the
                // page stops here in the same way.
                if (channel == null) {
                    dismissLoading();
                    return;
                }
                showBankCard(channel.getSchema().bankSerial, channel.getName());

                // The switch controls are shown only when the server allows switching; when
                // hidden, no switch listeners are set.
                if (wireCards.isShow_switch()) {
                    changeCardText.setVisibility(View.VISIBLE);
                    arrowDownView.setVisibility(View.VISIBLE);
                    setChannelSwitchListeners(wireCards.getChannels(), channel.getCard_id());
                } else {
                    changeCardText.setVisibility(View.GONE);
                    arrowDownView.setVisibility(View.GONE);
                }
                setOpenBankAppListener(channel);

                // Ends the loading state only after the card row and listeners are ready.
                dismissLoading();
            }
        };
        // Registered with the page via addSubscription before the request is sent.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchWireCards(subscriber);
    }

    /**
     * Refreshes the receiving account from the server. It writes it to UserSettings for the next
     * fillAccountInfo and makes the copy buttons work.
     */
    private void loadBankAccount() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                handleAccount((DJBigRemitAccountRsp) data);
            }

            private void handleAccount(DJBigRemitAccountRsp data) {
                // A reply without publicAcco changes nothing, so the cached values from
                // fillAccountInfo stay visible and the copy buttons stay unbound.
                if (data == null || data.publicAcco == null) {
                    return;
                }
                // Cached before display, so the next time this page opens it shows these values at
                // once.
                saveAccountInfo(data);
                String accountName = data.publicAcco.bankAccoName;
                String bankName = data.publicAcco.bankName;
                String subbranchName = data.publicAcco.branchName;
                String accountNumber = data.publicAcco.formatBankAccoNo;
                // Empty fields in the reply never clear values already shown from the cache.
                if (!TextUtils.isEmpty(accountName)) {
                    accountNameText.setText(accountName);
                }
                if (!TextUtils.isEmpty(bankName)) {
                    bankNameText.setText(bankName);
                }
                if (!TextUtils.isEmpty(subbranchName)) {
                    subbranchNameText.setText(subbranchName);
                }
                if (!TextUtils.isEmpty(accountNumber)) {
                    accountNumberText.setText(data.publicAcco.formatBankAccoNo);
                }
                setCopyListeners(data);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getBigRemitAccount(subscriber);
    }

    /**
     * Stores the public account fields. Private account fields are stored only when privateAcco
     * exists; otherwise the stored private values are left unchanged.
     */
    private void saveAccountInfo(DJBigRemitAccountRsp accountRsp) {
        UserSettings.getInstance().setRemittanceBankName(accountRsp.publicAcco.bankBranchName);
        UserSettings.getInstance().setRemittanceMainBankName(accountRsp.publicAcco.bankName);
        UserSettings.getInstance().setRemittanceBranchBankName(accountRsp.publicAcco.branchName);
        UserSettings.getInstance().setRemittanceAccountName(accountRsp.publicAcco.bankAccoName);
        UserSettings.getInstance().setRemittanceBankNo(accountRsp.publicAcco.bankAccoNo);
        UserSettings.getInstance().setRemittanceFormatBankNo(accountRsp.publicAcco.formatBankAccoNo);

        if (accountRsp.privateAcco != null) {
            UserSettings.getInstance().setPeRemittanceAccountName(accountRsp.privateAcco.bankAccoName);
            UserSettings.getInstance().setPeRemittanceBankNo(accountRsp.privateAcco.bankAccoNo);
            UserSettings.getInstance().setPeRemittanceBankName(accountRsp.privateAcco.bankBranchName);
        }
    }

    /**
     * Each view is filled only when its cached value is non-empty, so the layout's default text
     * stays for missing values.
     */
    private void fillAccountInfo(TextView accountName, TextView bankName, TextView subbranchBankName, TextView accountNumber) {
        if (!TextUtils.isEmpty(UserSettings.getInstance().getRemittanceAccountName())) {
            accountName.setText(UserSettings.getInstance().getRemittanceAccountName());
        }
        if (!TextUtils.isEmpty(UserSettings.getInstance().getRemittanceMainBankName())) {
            bankName.setText(UserSettings.getInstance().getRemittanceMainBankName());
        }
        if (!TextUtils.isEmpty(UserSettings.getInstance().getRemittanceBranchBankName())) {
            subbranchBankName.setText(UserSettings.getInstance().getRemittanceBranchBankName());
        }
        if (!TextUtils.isEmpty(UserSettings.getInstance().getRemittanceBankNo())) {
            // The check uses the raw account number, but the formatted, trimmed number is what is
            // shown.
            accountNumber.setText(UserSettings.getInstance().getRemittanceFormatBankNo().trim());
        }
    }

    // a pending message means the dialog was never shown, so cancelling it is enough
    private void dismissLoading() {
        // Worked case: a reply after 300 ms finds the 700 ms message still queued and removes it,
        // so the dialog never shows. A reply after 1000 ms finds no message and closes the dialog
        // that is already open.
        if (loadingHandler.hasMessages(loadingMessageWhat)) {
            loadingHandler.removeMessages(loadingMessageWhat);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this value is set before the
     * constructor sends the message.
     */
    private final int loadingMessageWhat = 1;
    /**
     * Created in the constructor and used by both the constructor and dismissLoading.
     */
    private Handler loadingHandler;

    /**
     * Returns true so the host does not also handle the back key; the page leaves through
     * returnToPage instead.
     */
    @Override
    public boolean onBackPressed() {
        returnToPage();
        return true;
    }

    private void returnToPage() {
        // When LockManager says a lock check is needed, the page goes back through the path that
        // shows the lock screen; otherwise it goes straight to the main page.
        if (LockManager.getInstance().isNeedCheckLock()) {
            mWindowController.returnToMinePageAndCheckLock(this);
        } else {
            mWindowController.returnToMainPage(this);
        }
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the DJRouteNode annotation above.
        return 170;
    }
}
