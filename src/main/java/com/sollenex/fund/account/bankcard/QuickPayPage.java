/*
 * Routed page that shows the quick-pay channels available for one bank card and lets the user open
 * one. The card arrives in the bundle under key_data. Each time the page becomes visible, it
 * fetches that card's detail, takes pay_capital_modes out of the JSON and hands them to
 * ChannelAdapter, which fills a wrap-content list. Pressing a channel's open button routes to page
 * 135 with both the card and the chosen channel. The page view is built once in the constructor
 * and returned unchanged by getView.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.bankcard.BankListRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

@DJRouteNode(desc = "快捷支付说明页", path = "/quick/pay", pageId = 134)
public class QuickPayPage extends FunctionPage {


    View pageView;
    WrapContentListView channelList;
    BankListRsp.BankInfo bankInfo;
    ChannelAdapter adapter;

    public QuickPayPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        pageView = ViewInflater.inflate(R.layout.page_quick_pay, null);
        channelList = (WrapContentListView) pageView.findViewById(R.id.lv_channel);
        // The bundle must carry the card here, because loadPayCapitalModes reads its id when the
        // page becomes visible.
        bankInfo = bundle.getParcelable("key_data");
        adapter = new ChannelAdapter();
        channelList.setAdapter(adapter);
    }


    /**
     * Requests the card detail and refreshes the channel list. The subscriber is registered
     * through addSubscription before the request is sent.
     */
    private void loadPayCapitalModes() {
        HttpSubscriber bankCardListSub = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleBankCard((JsonObject)o);
            }

            @Override
            public void onHttpError(VolleyError t) {
                Toast.makeText(getHostActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            }

            public void handleBankCard(JsonObject result) {
                // The response holds the card under a bankcard key. Gson parses it into a BankInfo
                // only to reach its pay_capital_modes list; the page's bankInfo from the bundle is
                // not replaced.
                JsonObject bankAccountJsonObj = result.getAsJsonObject("bankcard");
                BankListRsp.BankInfo bankAccount = new Gson().fromJson(bankAccountJsonObj, BankListRsp.BankInfo.class);
                adapter.updateChannels(bankAccount.pay_capital_modes);
            }


        };
        addSubscription(bankCardListSub);
        FundHttpManager.getInstance().getTradeApi().getBankCardDetail(bankInfo.id, bankCardListSub);
    }


    /**
     * Caches a row's child views in the row's tag, so a recycled row can skip the findViewById
     * lookups.
     */
    static class ChannelViewHolder {
        //渠道名称
        public TextView nameText;
        //支持额度
        public TextView limitText;
        //图标;
        public ImageView iconView;
        //开通
        public Button openButton;
        public View divider;
    }

    private class ChannelAdapter extends BaseAdapter {


        private List<BankListRsp.BankInfo.PayCapitalMode> channels = new ArrayList<>();
        public ChannelAdapter() {
        }
        /**
         * Null or empty input returns early and keeps the channels already shown. Any other input
         * empties the list and replaces it in full.
         */
        public void updateChannels(List<BankListRsp.BankInfo.PayCapitalMode> cs) {
            if(cs == null || cs.size() <= 0) {
                return;
            }
            channels.removeAll(channels);
            channels.addAll(cs);
            notifyDataSetChanged();


        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BankListRsp.BankInfo.PayCapitalMode item = channels.get(position);
            View view = convertView;
            ChannelViewHolder holder = null;
            if(convertView == null) {
                view = ViewInflater.inflate(R.layout.pay_channel_item, parent, false);
                holder = new ChannelViewHolder();
                holder.divider = view.findViewById(R.id.v_divider);
                holder.iconView = (ImageView) view.findViewById(R.id.pay_channel_icon);
                holder.nameText = (TextView) view.findViewById(R.id.tv_channel_name);
                holder.limitText = (TextView) view.findViewById(R.id.tv_limit);
                holder.openButton = (Button) view.findViewById(R.id.btn_open);
                view.setTag(holder);
            }else {
                holder = (ChannelViewHolder) view.getTag();
            }


            // A null entry returns the row without binding it, so a recycled row keeps its
            // previous content.
            if(item == null) {
                return view;
            }
            // An empty icon string clears the image view.
            if(!FundStringUtil.isEmpty(item.icon)) {
                Uri icon = Uri.parse(item.icon);
                holder.iconView.setImageURI(icon);
            } else {
                holder.iconView.setImageDrawable(null);
            }
            holder.nameText.setText(item.capital_mode_name);
            holder.limitText.setText(item.comment);

            // A channel that is already open gets a disabled button. The click listener is
            // attached in both cases, but a disabled button does not deliver clicks.
            if(item.if_open) {
                holder.openButton.setEnabled(false);
                holder.openButton.setText("已开通");
            }else {
                holder.openButton.setEnabled(true);
                holder.openButton.setText("开通");
            }
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putParcelable("key_data", bankInfo);
                    data.putParcelable("key_select_channel", item);
                    // Page 135 receives the same card under key_data and the tapped channel under
                    // key_select_channel.
                    RouteManager.getInstance().openPage(mWindowController, 135, data);
                }
            });

            // The divider is hidden on the last row only. It is set in both branches because a
            // recycled row may carry either state; with 3 channels, position 2 hides it.
            if(position == channels.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            }else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    @Override
    public void visible() {
        super.visible();
        // Reloads on every visible() call, so each time the page is shown again the open state of
        // each channel is fetched fresh.
        loadPayCapitalModes();
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.bank_card_quick_pay));
    }

    @Override
    public View getView() {
        return pageView;
    }
    @Override
    public int getPageID() {
        // Matches the pageId declared in the route annotation.
        return 134;
    }
}
