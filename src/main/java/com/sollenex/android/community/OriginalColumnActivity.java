/*
 * Shows one author's column: a zooming list of their articles under a transparent top bar with
 * follow, write and share controls. onCreate reads the author id, sizes the bar below the status
 * bar, adds the list footers and listens for login and status-deletion broadcasts. The public
 * methods bindHeader, initAdapter, appendStatuses, setShareText and the loading setters take the
 * loaded data and fill the screen. bindHeader must run before updateFollowState or any scroll
 * callback, since it sets followButton and actionButton. Follow and unfollow requests go through
 * the HTTP client and, on a result, switch the buttons and broadcast the new state.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.community.adapter.OriginalArticleAdapter;
import com.sollenex.android.community.editor.rich.RichTextActivity;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.OriginalPresenter;
import com.sollenex.android.community.profile.ToggleCallbacks;
import com.sollenex.android.community.widget.PullToZoomListView;
import com.sollenex.android.community.widget.TransparentHeader;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.Subscriber;
import rx.android.content.ContentObservable;

public class OriginalColumnActivity extends MVPBaseActivity {

    /**
     * Created by initAdapter; its getItems() list holds the shown statuses and is edited through
     * that list by appendStatuses and the delete receiver.
     */
    private OriginalArticleAdapter adapter;
    private PullToZoomListView listView;
    private TransparentHeader header;
    private ImageButton backButton;
    private ImageButton shareButton;

    /**
     * followButton and actionButton are set only in bindHeader; code that touches them assumes it
     * has run.
     */
    private TextView followButton;
    private ImageButton actionButton;
    /**
     * Two list footers: loadMoreView shows a progress indicator while loading, emptyContainer
     * shows the empty-column message.
     */
    private View loadMoreView;
    private View emptyContainer;

    private View emptyView;
    /**
     * Author whose column is shown, read from the extra_user_id extra; -1 when the extra is
     * missing.
     */
    private long userId;
    /**
     * Toggled by setClickEnabled; while false, list item taps are ignored.
     */
    private boolean clickEnabled = true;

    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or negative id closes the screen at once, before any layout, footer or
        // receiver is set up.
        userId = getIntent().getLongExtra("extra_user_id", -1);
        if (userId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.original_column_activity);
        getSupportActionBar().hide();
        listView = (PullToZoomListView) findViewById(R.id.original_list);
        header = (TransparentHeader) findViewById(R.id.transparentheader);

        // Height is status bar plus action bar, and top padding equals the status bar, so the
        // bar's contents sit below the status bar; e.g. 24px + 56px gives an 80px bar with 24px
        // top padding.
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = StatusBarUtil2.getStatusBarHeight(this) + DensityUtils.getActionBarHeight(this);
        header.setLayoutParams(lp);
        header.setPadding(0,StatusBarUtil2.getStatusBarHeight(this), 0, 0);
        emptyView = findViewById(R.id.empty_view);
        // Order matters: initBackButton needs header, and initFooterViews needs listView, both
        // found above.
        initBackButton();
        initFooterViews();
        // Reports event 2702/0 with the author id; the click handlers below report 2702 with their
        // own second number.
        TrackEvent event = new TrackEvent(2702, 0);
        event.addProperty("author_id", String.valueOf(userId));
        EventFacade.report(event);
        // On each login broadcast the presenter's onError() is called; the subscription is
        // registered through addSubscription.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .subscribe(new DefaultSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleLoggedIn((Intent) o);
                    }

                    private void handleLoggedIn(Intent intent) {
                        ((ToggleCallbacks.ToggleCallback) presenter).onError();

                    }

                }));

        // Registered here and unregistered in onDestroy; it prunes deleted statuses from the shown
        // list.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusDeleteReceiver, new IntentFilter("com.sollenex.android.action.statusDelete"));
    }

    /**
     * Only resets the status bar style and shows the load-more footer, so initFooterViews must
     * have run first.
     */
    protected void loadData(boolean refresh) {
        StatusBarUtil2.setDefaultStatusBar(this);
        setLoadingVisible(true);
    }

    public ToggleCallbacks.ToggleCallback newPresenter() {
        return new OriginalPresenter(this, userId);
    }

    /**
     * The inflated layout becomes the list's zoomable header, while a separate icon container with
     * the share and action buttons is added to the top bar at its right, vertically centred.
     */
    public void bindHeader(final Original original) {

        View header = LayoutInflater.from(this).inflate(R.layout.original_column_header, null, false);

        AutoResizeTextView title = (AutoResizeTextView) header.findViewById(R.id.original_column_title);
        TextView description = (TextView) header.findViewById(R.id.original_column_description);
        TextView authorName = (TextView) header.findViewById(R.id.original_author_name);
        TextView originalCount = (TextView) header.findViewById(R.id.original_author_follow_count);
        followButton = (TextView) header.findViewById(R.id.follow_action);
        NetImageView authorProfile = (NetImageView) header.findViewById(R.id.original_author_profile);

        title.setText(original.getTitle());
        description.setText(original.getDescription());
        authorName.setText(original.getUser().getScreenName());
        // Locale.CHINA fixes the number format of the follower count.
        originalCount.setText(String.format(Locale.CHINA, "%d 人关注", original.getUser().getFollowersCount()));

        View iconContainer = LayoutInflater.from(getBaseContext()).inflate(R.layout.original_page_icon_container, null, true);

        shareButton = (ImageButton) iconContainer.findViewById(R.id.original_share);
        actionButton = (ImageButton) iconContainer.findViewById(R.id.original_action);

        // When the author's id equals AccountSession's getTokenTime(), both the text button and
        // the top-bar icon open the editor after phone verification; otherwise they follow or
        // unfollow according to isFollowing().
        if (original.getUser().getUserId() == AccountSession.getInstance().getTokenTime()) {
            followButton.setText("写专栏");
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventFacade.reportPosition(2702, 1);
                    showArchiveDialog();
                }
            });
            actionButton.setImageResource(R.drawable.nav_icon_tweet);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventFacade.reportPosition(2702, 4);
                    showArchiveDialog();
                }
            });
        } else {
            if (original.getUser().isFollowing())
                updateFollowState(true);
            else
                updateFollowState(false);
        }

        // Fail and placeholder images share one drawable. Tapping the avatar opens the profile
        // with request code 1000, which onActivityResult does not act on.
        authorProfile.loadImage(original.getUser().getProfileDefaultImageUrl());
        authorProfile.setFailImage(getResources().getDrawable(R.drawable.profile_blue_30));
        authorProfile.setPlaceHolderImage(getResources().getDrawable(R.drawable.profile_blue_30));

        authorProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OriginalColumnActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", original.getUser());
                startActivityForResult(intent, 1000);
                TrackEvent event = new TrackEvent(2702, 7);
                event.addProperty("author_id", String.valueOf(userId));
                EventFacade.report(event);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        iconContainer.setLayoutParams(params);
        this.header.addHeaderView(iconContainer, params);

        this.header.setTitle(original.getTitle());
        // The same bitmap serves as the top-bar background and as the image the list zooms when
        // pulled.
        listView.setHeaderView(header);

        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.original_column_bg);
        this.header.setHeaderBackground(bgBitmap);
        listView.setZoomBitmap(bgBitmap);

    }

    /**
     * Swaps texts, icons and click handlers between the followed and not-followed sets and passes
     * the state to the presenter via setMuted. It then broadcasts a User holding only userId and
     * the new state so listeners elsewhere can update. Needs bindHeader to have set followButton
     * and actionButton.
     */
    public void updateFollowState(boolean state) {

        if (state) {
            ((ToggleCallbacks.ToggleCallback) presenter).setMuted(true);
            followButton.setText("已关注");
            actionButton.setImageResource(R.drawable.nav_icon_check_white);
            followButton.setOnClickListener(this::onFollowingButtonClick);

            actionButton.setOnClickListener(this::onFollowingIconClick);
        } else {
            ((ToggleCallbacks.ToggleCallback) presenter).setMuted(false);
            followButton.setText("关注作者");
            actionButton.setImageResource(R.drawable.nav_icon_add_white);
            followButton.setOnClickListener(this::onFollowButtonClick);
            actionButton.setOnClickListener(this::onFollowIconClick);
        }

        User user = new User();
        user.setUserId(userId);
        user.setFollowing(state);
        Intent intent = new Intent("intent_action_follow_status_update");
        intent.putExtra("extra_user", user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * The four click handlers differ only in the action (unfollow confirmation or follow) and in
     * the event number reported, which tells the text button from the icon.
     */
    private void onFollowingButtonClick(View view) {
        showUnfollowConfirm();
        TrackEvent event = new TrackEvent(2702, 8);
        event.addProperty("author_id", String.valueOf(userId));
        EventFacade.report(event);
    }

    private void onFollowingIconClick(View view) {
        showUnfollowConfirm();
        TrackEvent event = new TrackEvent(2702, 9);
        event.addProperty("author_id", String.valueOf(userId));
        EventFacade.report(event);
    }

    private void onFollowButtonClick(View view) {
        followUser();
        TrackEvent event = new TrackEvent(2702, 2);
        event.addProperty("author_id", String.valueOf(userId));
        EventFacade.report(event);
    }


    private void onFollowIconClick(View view) {
        followUser();
        TrackEvent event = new TrackEvent(2702, 5);
        event.addProperty("author_id", String.valueOf(userId));
        EventFacade.report(event);
    }

    private void initBackButton() {
        backButton = header.getBackButton();
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Both footers are added here: loadMoreView with its progress made visible, then
     * emptyContainer hidden. The empty text is the self message only when userId matches
     * getTokenTime().
     */
    private void initFooterViews() {
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.widget_list_load_more, null, false);
        loadMoreView.findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
        listView.addFooterView(loadMoreView);

        String message;
        emptyContainer = LayoutInflater.from(this).inflate(R.layout.original_content_empty, null, false);
        String myMessage = getString(R.string.original_empty_self);
        if (userId != AccountSession.getInstance().getTokenTime())
            message = getString(R.string.original_empty_others);
        else
            message = myMessage;
        ((TextView) emptyContainer.findViewById(R.id.empty_desc)).setText(message);
        // A list footer needs AbsListView params; MATCH_PARENT lets the empty message fill the
        // list area.
        emptyContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        emptyContainer.setVisibility(View.GONE);
        listView.addFooterView(emptyContainer);
    }

    public void initAdapter(final User author) {
        adapter = new OriginalArticleAdapter(this, author);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onStatusItemClick);
        // Once scrolling stops with the last row visible, the presenter's setFollowed(false) is
        // called.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    ((ToggleCallbacks.ToggleCallback) presenter).setFollowed(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // While the first row (the header) is visible, the top-bar title fades in as that
                // row scrolls under the bar and the action icon is hidden; past it, the title is
                // opaque and the icon shown. Relies on actionButton already set by bindHeader.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    int top = 0;
                    int bottom = 0;
                    // getChildAt(0) can be null before layout; top and bottom then stay 0.
                    if(firstVisibleItemView != null) {
                        top = firstVisibleItemView.getTop();
                        bottom = firstVisibleItemView.getBottom();
                    }

                    // The background is hidden only while the first row sits exactly at the top.
                    if (top == 0)
                        header.hideBackground();
                    else
                        header.showBackground();

                    if (bottom < header.getHeight()) {
                        // Alpha grows as the row's bottom passes under the bar: with a 200px bar
                        // and bottom 50, alpha = (200 - 50) / 200 = 0.75; a bottom at or below 200
                        // gives 0.
                        float alpha = (float) (header.getHeight() - bottom) / header.getHeight();
                        header.getHeaderTitle().setAlpha(alpha);
                    } else {
                        header.getHeaderTitle().setAlpha(0);
                    }

                    actionButton.setVisibility(View.INVISIBLE);

                } else {
                    header.getHeaderTitle().setAlpha(1);
                    actionButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void onStatusItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!clickEnabled)
            return;
        // Positions count header rows, so one header and position 3 give index 2; taps on headers
        // or footers fall outside the range and are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || position >= listView.getCount() - listView.getFooterViewsCount() || !clickEnabled)
            return;
        PublicTimelineStatus s = adapter.getItems().get(index);
        Intent intent = new Intent(getBaseContext(), StatusDetailActivity.class);
        intent.putExtra("extra_long_id", s.getStatusId());
        intent.putExtra("extra_source", "cltl");
        startActivity(intent);

        TrackEvent event = new TrackEvent(2702, 6);
        event.addProperty("author_id", String.valueOf(userId));
        event.addProperty("status_id", String.valueOf(s.getStatusId()));
        EventFacade.report(event);
    }

    /**
     * Shows the share icon and binds it to this text; the text is also kept as the button's tag.
     */
    public void setShareText(final String text) {
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setTag(text);
        shareButton.setOnClickListener(v -> shareColumn(text, v));
    }

    private void shareColumn(String articleContent, View view) {
        TrackEvent event = new TrackEvent(2702, 3);
        event.addProperty("author_id", String.valueOf(userId));
        EventFacade.report(event);
        ShareMessage shareMessage = new ShareMessage();

        String url;
        String title;
        // The text must contain "http": everything before its last occurrence becomes the title
        // and the rest the url and body, e.g. "Column A httpX" gives title "Column A " and url
        // "httpX". Without it lastIndexOf returns -1 and substring(0, -1) throws. The full text
        // goes under the wx_title key.
        int httpIndex = articleContent.lastIndexOf("http");
        title = articleContent.substring(0, httpIndex);
        url = articleContent.substring(httpIndex);
        String text = url;

        shareMessage.setTitle(title);
        shareMessage.setText(text);
        shareMessage.setUrl(url);
        shareMessage.getTitleMap().put("wx_title", articleContent);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_rectangle);
        shareMessage.setThumbImage(thumb);
        ShareActionSheet sheet = new ShareActionSheet(this);
        sheet.setActionType(7);
        sheet.setShareMessage(shareMessage);
        sheet.show();
    }

    /**
     * clearPrevious starts over; otherwise rows are appended. An empty result shows the empty
     * footer, while any rows remove it from the list for good, so a later empty state cannot show
     * it again. The load-more footer is hidden after each call.
     */
    public void appendStatuses(List<PublicTimelineStatus> statuses, boolean clearPrevious) {
        if (clearPrevious)
            adapter.getItems().clear();
        adapter.getItems().addAll(statuses);
        if (adapter.getItems().size() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            listView.removeFooterView(emptyContainer);
        }
        adapter.notifyDataSetChanged();
        loadMoreView.setVisibility(View.GONE);
    }

    /**
     * Shows a progress dialog, sends the follow request and observes its result tied to this
     * activity. The dialog closes on completion or error; only a delivered result switches the
     * buttons to followed.
     */
    private void followUser() {
        showRequestingDialog();
        ObservableCallback<RequestResult2> callback = new ObservableCallback<>(this);
        ApiManager.getHttpClient().followUser(userId, callback);
        callback.observeActivity(this).subscribe(new Subscriber<RequestResult2>() {
            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
            }

            @Override
            public void onNext(RequestResult2 requestResult2) {
                handleResult(requestResult2);
            }

            private void handleResult(RequestResult2 result) {
                updateFollowState(true);
            }
        });
    }

    /**
     * Unfollowing runs only after the positive button of this confirmation dialog.
     */
    private void showUnfollowConfirm() {
        new MaterialDialog.Builder(this).content(R.string.confirm_cancel_attention_people).positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(this::unfollowUser).show();
    }

    /**
     * Mirrors followUser; a delivered result switches the buttons back to not followed.
     */
    private void unfollowUser(MaterialDialog dialog, DialogAction dialogAction) {
        showRequestingDialog();
        ObservableCallback<RequestResult2> callback = new ObservableCallback<>(this);
        ApiManager.getHttpClient().unfollowUser(userId, callback);
        callback.observeActivity(this).subscribe(new Subscriber<RequestResult2>() {
            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
            }

            @Override
            public void onNext(RequestResult2 requestResult2) {
                handleResult(requestResult2);
            }

            private void handleResult(RequestResult2 result) {
                updateFollowState(false);
            }
        });
    }

    /**
     * The editor opens only through verifyPhoneThen, which gets startRichTextEditor as what to run
     * next.
     */
    private void showArchiveDialog() {
        new PhoneBindingHelper().verifyPhoneThen(this, this::startRichTextEditor);
    }

    /**
     * Returns Unit to fit the Kotlin function type verifyPhoneThen expects. Request code 1 with
     * RESULT_OK makes onActivityResult refresh the presenter.
     */
    private Unit startRichTextEditor() {
        Intent intent = new Intent(getBaseContext(), RichTextActivity.class);
        intent.putExtra("extra_archive_to_column", true);
        startActivityForResult(intent, 1);
        return null;
    }

    private BroadcastReceiver statusDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives id 0. Nothing happens until initAdapter has created the
            // adapter.
            long statusId = intent.getLongExtra("delete_status_id", 0);
            if (adapter == null)
                return;
            ArrayList<PublicTimelineStatus> timelineStatuses = adapter.getItems();

            // Removes the first status with that id; the break is needed because changing the list
            // and continuing a for-each over it would throw ConcurrentModificationException.
            for (PublicTimelineStatus status : timelineStatuses) {
                if (status.getStatusId() == statusId) {
                    timelineStatuses.remove(status);
                    break;
                }
            }
            adapter.notifyDataSetChanged();

        }
    };

    /**
     * Changes only visibility; after removeLoadMoreView the footer is no longer part of the list.
     */
    public void setLoadingVisible(boolean show) {
        loadMoreView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void removeLoadMoreView() {
        listView.removeFooterView(loadMoreView);
    }


    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Night mode picks the night theme; otherwise the base class applies its own.
     */
    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    /**
     * Only request code 1 (the rich text editor) with RESULT_OK is handled: it tells the presenter
     * to refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ((ToggleCallbacks.ToggleCallback) presenter).onRefresh();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusDeleteReceiver);
    }
}
