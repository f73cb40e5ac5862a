/*
 * Hosts either a PDF viewer or a web page fragment in one activity, chosen by the URL's path, and
 * pairs it with a status. That status supplies the title, a bottom menu for retweet, comment and
 * like, and a more-actions sheet. The status arrives either as a parcel in the intent or is
 * fetched by id, and each arrival feeds refreshViews, which wires the toolbar and fills the bottom
 * menu. The held status is shared state: like, favorite, comment broadcasts and results from the
 * detail screen all change its counts and flags and then rebind the menu. The web fragment reports
 * readiness and errors through a callback that sets the reading-mode icon or relaunches this
 * activity.
 */
package com.sollenex.android.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.base.util.StatusRetweetHelper;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.pdf.PDFViewerFragment;
import com.sollenex.android.common.widget.ShareActionSheet;
import com.sollenex.android.community.ShareImageApi;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.timeline.event.StatusItemEvent;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.ClipboardUtils;
import com.sollenex.temp.AppBaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.content.ContentObservable;
import rx.functions.Action0;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AppBaseActivity {
    /**
     * At most one of the two fragment fields is assigned, and only when the activity is first
     * created; the click handlers below branch on which one is non-null.
     */
    private PDFViewerFragment pdfFragment;
    private WebViewFragment webViewFragment;
    private String url = null;
    private Status status;
    /**
     * Zero means no status id is known; loadStatus and refreshViews both treat zero as absent.
     */
    private long statusId = 0;
    /**
     * True means the next mode click shows the second web view; it flips on every mode click and
     * is overwritten by the fragment's onResult.
     */
    private boolean readingMode = true;
    @BindView(R.id.action_back)
    View backView;

    @BindView(R.id.action_title)
    TextView titleTextView;

    @BindView(R.id.action_mode)
    ImageView modeImageView;

    @BindView(R.id.action_more)
    ImageView moreImageView;

    @BindView(R.id.tips_wrapper)
    View tipView;

    @BindView(R.id.bottom_menu)
    StatusDetailBottomMenu bottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        // A parcelled status is used directly; without one, the id extra is fetched
        // asynchronously, so the views may be refreshed a second time when the response arrives.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("extra_url_path");
            status = bundle.getParcelable("extra_status_parcel");
            if (status != null) {
                statusId = status.getStatusId();
                trackQuoteCardEvent(status);
            } else {
                statusId = getIntent().getLongExtra("extra_status_id", 0);
                loadStatus();
            }

            if (bundle.getString("extra_title") != null) {
                setTitle(bundle.getString("extra_title"));
            }

            // Fragments are added only on first creation, because after recreation the fragment
            // manager restores them; in that case neither fragment field is assigned here.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                String source = getIntent().getStringExtra("extra_source");

                // The path extra is preferred, and the string-url extra is the fallback when it is
                // absent.
                if (url == null) {
                    url = getIntent().getStringExtra("extra_string_url");
                }
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                // The match is on the URL path only, and each suffix is all lower or all upper
                // case: "/a/report.pdf" and "/a/report.PDF" open the PDF viewer, while
                // "/a/report.Pdf" or a query such as "?f=x.pdf" goes to the web view.
                if (path != null && path.matches("^.*?\\.(pdf|PDF)$")) {
                    // The id must be parsed from the URL before loadStatus, because loadStatus
                    // returns at once while statusId is zero.
                    if (statusId == 0) {
                        loadStatusIdFromUrl(url);
                        loadStatus();
                    }
                    // The wrap prefix is removed only after the id has been read from the full
                    // URL, so the viewer receives the bare address.
                    url = url.replace(UrlRouter.PLAIN_WRAP_PREFIX, "");
                    pdfFragment = PDFViewerFragment.newInstance(url, statusId, source);
                    transaction.add(R.id.fragment_container, pdfFragment);
                } else {
                    webViewFragment = WebViewFragment.newInstance(url, bundle.getBoolean("extra_from_ad", false),
                            statusId, source);
                    webViewFragment.setListener(webViewListener);
                    transaction.add(R.id.fragment_container, webViewFragment);
                }
                transaction.commit();
            }
        }
        // Runs even without extras, so the back and more buttons are always wired.
        refreshViews();
        // Listens for the local comment-success broadcast through a subscription held by the base
        // activity; each broadcast adjusts the counts on the held status.
        addSubscription(
                ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.commentSuccess"))
                        .subscribe(new DefaultSubscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleCommentSuccess((Intent) o);
                            }

                            public void handleCommentSuccess(Intent intent) {
                                if (status == null) {
                                    return;
                                }
                                // Example: with 4 comments and 2 retweets, a retweet with comment
                                // flag 1 gives 5 and 3, a retweet without it gives 4 and 3, and a
                                // plain comment gives 5 and 2.
                                boolean isRetweet = intent.getBooleanExtra("extra_is_retweet", false);
                                int shouldComment = intent.getIntExtra("extra_retweet_comment", 0);
                                if (isRetweet) {
                                    if (shouldComment == 1) {
                                        status.setCommentsCount(status.getCommentsCount() + 1);
                                    }
                                    status.setRetweetsCount(status.getRetweetsCount() + 1);
                                } else {
                                    status.setCommentsCount(status.getCommentsCount() + 1);
                                }
                                refreshBottomMenu();
                            }
                        }));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API levels 21 and 22 the override configuration is dropped entirely; every other
        // level passes it to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Reads the status id from a query parameter of the URL. An empty URL or parameter leaves
     * statusId unchanged, and a value that is not a valid long is logged and also leaves it
     * unchanged.
     */
    private void loadStatusIdFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("xueqiu_status_id");
            if (!TextUtils.isEmpty(id)) {
                try {
                    statusId = Long.valueOf(id);
                } catch (Exception e) {
                    LogManager.INSTANCE.error(e);
                }
            }
        }
    }

    @Override
    public void finish() {
        Bundle bundle = getIntent().getExtras();
        // When the page was opened from an ad and this is the only activity in its task, the main
        // screen is started before finishing so the app stays open.
        boolean fromAd = bundle != null ? bundle.getBoolean("extra_from_ad", false) : false;

        if (fromAd && isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go to the custom toolbar text view instead of the window title; the action bar is
        // hidden in onCreate.
        titleTextView.setText(title);
    }

    /**
     * Reports a quote-card event only when both a symbol and a host are found. The symbol is the
     * text inside the last parentheses of the author's screen name, so "Name(ABC)" gives "ABC";
     * the host comes from the first quote card.
     */
    private void trackQuoteCardEvent(Status status) {

        String url = "";
        String symbol = "";

        if (status.getUser() != null) {
            String userName = status.getUser().getScreenName();
            if (userName.contains("(") && userName.contains(")")) {
                symbol = userName.substring(userName.lastIndexOf("(") + 1, userName.lastIndexOf(")"));
            }
        }
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            url = ((QuoteCards) status.getQuoteCards().get(0)).getHost();
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(symbol)) {
            TrackEvent quoteCardEvent = new TrackEvent(1701, 3);
            quoteCardEvent.addProperty("url", url);
            quoteCardEvent.addProperty("symbol", symbol);
            EventFacade.report(quoteCardEvent);
        }
    }

    /**
     * Fetches the status by id on a listener tied to this activity. A failed request does nothing,
     * leaving the status as it was.
     */
    private void loadStatus() {
        if (statusId == 0) {
            return;
        }
        ApiManager.getInstance().getHttpClient().getStatus(statusId, true, null, null,
                new HostBoundListener<Status>(this) {
                    @Override
                    public void onResponse(Status status) {
                        handleStatusLoaded(status);
                    }

                    public void handleStatusLoaded(Status loadedStatus) {
                        // Replaces the held status, then rebuilds the title and menu from it
                        // before reporting.
                        status = loadedStatus;
                        refreshViews();
                        trackQuoteCardEvent(status);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                    }
                });
    }

    private void refreshViews() {
        setupActions();
        // The menu is shown as soon as an id is known, before the status arrives, but its clicks
        // do nothing until the status is set.
        if (status != null || statusId > 0) {
            showBottomMenu();
            refreshBottomMenu();
        }
    }

    /**
     * Sets the title only for the PDF viewer and attaches all three toolbar listeners; because
     * refreshViews can run more than once, each run replaces the previous listeners.
     */
    private void setupActions() {
        // With a status, the title is the screen name up to its last "(" placed into a fixed
        // template, so "Name(ABC)" contributes "Name". Without a status, the last path segment is
        // used, so ".../files/report.pdf" gives "report.pdf".
        if (pdfFragment != null && status != null && status.getUser() != null) {
            String screenName = status.getUser().getScreenName();
            if (screenName.contains("(")) {
                setTitle(
                        String.format(Locale.CHINA, "Acme—%s—公告", screenName.substring(0, screenName.lastIndexOf("("))));
            }
        } else if (pdfFragment != null) {
            Uri uri = Uri.parse(url);
            setTitle(uri.getLastPathSegment());
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a status, the fragment's own menu is shown; with one, the status-based
                // sheet is shown instead.
                if (status == null) {
                    if (webViewFragment != null) {
                        webViewFragment.showMoreMenu();
                    }
                    if (pdfFragment != null) {
                        pdfFragment.showMoreMenu();
                    }
                } else {
                    showMoreMenu();
                }
            }
        });

        modeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode switching applies only to the web view; the PDF viewer has no second view.
                if (webViewFragment == null) {
                    return;
                }
                TrackEvent event = null;
                if (readingMode) {
                    webViewFragment.showSecondWebView();
                    event = new TrackEvent(1701, 4);
                } else {
                    webViewFragment.hideSecondWebView();
                    event = new TrackEvent(1701, 5);
                }
                EventFacade.report(event);

                Resources.Theme theme = getTheme();
                // Index 0 holds the reading icon and index 1 the page icon.
                TypedArray arr = theme.obtainStyledAttributes(new int[]{
                        R.attr.attr_nav_icon_reading, R.attr.attr_nav_icon_h5
                });

                // The flag flips before the icon is chosen. Leaving reading mode (true to false)
                // shows index 1, and returning to it shows index 0.
                readingMode = !readingMode;
                modeImageView.setImageResource(arr.getResourceId(readingMode ? 0 : 1, 1));
                arr.recycle();
            }
        });
    }

    /**
     * Shows the mode-switch tip for three seconds, at most once: the preference flag is set
     * immediately, before the delayed hide runs.
     */
    private void showTipOnce() {
        if (PreferenceHelper.getWebviewChangeModeTip(false)) {
            return;
        }
        tipView.setVisibility(View.VISIBLE);
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, 3000);
        PreferenceHelper.setWebviewChangeModeTip(true);
    }

    /**
     * Callback from the web fragment: onReady reveals the mode button, onFinish hides the more
     * button, onResult sets the mode, and onError reopens the page.
     */
    private FollowCallback webViewListener = new FollowCallback() {
        @Override
        public void onReady() {
            modeImageView.setVisibility(View.VISIBLE);
            showTipOnce();
        }

        @Override
        public void onFinish() {
            moreImageView.setVisibility(View.GONE);
        }

        @Override
        public void onResult(boolean result) {
            // Takes the fragment's reported mode as the new state, but always shows the reading
            // icon.
            readingMode = result;

            Resources.Theme theme = getTheme();
            TypedArray arr = theme.obtainStyledAttributes(new int[]{
                    R.attr.attr_nav_icon_reading
            });
            modeImageView.setImageResource(arr.getResourceId(0, 0));
            arr.recycle();
        }

        @Override
        public void onError(String errorUrl) {
            // Starts a fresh instance of this activity for the failed URL. It carries the current
            // status and id, so the new screen needs no fetch when a status is set.
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra("extra_url_path", errorUrl);
            intent.putExtra("extra_status_parcel", status);
            intent.putExtra("extra_status_id", statusId);
            startActivity(intent);

            // Finishes this instance 100 ms later on the main worker, so the new activity starts
            // first.
            RxSchedulers.mainWorker.schedule(new Action0() {
                @Override
                public void call() {
                    finish();
                }
            }, 100, TimeUnit.MILLISECONDS);
        }
    };

    private void showBottomMenu() {
        bottomMenu.setVisibility(View.VISIBLE);
        bottomMenu.setOnBottomMenuClickEvent(bottomMenuClickListener);
    }

    /**
     * Every action needs a loaded status. Actions that go ahead report an event with a per-action
     * code and the status id, while a login redirect reports nothing.
     */
    private View.OnClickListener bottomMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (status == null) {
                return;
            }
            TrackEvent event = null;
            switch (v.getId()) {
                case R.id.bottom_menu_retweet_status:
                    // Anonymous users are sent to login instead of retweeting.
                    if (AccountSession.getInstance().isAnonymous()) {
                        LoginHelper.startLogin(WebViewActivity.this);
                        return;
                    } else {
                        StatusRetweetHelper.Companion.startRetweet(status, WebViewActivity.this);
                        event = new TrackEvent(1701, 0);
                    }
                    break;

                case R.id.bottom_menu_write_comment: {
                    Intent intent = new Intent(WebViewActivity.this, StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_write_comment", true);
                    intent.putExtra("extra_source", "rptl");
                    // Request code 1 is the one onActivityResult checks for the returned status.
                    startActivityForResult(intent, 1);
                    event = new TrackEvent(1701, 1);
                }
                break;

                case R.id.bottom_menu_like_status:
                    if (AccountSession.getInstance().isAnonymous()) {
                        LoginHelper.startLogin(WebViewActivity.this);
                    } else {
                        // The animation choice reads isLiked before the response arrives, so it
                        // reflects the state being left: an unliked status starts the animation.
                        toggleLike(status.isLiked());

                        if (!status.isLiked()) {
                            bottomMenu.startLikeAnimation();
                        } else {
                            bottomMenu.resetLikeAnimation();
                        }

                        event = new TrackEvent(1701, 2);
                    }
                    break;

                case R.id.bottom_menu_comment_container: {
                    Intent intent = new Intent(WebViewActivity.this, StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_source", "rptl");
                    // With no comments, the detail screen opens the composer; otherwise it scrolls
                    // to the comments.
                    if (status.getCommentsCount() == 0) {
                        intent.putExtra("extra_write_comment", true);
                    } else {
                        intent.putExtra("extra_position_to_comment", true);
                    }
                    startActivityForResult(intent, 1);
                    event = new TrackEvent(1701, 6);
                }
            }

            if (event != null) {
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                EventFacade.report(event);
            }
        }
    };

    /**
     * liked is the state before the request. On success the flag flips and the count moves by one,
     * so liked false with 10 likes becomes liked true with 11; the menu is then updated and the
     * change is posted on the event bus. On failure nothing changes and an error toast is shown.
     */
    private void toggleLike(final boolean liked) {
        HostBoundListener<JsonObject> likeListener =
                new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject response) {
                        handleLikeResponse(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }

                    public void handleLikeResponse(JsonObject json) {
                        status.setLiked(!liked);
                        status.setShowLikeAnim(!liked);
                        int likeCount = status.getLikeCount();
                        if (liked) {
                            status.setLikeCount(likeCount - 1);
                        } else {
                            status.setLikeCount(likeCount + 1);
                        }

                        bottomMenu.updateLikeState(status.isLiked(), status.getLikeCount());

                        EventBus.getDefault().post(new StatusItemEvent(status));
                    }
                };
        if (liked) {
            ApiManager.getHttpClient().unlikeStatus(status.getStatusId(), likeListener);
        } else {
            ApiManager.getHttpClient().likeStatus(status.getStatusId(), likeListener);
            // Called only for a like, right after the request is sent rather than after its
            // response.
            StatusUtil.onLikeAction();
        }
    }

    /**
     * Builds the more-actions sheet from a layout. Only one of favorite and cancel-favorite is
     * visible; the web view keeps open-in-browser, while the PDF viewer keeps open-with-other-app
     * and save-file.
     */
    private void showMoreMenu() {
        if (status == null) {
            return;
        }
        final ShareActionSheet sheet = new ShareActionSheet(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup menuRoot = (ViewGroup) inflater.inflate(R.layout.web_view_status_more_action, null, false);
        if (status.isFavorited()) {
            menuRoot.findViewById(R.id.favorite).setVisibility(View.GONE);
        } else {
            menuRoot.findViewById(R.id.cancel_favorite).setVisibility(View.GONE);
        }
        if (webViewFragment == null) { // not WebView fragment
            menuRoot.findViewById(R.id.open_by_browser).setVisibility(View.GONE);
        } else {
            menuRoot.findViewById(R.id.open_by_others).setVisibility(View.GONE);
            menuRoot.findViewById(R.id.save_file).setVisibility(View.GONE);
        }
        // Each direct child of the layout gets the same handler, which dispatches on view id and
        // dismisses the sheet after any item.
        for (int i = 0; i < menuRoot.getChildCount(); i++) {
            menuRoot.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.favorite:
                        case R.id.cancel_favorite:
                            toggleFavorite();
                            break;

                        case R.id.copy_link: {
                            // The copied link is the status target turned into a full URL, not the
                            // page being viewed.
                            String url = UrlRouter.toFullUrl(status.getTarget());
                            ClipboardUtils.copy(WebViewActivity.this, url);
                            ToastUtils.show(getString(R.string.copy_successful));
                        }
                        break;

                        case R.id.report_spam:
                            reportSpam();
                            break;

                        case R.id.open_by_browser:
                            webViewFragment.openInBrowser();
                            break;

                        case R.id.open_by_others:
                            if (pdfFragment != null) {
                                pdfFragment.openWithOtherApp();
                            }
                            break;

                        case R.id.save_file:
                            if (pdfFragment != null) {
                                pdfFragment.saveFile();
                            }
                            break;
                    }
                    sheet.dismiss();
                }
            });
        }

        sheet.setActionType(1);
        sheet.addCustomView(menuRoot);
        sheet.setShareMessage(StatusUtil.getShareMessage(status));
        // Share images are loaded on demand for the requested flag.
        sheet.setImageRepository(new ShareImageApi() {
            @Override
            public Observable<JsonObject> getShareImage(int flag) {
                return StatusUtil.loadShareImage(status, flag, WebViewActivity.this);
            }
        });
        sheet.show();
    }

    private void toggleFavorite() {
        // favorite is the target state; on success the returned status and the held status are
        // both marked with it.
        final boolean favorite = !status.isFavorited();

        ResponseListener<Status> listener = new ResponseListener<Status>() {
            @Override
            public void onResponse(Status status) {
                handleFavoriteResponse(status);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void handleFavoriteResponse(Status otherStatus) {
                if (favorite) {
                    ToastUtils.show(R.string.aleady_favorited);
                } else {
                    ToastUtils.show(R.string.aleady_canceled);
                }
                otherStatus.setFavorited(favorite);
                status.setFavorited(favorite);
            }
        };
        if (favorite) {
            ApiManager.getHttpClient().addFavorite(status.getStatusId(), listener);
        } else {
            ApiManager.getHttpClient().removeFavorite(status.getStatusId(), listener);
        }
    }

    private void reportSpam() {

        if (status.getUser() == null) {
            return;
        }
        User user = status.getUser();
        // A user with id 0 and a screen name with parentheses is reported by the symbol in its
        // last parentheses, not by user id.
        if (user.getUserId() == 0 && user.getScreenName() != null && user.getScreenName().contains("(")
                && user.getScreenName().contains(")")) {
            //Just use symbol to report spam.
            String userName = user.getScreenName();
            // For example, "Name(ABC)" is reported as "ABC".
            String symbol = userName.substring(userName.lastIndexOf("(") + 1, userName.lastIndexOf(")"));
            ReportSpamHelper.showReportDialogWithText(this, status.getStatusId(), 0, symbol);
        } else {
            ReportSpamHelper.showReportDialog(this, status.getStatusId(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in page history first, counting only a first press (repeat count
        // 0); when there is no history left, the default handling closes the screen.
        if (webViewFragment != null && webViewFragment.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            webViewFragment.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean shouldSwipeBack() {
        // The un_support_back extra turns swipe-back off whatever content is shown.
        if (getIntent().getBooleanExtra("un_support_back", false)) {
            return false;
        }
        if (webViewFragment != null) {
            // 当 webView 存在横向可滚动像素距离时，禁止触发返回手势
            return webViewFragment.getWebScrollX() > 0 ? false : true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Runs an empty hook before the default back handling.
        onBeforeBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode uses the night style; otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    public void onBeforeBackPressed() {

    }

    private void refreshBottomMenu() {
        if (status != null) {
            bottomMenu.bindStatus(status);
            bottomMenu.updateCommentCount(status.getCommentsCount());
            updateCommentHint();
        }
    }

    /**
     * A cached draft for this status with text or a picture becomes the hint. A picture appends a
     * marker, so text "ok" with a picture shows "ok[图片]" and a picture alone shows only the
     * marker. With no draft, the menu builds its hint from the status.
     */
    private void updateCommentHint() {
        Comment comment = findLocalComment();
        if (comment != null && (!TextUtils.isEmpty(comment.getText()) || !TextUtils
                .isEmpty(comment.getCommentPicture()))) {
            String content = comment.getText() != null ? comment.getText() : "";
            if (!TextUtils.isEmpty(comment.getCommentPicture())) {
                content += "[图片]";
            }
            bottomMenu.setHintText(content);
        } else {
            bottomMenu.updateCommentHint(status);
        }
    }

    private Comment findLocalComment() {
        // The cache is a JSON array of comments, "[]" when none is stored. The first entry whose
        // positive status id equals statusId is returned, so a zero id never matches.
        String commentCache = PreferenceHelper.getCommentCache("[]");

        Gson gson = GsonHolder.GsonProvider.getGson();

        ArrayList<Comment> cacheCommentList = gson.fromJson(commentCache, new TypeToken<ArrayList<Comment>>() {

        }.getType());
        if (cacheCommentList.size() > 0) {
            for (Comment comment : cacheCommentList) {
                if (comment.getStatusId() > 0 && comment.getStatusId() == statusId) {
                    return comment;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the web fragment before the status-specific handling.
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Result code 5 from the detail screen carries back_status; its like, animation, comment
        // count and favorite values are copied onto the held status, and the menu is rebound.
        if (requestCode == 1 && resultCode == 5) {
            Status back_status = data.getParcelableExtra("back_status");
            if (status != null && back_status != null) {
                status.setLiked(back_status.isLiked());
                status.setShowLikeAnim(back_status.isShowLikeAnim());
                status.setCommentsCount(back_status.getCommentsCount());
                status.setFavorited(back_status.isFavorited());
                refreshBottomMenu();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
