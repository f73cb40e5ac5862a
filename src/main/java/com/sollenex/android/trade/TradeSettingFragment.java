/*
 * Shows a settings screen for trading with four fixed entries and one conditional entry.
 * onViewCreated wires the fixed rows to open the broker manager, a help page, the customer-service
 * screen and the phone dialer. onResume then shows or hides the account-security row depending on
 * whether AccountManager has a session, and it rechecks this each time the screen comes back.
 */
package com.sollenex.android.trade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.common.CustomerServiceHelper;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.base.XYModuleSingleFragmentActivity;
import com.sollenex.xueying.trade.fragment.AccountSecuritySettingsFragment;

import org.jetbrains.annotations.NotNull;

public class TradeSettingFragment extends AppBaseFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.trade_fragment_xueying_setting, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText("\u8bbe\u7f6e");
        findView(R.id.account_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The target fragment runs inside the generic SingleFragmentActivity, so its
                // arguments travel in this Bundle.
                args.putString("arg_from", "setting");
                TradeSettingFragment.this.startActivity(SingleFragmentActivity.createIntent(TradeSettingFragment.this.getContext(), BrokerManagerFragment.class, args));
            }
        });
        findView(R.id.setting_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help path is resolved against the brokerage host by HostUrls rather than
                // hard-coded as a full URL.
                DefaultUrlOpener.INSTANCE.open(TradeSettingFragment.this.getContext(), HostUrls.buildBrokerageUrl("/help"));
            }
        });
        findView(R.id.setting_qiyu_custom_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.Companion.openCustomerService(TradeSettingFragment.this.getContext());
            }
        });
        findView(R.id.setting_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer with the number from resources, so no call
                // permission is needed and the user still places the call.
                TradeSettingFragment.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + ResourceUtil.getString(R.string.trade_xueying_service_phone_number))));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This guards the view lookups in updateXueyingVisibility, which need the inflated layout.
        if (getView() == null) {
            return;
        }
        // This runs on every resume because the session can start or end while another screen is
        // on top.
        updateXueyingVisibility();
    }

    // Shows the Xueying entry only while a Xueying session exists.
    private void updateXueyingVisibility() {
        View xueyingView = findView(R.id.setting_xueying);
        View faqView = findView(R.id.setting_faq);
        // With no session the row is hidden and the FAQ row gets the themed attr_bg_selector
        // background.
        if (AccountManager.getInstance().getSession() == null) {
            xueyingView.setVisibility(View.GONE);
            faqView.setBackground(ResourceUtil.getThemeDrawable(R.attr.attr_bg_selector, getActivity()));
            return;
        }
        xueyingView.setVisibility(View.VISIBLE);
        // The listener is set again on each resume and replaces the previous one.
        xueyingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeSettingFragment tradeSettingFragment = TradeSettingFragment.this;
                tradeSettingFragment.startActivity(XYModuleSingleFragmentActivity.createIntent(tradeSettingFragment.getContext(), AccountSecuritySettingsFragment.class));
            }
        });
    }
}
