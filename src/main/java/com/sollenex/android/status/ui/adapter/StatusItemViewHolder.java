/*
 * Holds the child views of one status card row and gives several of them a shared message
 * dispatcher. The constructor fills every annotated field from the row's view through ButterKnife,
 * which uses StatusItemViewHolder_ViewBinding to do the lookups. It then passes the dispatcher to
 * six of the bound views so their events reach the same handler.
 */
package com.sollenex.android.status.ui.adapter;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.feed.ui.view.FeedCardContent;
import com.sollenex.android.feed.ui.view.FeedCardFoot;
import com.sollenex.android.feed.ui.view.FeedCardGroupLayout;
import com.sollenex.android.feed.ui.view.FeedCardHeaderView;
import com.sollenex.android.feed.ui.view.FeedCardImages;
import com.sollenex.android.feed.ui.view.FeedCardRelay;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.community.timeline.view.status.StatusCardMore;
import com.sollenex.android.status.ui.view.StatusCardTitle;

public class StatusItemViewHolder {

    @BindView(R.id.status_card_title_id)
    public StatusCardTitle statusCardTitle;
    @BindView(R.id.status_card_header_id)
    public FeedCardHeaderView statusCardHeader;
    @BindView(R.id.status_container)
    public FeedCardContent statusCardContent;
    @BindView(R.id.status_image_layout)
    public FeedCardImages statusCardImages;
    @BindView(R.id.ad_card_container)
    public StatusCardAd statusCardAd;
    @BindView(R.id.reStatusView)
    public FeedCardRelay statusCardRelay;
    @BindView(R.id.trade_opportunity)
    public FeedCardGroupLayout statusCardGroupLayout;
    @BindView(R.id.status_card_foot_id)
    public FeedCardFoot statusCardFoot;
    @BindView(R.id.status_card_more_id)
    public StatusCardMore statusCardMore;
    @BindView(R.id.divider)
    public View dividerView;
    @BindView(R.id.divider_foot)
    public View footDividerView;

    public StatusItemViewHolder(View view, MessageDispatcher msgDispatcher) {
        // Binding has to run first, because the setter calls below dereference the fields it
        // fills. A missing id throws here rather than leaving a field null.
        ButterKnife.bind(this, view);
        statusCardTitle.setMsgDispatcher(msgDispatcher);
        statusCardHeader.setMsgDispatcher(msgDispatcher);
        statusCardImages.setMsgDispatcher(msgDispatcher);
        statusCardRelay.setMsgDispatcher(msgDispatcher);
        // The group layout takes the dispatcher through setMsgHandler rather than
        // setMsgDispatcher. The content, ad, more and divider views get no dispatcher here.
        statusCardGroupLayout.setMsgHandler(msgDispatcher);
        statusCardFoot.setMsgDispatcher(msgDispatcher);
    }
}
