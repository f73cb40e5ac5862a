/*
 * Keeps the comment list of one status and feeds it to a comment list fragment. Each request goes
 * through the HTTP client with an anonymous listener bound to the activity, and its callback
 * updates the shared fields and pushes the whole accumulated list back to the view. Paging is
 * driven by nextMaxId, which starts at 0 and is then taken from each response; the code treats -1
 * as no further page. After a first page that leaves more than five comments, one ad is fetched
 * and inserted into the same list as a Comment, at the ad's own position. loadNewComments records
 * prevSize, and fetchComments records the first-page cursor savedMaxId, so that trimComments can
 * later cut the list back.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.common.ad.AdSizeCalculator;
import com.sollenex.android.common.ad.callback.AdResponseCallback;
import com.sollenex.android.common.ad.model.AdResponseData;
import com.sollenex.android.common.ad.model.AdResponseInfo;
import com.sollenex.android.common.ad.creative.element.Image;
import com.sollenex.android.common.ad.creative.element.LandingPage;
import com.sollenex.android.common.ad.creative.element.Text;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.CommentListFragment;
import com.sollenex.android.community.status.comment.inner.CommentBinder;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class CommentListPresenter {

    private AppBaseActivity activity;
    private CommentListFragment commentView;
    private Status status;

    private long statusId;
    private int commentType = 2;

    /**
     * Accumulated list handed to the view on every update. A fresh load or a trim replaces it with
     * a new instance instead of clearing it, so the view then receives a different list object.
     */
    private ArrayList<Comment> comments;
    /**
     * Items appended by the latest loadNewComments call, after filtering.
     */
    private ArrayList<Comment> lastPageComments;
    /**
     * Cursor for the next page: 0 before the first page, then the response's next max id, and -1
     * once the server reports no more.
     */
    private long nextMaxId = 0;
    /**
     * Cursor captured after a first-page load and restored by trimComments.
     */
    private long savedMaxId = 0;
    private int commentCount = 0;
    private int pageNum = 1;
    /**
     * List size just before the latest loadNewComments append.
     */
    private int prevSize;

    public CommentListPresenter(AppBaseActivity activity, CommentListFragment commentView, Status status) {
        this.activity = activity;
        this.commentView = commentView;
        this.status = status;
        this.statusId = status.getStatusId();
        // Reads the saved sort preference, falling back to 2, so the field's initial value only
        // matters before this line; the value is sent with every comment request and checked by
        // loadEmptyState.
        this.commentType = SnowballPrefs.getMainPageCommentSort(activity, 2);
        comments = new ArrayList<>();
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    /**
     * Drops the items appended by the last loadNewComments call and rewinds the cursor to
     * savedMaxId. Example: prevSize 20 with 35 items keeps the first 20; if nothing was appended
     * since, the list and cursor stay as they are. The subList is copied into a new list because a
     * subList view would still be backed by the old list.
     */
    public void trimComments() {
        if (prevSize < comments.size()) {
            comments = new ArrayList<>(comments.subList(0, prevSize));
            nextMaxId = savedMaxId;
        }
    }

    /**
     * Same as fetchComments with onlyCheck false: isMore true appends the next page, while false
     * restarts from the first page.
     */
    public void loadComments(boolean isMore) {
        fetchComments(isMore, false);
    }

    public void fetchComments(final boolean isMore, boolean onlyCheck) {

        // A fresh load resets the cursor and replaces the list before the request, so the request
        // below asks for the first page.
        if (!isMore) {
            nextMaxId = 0;
            comments = new ArrayList<>();
        }

        HostBoundListener listener = new HostBoundListener(activity) {
            @Override
            public void onResponse(Object pagedIdList) {
                handleComments((PagedIdList<Comment>) pagedIdList);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                commentView.onCommentsLoaded(comments, true, commentCount);
            }

            void handleComments(PagedIdList<Comment> pagedIdList) {

                if (pagedIdList != null && pagedIdList.getList() != null) {

                    ArrayList<Comment> commentsItems = pagedIdList.getList();

                    // The total comes from the server, not from the list size, and is reused by
                    // every later view update, including the error path and ad inserts.
                    commentCount = pagedIdList.getCommentCount();

                    // Must run before addAll: it drops blocked items and any item already in the
                    // list, so a page that overlaps earlier results adds no duplicates.
                    removeBlocked(commentsItems);

                    comments.addAll(commentsItems);

                    // Computed before nextMaxId is overwritten; the ad callbacks capture this
                    // value for their own view update.
                    boolean hasMore = pagedIdList.getNextMaxId() != -1;

                    commentView.onCommentsLoaded(comments, hasMore, commentCount);

                    // nextMaxId is still 0 here only while handling the first page, because it is
                    // updated just below. Example: 20 fetched with 2 blocked leaves 18, which is
                    // more than 5, so an ad is requested.
                    if (nextMaxId == 0 && comments.size() > 5) {
                        if (AdEngine.INSTANCE.isAdEnabled()) {
                            loadAdComment(hasMore);
                        } else {
                            loadAd(hasMore);
                        }
                    }

                    nextMaxId = pagedIdList.getNextMaxId();

                    // Only a first-page load records the rewind point for trimComments and
                    // refreshes the tab count from the response size.
                    if (!isMore) {
                        savedMaxId = nextMaxId;
                        commentView.updateTabCount(pagedIdList.getSize());
                    }
                }
            }
        };

        // Passes the status id, two zero values, the paging cursor, a count of 20, the sort type
        // and the primary comment type.
        ApiManager.getHttpClient()
                .getComments(
                        statusId,
                        0L,
                        0L, nextMaxId, 20,
                        commentType,
                        CommentBinder.TYPE_PRIMARY,
                        listener);
    }

    /**
     * Passes minId where fetchComments passes its second zero, and 0 in place of the cursor, then
     * appends the result and asks the view to scroll to its target comment. It does not reset the
     * list or update commentCount.
     */
    public void loadNewComments(long minId) {

        HostBoundListener listener = new HostBoundListener(activity) {
            @Override
            public void onResponse(Object pagedIdList) {
                handleNewComments((PagedIdList<Comment>) pagedIdList);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            void handleNewComments(PagedIdList<Comment> pagedIdList) {

                if (pagedIdList != null && pagedIdList.getList() != null) {

                    ArrayList<Comment> commentsItems = pagedIdList.getList();

                    // An empty response leaves the list, the cursor and prevSize untouched.
                    if (commentsItems.size() == 0) {
                        return;
                    }

                    Comment lastComments = commentsItems.get(0);
                    // Checked before removeBlocked, which would already have dropped this item if
                    // it were present. The result decides whether the first kept item shows the
                    // load-more marker.
                    boolean filter = comments.contains(lastComments);

                    removeBlocked(commentsItems);

                    // Filtering can empty the page, so the marker is set only when something is
                    // left.
                    if (commentsItems.size() > 0) {
                        commentsItems.get(0).setShowLoadMore(!filter);
                    }

                    // Recorded before addAll so that trimComments cuts off exactly these items.
                    prevSize = comments.size();
                    lastPageComments = commentsItems;

                    comments.addAll(commentsItems);
                    nextMaxId = pagedIdList.getNextMaxId();
                    boolean hasMore = pagedIdList.getNextMaxId() != -1;
                    commentView.onCommentsLoaded(comments, hasMore, commentCount);

                    commentView.scrollToTargetComment(false);

                }
            }
        };

        ApiClient api = ApiManager.getHttpClient();
        api.getComments(
                statusId,
                0L,
                minId,
                0L,
                20,
                commentType,
                CommentBinder.TYPE_PRIMARY,
                listener);
    }

    public void loadTopComments() {

        HostBoundListener listener = new HostBoundListener(activity) {
            @Override
            public void onResponse(Object pagedList) {
                handleTopComments((PagedList<Comment>) pagedList);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            // The top list goes straight to the view and does not touch the paged list held here.
            void handleTopComments(PagedList<Comment> commentsItems) {
                commentView.setComments(commentsItems.getList());
            }
        };

        ApiClient api = ApiManager.getInstance().getHttpClient();
        api.fetchAnswers(statusId, 1, 10, listener);
    }

    /**
     * Linear scan returning the index of the first comment with this id, or -1. Indexes count any
     * inserted ad comment.
     */
    public int indexOfComment(long commentId) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == commentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The parameter shadows the field: comments is the incoming page and this.comments is the held
     * list. Removing through the iterator edits the page in place without a
     * ConcurrentModificationException. Duplicates are detected with contains, which uses
     * Comment.equals.
     */
    private void removeBlocked(ArrayList<Comment> comments) {
        for (Iterator<Comment> iter = comments.iterator(); iter.hasNext(); ) {
            Comment comment = iter.next();
            if (comment.isBlocked() || this.comments.contains(comment)) {
                iter.remove();
            }
        }
    }

    /**
     * Requests an ad from the ad engine with the arguments 3 and 6 and the inset sizes. It turns
     * the first response entry into a Comment and, if it fits, inserts it and refreshes the view.
     * Errors leave the list as it is.
     */
    private void loadAdComment(final boolean hasMore) {
        AdEngine.INSTANCE.requestAd(
                3,
                6,
                AdSizeCalculator.INSTANCE.getInsetWidth(),
                AdSizeCalculator.INSTANCE.getInsetHalfWidth(),
                new AdResponseCallback() {
                    @Override
                    public void onSuccess(@NotNull AdResponseData data) {
                        if (data.getResponseInfo().size() > 0) {
                            Comment adComment = buildAdComment(data.getResponseInfo().get(0));
                            // donateCount carries the ad position, and add(index) accepts 0
                            // through size. Example: position 3 in a list of 18 lands at index 3
                            // and shifts the rest, while a position above 18 drops the ad.
                            if (adComment != null && adComment.getDonateCount() <= comments.size()) {
                                comments.add(adComment.getDonateCount(), adComment);
                                commentView.onCommentsLoaded(comments, hasMore, commentCount);
                            }
                        }
                    }

                    @Override
                    public void onError(@NotNull SNBFClientException exception) {

                    }
                }
        );
    }

    /**
     * 加载广告
     */
    private void loadAd(final boolean hasMore) {

        HostBoundListener adListener = new HostBoundListener(activity) {
            @Override
            public void onResponse(Object response) {
                handleAdObject((JsonObject) response);
            }

            void handleAdObject(JsonObject jsonObject) {

                Comment comment = parseAdComment(jsonObject);

                // Same insertion rule as loadAdComment; a null result from an empty ads array
                // leaves the list untouched.
                if (comment != null && comment.getDonateCount() <= comments.size()) {
                    comments.add(comment.getDonateCount(), comment);
                    commentView.onCommentsLoaded(comments, hasMore, commentCount);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        };

        ApiClient api = ApiManager.getInstance().getHttpClient();
        api.fetchAds("0x04", "0x03", adListener);

    }

    /**
     * Maps an ad response entry onto a Comment so the list can render it as one, using the image,
     * landing page, first text, and the user's avatar and name. The ad position goes into
     * donateCount and the status id is 0. Returns null when any element checked below is null.
     */
    private Comment buildAdComment(AdResponseInfo info) {
        if (null == info.getCreative().getContent().getImages()
                || null == info.getCreative().getContent().getImages().get(0)
                || null == info.getCreative().getContent().getLandingPages()
                || null == info.getCreative().getContent().getLandingPages().get(0)
                || null == info.getCreative().getContent().getContents()
                || null == info.getCreative().getContent().getContents().get(0)
                || null == info.getCreative().getContent().getUser()
                || null == info.getCreative().getContent().getControl()) {
            return null;
        }

        Comment comment = new Comment();
        comment.setCommentPicture(((Image) info.getCreative().getContent().getImages().get(0)).getUrl());
        comment.setSourceUrl(((LandingPage) info.getCreative().getContent().getLandingPages().get(0)).getUrl());
        // The label string is set only when adMark is 1; otherwise the source is empty.
        comment.setSource(
                info.getCreative().getContent().getControl().getAdMark() == 1 ? "广告" : ""
        );
        comment.setText(((Text) info.getCreative().getContent().getContents().get(0)).getText());
        comment.setStatusId(0);
        comment.setDonateCount(info.getAdGroup().getAdPosition());

        User user = new User();
        user.setProfileOriginImageUrl(info.getCreative().getContent().getUser().getImage().getUrl());
        user.setScreenName(
                info.getCreative().getContent().getUser().getName().getText()
        );
        comment.setUser(user);
        return comment;
    }

    /**
     * Maps the first entry of the ads array onto a Comment, putting promotion_id into statusId and
     * position into donateCount, the field used for insertion. Returns null for an empty array.
     */
    private Comment parseAdComment(JsonObject jsonObject) {
        JsonArray ads = jsonObject.getAsJsonArray("ads");

        if (ads.size() > 0) {

            JsonObject ad = ads.get(0).getAsJsonObject();

            Comment comment = new Comment();

            comment.setCommentPicture(JsonFieldReader.getString(ad, "image"));
            // updated_at is passed to Date(long), which reads it as epoch milliseconds.
            comment.setCreatedAt(new Date(JsonFieldReader.getLong(ad, "updated_at")));
            comment.setSourceUrl(JsonFieldReader.getString(ad, "link"));
            comment.setSource(JsonFieldReader.getString(ad, "tag"));
            comment.setText(JsonFieldReader.getString(ad, "title"));
            comment.setStatusId(JsonFieldReader.getLong(ad, "promotion_id"));
            comment.setDonateCount(JsonFieldReader.getInt(ad, "position"));

            JsonObject adUser = ad.getAsJsonObject("user");

            User user = new User();
            user.setProfileOriginImageUrl(JsonFieldReader.getString(adUser, "image"));
            user.setScreenName(JsonFieldReader.getString(adUser, "name"));
            comment.setUser(user);

            return comment;
        } else {
            return null;
        }
    }

    /**
     * 获取空评论提示内容
     */
    public void loadEmptyState() {

        HostBoundListener listener = new HostBoundListener(activity) {
            @Override
            public void onResponse(Object jsonObject) {
                handleEmptyState((JsonObject) jsonObject);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On error the view gets the default empty text and the default icon for the
                // current night mode.
                ToastUtils.showError(error, true);
                commentView.setSortTypeTitle(ResourceUtil.getString(R.string.empty_desc_comment), AppEngine.getInstance().isNightMode() ?
                        R.drawable.empty_default_night : R.drawable.empty_default);
            }

            void handleEmptyState(JsonObject jsonObject) {

                String text = "";
                int resId = 0;
                // A missing success field counts as success.
                if (JsonFieldReader.getBoolean(jsonObject, "success", true)) {

                    resId = R.drawable.empty_write;

                    if (AppEngine.getInstance().isNightMode()) {
                        resId = R.drawable.empty_write_night;
                    }

                    // Sort type 2 uses the default text. Any other sort uses the restricted text
                    // with the closed icon, unless the status has no comments at all; then it
                    // falls back to the default text and the write icon.
                    if (commentType == 2) {
                        text = ResourceUtil.getString(R.string.empty_desc_comment);
                    } else {
                        text = ResourceUtil.getString(R.string.empty_desc_comment_law);
                        resId = R.drawable.empty_comment_close;

                        if (AppEngine.getInstance().isNightMode()) {
                            resId = R.drawable.empty_comment_close_night;
                        }

                        if (status.getCommentsCount() <= 0) {
                            text = ResourceUtil.getString(R.string.empty_desc_comment);
                            resId = R.drawable.empty_write;

                            if (AppEngine.getInstance().isNightMode()) {
                                resId = R.drawable.empty_write_night;
                            }
                        }
                    }
                } else {
                    // value picks the message: 1 the following message, 3 the fans message, 4 the
                    // following_3days message, and any other value the generic closed message. The
                    // icon is the closed one in every case.
                    int value = JsonFieldReader.getInt(jsonObject, "value");
                    int resSId = R.string.comment_config_close_msg;
                    if (value == 1) {
                        resSId = R.string.comment_config_following_msg;
                    } else if (value == 3) {
                        resSId = R.string.comment_config_fans_msg;
                    } else if (value == 4) {
                        resSId = R.string.comment_config_following_3days_msg;
                    }
                    resId = R.drawable.empty_comment_close;

                    if (AppEngine.getInstance().isNightMode()) {
                        resId = R.drawable.empty_comment_close_night;
                    }

                    text = ResourceUtil.getString(resSId);
                }

                commentView.setSortTypeTitle(text, resId);
            }
        };

        ApiClient api = ApiManager.getInstance().getHttpClient();
        api.getCommentConfig(statusId, listener);
    }
}
