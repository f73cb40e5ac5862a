package com.sollenex.android.stock.stockdetail;

import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.widget.AddShortcutDialog;
import com.sollenex.android.common.widget.StockShortcutAuthorityDialog;
import com.sollenex.android.common.widget.StockShortcutFinishDialog;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.temp.stock.StockQuote;

/**
 * Home-screen shortcuts of the app's pages.
 */
public class ShortcutManager {

    /**
     * A stock's detail page as a pinned launcher shortcut (the stock page's "add to home screen"
     * menu): the add dialog asks first; the first time, the launcher permission guide follows;
     * after the request, the finish tip shows unless the user turned it off.
     */
    public static class StockDetailNavigator {

        public static boolean isSupported() {
            return ShortcutManagerCompat.isRequestPinShortcutSupported(AppContext.context);
        }

        public static void addShortcut(final FragmentActivity activity, final StockQuote quote) {
            AddShortcutDialog.Factory.newInstance(quote).setCallback(new AddShortcutDialog.ShortcutDialogCallback() {
                @Override
                public void onConfirm() {
                    if (SnowballPrefs.isStockShortcutAuthorityDialogShown()) {
                        pin(activity, quote);
                        return;
                    }
                    SnowballPrefs.markStockShortcutAuthorityDialogShown();
                    new StockShortcutAuthorityDialog().setCallback(new StockShortcutAuthorityDialog.AuthorityDialogCallback() {
                        @Override
                        public void onConfirm() {
                            pin(activity, quote);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show(activity.getSupportFragmentManager(), "shortcut_authority");
                }

                @Override
                public void onCancel() {
                }
            }).show(activity.getSupportFragmentManager(), "add_shortcut");
        }

        /** The shortcut opens the stock page by its symbol (a launcher keeps only plain extras). */
        private static void pin(FragmentActivity activity, StockQuote quote) {
            Intent intent = new Intent(activity, StockDetailActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("extra_string_symbol", quote.symbol);
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "stock_" + quote.symbol)
                    .setShortLabel(quote.name)
                    .setIcon(IconCompat.createWithResource(activity, R.drawable.app_icon_rectangle))
                    .setIntent(intent)
                    .build();
            if (ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)
                    && !SnowballPrefs.isStockShortcutFinishNotTip()) {
                new StockShortcutFinishDialog().show(activity.getSupportFragmentManager(), "shortcut_finish");
            }
        }
    }
}
