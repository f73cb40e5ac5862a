/*
 * Lists the user's bank cards, fetched from the trade API each time the page becomes visible, and
 * lets the user open a card's detail page or add a new card. The constructor builds a frame with a
 * hotline link and a scroll view holding a vertical list. loadBankList then hands each reply to
 * showBankList, which clears and rebuilds that list. moreEnabled, read from the Bundle, decides
 * whether items open details and whether the more arrows and the add-card row appear. A warning
 * banner built from the reply's msg is kept in warnTip so that the next rebuild can remove it.
 */
package com.sollenex.fund.account.bankcard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DeviceUtils2;
import com.logging.core.Logger;

/**
 *用户持有的所有银行卡
 */
@DJRouteNode(desc = "银行卡列表", pageId = 30, path = "/bankcards")
public class BankCardsPage extends FunctionPage {

    public FrameLayout rootLayout;

    public LinearLayout listLayout;

    /**
     * Defaults to true, and stays true when the Bundle is null or has no "key_data" boolean.
     */
    public boolean moreEnabled = true;
    public ScrollView scrollView;
    /**
     * The banner currently attached to rootLayout, or null. It is held so showBankList can remove
     * the previous banner before adding another; without that, repeated loads would stack banners.
     */
    private View warnTip;

    /**
     * A null Bundle is allowed here and leaves moreEnabled at its default.
     */
    public BankCardsPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        if (data != null) {
            this.moreEnabled = data.getBoolean("key_data", true);
        }
        initViews();
    }


    /**
     * The scroll view is added to the inflated frame after the layout's own children. Card rows go
     * into listLayout, not into the inflated layout.
     */
    private void initViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout = (FrameLayout) ViewInflater.inflate(R.layout.page_bankcards, null);
        TextView phoneView = rootLayout.findViewById(R.id.tv_phone);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(getHostActivity())
                        .setMessage("是否拨打客服热线" + ResourceUtil.getString(R.string.dj_custom_service_tel_text))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DeviceUtils2.dialPhone(getHostActivity(), ResourceUtil.getString(R.string.dj_custom_service_tel_num));
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
        listLayout = new LinearLayout(getHostActivity());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(getHostActivity());
        scrollView.addView(listLayout, layoutParams);
        rootLayout.addView(scrollView, layoutParams);

        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    /**
     * Reloads on every visible call, so the list is rebuilt from a fresh reply, not cached.
     */
    @Override
    public void visible() {
        super.visible();
        loadBankList();
    }


    /**
     * Inflated with rootLayout as parent only for layout params and not attached; the caller adds
     * it.
     */
    private View createWarnTip(String msg) {
        View tip = ViewInflater.inflate(R.layout.header_warn_tip, rootLayout, false);
        TextView textView = tip.findViewById(R.id.tip);
        textView.setText(msg);
        return tip;
    }

    /**
     * Clears the list first, so a null reply leaves it empty. With a non-empty msg, the scroll
     * view is pushed down by common_35dp and a banner is placed over the gap; otherwise the top
     * margin is reset to 0. Each card becomes a row. An exception while building rows is logged,
     * and any rows not yet added are skipped, including the add-card row.
     */
    public void showBankList(final BankListRsp bankList) {

        listLayout.removeAllViews();

        if (bankList == null) {
            return;
        }

        listLayout.removeAllViews();

        // The scroll view was added to a FrameLayout, so its params are FrameLayout.LayoutParams;
        // this cast relies on that.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();

        if (warnTip != null) {
            rootLayout.removeView(warnTip);
            warnTip = null;
        }

        if (!TextUtils.isEmpty(bankList.msg)) {

            layoutParams.topMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_35dp);

            View tip = createWarnTip(bankList.msg);
            rootLayout.addView(tip);
            // Makes sure the banner draws above the scroll view in the frame.
            tip.bringToFront();
            warnTip = tip;
        } else {
            layoutParams.topMargin = 0;
        }
        scrollView.setLayoutParams(layoutParams);
        try {
            for (final BankListRsp.BankInfo bankInfo : bankList.list) {
                View bankCardItem = ViewInflater.inflate(R.layout.bank_cards_item, listLayout, false);

                TextView bankName = bankCardItem.findViewById(R.id.bank_name);
                bankName.setText(bankInfo.bank_name);

                String cardNum = ResourceUtil.getString(R.string.user_account_id_card_last_number_default);
                // Uses the same last-four rule as the detail page: a mask such as "****1234"
                // (length 8) gives subSequence(4, 8) = "1234"; otherwise the placeholder string is
                // used.
                if (!TextUtils.isEmpty(bankInfo.mask_card_no)) {
                    cardNum = bankInfo.mask_card_no.subSequence(bankInfo.mask_card_no.length() - 4, bankInfo.mask_card_no.length()).toString();
                }

                SimpleDraweeView bankIcon = (SimpleDraweeView) bankCardItem.findViewById(R.id.bank_icon);
                BankCardMap.setBankIcon(bankInfo.bank_serial, bankIcon);

                ImageView bankIconBg = (ImageView) bankCardItem.findViewById(R.id.bank_icon_bg);

                bankIconBg.setImageDrawable(ResourceUtil.getDrawable(BankCardMap.BANK_CARDS_BIG.get(bankInfo.bank_serial)));

                String content = (ResourceUtil.getString(R.string.user_account_id_card_last_number) + " " + cardNum);
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.common_main_color)), content.indexOf(cardNum), content.indexOf(cardNum) + cardNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView bankContent = bankCardItem.findViewById(R.id.bank_content);
                bankContent.setText(spannableString);

                TextView statusView = bankCardItem.findViewById(R.id.tv_status);
                // has_in_proc_apply both shows the status tag and, in the click handler, replaces
                // navigation with a toast.
                statusView.setVisibility(bankInfo.has_in_proc_apply ? View.VISIBLE : View.GONE);
                bankCardItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When moreEnabled is false, rows are display-only.
                        if (!moreEnabled) {
                            return;
                        }
                        if (bankInfo.has_in_proc_apply) {
                            Toast.makeText(v.getContext(), "您的银行卡正在换卡审核中，暂不支持查看详情", Toast.LENGTH_SHORT).show();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("key_data", bankInfo);
                            // multi_account is nullable, so it is put only when present; when it
                            // is absent, the detail page reads false.
                            if (bankList.multi_account != null) {
                                bundle.putBoolean("key_multi_account", bankList.multi_account);
                            }
                            RouteManager.getInstance().
                                    openPage(mWindowController, 105, bundle);
                        }

                    }
                });
                if (moreEnabled) {
                    bankCardItem.findViewById(R.id.more).setVisibility(View.VISIBLE);
                } else {
                    bankCardItem.findViewById(R.id.more).setVisibility(View.GONE);
                }
                listLayout.addView(bankCardItem);

            }

            // The add-card row is inflated on every rebuild, but it is attached only when
            // moreEnabled is true.
            View addBankItem = ViewInflater.inflate(R.layout.add_bank_item, listLayout, false);
            addBankItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.getInstance().report(new DJEvent(10530, 1));
                    RouteManager.getInstance().openPageSimple(mWindowController, 104);
                }
            });
            if (moreEnabled) {
                listLayout.addView(addBankItem);
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Registers the subscriber and requests the card list. Only onNext is overridden here, so the
     * list changes only when a reply is delivered.
     */
    public void loadBankList() {
        HttpSubscriber listener = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onResult((BankListRsp) o);
            }

            public void onResult(BankListRsp response) {
               showBankList(response);
            }
        };
        addSubscription(listener);
        FundHttpManager.getInstance().getTradeApi().getBankCardList(listener);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titlebarParams = TitleBar.createTitleConfig(ResourceUtil.getString(R.string.user_bind_card));
        TitleBar.TitleBarItem historyItem = TitleBar.createTitleItem("换卡记录");
        historyItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openPageSimple(mWindowController, 175);
            }
        };
        return titlebarParams;
    }

    @Override
    public int getPageID() {
        return 30;
    }


}
