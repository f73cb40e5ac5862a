/*
 * Shows one comment and its paged replies inside a bottom sheet that expands shortly after
 * creation and finishes the activity once it collapses. onCreate resolves which comment to show,
 * and initViews wires the list, header and sheet, then calls fetchCommentDetail. Its success
 * replaces currentComment, rebinds the header through bindCommentData and, when asked, calls
 * loadComments, whose results go through appendComments, which advances page. The fields
 * currentComment, page and sortType are shared by the click handlers, the broadcast subscribers
 * and the API callbacks. Like and reply broadcasts either patch the local comment data or trigger
 * a new fetch.
 */
package com.sollenex.android.community;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.rensara.framework.image.view.NetImageView;
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.http.ApiSubscriber;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.ActionSubscriber;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.AsyncExecutor;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.ReplyHelper;
import com.sollenex.android.base.util.DateFormatter;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.imagebrowse.builder.ImageBrowserBuilder;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.commonui.resource.ResourceUtils;
import com.sollenex.android.commonui.statusbar.StatusBarHelper;
import com.sollenex.android.commonui.theme.ThemeHelper;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.community.CommentActionListener;
import com.sollenex.android.community.CommentItemClickHandler;
import com.sollenex.android.community.ShareImageProvider;
import com.sollenex.android.community.adapter.CommentListAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.inner.CommentPreparer;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class CommentDetailDialogActivity extends AppBaseActivity {

    private SNBPullToRefreshListView refreshListView;
    private ListView listView;
    private CommentListAdapter commentAdapter;
    private CommentItemClickHandler itemClickHandler;
    private Comment currentComment;

    /**
     * 1-based number of the next reply page to request. appendComments increments it after every
     * load, and refresh or a sort change puts it back to 1; a load made while it is 1 clears the
     * adapter list first.
     */
    private int page = 1;
    /**
     * Passed straight to getCommentReplies. The sort menu items carry integer tags that are
     * compared against it: 0 is labelled "按赞" and any other value "按最新".
     */
    private int sortType = 0;

    /**
     * Resolved once in onCreate and used by every detail, reply, like and share request, so it
     * stays fixed even when currentComment is replaced by a fetch.
     */
    private long commentId;
    private Status status;
    private PopupWindowWithMask sortPopup;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Float.MIN_VALUE marks that onSlide has not run yet, so onStart skips restoring a color.
     * After the first slide it holds the clamped offset in [0, 1].
     */
    private float lastSlideOffset = Float.MIN_VALUE;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    @BindView(R.id.comment_detail_root_view)
    LinearLayout mCommentDetailRootView;
    @BindView(R.id.title_layout)
    RelativeLayout mTitleLayout;
    @BindView(R.id.iv_close)
    ImageView mCloseIv;

    @BindView(R.id.user_profile)
    NetImageView userProfile;
    @BindView(R.id.user_verify)
    UserVerifiedIconsView userVerify;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_remark)
    TextView userRemark;
    @BindView(R.id.create_at)
    TextView createAt;
    @BindView(R.id.like_animation_view)
    LottieAnimationView likeAnimationView;
    @BindView(R.id.bottom_menu_write_comment)
    RelativeLayout writeCommentView;
    @BindView(R.id.bottom_menu_like_status)
    FrameLayout likeView;
    @BindView(R.id.bottom_menu_like_count)
    TextView likeCountView;
    @BindView(R.id.bottom_menu_comment_hint)
    TextView commentHintView;
    @BindView(R.id.comment_text)
    SNBTextViewWithExpand commentTextView;
    @BindView(R.id.comment_disclaimer_text)
    SnowBallTextView commentDisclaimer;
    @BindView(R.id.comment_reply_text)
    SNBTextViewWithExpand replyTextView;
    @BindView(R.id.comment_image)
    ImageView commentImage;
    @BindView(R.id.comment_image_gif)
    ImageView commentImageGif;
    @BindView(R.id.bottom_menu_share_comment)
    View shareComment;
    /**
     * Set on ACTION_DOWN in the title bar and cleared once the sheet reaches STATE_EXPANDED. The
     * sheet callback reads it to tell whether a drag began on the title.
     */
    private boolean isTouching;
    /**
     * statusId and source are only filled when the intent carries a status; otherwise the duration
     * event reports 0 and null.
     */
    private long statusId;
    private long resumeTime;
    private String source;

    // Comment View
    @BindView(R.id.middle_tool_bar)
    View toolBar;
    @BindView(R.id.sticky_header)
    View stickyHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setTitle("评论详情");
        // The status is optional. Without it the adapter and click handler get null, sharing stays
        // visible, and no author tag is shown.
        status = getIntent().getParcelableExtra("extra_status");
        if(status != null) {
            source = status.getFrom();
            statusId = status.getStatusId();
        }
        currentComment = getIntent().getParcelableExtra("extra_comment");
        // An explicit id of 0 counts as absent.
        commentId = getIntent().getLongExtra("extra_comment_id", 0);
        // An explicit comment id in the intent wins over the passed comment. With neither, only a
        // toast is shown and the screen closes, and no views or receivers are set up.
        if(commentId == 0) {
            if(currentComment == null) {
                ErrorHandler2.showToast(getString(R.string.comment_not_exist));
                finish();
                return;
            }
            commentId = currentComment.getId();
        }
        // Runs after the id is resolved, so page tracking carries the real comment id, including
        // one taken from the passed comment.
        initPageTrack(1703, String.valueOf(commentId), "评论详情");
        // initViews must run before registerReceivers, because every subscriber reads
        // commentAdapter, which is created there.
        initViews();
        registerReceivers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the last slide color to the status bar and the root background when the
        // activity starts again; before any slide nothing is applied.
        if(lastSlideOffset != Float.MIN_VALUE) {
            applySlideOffset(lastSlideOffset);
        }
    }

    private void registerReceivers() {
        // Each broadcast action gets its own ActionSubscriber, created through rx.android.b.a.b
        // and kept with addSubscription. Each delivered object is cast to Intent.
        addSubscription(rx.android.b.a.b(this, new IntentFilter("com.sollenex.android.action.commentSuccess"))
                .b(new ActionSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onCommentSuccess((Intent) o);
                    }

                    // A new comment is inserted at the top only when it replies to the shown
                    // comment or to a reply already in the list. After that the header is
                    // refetched without reloading the list.
                    public void onCommentSuccess(Intent intent) {
                        Comment comment = intent.getParcelableExtra("extra_comment");
                        if(comment.getReplyComment() == null) {
                            return;
                        }
                        long commentId = comment.getReplyComment().getId();
                        boolean findComment = false;
                        // Example with the shown comment 42: a reply to 42 is inserted with its
                        // reply link cleared, a reply to listed reply 57 is inserted as-is, and a
                        // reply to unlisted comment 99 is ignored.
                        if (commentId != CommentDetailDialogActivity.this.commentId) {
                            for (Comment item: commentAdapter.getComments()) {
                                if (item.getId() == commentId) {
                                    findComment = true;
                                    break;
                                }
                            }
                        } else {
                            findComment = true;
                            comment.setReplyComment(null);
                        }
                        if (findComment) {
                            commentAdapter.getComments().add(0, comment);
                            commentAdapter.notifyDataSetChanged();
                            ErrorHandler2.showToast(getString(R.string.comment_success));
                            fetchCommentDetail(false);
                        }
                    }
                }));
        addSubscription(rx.android.b.a.b(this, new IntentFilter("com.sollenex.android.action.deleteComment"))
                .b(new ActionSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onCommentDeleted((Intent) o);
                    }

                    public void onCommentDeleted(Intent intent) {
                        // A delete only refetches the header comment; the reply list keeps its
                        // items.
                        fetchCommentDetail(false);
                    }
                }));
        addSubscription(rx.android.b.a.b(this, new IntentFilter("com.sollenex.android.action.statusDetailPaidMentionCommentSuccess"))
                .b(new ActionSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onPaidMentionSuccess((Intent) o);
                    }

                    public void onPaidMentionSuccess(Intent intent) {
                        // Refetches the header and also calls loadComments, which requests
                        // whatever page is current at that moment.
                        fetchCommentDetail(true);
                    }
                }));
        addSubscription(rx.android.b.a.b(this, new IntentFilter("com.sollenex.android.action.likeComment"))
                .b(new ActionSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onCommentLiked((Intent) o);
                    }

                    public void onCommentLiked(Intent intent) {
                        Comment commentFromIntent = intent.getParcelableExtra("extra_comment");
                        if(commentFromIntent == null) {
                            return;
                        }
                        // Patches the header comment and rebinds its action bar when the ids
                        // match. Independently, it patches the first list item with the same id,
                        // but only if that item's liked flag differs; the list is redrawn only
                        // then.
                        if(currentComment != null && currentComment.getId() == commentFromIntent.getId()) {
                            currentComment.setLiked(commentFromIntent.isLiked());
                            currentComment.setLikeCount(commentFromIntent.getLikeCount());
                            bindActionViews();
                        }
                        for (Comment comment : commentAdapter.getComments()) {
                            if(comment.getId() == commentFromIntent.getId() && comment.isLiked() != commentFromIntent.isLiked()) {
                                comment.setLiked(commentFromIntent.isLiked());
                                comment.setLikeCount(commentFromIntent.getLikeCount());
                                commentAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }));
    }

    private void initViews() {
        refreshListView = findViewById(R.id.comment_list);
        // The list ignores window focus changes, and pull-to-refresh, the load-more click and
        // scrolling are routed to the listeners defined below.
        refreshListView.setIgnoreWindowFocusChangedEvent(true);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnMoreClickListener(loadMoreListener);
        refreshListView.setOnScrollListener(scrollListener);
        listView = refreshListView.getRefreshableView();

        // The header is inflated with the list as parent but not attached, then added as a list
        // header. ButterKnife.bind runs after that, so its lookups can reach views in both the
        // activity layout and the header.
        ViewGroup commentListHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.comment_detail_header, listView, false);
        listView.addHeaderView(commentListHeader);
        ButterKnife.bind(this);

        commentAdapter = new CommentListAdapter(this);
        commentAdapter.setStatus(status);
        listView.setAdapter(commentAdapter);
        commentAdapter.setCommentActionListener(commentActionListener);
        commentAdapter.notifyDataSetChanged();
        itemClickHandler = new CommentItemClickHandler(this, status, commentAdapter);
        // The position counts list headers too. The item is scrolled to sit just below the toolbar
        // before the click handler runs.
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
        toolBar.setVisibility(View.VISIBLE);

        // Both branches load the detail and the list. A passed comment is only drawn at once so
        // the header isn't empty while the fresh copy loads.
        if (this.currentComment == null) {
            fetchCommentDetail(true);
        } else {
            bindCommentData();
            fetchCommentDetail(true);
        }

        mCloseIv.setOnClickListener(v -> onCloseClicked(v));

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet));
        // The sheet is expanded 200 ms after setup by passing STATE_EXPANDED to the behavior.
        listView.postDelayed(() -> expandSheet(), 200);

        bottomSheetBehavior.b(true);
        bottomSheetBehavior.a(0);
        // bottomSheetCallback drives the status bar color from the slide offset, and collapse
        // leads to finishRunnable.
        bottomSheetBehavior.a(bottomSheetCallback);

        // 设置顶部圆角背景
        if (ThemeManager.getInstance().isNightMode()) {
            mTitleLayout.setBackgroundResource(R.drawable.bg_comment_detail_top_corner_night);
        } else {
            mTitleLayout.setBackgroundResource(R.drawable.bg_comment_detail_top_corner);
        }

        mTitleLayout.setOnTouchListener((v, event) -> onTitleTouch(v, event));
        mCommentDetailRootView.setOnClickListener(v -> onRootClicked(v));

        // 设置动画
        String fileSuffix = ThemeHelper.getInstance().isNightTheme(this)
                ? "like_status_night" : "like_status";
        // Picks the night or day Lottie file for the like animation, e.g.
        // "lottie/timeline/like_status_night.json" in the night theme.
        likeAnimationView.setAnimation(String.format("lottie/timeline/%s.json", fileSuffix));

    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The toolbar's measured height is the offset from the top, so the clicked item lands
        // right below the toolbar instead of under it.
        listView.smoothScrollToPositionFromTop(position, toolBar.getMeasuredHeight());
        itemClickHandler.onItemClick(parent, view, position, id);
    }

    private void onCloseClicked(View v) {
        // Collapsing does not finish directly; the sheet callback sees STATE_COLLAPSED and posts
        // finishRunnable.
        bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
        EventTracker.track(createTrackEvent(1703, 8));
    }

    private void expandSheet() {
        bottomSheetBehavior.b(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Returns false so the event still reaches the sheet and the title bar's own handling; the
     * method only records that a touch started here.
     */
    private boolean onTitleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
        }
        return false;
    }

    /**
     * A tap on the root area outside the sheet content collapses the sheet and so closes the
     * screen.
     */
    private void onRootClicked(View v) {
        bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void bindActionViews() {
        if (currentComment.getUser() != null) {
            // The bottom hint names the comment's author, e.g. "回复@name".
            String replyUserText = String.format(Locale.CHINA, "回复@%s", currentComment.getUser().getScreenName());
            commentHintView.setText(replyUserText);
        }
        writeCommentView.setOnClickListener(v -> onWriteCommentClicked(v));

        // 刷新 Like frame
        AsyncExecutor.MAIN.schedule(() -> updateLikeFrame(), 10, TimeUnit.MILLISECONDS);

        // The count text and color come from the current model values each time the header is
        // rebound.
        updateLikeState(currentComment.isLiked(), currentComment.getLikeCount());
        likeView.setOnClickListener(v -> onLikeClicked(v));

        // Sharing is hidden only for a private status; with no status the share button is shown.
        if (status != null && status.isPrivate()) {
            shareComment.setVisibility(View.GONE);
        } else {
            shareComment.setVisibility(View.VISIBLE);
            shareComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(createTrackEvent(1703, 2));
                    showShareDialog();
                }
            });
        }
    }

    private void onWriteCommentClicked(View v) {
        EventTracker.track(createTrackEvent(1703, 0));
        // Anonymous users are sent to login, and no reply is opened.
        if (AccountSession.getInstance().isAnonymous()) {
            LoginHelper.startLogin(this);
            return;
        }
        if (status != null) {
            ReplyHelper.replyComment(currentComment, status, this);
        } else {
            ReplyHelper.replyComment(currentComment, status, this);
        }
    }

    private void updateLikeFrame() {
        // The frame is chosen from the model's current liked flag and cast to int.
        float frame = currentComment.isLiked() ? likeAnimationView.getMaxFrame() : likeAnimationView.getMinFrame();
        likeAnimationView.setFrame((int) frame);
    }

    private void onLikeClicked(View v) {
        EventTracker.track(createTrackEvent(1703, 1));
        // isLiked is read before toggleLike flips it. Unliking calls d and e on the view and
        // resets it to the first frame; liking calls a on the view.
        if (currentComment.isLiked()) {
            if (likeAnimationView.d()) {
                likeAnimationView.e();
            }
            likeAnimationView.setFrame((int) likeAnimationView.getMinFrame());
        } else {
            likeAnimationView.a();
        }
        toggleLike();
    }

    private void applySlideOffset(float slideOffset) {
        // ArgbEvaluator interpolates each ARGB channel from transparent at offset 0 to the gray
        // status bar color at 1, so 0.5 gives the channel-wise midpoint. The same color goes to
        // the status bar and the root background.
        int color = (int) colorEvaluator.evaluate(slideOffset, getResources().getColor(R.color.transparent), getResources().getColor(R.color.gray_status_bar_color));
        StatusBarHelper.setStatusBarColor(this, color);
        mCommentDetailRootView.setBackgroundColor(color);
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A drag is turned back into STATE_EXPANDED when the list can still scroll up and the
            // drag did not start on the title. Pulling down inside a scrolled list therefore
            // scrolls the list instead of closing the sheet.
            if (newState == BottomSheetBehavior.STATE_DRAGGING && listView.canScrollVertically(-1) && !isTouching) {
                bottomSheetBehavior.b(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Posting with zero delay runs finishRunnable after the current message, not
                    // inside the state callback.
                    mCommentDetailRootView.postDelayed(finishRunnable, 0);
                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    isTouching = false;
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Clamps the offset to [0, 1], e.g. 1.2 becomes 1.0 and -0.3 becomes 0.0, before it is
            // used as a fraction and stored.
            if (slideOffset > 1.0f) {
                slideOffset = 1.0f;
            } else if (slideOffset < 0.0f) {
                slideOffset = 0.0f;
            }
            applySlideOffset(slideOffset);
            lastSlideOffset = slideOffset;
        }
    };

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        ShareMessage message = new ShareMessage();
        message.setComment(currentComment);
        shareDialog.setShareMessage(message);
        shareDialog.setShareType(0);
        shareDialog.setShareImageProvider(new ShareImageProvider() {
            @Override
            public rx.a_2<JsonObject> getShareImage(int channel) {
                ApiSubscriber<JsonObject> subscriber = new ApiSubscriber<>(CommentDetailDialogActivity.this);
                ApiManager.getInstance().getCommentShareImage(commentId, channel, subscriber);
                return subscriber.observe(CommentDetailDialogActivity.this);
            }
        });
        shareDialog.showShareMenu();
    }

    private void toggleLike() {
        HttpCallback<ApiResult> callback = new HttpCallback<ApiResult>() {
            @Override
            public void onFailure(SNBFClientException e) {
                ErrorHandler2.handleError(e);
            }

            @Override
            public void onSuccess(ApiResult result) {
                if(!result.isSuccess()) {
                    ErrorHandler2.showToast(R.string.operation_failed);
                }
            }
        };
        // The local count and flag change right after the request is sent, without waiting for the
        // response. The callback only reports failures or an unsuccessful result.
        // CommentImageUtil.onLikeAction is called only when liking.
        if(!currentComment.isLiked()){
            ApiManager.getInstance().likeComment(commentId, callback);
            currentComment.setLikeCount(currentComment.getLikeCount() + 1);
            currentComment.setLiked(true);
            CommentImageUtil.onLikeAction();
        } else {
            ApiManager.getInstance().unlikeComment(commentId, callback);
            currentComment.setLikeCount(currentComment.getLikeCount() - 1);
            currentComment.setLiked(false);
        }
        updateLikeState(currentComment.isLiked(), currentComment.getLikeCount());
    }

    private void updateCountText(TextView textView, int count) {
        // A count of zero or less hides the view. Otherwise, for example, 999 shows "999", 1234
        // gives 1234/100 = 12 and so "1.2k", 15678 gives 15678/1000 = 15 and so "1.5w", and 123456
        // gives 123456/10000 = 12 and so "12w". The divisions are integer divisions, so the values
        // are already truncated before Math.floor.
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);

            String countText = String.valueOf(count);
            if (count >= 100000) {
                countText = String.format(Locale.CHINA, "%dw", (int) Math.floor(count / 10000));
            } else if (count >= 10000) {
                countText = String.format(Locale.CHINA, "%.1fw", Math.floor(count / 1000) / 10d);
            } else if (count >= 1000) {
                countText = String.format(Locale.CHINA, "%.1fk", Math.floor(count / 100) / 10d);
            }
            textView.setText(countText);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void updateLikeState(boolean isLiked, int likeCount) {
        if(isLiked) {
            // The liked state uses the fixed org color, and the unliked state uses the theme's
            // level-2 text color.
            likeCountView.setTextColor(ResourceUtils.getColor(R.color.org));
        } else {
            likeCountView.setTextColor(ResourceUtils.getAttrColor(R.attr.attr_text_level2_color, getTheme()));
        }
        updateCountText(likeCountView, likeCount);
    }

    private void refreshSortHeaders() {
        // The in-list toolbar and the sticky header hold the same controls and are kept in sync,
        // so whichever one is visible shows the same count and sort label.
        bindSortHeader(toolBar);
        bindSortHeader(stickyHeader);
    }

    private void bindSortHeader(View toolBar) {
        final TextView rewteetCommentCountView = (TextView) toolBar.findViewById(R.id.retweet_comment_count_view);
        final TextView sortComment = (TextView) toolBar.findViewById(R.id.sort_comment);

        // Reads currentComment without a null check. Callers reach this only after a comment is
        // bound, since bindCommentData returns early on null.
        rewteetCommentCountView.setText(String.format(Locale.CHINA, "全部回复 %d", currentComment.getReplyCount()));
        sortComment.setText(sortType == 0 ? "按赞" : "按最新");
        sortComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenuAt(sortComment);
            }
        });
    }

    private void showSortMenuAt(TextView v) {
        // The popup is built once and reused. Its option tinting is updated on selection, not on
        // each show.
        if (sortPopup == null) {
            createSortMenu();
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);

        int viewHeight = (int) DisplayUtil.dp2px(140f);
        View contentView = sortPopup.getContentView();
        final View upIndicator = contentView.findViewById(R.id.iv_up);
        final View downIndicator = contentView.findViewById(R.id.iv_down);
        int yOffset = 0;
        int measuredHeight = v.getMeasuredHeight();
        // 下方空间不足时向上弹出
        if (location[1] + measuredHeight + viewHeight > DisplayUtil.getScreenHeight(this)) {
            yOffset = -viewHeight - measuredHeight;
            upIndicator.setVisibility(View.GONE);
            downIndicator.setVisibility(View.VISIBLE);
        } else {
            upIndicator.setVisibility(View.VISIBLE);
            downIndicator.setVisibility(View.GONE);
        }
        // On API 23 and below neither arrow is shown, whichever direction was chosen.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            upIndicator.setVisibility(View.GONE);
            downIndicator.setVisibility(View.GONE);
        }
        // Centers the popup on the anchor. For example, with a popup 255 px wide and an anchor 120
        // px wide, the offset is -(135)/2 = -67 after integer division.
        int xOffset = -(sortPopup.getWidth() - v.getWidth()) / 2;

        sortPopup.showAsDropDown(v, xOffset, yOffset);
    }

    private void createSortMenu() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.comment_detail_comment_sort_menu, null);
        sortPopup = new PopupWindowWithMask(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.setContentView(contentView);
        sortPopup.setWidth((int) DisplayUtil.dp2px(85f));
        // A background drawable is set, here fully transparent, together with focus and outside
        // touch, so the popup can be dismissed by tapping outside.
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        final ViewGroup typeList = (ViewGroup) contentView.findViewById(R.id.type_list);
        updateSortOptions(typeList, sortType);
        for (int i = 0; i < typeList.getChildCount(); i++) {
            View child = typeList.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each option's tag must parse as an integer matching a sortType value.
                        // Tapping the option already selected does nothing, and the popup stays
                        // open.
                        int type = Integer.valueOf(v.getTag().toString());
                        boolean sameType = type == sortType;
                        if (!sameType) {
                            updateSortOptions(typeList, type);
                            sortType = type;
                            // The list jumps to the top and restarts at page 1, so the next load
                            // replaces the items instead of appending. The tracked option name is
                            // read after sortType changes.
                            listView.setSelection(0);
                            page = 1;
                            loadComments();
                            refreshSortHeaders();
                            sortPopup.dismiss();
                            TrackEvent event = createTrackEvent(1703, 3);
                            event.addProperty("option_name", sortType == 0 ? "按赞" : "按最新");
                            EventTracker.track(event);
                        }
                    }
                });
            }
        }
    }

    private void updateSortOptions(ViewGroup typeList, int type) {
        for (int i = 0; i < typeList.getChildCount(); i++) {
            if (typeList.getChildAt(i) instanceof TextView) {
                TextView typeItem = (TextView) typeList.getChildAt(i);
                // Integer.valueOf returns an Integer, but comparing it with the int parameter
                // unboxes it, so values are compared, not references.
                if (Integer.valueOf(typeItem.getTag().toString()) == type) {
                    typeItem.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
                } else {
                    typeItem.setTextColor(ResourceUtils.getAttrColor(R.attr.attr_text_level1_color, this));
                }
            }
        }
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting page before the fetch makes appendComments clear the old replies once the
            // first page arrives.
            page = 1;
            fetchCommentDetail(true);
        }
    };

    /**
     * Only comment actions and mention clicks are tracked; the selected, deleted and reported
     * events do nothing here.
     */
    private CommentActionListener commentActionListener = new CommentActionListener() {
        @Override
        public void onCommentAction() {
            EventTracker.track(createTrackEvent(1703, 4));
        }

        @Override
        public void onCommentSelected(long commentId) {

        }

        @Override
        public void onMentionClicked(long userId, String name) {
            TrackEvent event = createTrackEvent(1703, 7);
            event.addProperty("name", name);
            event.addProperty("id", String.valueOf(userId));
            EventTracker.track(event);
        }

        @Override
        public void onCommentDeleted() {

        }

        @Override
        public void onCommentReported() {

        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Logs the visible range on every scroll callback, then recomputes the sticky header.
            Logger.debug(String.format(Locale.CHINA, "firstVisibleItem: %d, visibleItemCount: %d, totalItemCount: %d",
                    firstVisibleItem, visibleItemCount, totalItemCount));
            onFirstVisibleItemChanged(firstVisibleItem);
        }
    };

    private void onFirstVisibleItemChanged(int firstVisibleItem) {
        // At 0 the sticky header is hidden and beyond 1 it is always shown. At exactly 1 it is
        // shown only while the first visible child's bottom edge is less than 50dp below the list
        // top.
        if(firstVisibleItem == 1) {
            // 可能有吸顶
            View firstChild = listView.getChildAt(0);
            if (firstChild.getMeasuredHeight() + firstChild.getTop() < DisplayUtil.dp2px(50f)) {
                stickyHeader.setVisibility(View.VISIBLE);
            } else {
                stickyHeader.setVisibility(View.GONE);
            }

        } else if(firstVisibleItem > 1) {
            stickyHeader.setVisibility(View.VISIBLE);
        } else {
            stickyHeader.setVisibility(View.GONE);
        }
    }

    private void fetchCommentDetail(final boolean loadList) {
        // Success replaces currentComment with the server copy and rebinds the header; loadList
        // decides whether replies are reloaded too. Failure only ends the refresh indicator and
        // reports the error.
        ApiManager.getInstance().getCommentDetail(commentId, new ApiCallback<Comment>(this) {
            @Override
            public void onSuccess(Comment comment) {
                currentComment = comment;
                bindCommentData();
                if(loadList){
                    loadComments();
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
                refreshListView.onRefreshComplete();
                ErrorHandler2.handleError(error, true);
            }
        });
    }

    /**
     * Screen coordinates and size of the tapped view, handed to the image browser for its
     * transition.
     */
    private ImageViewPosition buildImagePosition(String image, View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new ImageViewPosition(
            image, location[0], location[1], v.getWidth(), v.getHeight());
    }

    private void bindCommentData() {
        // Tolerates a null comment, which happens when onCreate had only an id and no fetch has
        // finished yet.
        if(currentComment == null) {
            return;
        }
        refreshSortHeaders();
        final User user = currentComment.getUser();
        if (user != null) {
            userProfile.loadImage(user.getProfileImageWidth_100());
            userProfile.setOnClickListener(v-> openUserProfile(user, v));
            // The author tag is shown when the commenter is the status author; otherwise the
            // mutual-follow tag needs both follow flags. Any other case shows the plain screen
            // name.
            if(status != null && status.getUserId() == user.getUserId()) {
                userName.setText(SNBHtmlUtil.fromHtml(user.getScreenName() + ReplyHelper.getAuthorTag(), this, userName));
            } else {
                if(user.isFollowing() && user.isFollowMe()) {
                    userName.setText(SNBHtmlUtil.fromHtml(user.getScreenName() + ReplyHelper.getMutualFollowTag(), this, userName));
                } else {
                    userName.setText(user.getScreenName());
                }
            }
            if (!TextUtils.isEmpty(user.getRemark())) {
                userRemark.setVisibility(View.VISIBLE);
                userRemark.setText(String.format(Locale.CHINA, "(%s)", user.getRemark()));
            } else {
                userRemark.setVisibility(View.GONE);
            }
            userVerify.setVerifiedFlags(user.getVerifiedFlags());
        }
        createAt.setText(DateFormatter.format(currentComment.getCreatedAt()));
        commentTextView.setText(buildCommentText());
        // The text is limited to 15 lines. The expanded state lives on the comment model through
        // the expand and fold listeners, so a rebind restores it.
        commentTextView.setMaxShowLines(15);
        commentTextView.setExpand(currentComment.isCommentExpanded());
        commentTextView.setOnExpandSpanClickListener(v -> onExpandClicked(v));
        commentTextView.setOnFoldSpanClickListener(v->onFoldClicked(v));
        String disclaimer = buildDisclaimer();
        if(disclaimer == null) {
            commentDisclaimer.setVisibility(View.GONE);
        } else {
            commentDisclaimer.setVisibility(View.VISIBLE);
            commentDisclaimer.setText(disclaimer);
        }
        if(currentComment.getReplyComment() != null) {
            replyTextView.setVisibility(View.VISIBLE);
            replyTextView.setText(buildReplyText(currentComment.getReplyComment()));
        } else {
            replyTextView.setVisibility(View.GONE);
        }

        // An empty image URL hides both the image and the GIF badge. The image is only loaded when
        // picSizes has an entry, and the first size is used.
        if (TextUtils.isEmpty(CommentImageUtil.getImageUrl(currentComment))) {
            commentImage.setVisibility(View.GONE);
            commentImageGif.setVisibility(View.GONE);
        } else {
            commentImage.setVisibility(View.VISIBLE);
            commentImage.setOnClickListener(imageClickListener);

            // 显示GIF小图标
            if (CommentImageUtil.isGif(CommentImageUtil.getImageUrl(currentComment))) {
                commentImageGif.setVisibility(View.VISIBLE);
            } else {
                commentImageGif.setVisibility(View.GONE);
            }

            if (!currentComment.getPicSizes().isEmpty()) {
                List<PicSize> picSizes = currentComment.getPicSizes();
                PicSize size = picSizes.get(0);
                CommentImageUtil.loadImage(commentImage, CommentImageUtil.getImageUrl(currentComment), size,
                        ResourceUtils.getAttrResId(R.attr.attr_default_logo, getTheme()));
            }
        }

        bindActionViews();
    }

    private void openUserProfile(User user, View v) {
        Intent intent = new Intent();
        intent.setClass(this, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);

        // The profile is opened first, then a tracking event is sent with the author's id.
        TrackEvent event = createTrackEvent(1703, 5);
        event.addProperty("author_id", String.valueOf(user.getUserId()));
        EventTracker.track(event);
    }

    private void onExpandClicked(View v) {
        currentComment.setCommentExpanded(true);
    }

    private void onFoldClicked(View view) {
        currentComment.setCommentExpanded(false);
    }

    private Spanned buildCommentText() {
        if(currentComment.getText() != null) {
            return SNBHtmlUtil.fromHtml(currentComment.getText(), this, true);
        }
        return null;
    }

    private String buildDisclaimer() {
        // CommentPreparer.prepare fills the prepared show object. A null object or disclaimer
        // hides the disclaimer view.
        CommentPreparer.prepare(this, currentComment, 0);
        if(currentComment.getPreparedShowObj() == null) {
            return null;
        }
        return currentComment.getPreparedShowObj().disclaimer;
    }

    private Spanned buildReplyText(Comment comment) {
        // Builds an HTML string from an optional formatted reply-to name, the reply's text and an
        // optional image link, and parses it as one string.
        String replyUserName = comment.getUser() != null ? String.format(getString(R.string.reply_user_name), comment.getUser().getScreenName()) : "";
        String image = !TextUtils.isEmpty(CommentImageUtil.getImageUrl(comment))
                ? String.format(getString(R.string.view_image), CommentImageUtil.getImageUrl(comment)) : "";
        return SNBHtmlUtil.fromHtml(replyUserName + comment.getText() + image, this, true);
    }

    public void loadComments() {
        // Requests 20 replies per page for the current page and sort order. page is only advanced
        // later, in appendComments.
        ApiCallback callback = new ApiCallback<PagedList<Comment>>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                refreshListView.onLoadError(error);
                ErrorHandler2.handleError(error);
            }

            @Override
            public void onSuccess(final PagedList<Comment> obj) {
                // The refresh indicator is stopped before the null checks, so it also ends when
                // the response carries no list.
                refreshListView.onRefreshComplete();
                if(obj == null || obj.getList() == null) {
                    return;
                }
                ArrayList<Comment> comments = obj.getList();

                // Later pages drop blocked replies and any already in the adapter, judged by
                // contains and thus Comment.equals. The first page is not filtered.
                if (page > 1) {
                    // 排除屏蔽掉的评论和已在列表中的评论
                    ArrayList<Comment> existComments = commentAdapter.getComments();
                    for (Iterator<Comment> iter = comments.iterator(); iter.hasNext(); ) {
                        Comment fetched = iter.next();
                        if (fetched.isBlocked() || existComments.contains(fetched)) {
                            iter.remove();
                        }
                    }
                } else {
                    // When the first page has at most 10 replies, its size is taken as the true
                    // reply count; e.g. a header showing 12 with 7 returned becomes 7. With more
                    // than 10, the count is left alone.
                    if(obj.getList().size() <= 10) {
                        // 同步回复数
                        if(currentComment != null && obj.getList().size() != currentComment.getReplyCount()) {
                            currentComment.setReplyCount(obj.getList().size());
                            refreshSortHeaders();
                        }
                    }
                }
                // More pages exist while the response page is below maxPage, e.g. page 2 of 3
                // shows load more.
                appendComments(comments, obj.getPage() < obj.getMaxPage());
            }
        };

        ApiManager.getInstance().getCommentReplies(commentId, 20, page, sortType, callback);
    }

    private void appendComments(ArrayList<Comment> comments, boolean hasNextPage) {
        // page is incremented after every append, even an empty one, so the next load-more
        // requests the following page.
        if (page == 1) {
            commentAdapter.getComments().clear();
        }
        commentAdapter.getComments().addAll(comments);
        commentAdapter.notifyDataSetChanged();
        if (hasNextPage) {
            refreshListView.showLoadMore();
        } else {
            refreshListView.hideLoadMore();
        }
        page++;
    }

    private View.OnClickListener loadMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests the page stored in page, which the last append already advanced.
            loadComments();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Start time for the duration reported from onPause.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The event is built on a background thread. Its duration runs from the last onResume
        // until the task executes.
        AsyncExecutor.BACKGROUND.execute(new Action0() {
            @Override
            public void call() {
                TrackEvent resumeEvent = createTrackEvent(1703, 6);
                resumeEvent.addProperty("comment_id", String.valueOf(commentId));
                resumeEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - resumeTime));
                resumeEvent.addProperty("source", source);
                resumeEvent.addProperty("status_id", String.valueOf(statusId));
                EventTracker.track(resumeEvent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly. It collapses the sheet, and finishRunnable then calls the
        // superclass onBackPressed, skipping this override.
        bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String currentImage = CommentImageUtil.getImageUrl(currentComment);
            ArrayList<ImageViewPosition> positions = new ArrayList<>();
            positions.add(buildImagePosition(CommentImageUtil.getImageUrl(currentComment), commentImage));
            ImageBrowserBuilder.with(CommentDetailDialogActivity.this)
                    .asSingle()
                    .currentImage(currentImage)
                    .originalImage(currentImage)
                    .positions(positions)
                    .start();
            EventTracker.track(createTrackEvent(1000, 44));
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Disables the exit transition animation.
        overridePendingTransition(0, 0);
    }

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            Intent result = new Intent();
            // Returns the latest comment, with its like and reply changes, under "back_comment"
            // with RESULT_OK.
            result.putExtra("back_comment", currentComment);
            setResult(Activity.RESULT_OK, result);
            CommentDetailDialogActivity.super.onBackPressed();
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back and the base title bar are turned off; the sheet and its own title layout
        // handle closing instead.
        return false;
    }

    @Override
    public boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void applyTheme() {
        // Chooses the transparent theme variant that matches night mode.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.Theme_SNB_Transparent_Night);
        } else {
            setTheme(R.style.Theme_SNB_Transparent);
        }
    }
}
