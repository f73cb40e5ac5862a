/*
 * Confirms an investment order passed in the bundle. The constructor reads the AIPOrder, fills the
 * views from it, wires a custom digit keypad into the password field and starts a request for the
 * payment channel, which later fills the bank icon and account name. When the password has six
 * digits, the confirm button converts it and hands the order to AutoInvestManager for submission.
 * initViews and loadBankChannel both read order, so order must be set before either runs.
 */
package com.sollenex.fund.trade.aip;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.PayKeyboardView;
import com.sollenex.gear.common.util.StringByteConverter;

@DJRouteNode(desc = "定投确认页", path = "/aip/confirm", pageId = 36)
public class AIPFundConfirmPage extends FunctionPage {

    View contentView;

    TextView fundNameView;

    TextView fundAmountView;

    TextView dateView;

    TextView accountView;

    EditText passwordView;

    Button confirmButton;

    SimpleDraweeView bankIconView;

    LinearLayout pswContainer;

    PayKeyboardView keyboardView;

    LinearLayout headerFrame;

    /**
     * Order read from the bundle under key_order; its fields drive both the displayed text and the
     * channel request.
     */
    AIPOrder order;

    public AIPFundConfirmPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);

        // With no bundle nothing is inflated, so contentView stays null and getView returns null.
        if (bundle == null) return;

        order = (AIPOrder) bundle.getParcelable("key_order");
        initViews();
        // Runs after initViews, so the bank views exist before the channel response can fill them.
        loadBankChannel();
    }

    private void initViews() {
        contentView = ViewInflater.inflate(R.layout.aip_fund_confirm, null);
        fundNameView = (TextView) contentView.findViewById(R.id.fund_name);
        fundAmountView = (TextView) contentView.findViewById(R.id.fund_amount);
        dateView = (TextView) contentView.findViewById(R.id.aip_date);
        accountView = (TextView) contentView.findViewById(R.id.aip_account);
        passwordView = (EditText) contentView.findViewById(R.id.password);
        confirmButton = (Button) contentView.findViewById(R.id.confirm);
        bankIconView = (SimpleDraweeView) contentView.findViewById(R.id.bank_icon);
        pswContainer = (LinearLayout) contentView.findViewById(R.id.psw_container);
        keyboardView = (PayKeyboardView) contentView.findViewById(R.id.keyboard);
        headerFrame = (LinearLayout) contentView.findViewById(R.id.header_frame);

        // Prefixing with an empty string shows the text "null" when fd_name is null, instead of
        // passing null to setText.
        fundNameView.setText("" + order.fd_name);
        fundAmountView.setText(FundStringUtil.formatNumber(order.count) +
                ResourceUtil.getString(R.string.aip_money));

        // The keypad stays hidden until the password field is tapped.
        keyboardView.hide();
        keyboardView.setOnKeyboardClickListener(new PayKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyPress(String number) {
                // the trade password has at most six digits
                if (!TextUtils.isEmpty(passwordView.getText()) && passwordView.getText().length() >= 6) {
                    return;
                }
                // Appends the pressed digit and moves the cursor to the end, e.g. "12" plus "3"
                // gives "123" with the cursor at 3.
                String value = passwordView.getText().toString() + number;
                passwordView.setText(value);
                passwordView.setSelection(value.length());
            }

            @Override
            public void onDelete() {
                String value = passwordView.getText().toString();
                // Empty or one-character text is cleared; longer text loses its last character,
                // e.g. "123" becomes "12" with the cursor at 2.
                if (TextUtils.isEmpty(value) || value.length() == 1) {
                    passwordView.setText("");
                } else {
                    value = value.substring(0, value.length() - 1);
                    passwordView.setText(value);
                    passwordView.setSelection(value.length());
                }
            }

            @Override
            public void onHide() {
                // Undoes what the password field's click handler does: the system input board is
                // hidden, the header scroll goes back to 0 and the keypad is hidden.
                mWindowController.hideInputBoard();
                headerFrame.scrollTo(0, 0);
                keyboardView.hide();
            }
        });
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the keypad and scrolls the header content up by the common_80dp dimension;
                // clearing focus and hiding the system input board leaves only the custom keypad
                // for input.
                keyboardView.show();
                headerFrame.scrollTo(0, ResourceUtil.getDimensionPixelSize(R.dimen.common_80dp));

                passwordView.clearFocus();
                mWindowController.hideInputBoard();
            }
        });

        // cycle indexes PERIODS_ALL, so it must be a valid index. Cycle 0 shows the period label,
        // the raw date number and the day suffix; any other cycle shows the label plus
        // getLevelName(order.date).
        if (order.cycle == 0) {
            dateView.setText(PeStoreManager.PERIODS_ALL[order.cycle] + (order.date) + ResourceUtil.getString(R.string.aip_day));
        } else {
            dateView.setText(PeStoreManager.PERIODS_ALL[order.cycle] + FundStringUtil.getLevelName(order.date));
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordView.getText().toString();
                // Anything shorter than six characters is refused. Combined with the keypad's
                // six-digit cap, only exactly six digits reach submission.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    Toast.makeText(getHostActivity(), "密码输入错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password is converted with StringByteConverter and stored in the order
                // before submitOrder runs.
                order.password.password = StringByteConverter.convert(passwordView.getText().toString());
                AutoInvestManager.getInstance().submitOrder(order, mWindowController);
            }
        });
    }

    private void loadBankChannel() {
        HttpSubscriber<PayChannel> subscriber = new HttpSubscriber<PayChannel>() {
            @Override
            public void onNext(PayChannel payChannel) {
                onChannelLoaded(payChannel);
            }

            public void onChannelLoaded(PayChannel payChannel) {

                // A null channel object, a null list or an empty list leaves the bank icon and
                // account text as the layout shows them.
                if (payChannel == null || payChannel.list == null || payChannel.list.size() <= 0) {
                    return;
                }

                // Only the channel chosen by PayChannel.getFirst is shown: its bank_serial sets
                // the icon and its name sets the account text.
                PayChannel.Channel channel = PayChannel.getFirst(payChannel.list);
                BankCardMap.setBankIcon(channel.bank_serial, bankIconView);
                String lastNubmer = ResourceUtil.getString(R.string.aip_bank_last_number_default);
                accountView.setText(channel.name);
            }
        };
        // The subscriber is registered with the page before the request that will deliver to it is
        // issued.
        addSubscription(subscriber);
        // The request is keyed by the order's fund code, action, transaction account and trade
        // number.
        FundHttpManager.getInstance().getFeedApi().fetchPayChannels(order.fd_code, order.action,
                order.transactionAccountId, order.trade_no, subscriber);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(
                ResourceUtil.getString(R.string.aip_plan_title));
    }


    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        // Returns the same id as the pageId in the route annotation.
        return 36;
    }
}
