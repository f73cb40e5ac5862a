/*
 * Registers four delegates on a multi-type adapter in its constructor: a manager header, a title,
 * an article and a common empty-state delegate. It takes no context and keeps no fields of its
 * own, so all item handling is left to MultiTypeAdapter and these delegates.
 */
package com.sollenex.fund.quoation.detail.plan.adapter;

import com.sollenex.fund.commonlib.adapter.EmptyStateDelegate;
import com.sollenex.fund.commonlib.adapter.MultiTypeAdapter;
import com.sollenex.fund.quoation.detail.feed.ArticleAdapter;
import com.sollenex.fund.quoation.detail.feed.ManagerHeaderAdapter;
import com.sollenex.fund.quoation.detail.feed.TitleAdapter;

public class PlanInfoAdapter extends MultiTypeAdapter {
    public PlanInfoAdapter() {
        ManagerHeaderAdapter headerAdapter = new ManagerHeaderAdapter();
        addDelegate(headerAdapter);

        TitleAdapter titleAdapter = new TitleAdapter();
        addDelegate(titleAdapter);

        ArticleAdapter articleAdapter = new ArticleAdapter();
        addDelegate(articleAdapter);

        EmptyStateDelegate emptyStateDelegate = new EmptyStateDelegate();
        addDelegate(emptyStateDelegate);
    }


}
