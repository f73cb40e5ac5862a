/*
 * Loads one status through StatusDetailPresenter and renders what the presenter returns through
 * the StatusActionCallback methods this class implements. The status field holds the latest copy.
 * The bottom menu, follow, more and share actions read that field, and each does nothing until a
 * status has arrived. showStatus runs on the first load, on a matching edit event, on news and on
 * flagged results. The three pages are built only on its first call, guarded by pagesReady.
 * onAppbarOffsetChanged and onAppbarScrollIdle are the entry points for app bar scroll events. The
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.common.widget.StatusMoreActionSheet;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.community.event.StatusEditSuccess;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusNews;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.StatusDetailPresenter;
import com.sollenex.android.community.profile.StatusActionCallbacks;
import com.sollenex.android.community.status.AppBarScrollController;
import com.sollenex.android.community.status.StatusPagerAdapter;
import com.sollenex.android.community.status.comment.CommentListFragment;
import com.sollenex.android.community.status.liked.LikedFragment;
import com.sollenex.android.community.status.report.StatusDetailRelayFragment;
import com.sollenex.android.community.status.scrollbar.CoordinatorScrollBarLayout;
import com.sollenex.android.community.status.ui.PDCoverView;
import com.sollenex.android.community.status.ui.PDHeaderView;
import com.sollenex.android.community.status.ui.PDShareView;
import com.sollenex.android.community.widget.ShareFloatBottomView;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;
import com.sollenex.business.community.model.Offer;
import com.sollenex.temp.AppBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The detail screen of a status: the post (cover, header with text, pictures, cards and rewards)
 * in a collapsing app bar, and below it the pages of its comments, reposts and likes, with the
 * bottom menu to comment, repost and like. Opened with the status id under "extra_long_id" (or the
 * status itself under "status"); "extra_source" tells where it was opened from,
 * "extra_comment_id" and "extra_position_to_comment" scroll to a comment.
 */
public class StatusDetailActivity extends AppBaseActivity
        implements StatusActionCallbacks.StatusActionCallback, PDShareView.ShareListener {

    /**
     * Pager positions; the fragment array in setupPages must keep this order.
     */
    private static final int PAGE_COMMENT = 0;
    private static final int PAGE_TRANSPOND = 1;
    private static final int PAGE_LIKED = 2;

    PDHeaderView headerView;
    LinearLayout mAppbarScrollLayout;
    RelativeLayout mMiddleIndicator;
    RelativeLayout mStatusDetailRootView;
    TextView mCommentCountTv;
    TextView mTranspondCountTv;
    TextView mLikedCountTv;
    StatusDetailBottomMenu bottomMenu;
    SNBViewPager mViewPager;
    TextView mSortComment;
    FrameLayout mActionBar;
    RelativeLayout mCommentIndicatorLayout;
    RelativeLayout mTranspondIndicatorLayout;
    RelativeLayout mLikedIndicatorLayout;
    RelativeLayout customActionBar;
    RelativeLayout transparentActionBar;
    PDCoverView mCoverView;
    CoordinatorScrollBarLayout mCoordinatorLayout;
    View mLoadingView;
    ShimmerFrameLayout loadingShimmer;
    SNBEmptyView emptyView;
    NetImageView actionUserImage;
    TextView actionUserName;
    TextView actionUserPercent;
    TextView actionTitle;
    View actionFollowLayout;
    TextView actionFollowButton;
    TextView actionFollowedButton;
    ImageButton actionMoreBtn;
    ImageView transparentActionMoreImage;
    ShareFloatBottomView shareFloatBottomView;
    ImageButton titleShareBtn;
    ImageButton transparentTitleShareBtn;
    RelativeLayout toTop;
    View limitBg;

    private Unbinder unbinder;
    private StatusDetailPresenter presenter;
    private AppBarScrollController appBarScrollController;
    private Status status;
    private long statusId;
    private String source;
    private long commentId;
    private boolean positionToComment;
    /**
     * Set at the start of setupPages, so later showStatus calls never create a second set of
     * pages.
     */
    private boolean pagesReady;
    /**
     * Null until the first status builds the pages, so every use checks it first.
     */
    private CommentListFragment commentListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        status = intent.getParcelableExtra("status");
        // The explicit id wins; without it the parcelled status supplies one, otherwise 0 is used.
        statusId = intent.getLongExtra("extra_long_id", status != null ? status.getStatusId() : 0L);
        source = intent.getStringExtra("extra_source");
        commentId = intent.getLongExtra("extra_comment_id", 0L);
        // A comment id implies scrolling to the comments even when the flag is absent.
        positionToComment = intent.getBooleanExtra("extra_position_to_comment", false) || commentId != 0L;

        appBarScrollController = new AppBarScrollController(this);
        mCommentIndicatorLayout.setOnClickListener(v -> mViewPager.setCurrentItem(PAGE_COMMENT));
        mTranspondIndicatorLayout.setOnClickListener(v -> mViewPager.setCurrentItem(PAGE_TRANSPOND));
        mLikedIndicatorLayout.setOnClickListener(v -> mViewPager.setCurrentItem(PAGE_LIKED));
        toTop.setOnClickListener(v -> scrollToTop());
        bottomMenu.setOnBottomMenuClickEvent(this::onBottomMenuClick);
        // Hidden until showStatus knows whether there is a cover.
        transparentActionBar.setVisibility(View.GONE);

        // Pairs with the unregister in onDestroy; onStatusEditSuccess is delivered on the main
        // thread.
        EventBus.getDefault().register(this);
        presenter = new StatusDetailPresenter(this, statusId);
        // The shimmer runs until showStatus calls hideLoading.
        showLoading();
        presenter.loadStatus(source, null);
    }

    @Override
    protected void onDestroy() {
        // Without this, the bus would keep a reference to the destroyed activity and go on
        // delivering events to it.
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    /**
     * The comment editor (CommentRewardHelper.openPostComment, request code 3) closes with no
     * comment in its result: the comment list asks the server for its comments again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled editor leaves the list as it is; before the pages
        // exist there is no list to refresh.
        if (requestCode == 3 && resultCode == RESULT_OK && commentListFragment != null) {
            commentListFragment.addComment(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEditSuccess(StatusEditSuccess event) {
        // Events for other statuses are ignored; a match replaces the shown status with the edited
        // copy.
        if (event.getStatus() != null && event.getStatus().getStatusId() == statusId) {
            showStatus(event.getStatus());
        }
    }

    /**
     * Shows the status: the post in the header, its counts in the page indicator, the author in
     * the action bar and the bottom menu. The pages below are created once, with the first status.
     */
    @Override
    public void showStatus(Status status) {
        this.status = status;
        hideLoading();
        emptyView.setVisibility(View.GONE);

        // A cover needs both a picture URL and the status's own flag; if either is missing the
        // cover is hidden and the regular action bar shows.
        boolean hasCover = !TextUtils.isEmpty(status.getCoverPic()) && status.showCoverPic();
        mCoverView.setVisibility(hasCover ? View.VISIBLE : View.GONE);
        if (hasCover) {
            mCoverView.bind(status, 0);
        }
        // The two action bars are exclusive: with a cover, the transparent one starts visible and
        // onAppbarOffsetChanged swaps them while scrolling.
        transparentActionBar.setVisibility(hasCover ? View.VISIBLE : View.GONE);
        customActionBar.setVisibility(hasCover ? View.GONE : View.VISIBLE);

        headerView.bind(status, false, this, this);
        bottomMenu.bindStatus(status);
        bindActionBar(status);
        // setCount also pushes the comment count into the bottom menu.
        setCount(status.getCommentsCount());
        mTranspondCountTv.setText(getString(R.string.status_detail_transpond_count, status.getRetweetsCount()));
        mLikedCountTv.setText(getString(R.string.status_detail_liked_count, status.getLikeCount()));

        if (!pagesReady) {
            setupPages(status);
        }
    }

    private void bindActionBar(Status status) {
        User user = status.getUser();
        actionTitle.setText(status.getTitle());
        // Without an author, the follow controls are hidden and the avatar is not reloaded.
        if (user == null) {
            actionUserName.setText("");
            actionFollowLayout.setVisibility(View.GONE);
            return;
        }
        actionUserName.setText(user.getScreenName());
        actionUserImage.loadImage(user.getProfileDefaultImageUrl());
        // setRepostable receives the author's follow state here, choosing between the follow and
        // followed buttons.
        setRepostable(user.isFollowing());
    }

    private void setupPages(Status status) {
        pagesReady = true;
        // The comment page gets the scroll target, so it can position itself at commentId.
        commentListFragment = CommentListFragment.newInstance(status, positionToComment, commentId);
        Fragment[] fragments = new Fragment[]{
                commentListFragment,
                StatusDetailRelayFragment.Companion.newInstance(status),
                LikedFragment.newInstance(status.getStatusId())
        };
        mViewPager.setAdapter(new StatusPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit equal to the page count keeps all three pages alive, so switching never
        // recreates them.
        mViewPager.setOffscreenPageLimit(fragments.length);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        // The page change listener is not called for the initial page, so the comment indicator is
        // selected here.
        selectIndicator(PAGE_COMMENT);
        if (positionToComment) {
            // Collapsing the header brings the comment list up when the screen was opened for a
            // comment.
            setHeaderExpanded(false);
        }
    }

    private void selectIndicator(int position) {
        mCommentCountTv.setSelected(position == PAGE_COMMENT);
        mTranspondCountTv.setSelected(position == PAGE_TRANSPOND);
        mLikedCountTv.setSelected(position == PAGE_LIKED);
        // The sort control applies only to the comment page.
        mSortComment.setVisibility(position == PAGE_COMMENT ? View.VISIBLE : View.GONE);
    }

    private void onBottomMenuClick(View view) {
        if (status == null) {
            return;
        }
        if (view.getId() == R.id.bottom_menu_like_status) {
            // Requests the opposite of the like state currently held in status.
            presenter.setLiked(!status.isLiked());
        } else if (view.getId() == R.id.bottom_menu_retweet_status) {
            mViewPager.setCurrentItem(PAGE_TRANSPOND);
        } else if (view.getId() == R.id.bottom_menu_write_comment) {
            CommentRewardHelper.openPostComment(status, this);
        } else {
            mViewPager.setCurrentItem(PAGE_COMMENT);
            setHeaderExpanded(false);
        }
    }

    private void scrollToTop() {
        // Expanding the header and scrolling the comment list together bring the whole screen back
        // to its start.
        setHeaderExpanded(true);
        if (commentListFragment != null) {
            commentListFragment.scrollToTop();
        }
    }

    public void setHeaderExpanded(boolean expanded) {
        appBarScrollController.setExpanded(expanded);
    }

    /**
     * offset is how far the app bar is collapsed (0 = expanded). Past the cover the regular action
     * bar replaces the transparent one; the to-top button shows once the header is scrolled away.
     */
    public void onAppbarOffsetChanged(int offset) {
        if (mCoverView.getVisibility() == View.VISIBLE) {
            // Compares the collapse offset with the cover height minus the action bar height. For
            // example, with a 600 px cover and a 150 px bar, the regular bar shows from offset
            // 450.
            boolean pastCover = offset >= mCoverView.getHeight() - mActionBar.getHeight();
            customActionBar.setVisibility(pastCover ? View.VISIBLE : View.GONE);
            transparentActionBar.setVisibility(pastCover ? View.GONE : View.VISIBLE);
        }
        toTop.setVisibility(appBarScrollController.canScroll() ? View.GONE : View.VISIBLE);
    }

    public void onAppbarScrollIdle() {
        appBarScrollController.settle();
    }

    public void showProgress() {
        showRequestingDialog();
    }

    public void hideProgress() {
        dismissLoadingDialog();
    }

    void followEvent(View view) {
        if (status != null && status.getUser() != null) {
            // Sends the author's id with true to the presenter; setRepostable later receives the
            // resulting follow state.
            presenter.toggleReward(true, status.getUser().getUserId());
        }
    }

    void unFollowEvent(View view) {
        if (status != null && status.getUser() != null) {
            // Same as followEvent, with false.
            presenter.toggleReward(false, status.getUser().getUserId());
        }
    }

    void actionMore() {
        if (status != null) {
            new StatusMoreActionSheet(this, status).show();
        }
    }

    void titleShare() {
        if (status != null) {
            ShareActionSheet shareActionSheet = new ShareActionSheet(this);
            shareActionSheet.setShareMessage(StatusUtil.getShareMessage(status));
            shareActionSheet.show();
        }
    }

    void actionBack() {
        finish();
    }

    @Override
    public void showNews(StatusNews news, Status relatedStatus) {
        // Shows the related status first, so the header is bound before the news is added onto it.
        showStatus(relatedStatus);
        headerView.bindNews(news);
    }

    @Override
    public void showRewards(Status status, ArrayList<RewardCash> rewards) {
        headerView.showRewardCashList(rewards);
    }

    @Override
    public void showRewardList(List<RewardCash> rewards) {
        headerView.showRewardCashList(rewards);
    }

    @Override
    public void showOriginal(Original original) {
        headerView.bindColumn(original);
    }

    @Override
    public void showExtras(int type, Map<String, String> extras) {
        // The comment list's events of this page (CommentEventTracker), each extra a property.
        TrackEvent event = new TrackEvent(1700, type);
        // Each entry becomes one property; an empty map reports the event with no properties.
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            event.addProperty(extra.getKey(), extra.getValue());
        }
        EventFacade.report(event);
    }

    /**
     * The normal way a loaded status is shown; a flagged status is shown under the limit mask.
     */
    @Override
    public void setStatusFlagged(Status status, boolean flag) {
        // Shown in full either way; the flag only toggles the mask over it.
        showStatus(status);
        limitBg.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setButtonStates(boolean on, boolean animate) {
        // on is stored as the favourite state of the loaded status.
        setFavorite(on);
    }

    /**
     * Called with the follow state of the author after a follow or unfollow.
     */
    @Override
    public void setRepostable(boolean repostable) {
        actionFollowLayout.setVisibility(View.VISIBLE);
        // Exactly one of follow and followed shows. The loaded author is updated too, so later
        // binds agree with the buttons.
        actionFollowButton.setVisibility(repostable ? View.GONE : View.VISIBLE);
        actionFollowedButton.setVisibility(repostable ? View.VISIBLE : View.GONE);
        if (status != null && status.getUser() != null) {
            status.getUser().setFollowing(repostable);
        }
    }

    @Override
    public void setLikeable(boolean likeable) {
    }

    /**
     * Called when a like or unlike went through, with the inverse of the new like state: the
     * status and the bottom menu take the new state and count.
     */
    @Override
    public void setCommentable(boolean commentable) {
        if (status == null) {
            return;
        }
        boolean liked = !commentable;
        // The count changes only when the state really flips, so a repeated report does not count
        // twice. For example, with liked true, not yet liked and a count of 9, the count becomes
        // 10. The max keeps it from going below zero.
        if (status.isLiked() != liked) {
            status.setLiked(liked);
            status.setLikeCount(Math.max(0, status.getLikeCount() + (liked ? 1 : -1)));
        }
        // The menu and the indicator are refreshed even when nothing flipped.
        bottomMenu.updateLikeState(liked, status.getLikeCount());
        mLikedCountTv.setText(getString(R.string.status_detail_liked_count, status.getLikeCount()));
    }

    @Override
    public void setForwardable(boolean forwardable) {
        // true leaves the menu as it is.
        if (!forwardable) {
            bottomMenu.hideRetweet();
        }
    }

    @Override
    public void setCount(int count) {
        // The indicator and the bottom menu both get the same count from this one call.
        mCommentCountTv.setText(getString(R.string.status_detail_comment_count, count));
        bottomMenu.updateCommentCount(count);
    }

    @Override
    public void setFavorite(boolean favorite) {
        // Ignored until a status has been loaded.
        if (status != null) {
            status.setFavorited(favorite);
        }
    }

    @Override
    public void setRewardEnabled(boolean enable) {
    }

    @Override
    public void showOffer(Offer offer) {
        // A null offer leaves the header as it was.
        if (offer != null) {
            headerView.bindOffer(offer);
        }
    }

    @Override
    public void setRate(float rate) {
    }

    /**
     * The author shows in the action bar as the header scrolls away.
     */
    @Override
    public void showRate(float rate) {
        // rate is used as the name's alpha, so 0 hides it and 1 shows it fully.
        actionUserName.setAlpha(rate);
    }

    @Override
    public void bindLabel(TextView label) {
    }

    @Override
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        loadingShimmer.startShimmer();
    }

    @Override
    public void hideLoading() {
        loadingShimmer.stopShimmer();
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRetry() {
        // Repeats the first load with the same source.
        presenter.loadStatus(source, null);
    }
}
