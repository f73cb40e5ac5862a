/*
 * Settings screen for simulated trading. It inflates the layout, titles the screen "设置", and wires
 * three rows. The account row routes to the mock trade config page. The customer service row opens
 * customer service and logs a click event. The dial row opens the phone dialer with the service
 * number and logs a click event. Each handler is attached in onViewCreated, after the view exists.
 */
package com.sollenex.android.trade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.CustomerServiceHelper;
import com.sollenex.android.event.EventFacade;
import com.sollenex.temp.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

public class TradeSimulateSettingFragment extends AppBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // fragment framework.
        return inflater.inflate(R.layout.activity_trade_simulate_setting,
                container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleText("设置");
        findViewById(R.id.account_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is expanded with SnowBall.buildUrl and routed within the app using the
                // fragment's context.
                UrlRouter.route(SnowBall.buildUrl("/broker/mockTradeConfig"),getContext());
            }
        });

        findViewById(R.id.setting_qiyu_custom_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(getContext());
                // Logged after opening customer service. The position pair 3411,8 distinguishes
                // this row from the dial row's 3411,9.
                EventFacade.reportPosition(3411,8);
            }
        });

        findViewById(R.id.setting_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in. No call is placed,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ResourceUtil.getString(R.string.service_phone_number)));
                startActivity(intent);
                // The click is logged only after startActivity returns without throwing.
                EventFacade.reportPosition(3411,9);
            }
        });
    }
}
