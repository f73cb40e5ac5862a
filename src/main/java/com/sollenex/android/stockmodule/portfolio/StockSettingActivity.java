/*
 * Runs the stock settings screen. onCreate binds the views once and wires their clicks. onResume
 * refreshes the gesture description every time the screen returns. The color row and the picker
 * dialog both get the current color index from colorStyle.isVersionChanged(), which picks one of
 * two string resources whose text is parsed as an index into the entries_stock_color array. Row
 * clicks go through onClick, which opens the color dialog, opens another settings screen or URL,
 * or finishes the activity. An intent extra hides the remind, gesture, layout and index rows.
 */
package com.sollenex.android.stockmodule.portfolio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.BaseUrlBuilder;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.GestureSetting;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;
import com.sollenex.android.stockmodule.stockdetail.adapter.SingleChoiceAdapter;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.util.RecyclerDecorations;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.util.PrivilegeConfig;

import java.util.Arrays;
import java.util.List;

public class StockSettingActivity extends StockModuleBaseActivity implements
        View.OnClickListener {
    private TextView gestureDesc;
    private View colorView;
    private View gestureView;

    private PrivilegeConfig colorStyle;
    private TextView colorText;
    private View remindView;
    private View interfaceLayout;
    /**
     * Set only in onCreate from the intent extra, false when the extra is absent; when true,
     * onRefreshRequested hides four rows and refreshGestureDesc then skips its work.
     */
    private boolean hideStockNotify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back navigation is handled by the action_back view in onClick instead of the support
        // action bar.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_stock_setting);
        colorStyle = PrivilegeConfig.getInstance();

        Intent intent = getIntent();
        hideStockNotify = intent.getBooleanExtra("extra_hide_stock_notify", false);

        // Must run before onResume, because refreshGestureDesc reads gestureView and gestureDesc,
        // which are bound here.
        onRefreshRequested();
    }

    private void onRefreshRequested() {
        // The chosen resource string must parse as an int that is a valid index into
        // entries_stock_color; otherwise parseInt or the array lookup below throws.
        int colorValue = Integer.parseInt(getString(colorStyle.isVersionChanged() ? R.string.value_red_up_green_down
                : R.string.value_red_down_green_up));
        //细项gesture
        gestureDesc = (TextView) findViewById(R.id.stock_setting_gesture_desc);
        //颜色布局
        colorView = findViewById(R.id.stock_setting_color);
        colorView.setOnClickListener(this);
        //颜色设置内容
        colorText = (TextView) findViewById(R.id.text_stock_color);
        colorText.setText(ResourceUtil.getTextArray(R.array.entries_stock_color)[colorValue]);

        //界面布局
        interfaceLayout = findViewById(R.id.stock_setting_interface_layout);
        interfaceLayout.setOnClickListener(this);
        //到价提醒
        remindView = findViewById(R.id.stock_setting_stock_remind);
        remindView.setOnClickListener(this);
        gestureView = findViewById(R.id.stock_setting_gesture);
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.stock_setting_gesture).setOnClickListener(this);
        findViewById(R.id.stock_setting_index).setOnClickListener(this);

        // GONE removes these rows from the layout entirely, while the color row and back control
        // stay visible and clickable.
        if (hideStockNotify) {
            remindView.setVisibility(View.GONE);
            gestureView.setVisibility(View.GONE);
            interfaceLayout.setVisibility(View.GONE);
            findViewById(R.id.stock_setting_index).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doNothing();
        // Re-read on every resume, not only at creation, so the description follows the stored
        // gesture setting after the user returns from another screen.
        refreshGestureDesc();
    }

    private void refreshGestureDesc() {
        // When the intent extra hid the gesture row, the store is not read and the text is left as
        // it is.
        if (gestureView.getVisibility() != View.VISIBLE) {
            return;
        }

        GestureSetting gestureSetting = StockSettingStore.getGestureSetting();
        // A null setting leaves the layout's default text; value 2 selects the index label and any
        // other value selects the group label.
        if (gestureSetting != null) {
            gestureDesc.setText(getString(gestureSetting.getValue() == 2
                    ? R.string.stock_setting_gesture_index : R.string.stock_setting_gesture_group));
        }
    }

    /**
     * 点击事件
     */
    public void changeStockColor(View v) {
        // Same derivation as in onRefreshRequested; the parsed value pre-selects the dialog row
        // matching the currently stored scheme.
        String color = getString(colorStyle.isVersionChanged() ? R.string.value_red_up_green_down
                : R.string.value_red_down_green_up);

        LinearLayout dialogLayout = (LinearLayout) View.inflate(this, R.layout.kline_setting_dialog, null);
        TextView title = (TextView) dialogLayout.findViewById(R.id.tv_title);
        title.setText(getString(R.string.stock_color_setting));


        List<String> dataList = Arrays.asList(getResources().getStringArray(R.array.entries_stock_color));
        SingleChoiceAdapter adapter = new SingleChoiceAdapter();
        adapter.setAllowDeselect(false);
        adapter.setNewData(dataList);

        RecyclerView rclList = dialogLayout.findViewById(R.id.rcl_list);
        rclList.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(this,
                (int) DisplayUtils.dipToPxFloat(16.0F), (int) DisplayUtils.dipToPxFloat(16.0F)));
        rclList.setAdapter(adapter);

        BottomDialog dialog = new BottomDialog(this);
        dialog.setContentView(dialogLayout);
        dialog.setCancelDragEvent(false);
        dialog.show();

        // 关闭
        dialogLayout.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 设置选中
        adapter.setSelectedPosition(Integer.parseInt(color));
        // 确定
        dialogLayout.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position is both the color code sent by saveStockColor and the index
                // later used to relabel colorText, so the order of entries_stock_color defines the
                // codes.
                int position = adapter.getSelectedPosition();
                saveStockColor(String.valueOf(position));
                // Dismissing here also fires the dismiss listener, so a submit reports the
                // tracking event once, through onColorDialogDismissed.
                dialog.dismiss();
            }
        });
        // 对话框关闭事件
        dialog.setOnDismissListener(dialog1 -> onColorDialogDismissed(adapter, dataList, dialog1));

    }

    /**
     * Runs on every dismissal, from close, submit or any other path, and reports event 1204/2 with
     * the selected row's label as "state"; the size check skips the report when the position lies
     * past the end of the list.
     */
    private static void onColorDialogDismissed(SingleChoiceAdapter adapter, List<String> dataList, DialogInterface dialog1) {
        // 上报颜色选中事件
        if (adapter != null) {
            int position = adapter.getSelectedPosition();
            if (dataList.size() > position) {
                TrackEvent event = new TrackEvent(1204, 2);
                event.addProperty("state", dataList.get(position));
                EventFacade.report(event);
            }
        }
    }

    /**
     * Shows a requesting dialog, then sends the parsed code to updateStockPrivacy. The label and
     * page tag change only on success, so after an error the old color label stays. code must be a
     * decimal int that indexes entries_stock_color.
     */
    protected void saveStockColor(final String code) {
        showRequestingDialog();
        StockModuleManager.getInstance().getStockApi().updateStockPrivacy(Integer.parseInt(code), 0, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleSuccess((RequestResult2) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                ErrorNotifier.showError(error);
            }

            // Not an override; onResponse calls it after casting the response to RequestResult2,
            // whose content is never read here.
            public void handleSuccess(RequestResult2 result) {
                dismissLoadingDialog();
                colorText.setText(ResourceUtil.getAppResources().getTextArray(R.array.entries_stock_color)[Integer.parseInt(code)]);
                // The page tag is updated only when AppRouter has app info.
                if (AppRouter.getAppInfo() != null) {
                    AppRouter.getAppInfo().setPageTag(code);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; any id not listed here is ignored.
        int viewId = v.getId();
        if (viewId == R.id.stock_setting_color) {
            changeStockColor(v);

        } else if (viewId == R.id.stock_setting_interface_layout) {
            // Each settings row below first stores false under its own preference key and then
            // opens its screen; the remind and index rows also report tracking events 1204/1 and
            // 1204/4.
            StockPreferences.getStockNameStorage().putBoolean(
                    "stock_setting_layout", false);

            startActivity(new Intent(this, StockSettingLayoutSettingActivity.class));

        } else if (viewId == R.id.stock_setting_stock_remind) {
            // The remind row opens a URL built from a relative path rather than an Activity class.
            String url = BaseUrlBuilder.buildUrl("/stock/alertList");
            DefaultUrlOpener.INSTANCE.open(this, url);
            EventFacade.report(new TrackEvent(1204, 1));

        } else if (viewId == R.id.stock_setting_gesture) {
            StockPreferences.getStockNameStorage().putBoolean("STOCK_SETTING_SLIDE_GESTURE", false);
            startActivity(new Intent(this, StockSettingGestureSettingActivity.class));

        } else if (viewId == R.id.stock_setting_index) {
            StockPreferences.getStockNameStorage().putBoolean("STOCK_SETTING_INDEX", false);
            startActivity(new Intent(this, StockSettingIndexSettingActivity.class));
            EventFacade.report(new TrackEvent(1204, 4));

        } else if (viewId == R.id.action_back) {
            this.finish();

        }
    }

    private void doNothing() {
    }
}
