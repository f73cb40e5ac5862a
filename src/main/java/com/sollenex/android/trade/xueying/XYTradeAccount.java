/*
 * A TradeAccount whose broker is named "示例经纪", with a logo URI pointing at the xy_splash_logo
 * drawable. getTid is fixed to "XUE_YING", which AccountSelectDialog uses to skip reordering and
 * recording.
 */
package com.sollenex.android.trade.xueying;

import android.content.res.Resources;
import android.net.Uri;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeBroker;

public class XYTradeAccount extends TradeAccount {


    public XYTradeAccount() {
        TradeBroker broker = new TradeBroker();
        broker.setTraderName("示例经纪");

        Resources res = ResourceUtil.getAppResources();
        Uri uri = Uri.parse("android.resource://" + res.getResourcePackageName(R.drawable.xy_splash_logo)
                + "/" + res.getResourceTypeName(R.drawable.xy_splash_logo)
                + "/" + res.getResourceEntryName(R.drawable.xy_splash_logo));
        broker.setTraderLogo(uri.toString());

        setTradeBroker(broker);
    }

    @Override
    public String getTid() {
        return "XUE_YING";
    }
}
