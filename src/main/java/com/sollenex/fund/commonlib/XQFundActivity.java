/*
 * A standalone host activity started by an intent. onCreate builds a DefaultWindowController and
 * shows its container in a white FrameLayout. It refreshes the session through ComponentLoader's
 * bridge, then opens whatever the intent asks for. The "key_open_url" extra selects search, login,
 * account login, the order flow or a RouteManager URL. Without it, "key_page_id" selects a page.
 * The login and order flows report back through setResult with a boolean "result" extra. Night
 * mode is toggled and reversed the same way as in FundMainActivity.
 */
package com.sollenex.fund.commonlib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.ComponentLoader;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.DefaultWindowController;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.methodProvider.AppService;

/**
 * 独立运行的 Activity
 */
public class XQFundActivity extends DJHostActivity {

    /**
     * Replaced with a new controller on every getSecondaryWindowController call. It is null until
     * onCreate makes that call.
     */
    private DefaultWindowController windowController;
    FrameLayout contentFrame;
    private boolean themeApplied = false;

    @Override
    public WindowController getWindowController() {
        return getPageController();
    }

    private AppService fundModule;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        fundModule = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");

        if (fundModule != null && fundModule.isFirstLaunch()) {

            ThemeManager.toggleNightMode(this);
            themeApplied = true;
        }

        attachFundModule();


        super.onCreate(savedInstanceState);

        // Called for its side effect of creating windowController. This has to happen before its
        // container is added to contentFrame below.
        getSecondaryWindowController();

        contentFrame = new FrameLayout(this);
        contentFrame.setBackgroundColor(Color.WHITE);
        setContentView(contentFrame);

        contentFrame.addView(windowController.getContainer());

        // The fund tab loads the fund modules (their routes and services); a link may open this screen first.
        if (ComponentLoader.getAppBridge() != null) {
            ComponentLoader.getAppBridge().refreshSession(this);
        }
        handleOpenIntent();
    }

    /**
     * The URL extra takes priority over the page id. With neither, nothing is opened. A missing
     * data bundle is replaced by an empty one, and "key_animation" is set to false in every
     * bundle, including one supplied by the caller. Any URL not matched by a case goes to
     * RouteManager.
     */
    private void handleOpenIntent() {

        Intent intent = getIntent();
        String startUrl = intent.getStringExtra("key_open_url");
        int startPageId = intent.getIntExtra("key_page_id", -1);
        Bundle bundle = intent.getBundleExtra("key_data");
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("key_animation", false);

        if (!FundStringUtil.isEmpty(startUrl)) {

            switch (startUrl) {
                case "url_open_search":
                    // 搜索页
                    if (ServiceRegistry.getInstance().getSearchService() != null) {
                        // Only opens the search page when a search service is registered.
                        // Otherwise nothing is shown.
                        windowController.showNext(ServiceRegistry.getInstance().getSearchService().getSearchPage(windowController), false);
                    }
                    break;
                case "/login":
                    //登录
                    openLogin(bundle);
                    break;
                case "/open/account/login":
                    //open登录
                    openAccountLogin(bundle);
                    break;
                case "https://fundapp.example/open/account":
                    //open开户下单流程
                    startOrderFlow();
                    break;
                default:
                    RouteManager.getInstance().openUrlWithFlag(windowController, startUrl, bundle, false);
                    break;
            }
        } else if (startPageId != -1) {
            RouteManager.getInstance().openPageWithFlag(windowController, startPageId, bundle, false);
        }
    }


    /**
     * Both callbacks set result code 1000, with "result" true or false. On success, if the current
     * page's id is 87, the controller goes back one page.
     */
    private void startOrderFlow() {
        PeStoreManager.getInstance().startOrderWithCallback(windowController, new TradeOrderManager.OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", true);
                setResult(1000, resultIntent);
                if (windowController.getCurrentPage().getPageID() == 87) {
                    windowController.showPrevious();
                }
            }

            @Override
            public void onFailed() {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", false);
                setResult(1000, resultIntent);
            }
        });
    }

    @Override
    public WindowController getSecondaryWindowController() {
        windowController = new DefaultWindowController(this);
        return windowController;
    }

    /**
     * Results use code 1000, like the order flow. Each callback returns false after setting the
     * result. Without a user service, a toast is shown through the controller's host activity.
     */
    private void openAccountLogin(Bundle bundle) {
        if (ServiceRegistry.getInstance().getUserService() != null) {
            ServiceRegistry.getInstance().getUserService().openAccountLogin(windowController, bundle, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", true);
                    setResult(1000, resultIntent);
                    return false;
                }

                @Override
                public boolean onLoginCancel() {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", false);
                    setResult(1000, resultIntent);
                    return false;
                }
            });
        } else {
            Toast.makeText(windowController.getHostActivity(), "星河走丢了，重启APP试试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same pattern as openAccountLogin, but both callbacks report result code 1001.
     */
    private void openLogin(Bundle bundle) {
        if (ServiceRegistry.getInstance().getUserService() != null) {
            ServiceRegistry.getInstance().getUserService().openLogin(windowController, bundle, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", true);
                    setResult(1001, resultIntent);
                    return false;
                }

                @Override
                public boolean onLoginCancel() {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", false);
                    setResult(1001, resultIntent);
                    return false;
                }
            });
        } else {
            Toast.makeText(windowController.getHostActivity(), "星河走丢了，重启APP试试", Toast.LENGTH_SHORT).show();
        }
    }

    private void attachFundModule() {
        // Looks the plugin up again here instead of using the fundModule field.
        AppService fundModule = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (fundModule != null) {
            // The fund screens' theme, before super.onCreate (openMainOnMessages opens the main screen).
            fundModule.attachToActivity(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();


        // Repeats the first-launch night-mode toggle after a restart. onPause reverses it.
        if (fundModule != null && fundModule.isFirstLaunch()) {

            ThemeManager.toggleNightMode(this);
            themeApplied = true;
        }


        attachFundModule();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reverses the toggle from onCreate or onRestart once, then clears the flag.
        if (themeApplied) {

            ThemeManager.toggleNightMode(this);
            themeApplied = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public DefaultWindowController getPageController() {
        return windowController;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is destroyed after super.onDestroy and the field is left set.
        if (windowController != null) {
            windowController.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // When the controller does not handle back, this activity finishes, rather than moving the
        // task to the background as FundMainActivity does.
        if (windowController != null && !windowController.onBackPressed()) {
            finish();
        }
    }
}
