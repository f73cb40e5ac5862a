/*
 * Bottom-anchored dialog that lists bank cards for the user to pick from, with an add-card row at
 * the end. The constructor builds the fixed parts once through initViews. setBankCards must then
 * be called to fill the content layout with one row per card, followed by the add-card row.
 * Tapping a card reports it to the listener, marks its check icon and closes the dialog; tapping
 * the add row calls onAddCard and closes. The listener may be null, in which case taps only close
 * the dialog.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

import java.util.List;

public class BankCardSelectDialog extends BaseDialog {

    private final Activity hostActivity;
    TextView titleView;
    LinearLayout contentLayout;
    ImageView closeButton;
    ImageView explainButton;
    final int maxHeight = 210;
    private OnCardSelectListener listener;
    private boolean showFlag = true;
    List<BankListRsp.BankInfo> bankList;

    public BankCardSelectDialog(Activity hostActivity, OnCardSelectListener listener){
        super(hostActivity, R.style.BottomDialogStyle);
        this.hostActivity = hostActivity;
        this.listener = listener;
        // Views are inflated inside the constructor, so setBankCards can be called right after
        // construction, before the dialog is shown.
        initViews();
    }


    private void initViews() {
        setContentView(R.layout.dialog_select_card);
        titleView = (TextView) findViewById(R.id.title);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        closeButton = (ImageView) findViewById(R.id.close);
        explainButton = (ImageView) findViewById(R.id.iv_explain);

        // The window is pinned to the bottom edge at full width, with its height following the
        // content, so the sheet grows with the number of card rows.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView.setText("请选择银行卡");

    }

    public void setBankCards(List<BankListRsp.BankInfo> bankList) {
        this.bankList = bankList;
        // A null list returns before anything is cleared, so rows from an earlier call stay on
        // screen. An empty list clears them and leaves only the add-card row.
        if(bankList == null)
            return;

        contentLayout.removeAllViews();

        if(bankList!=null && bankList.size() > 0)
        for(int i = 0; i < bankList.size(); i++) {
            final BankListRsp.BankInfo bankInfo = bankList.get(i);

            View v = this.createBankCardView(bankInfo);
            if(v != null) {
                contentLayout.addView(v);
            }
        }

        // The add-card row is always appended after every card row, so it is offered even when the
        // list is empty. For example, three cards give four children.
        View addCardButton = initWindow();
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onAddCard();
                }
                dismiss();
            }
        });
        contentLayout.addView(addCardButton);
    }


    /**
     * Walks every child of the content layout, shows the check icon only on the tapped row and
     * hides it on the others. A row with no iv_check view, such as the add-card row, is skipped
     * when it is not the selected one.
     */
    void highlightSelected(View selectedView) {
        if(contentLayout.getChildCount() > 0) {
            for(int i = 0; i < contentLayout.getChildCount(); i++) {
                View v = contentLayout.getChildAt(i);
                View checkView = v.findViewById(R.id.iv_check);
                if(v == selectedView) {
                    checkView.setVisibility(View.VISIBLE);
                }else {
                    if(checkView != null) {
                        checkView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    View initWindow() {
        View v = ViewInflater.inflate(R.layout.add_card_item, contentLayout, false);

        return v;
    }

    View createBankCardView(final BankListRsp.BankInfo bankInfo) {
        View v = ViewInflater.inflate(R.layout.select_card_item, contentLayout, false);
        SimpleDraweeView icon = (SimpleDraweeView) v.findViewById(R.id.icon);
        // The icon is looked up from bank_serial. The label joins the bank name and the last four
        // digits, so a last4 of 1234 shows as Name(1234).
        BankCardMap.setBankIcon(bankInfo.bank_serial, icon);
        TextView cardName = (TextView) v.findViewById(R.id.tv_card_name);
        cardName.setText(bankInfo.bank_name + "(" + bankInfo.last4_card_no + ")");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCardSelected(bankInfo);
                }
                // The listener is told first, then the row is highlighted, then the dialog closes.
                // The highlight is seen only if the dialog is shown again without another
                // setBankCards call, because that call rebuilds every row.
                highlightSelected(v);
                dismiss();
            }
        });
        return v;
    }

    public interface OnCardSelectListener{
        void onAddCard();
        void onCardSelected(BankListRsp.BankInfo bankInfo);
    }
}
