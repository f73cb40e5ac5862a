/*
 * Holds the three views of the level page layout: the card pager, its touch-forwarding container
 * and the description text. bindViews must be called with the inflated root before any field is
 * read; until then all three are null.
 */
package com.sollenex.fund.account.level;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.ui.widget.FixedHeightAspectRatioRelativeLayout;

public class UserLevelViewHolder {

    protected ViewPager viewPager;
    protected FixedHeightAspectRatioRelativeLayout cardContainer;
    protected TextView levelDesc;

    public void bindViews(View container) {
        viewPager = (ViewPager) container.findViewById(R.id.card_page);
        cardContainer = (FixedHeightAspectRatioRelativeLayout) container.findViewById(R.id.card_page_parent);
        levelDesc = (TextView) container.findViewById(R.id.tv_user_level_desc);
    }
}
