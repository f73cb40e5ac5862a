/*
 * Builds the mine page's multi-type list adapter by registering nine delegates, each constructed
 * with the same pageId. The fund row and title delegates store it as the url they use when binding
 * clicks.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import com.sollenex.fund.commonlib.adapter.MultiTypeAdapter;

public class MineCompositeAdapter extends MultiTypeAdapter {

    public MineCompositeAdapter(String pageId) {
        super();

        addDelegate(new MineArchComponent(pageId));
        addDelegate(new AssetsComponent(pageId));
        addDelegate(new TipComponent(pageId));
        addDelegate(new MineStickyAdapter(pageId));
        addDelegate(new UserInfoCheckComponent(pageId));
        addDelegate(new MineFundAdapter(pageId));
        addDelegate(new MineHeaderAdapter(pageId));
        addDelegate(new MineTitleAdapter(pageId));
        addDelegate(new TradeComponent(pageId));
    }
}
