/*
 * Hosts one fragment per screen under the trade theme. Its theme step matches the other trade base
 * activities. The static helpers build the intent that names the fragment class, with optional
 * arguments and an optional title.
 */
package com.sollenex.xueying.trade.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme2.StatusBarUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import androidx.fragment.app.Fragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.R;

public class XYModuleSingleFragmentActivity extends SingleFragmentActivity {
    @Override
    protected void applyMethodProviderTheme() {
        // setTheme precedes the status bar call because the background attribute is read from the
        // theme that call sets.
        setTheme(ThemeManager.getInstance().getCurrentThemeRes());
        StatusBarUtils.setStatusBarTheme(this,
                com.sollenex.android.commonui.theme.ThemeManager.getInstance().getTheme() == SNBThemeType.NIGHT,
                ResourceUtil.getThemeResourceId(R.attr.attr_bg_action_bar, getTheme()));
        TradePage accountInit = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
        if (accountInit == null) return;
        accountInit.applyTheme(getTheme());
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        // Builds an intent with no arguments bundle and no title.
        return XYModuleSingleFragmentActivity.createIntent(context, fragmentClazz, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        return buildIntent(context, fragmentClazz, bundle, null);
    }

    /**
     * A null bundle or null title is left out, so its key is absent from the intent rather than
     * present with null. The fragment class travels as a Serializable extra.
     */
    public static Intent buildIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle bundle, String title) {
        Intent intent = new Intent(context, XYModuleSingleFragmentActivity.class);
        intent.putExtra("extra.fragment", fragmentClazz);
        if (bundle != null) {
            intent.putExtra("extra.param", bundle);
        }

        if (title != null) {
            intent.putExtra("extra.extra_title", title);
        }
        return intent;
    }
}
