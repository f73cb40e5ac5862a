/*
 * Lists the user's bank cards other than the current master card as tappable rows, so one can be
 * picked as the new master card. Each time the page becomes visible, loadBankList requests the
 * card list and renderBankList rebuilds the rows from the response. The chosen card is kept in
 * selectedBank. Row clicks set it, and each reload either re-links it to the matching fresh card
 * or clears it. The next button forwards the chosen card to page 108, and the new-card row opens
 * page 104. setupViews runs in the constructor, so the bound view fields exist before any load or
 * click can use them.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

@DJRouteNode(path = "/change/safecard/list", pageId = 109, desc = "修改主卡列表")
public class ChangeSafetyCardListPage extends FunctionPage {

    /**
     * setupViews must run here because getView and visible() both rely on rootView and the bound
     * fields.
     */
    public ChangeSafetyCardListPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        setupViews();
    }

    View rootView;

    void setupViews() {
        // Inflated with no parent; the window framework takes this view through getView.
        rootView = ViewInflater.inflate(R.layout.change_safety_card_page, null);
        bindViews(rootView);
        newCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens page 104 with no arguments.
                RouteManager.getInstance().openPageSimple(mWindowController, 104);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, for example before the first list arrives, the click does
                // nothing.
                if (selectedBank != null) {
                    Bundle args = new Bundle();
                    // The card travels as a Parcelable under key_data, the same key
                    // ChangeSafetyCardUploadImagePage reads.
                    args.putParcelable("key_data", selectedBank);
                    RouteManager.getInstance().openPage(mWindowController, 108, args);
                }
            }
        });
    }

    /**
     * Row clicks set this card. A reload replaces it with the fresh instance that has the same id,
     * or clears it if no offered card matches.
     */
    BankListRsp.BankInfo selectedBank;

    /**
     * A null response leaves the existing rows and selection untouched. A null or empty list
     * removes all rows, and because stillOffered stays false, it also clears the selection and
     * disables the next button.
     */
    private void renderBankList(BankListRsp rsp) {
        if (rsp == null) {
            return;
        }
        // Rows are cleared first because visible() reloads on every show; without this, each
        // return to the page would append a second copy of every card.
        contentLayout.removeAllViews();
        boolean stillOffered = false;
        if (rsp.list != null && rsp.list.size() > 0) {
            int i = 0;
            while (i < rsp.list.size()) {
                BankListRsp.BankInfo bankItem = rsp.list.get(i);
                // the current master card is not offered as a choice
                if (!bankItem.master) {
                    View bankItemView = createBankItem(bankItem);
                    View line = bankItemView.findViewById(R.id.line);
                    // Every row shows its own divider line.
                    line.setVisibility(View.VISIBLE);
                    if (bankItemView != null) {
                        contentLayout.addView(bankItemView);
                    }
                    // selectedBank survives reloads while its card is still offered. The row whose
                    // id matches it, ignoring case, is re-checked so the mark and the enabled next
                    // button persist after returning to this page.
                    if (selectedBank != null && bankItem != null && bankItemView != null && !TextUtils.isEmpty(selectedBank.id) && selectedBank.id.equalsIgnoreCase(bankItem.id)
                            ) {
                        selectView(bankItemView);
                        // Example: the saved id is "ab12" and the reloaded row has id "AB12". They
                        // match ignoring case, so that row is checked and selectedBank now points
                        // to the new response's object.
                        selectedBank = bankItem;
                        stillOffered = true;
                    }
                }

                i++;
            }
        }
        // Example: the user picked card X, and on reload X is missing or is now the master card,
        // so it is filtered out. The selection is then dropped and next is disabled, so a card
        // that is no longer offered cannot be forwarded.
        if (!stillOffered) {
            selectedBank = null;
            nextButton.setEnabled(false);
        }
    }


    /**
     * Enables next and shows the right_icon mark only on the given row, hiding it on every other
     * row. At most one row is marked. Each child has a right_icon because every row is built by
     * createBankItem from the same item layout.
     */
    void selectView(View view) {
        nextButton.setEnabled(true);
        if (contentLayout.getChildCount() > 0) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View childItemView = contentLayout.getChildAt(i);
                if (childItemView == view) {
                    childItemView.findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                } else {
                    childItemView.findViewById(R.id.right_icon).setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Builds one row: a bank icon chosen by bank_serial, a title of the bank name plus the last
     * four card digits, and the secondary text hidden. A click selects the row.
     */
    private View createBankItem(final BankListRsp.BankInfo bank) {
        View view = inflateItemView();
        BankCardMap.setBankIcon(bank.bank_serial, (SimpleDraweeView) view.findViewById(R.id.icon));
        String tag = ResourceUtil.getString(R.string.user_account_id_card_last_number_default);
        if (!TextUtils.isEmpty(bank.mask_card_no)) {
            // Keeps the last four characters of the masked number. For example, "6222********1234"
            // becomes "1234", giving a title of "<bank_name> (1234)". When mask_card_no is empty,
            // the default string resource is used instead.
            tag = bank.mask_card_no.subSequence(bank.mask_card_no.length() - 4, bank.mask_card_no.length()).toString();
        }
        tag = " " + "(" + tag + ")";
        ((TextView) view.findViewById(R.id.title)).setText(bank.bank_name + tag);
        (view.findViewById(R.id.text)).setVisibility(View.GONE);
        // renderBankList, the only caller, skips master cards, so this badge branch is not reached
        // from there.
        if (bank.master) {
            Drawable drawable = ResourceUtil.getDrawable(R.drawable.tag_transaciton_defaultcard);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set here to
            // the intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ((TextView) view.findViewById(R.id.title)).setCompoundDrawables(null, null, drawable, null);
            ((TextView) view.findViewById(R.id.title)).setCompoundDrawablePadding(ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the row first, then records the card; both are needed for next to work.
                selectView(v);
                selectedBank = bank;
            }
        });
        return view;
    }

    private View inflateItemView() {
        // Passing contentLayout with attach set to false gives the row LinearLayout layout params;
        // renderBankList adds it later.
        return ViewInflater.inflate(R.layout.trade_channel_item, contentLayout, false);
    }

    /**
     * Registers the subscriber with the page through addSubscription, then requests the card list.
     * Each response goes to renderBankList.
     */
    public void loadBankList() {
        HttpSubscriber<BankListRsp> subscriber = new HttpSubscriber<BankListRsp>() {
            @Override
            public void onNext(BankListRsp bankListRsp) {
                handleBankList(bankListRsp);
            }

            public void handleBankList(BankListRsp bankListRsp) {
                renderBankList(bankListRsp);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi().getBankCardList(subscriber);
    }

    @Override
    public void visible() {
        super.visible();
        // Reloading on every show keeps the list current when the user comes back from pages
        // opened here.
        loadBankList();
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("更换主卡");
        return config;
    }


    @Override
    public int getPageID() {
        // Must equal the annotation's pageId, since the success page removes this page by 109.
        return 109;
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void bindViews(View parentView) {
        contentLayout = (LinearLayout) parentView.findViewById(R.id.content);
        newCardLayout = (LinearLayout) parentView.findViewById(R.id.new_card);
        divider = parentView.findViewById(R.id.line);
        nextButton = (Button) parentView.findViewById(R.id.next);
    }

    protected LinearLayout contentLayout;
    protected LinearLayout newCardLayout;
    protected View divider;
    protected Button nextButton;
}
