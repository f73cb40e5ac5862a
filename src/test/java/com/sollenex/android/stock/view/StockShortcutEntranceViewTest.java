/*
 * Points the app's network client at a MockWebServer, then clicks the add control of a
 * StockShortcutEntranceView hosted on a themed FragmentActivity. The click must hide the entrance,
 * show a DialogFragment tagged add_shortcut whose title carries the stock name, and request the
 * share image for the stock's symbol. The server is started and its URL installed before
 * FoundationConfig and ApiManager are initialised, and all of that comes before the view is built.
 */
package com.sollenex.android.stock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.android.PathDispatcher;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The stock page's shortcut entrance: adding asks first, in the add-shortcut dialog, and the entrance goes away. */
@RunWith(RobolectricTestRunner.class)
public class StockShortcutEntranceViewTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Serves the answers registered on it and is queried at the end for the share-image request
     * the click should cause.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void addingAsksInTheShortcutDialog() throws Exception {
        paths.answer("/stock/share_image.json", "{}");
        server.start();
        String url = server.url("/").toString();
        // Drops the trailing slash that url("/") ends with, so the configured base followed by a
        // path that starts with / gives a single slash.
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(),
                new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build());
        ApiManager.ensureInitialized();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // the theme the program gives its screens (AppBaseActivity), whose colours the dialog takes
        controller.get().setTheme(R.style.SNB_Theme);
        FragmentActivity activity = controller.setup().get();
        StockShortcutEntranceView entrance = new StockShortcutEntranceView(activity);
        entrance.setStockQuote(new StockQuote("SH600000", "浦发银行", 11));

        entrance.findViewById(R.id.shortcut_add_tv).performClick();
        // DialogFragment shows through a fragment transaction that runs later, so the main looper
        // is idled before the dialog is looked up.
        ShadowLooper.shadowMainLooper().idle();

        assertEquals(View.GONE, entrance.getVisibility());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_shortcut");
        TextView title = dialog.requireView().findViewById(R.id.title_tv);
        assertEquals("添加“浦发银行”到主屏幕?", title.getText().toString());
        // The expected request carries the quote's symbol as its query.
        assertNotNull(paths.take("/stock/share_image.json?symbol=SH600000"));
    }
}
