/*
 * Shows one status and its comments. The activity hosts a single fragment, which takes the status
 * from its launch extras, either as a parcel or as an id it fetches. The fragment then builds a
 * list whose header holds the author, the body (HTML in a WebView, or a text view for a retweet)
 * and any retweeted status, and whose rows are comment pages. Comments load page by page through
 * GetCommontsTask into commentsData, which is copied into the adapter on each result, and a footer
 * row plus the scroll listener request further pages. Menu actions start background tasks or other
 * activities, and a cache observer repaints the header images.
 */
package com.sollenex.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Comment;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;
import com.sollenex.android.model.parser.CommentParser;
import com.sollenex.android.model.parser.GroupParser;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.util.TimeFormatter;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.view.adapter.CommentListAdapter;
import com.sollenex.android.view.widget.ShareSheet;
import com.sollenex.android.common.widget.SnowBallTextView;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity only hosts the fragment and wires the action bar back button; everything about the
 * status itself lives in StatusDetailFragment.
 */
public class StatusDetailActivity extends SNBSherlockFragmentActivity {

    /**
     * Launch extras read by the fragment: the parcel is preferred, and the id is used only when no
     * parcel is present.
     */
    public static final String EXTRA_STATUS_ID = "status_id";
    public static final String EXTRA_STATUS_PARCEL = "status";

    /**
     * Extra in the result intent for both RESPONSE_DELETE_CODE and RESPONSE_UNFAVOURITE_CODE,
     * holding the affected status id.
     */
    public static final String DELETE_STATUS_ID = "delete_status_id";


    /**
     * Key under which the editor's result intent is expected to carry the new Comment;
     * onActivityResult inserts it at the top of the list.
     */
    public static final String EXTRA_NEW_COMMENT = "new_comment";


    /**
     * Request codes passed to startActivityForResult and result codes this screen sets with
     * setResult; onActivityResult checks only RUEQEST_CODE_WRITE_COMMENT.
     */
    public static final int RUEQEST_CODE = 1;
    public static final int RESPONSE_DELETE_CODE = 2;
    public static final int RUEQEST_CODE_WRITE_COMMENT = 3;
    public static final int RESPONSE_UNFAVOURITE_CODE = 4;

    /**
     * The same tag is used to add the fragment and to look it up, so a restored fragment is found
     * again instead of being created a second time.
     */
    private static final String FRAGMENT_TAG = "fragment";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.discover_status);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The custom action bar view supplies the back button that is wired at the end of
        // onCreate.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_title_logo, null);
        getSupportActionBar().setCustomView(view, params);

        // The root layout is built in code and given a resource id, so the fragment transaction
        // has a container to target.
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setId(R.id.status_detail_root);
        setContentView(layout);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // made, with the intent extras as its arguments, only on first creation.
        StatusDetailFragment fragment = (StatusDetailFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if(fragment==null) {
            fragment = new StatusDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            ft.replace(layout.getId(),fragment,FRAGMENT_TAG);
        }
        ft.attach(fragment);
        ft.commit();


        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Back returns to the main screen. CLEAR_TOP drops activities above an existing
                // MainActivity, SINGLE_TOP reuses that instance rather than making a new one, and
                // this screen then finishes.
                Intent intent = new Intent(StatusDetailActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Every startActivityForResult on the activity is redirected to the tagged fragment, so the
     * result comes back to the fragment's onActivityResult. With no fragment or a null intent
     * nothing starts, and a SecurityException from the launch is dropped.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        StatusDetailFragment fragment = (StatusDetailFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if(fragment!=null && intent!=null) {
            try {
                fragment.startActivityForResult(intent, requestCode);
            } catch (SecurityException e) {

            }
        }
    }

/**
 * Holds all state for the shown status. Its arguments must contain EXTRA_STATUS_PARCEL or
 * EXTRA_STATUS_ID.
 */
public static class StatusDetailFragment extends BaseFragment {

	/**
	 * Comment type sent with each getComments request.
	 */
	private static final String COMMENT_TYPE_STATUS = "status";

	/**
	 * Adapter whose group is cleared and refilled from commentsData on each page result.
	 */
	CommentListAdapter commentsListAdapter;

	/**
	 * The status being shown. It stays null until the arguments parcel is read or
	 * requestStatusDetail returns, and requestStatusText replaces it when it fetches the full
	 * text.
	 */
	Status mStatus = null;
    /**
     * Handler created with the fragment; RemoteResourceManagerObserver posts to it so cache
     * updates reach the views on the handler's thread.
     */
    Handler mHandler = new Handler();
	ListView mCommentsListView = null;
	/**
	 * Footer row showing the load-more text and progress. It is added only when the status has
	 * comments and is removed once a page comes back short.
	 */
	View getMoreView = null;

    /**
     * Comments gathered across pages and the source copied into the adapter's group, so a comment
     * added or removed must change both lists together.
     */
    private Group<Comment> commentsData = null;

	/**
	 * The current page request. requestStatusComment replaces it each time, and onCancelled
	 * compares against it to ignore superseded tasks.
	 */
	private GetCommontsTask getCommentsTask=null;

	/**
	 * Page size: a page with fewer comments than this means there is no further page, so the
	 * footer is removed.
	 */
	private static final int ONCE_COMMENT_COUNT=20;
	/**
	 * Menu item ids matched in onOptionsItemSelected; MENU_ITEM_MORE is the submenu that holds the
	 * sort, report and delete items.
	 */
	private static final int MENU_ITEM_COMMENT=2;
	private static final int MENU_ITEM_FAVORITE=3;
	private static final int MENU_ITEM_REPOST = 4;
	private static final int MENU_ITEM_SHARE = 5;

    private static final int MENU_ITEM_COMMENT_SORT_ORDER=7;
    private static final int MENU_ITEM_COMMENT_SORT_REVERSE =8;
    private static final int MENU_ITEM_COMMENT_COMMENT_WONDERFUL=9;

    private static final int MENU_ITEM_REPORTSPAM=10;
    private static final int MENU_ITEM_DELETE_STATUS=11;


	private static final int MENU_ITEM_MORE=6;

	/**
	 * Sort values passed as the task's second parameter. BY_LIKE_COUNT switches the task to the
	 * top-comments call instead of a sorted page.
	 */
	private static final int BY_LATELY =0;
	private static final int BY_ORDER =1;
    private static final int BY_LIKE_COUNT =2;


	
	/**
	 * Current sort, loaded from the comment_sort preference in onCreate.
	 */
	private int commentSortBy=BY_LATELY;
	/**
	 * Last page requested. requestStatusComment increments it before use, so a value of 0 makes
	 * the next request fetch page 1.
	 */
	private int currentCommentPageNum=0;

	private RemoteResourceManagerObserver mResourcesObserver;
	private RemoteResourceManager mRrm;

    /**
     * An open comment dialog, if one is set, is dismissed and cleared at the start of each comment
     * click.
     */
    Dialog commentDetailDialog = null;


    /**
     * Starts the next comment page when the footer is tapped or the scroll listener reaches it.
     * The footer's progress view works as a busy flag: while it is visible a load is running and
     * further taps do nothing, so only one page request runs at a time. Setting isRefreshMore
     * makes the result append rather than replace; it is set after the task starts, but still
     * before its result can be delivered on the main thread.
     */
    View.OnClickListener getMoreOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View progress_item = v.findViewById(R.id.get_more_progress);
            if (progress_item.getVisibility() == View.INVISIBLE) {
                requestStatusComment();
                isRefreshMore = true;
                progress_item.setVisibility(View.VISIBLE);
            }
        }
    };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opts into menu callbacks so onCreateOptionsMenu and onOptionsItemSelected are used. The
		// observer added below is removed in onDestroy.
		setHasOptionsMenu(true);
        mRrm = ((SnowBallApplication) getActivity().getApplication()).getCacheManager();
        mResourcesObserver = new RemoteResourceManagerObserver(this);
        mRrm.addObserver(mResourcesObserver);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The first-launch preference defaults to true, so a missing value also opens the guide
        // screen.
        if(preferences.getBoolean(getString(R.string.setting_global_pref_is_first_launch),true)) {
            Intent intent = new Intent(getContext(),GuideTutorialActivity.class);
            intent.putExtra("extra_which_view", getString(R.string.guide_please_send_first_tweet));
            startActivity(intent);
        }

        //获取排序模式
        commentSortBy=preferences.getInt("comment_sort",BY_LATELY);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Enables display of the activity's custom action bar view, which holds the back button.
        getActionBar().setDisplayShowCustomEnabled(true);

        View v = inflater.inflate(R.layout.fragment_status, container, false);
        return v;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The parcel path needs no network fetch. Without a parcel, the id defaults to 0 when
		// absent and is fetched.
		mStatus = getArguments().getParcelable(StatusDetailActivity.EXTRA_STATUS_PARCEL);
        if( mStatus == null) {
            long sid = getArguments().getLong(StatusDetailActivity.EXTRA_STATUS_ID,0);
            // This one status id gets a different title; any other id keeps the default title.
            if(sid == 21596141) {
                setTitle(R.string.pc_status_title);
            }
            requestStatusDetail(sid);
        } else {
            addLog(mStatus);
            ensureUi();
        }
	}

    /**
     * Fetches the status by id off the main thread, shows the shared progress view while the
     * request runs, then builds the UI the same way the parcel path does. getActivity() is checked
     * both before the request and after it, so a detached fragment does not touch views.
     */
    private void requestStatusDetail(final long sid) {
        AsyncTask<Void, Void, Status> task = new AsyncTask<Void, Void, Status>() {

            private Exception mReason = null;

            @Override
            protected com.sollenex.android.model.Status doInBackground(Void... v) {
                com.sollenex.android.model.Status status = null;
                if (getActivity() == null) return null;
                SnowBallApplication app = (SnowBallApplication) getApplication();
                SnowBallClient client = app.getRequestManager();
                try {

                    status = client.getStatus(sid);
                } catch (Exception e) {
                    // The exception is stored and null is returned; onPostExecute treats null as
                    // failure and reports the stored reason.
                    mReason = e;
                    return null;
                }
                return status;
            }

            @Override
            protected void onPostExecute(com.sollenex.android.model.Status status) {
                if (getActivity() == null) return;
                if (status == null) {
                    ErrorHandler.handle(getContext(), mReason);
                } else if (status != null) {
                    findViewById(R.id.status_detail_progress).setVisibility(View.GONE);
                    mStatus = status;
                    addLog(mStatus);
                    ensureUi();
                }
            }

        };
        findViewById(R.id.status_detail_progress).setVisibility(View.VISIBLE);
        task.execute();
    }

	/**
	 * Builds the list header and the comment list for the status. Each call adds another header
	 * view, so it must run once per view. The header is added before setAdapter, which older
	 * ListView versions require.
	 */
	final void ensureUi() {
		((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();
		mCommentsListView = (ListView) findViewById(R.id.lv_statuses_comments);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isShowQuickToolbar = preferences.getBoolean(getResources().getString(R.string.global_setting_fast_toolbar), true);
        // Fast scroll follows the quick-toolbar setting, which defaults to on.
        mCommentsListView.setFastScrollEnabled(isShowQuickToolbar);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.list_status_detail_header,null);
        mCommentsListView.addHeaderView(v);

        final ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
        TextView screenName = (TextView) findViewById(R.id.tv_screen_name);
        TextView remark = (TextView) findViewById(R.id.tv_remark);
        // Draws whatever the cache holds now; mUpdatePhoto calls this again each time the cache
        // notifies its observers.
        updateImage(avatarView, mStatus.getUser().getProfileImageUrl());
        avatarView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startUserOrStockDetailActivity( mStatus.getUser());
            }
        });
        screenName.setText(mStatus.getUser().getScreenName());
        if (!TextUtils.isEmpty(mStatus.getUser().getRemark())) {
            remark.setText("(" + mStatus.getUser().getRemark() + ")");
            remark.setVisibility(View.VISIBLE);
        } else {
            remark.setVisibility(View.GONE);
        }

        // The badge is chosen by verify type: 2, 3 and 4 have their own drawables, and any other
        // value uses the org icon. For unverified users the badge view is left untouched.
        if (mStatus.getUser().isVerified()) {
            ImageView iv = (ImageView) findViewById(R.id.iv_v);
            iv.setVisibility(View.VISIBLE);
            int type = mStatus.getUser().getVerifyType();
            if (type == 2) {
                iv.setImageResource(R.drawable.ic_v2);
            } else if (type == 3) {
                iv.setImageResource(R.drawable.ic_v3);
            } else if (type == 4) {
                iv.setImageResource(R.drawable.vteam);
            } else {
                iv.setImageResource(R.drawable.ic_v_org);
            }
        }
		// Each build starts with fresh lists: commentsData collects the pages, and the adapter
		// gets its own empty group that is refilled from commentsData.
		commentsData = new Group<Comment>();
		commentsListAdapter = new CommentListAdapter(getActivity(), mRrm);
        commentsListAdapter.setStatusId(mStatus.getStatusId());
		commentsListAdapter.setGroup(new Group<Comment>());
		mCommentsListView.setAdapter(commentsListAdapter);
		mCommentsListView.setOnItemClickListener(commentListItemClickListener);

        // When a scroll state change finds the last position visible (the footer is the last row
        // while present), the next page is requested through the same listener, whose progress
        // check prevents duplicate requests. The adapter's scrolling flag is set during fling or
        // touch scroll and cleared on idle, where notifyDataSetChanged redraws the rows.
        mCommentsListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once the footer has been removed this lookup returns null, so no further pages
                // are requested.
                View get_more_items = view.findViewById(R.id.get_more_items);
                if(get_more_items != null) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        getMoreOnclickListener.onClick(get_more_items);
                    }
                }
                if (commentsListAdapter != null) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            commentsListAdapter.setScrolling(true);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            commentsListAdapter.setScrolling(false);
                            commentsListAdapter.notifyDataSetChanged();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            commentsListAdapter.setScrolling(true);
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Header tap: a nonzero user id opens the user profile. Id 0 is treated as a stock
        // account, whose symbol is the text between the first '(' and ')' of the screen name; for
        // example 'Name(ABC)' gives 'ABC'. The screen name must therefore contain '(' before ')'.
        findViewById(R.id.uc_user_avart_and_name).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if(mStatus.getUser().getUserId() !=0) {
                    intent.setClass(getContext(), UserProfileActivity.class);
                    intent.putExtra("extra_user",(Parcelable)mStatus.getUser());
                } else {
                    String screenName = mStatus.getUser().getScreenName();
                    int startIndex = screenName.indexOf("(");
                    int endIndex = screenName.indexOf(")");
                    String symbol = screenName.substring(startIndex + 1, endIndex);

                    intent.setClass(getContext(), StockDetailActivity.class);
                    intent.putExtra("extra_stock", new PortFolio(symbol));
                }
                startActivity(intent);

            }
        });

        if (TextUtils.isEmpty(mStatus.getText())) {
            // empty text means that there is no html content available:
            // do another request to fetch full status
            requestStatusText();
        } else {
            // When text is present the body is shown immediately. The footer and the first page
            // request are added only when the status reports at least one comment.
            mCommentsListView.setVisibility(View.VISIBLE);
            ensureStatusTextView();
            if (mStatus.getCommentsCount() > 0) {
                getMoreView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_get_more, null);
                getMoreView.setOnClickListener(getMoreOnclickListener);
                mCommentsListView.addFooterView(getMoreView);
                requestStatusComment();
            }
        }

	}

	// note: must be called when findViewById(R.id.lv_statuses_comments) is not null:
	// that was set in ensureUi();
	final void ensureStatusTextView() {
		// The text size is stored as a string preference and parsed as a float, so a non-numeric
		// value makes Float.valueOf throw NumberFormatException.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		float gbTextSize = Float.valueOf(preferences.getString(
				getString(R.string.global_pref_text_size), getString(R.string.global_pref_text_size_middle)));

        // A status that wraps a retweeted status shows its own text as linked text in a
        // SnowBallTextView. Any other status renders its HTML in the WebView built below.
        if(mStatus.getRetweetedStatus() !=null) {
            SnowBallTextView retweetedInfoText = (SnowBallTextView) findViewById(R.id.status_detail_retweeted_info);

            retweetedInfoText.setVisibility(View.VISIBLE);
            retweetedInfoText.setText(SNBHtmlUtil.truncateLinkText(mStatus.getText()));
            retweetedInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP,gbTextSize);
            retweetedInfoText.setMovementMethod(new LinkMovementMethod() {
                @Override
                public boolean canSelectArbitrarily() {
                    return true;
                }
            });
        } else {


            DisplayMetrics dm = getResources().getDisplayMetrics();
            // scaledDensity divided by density is the user's font scale; for example 3.3 over 3.0
            // gives 1.1, which multiplies the CSS sizes below.
            double zoomrate = dm.scaledDensity / dm.density;
            WebView webView = (WebView) findViewById(R.id.status_detail_webview);

            // The page gets 32px of bottom padding by default. Before Honeycomb the WebView
            // instead gets 10px top and bottom margins and no padding.
            int padding = 32;
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 10, 0 ,10);
                webView.setLayoutParams(layoutParams);
                padding = 0;
            }

            webView.getSettings().setDefaultFontSize(18);

            // Theme attributes are resolved in the order text, background, link, title; the
            // TypedArray indexes 0 to 3 below depend on this order.
            int[] attrs = new int[]{R.attr.status_content_webview_text_color, R.attr.status_content_webview_background_color, R.attr.status_content_webview_link_color,R.attr.status_detail_title_color};

            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);

            int textColor = getResources().getColor(ta.getResourceId(0, 0));
            int bgColor = getResources().getColor(ta.getResourceId(1, 0));
            int linkColor = getResources().getColor(ta.getResourceId(2, 0));
            int titleColor = getResources().getColor(ta.getResourceId(3,0));
            // Recycled as soon as the four colors have been read, since TypedArray instances are
            // pooled.
            ta.recycle();

            // Masking with 0xFFFFFF drops the alpha byte to give a CSS hex color; for example
            // 0xFF336699 becomes #336699.
            String textColorStr = String.format("#%06X", 0xFFFFFF & textColor);
            String bgColorStr = String.format("#%06X", 0xFFFFFF & bgColor);
            String linkColorStr = String.format("#%06X", 0xFFFFFF & linkColor);
            String titleColorStr = String.format("#%06X", 0xFFFFFF & titleColor);
            String bodyString = SNBHtmlUtil.truncateLinkText(mStatus.getText());
            // A nonempty title is placed ahead of the body, in the title color, inside the same
            // paragraph.
            if (!TextUtils.isEmpty(mStatus.getTitle())) {
                bodyString = "<font color=\"" + titleColorStr + "\">" + mStatus.getTitle() + "</font></br>" + bodyString;
            }

            StringBuilder content = new StringBuilder();
            content.append("<html><head>");
            content.append("<STYLE TYPE=\"TEXT/CSS\">A { TEXT-DECORATION: NONE;COLOR: ").append(linkColorStr).append(";} ");
            content.append("IMG { MAX-WIDTH: 98%;vertical-align: text-bottom;} ");
            // Font size and line height scale with the font scale. Text size 16 at scale 1.0 gives
            // FONT-SIZE 16.0PX and LINE-HEIGHT 23.0px, because the line height is the size plus 7.
            content.append("P {LINE-HEIGHT: ").append((gbTextSize + 7) * zoomrate).append("px; FONT-SIZE: ").append((gbTextSize) * zoomrate).append("PX; ");
            content.append("COLOR: ").append(textColorStr).append(";}");
            content.append("UL{MARGIN:0;PADDING:0} LI {MARGIN: 0;PADDING: 0;}");
            content.append("H4 {PADDING-BOTTOM:0;MARGIN-BOTTOM:0}body {background:").append(bgColorStr).append(";padding-bottom:" + padding + "px;margin-right:0px;margin-left:0;}");

            content.append(".ke_img {padding: 2px;border: 1px solid #ddd;margin:0 auto;}</STYLE>");
            content.append("</head><body>");
            content.append("<p>").append(bodyString).append("</p></body></html>");
            // Each image is wrapped in a link before loading, so tapping an image goes through
            // shouldOverrideUrlLoading like any other link.
            String html = addImageLink(content.toString());

            // Loaded from a string with no base URL. The client set right after hides the progress
            // view when the page finishes and handles link taps.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.setWebViewClient(new StatusWebViewClient(this));
            webView.setVisibility(View.VISIBLE);
        }

        // These views live in the list header, so they are looked up through mCommentsListView,
        // which is why ensureUi must have run first.
        View retweet = mCommentsListView.findViewById(R.id.status_detail_header);

        TextView retweetedUserName = (TextView) retweet.findViewById(R.id.status_detail_retweeted_user_name);
        TextView retweetedTitle = (TextView) retweet.findViewById(R.id.status_detail_retweeted_title);
        SnowBallTextView retweetDesc = (SnowBallTextView) retweet.findViewById(R.id.status_detail_retweeted_content);
        final ImageView retweetImage = (ImageView) retweet.findViewById(R.id.status_detail_retweeted_image);
        TextView retweetCount = (TextView) findViewById(R.id.status_detail_bottom_bar_text);
        TextView createTime = (TextView) findViewById(R.id.status_detail_time);
        TextView source = (TextView) findViewById(R.id.status_detail_source);
        findViewById(R.id.status_detail_retweeted_comment_count);
        View retweetTopView = findViewById(R.id.status_detail_retweeted_container);
        TextView comment = (TextView) retweet.findViewById(R.id.status_detail_retweeted_comment_count);

        // The bottom bar shows the retweet and comment counts. onGetCommentsTaskComplete rewrites
        // it after each page, because the task may update the comment count.
        retweetCount.setText(String.format(getString(R.string.retweet_and_comment_format), mStatus.getRetweetsCount(), mStatus.getCommentsCount()));

        createTime.setText(TimeFormatter.formatTime(mStatus.getCreatedAt(), getContext()));
        source.setText(String.format(getString(R.string.source_format), mStatus.getSource()));
        // Retweeted card: the remark, title and picture are each shown only when present. Tapping
        // the card opens this screen again for the retweeted status.
        if (mStatus.getRetweetedStatus() != null) {
            final Status retweetedStatus = mStatus.getRetweetedStatus();
            retweetedUserName.setText(retweetedStatus.getUser().getScreenName());

            TextView remark = (TextView) findViewById(R.id.status_detail_retweet_remark);
            if (!TextUtils.isEmpty(retweetedStatus.getUser().getRemark())) {
                remark.setText("(" + retweetedStatus.getUser().getRemark() + ")");
                remark.setVisibility(View.VISIBLE);
            } else {
                remark.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(retweetedStatus.getTitle())) {
                retweetedTitle.setText(Html.fromHtml(retweetedStatus.getTitle()));
                retweetedTitle.setVisibility(View.VISIBLE);
            } else {
                retweetedTitle.setVisibility(View.GONE);
            }

            // The retweet title and description are 0.2sp smaller than the body text.
            retweetedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, gbTextSize - 0.2F);

            retweetDesc.setText(retweetedStatus.getDescription());
            retweetDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP,gbTextSize - 0.2F);
            if (retweetedStatus.getBmiddlePic() != null && ! TextUtils.isEmpty(retweetedStatus.getBmiddlePic())) {
                updateImage(retweetImage,retweetedStatus.getBmiddlePic());
                retweetImage.setVisibility(View.VISIBLE);
            } else {
                retweetImage.setVisibility(View.GONE);
            }


            comment.setText(String.format(getString(R.string.comment_format), retweetedStatus.getCommentsCount()));


            retweetTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                    // The key 'status' is the same value as EXTRA_STATUS_PARCEL, so the new screen
                    // takes the parcel path.
                    intent.putExtra("status", (Parcelable) retweetedStatus);
                    startActivity(intent);
                }
            });
            retweetTopView.setVisibility(View.VISIBLE);
        } else {
            retweetTopView.setVisibility(View.GONE);
        }

	}

	/**
	 * Refetches the current status by id when it has no text, then finishes the UI the same way
	 * the text branch of ensureUi does, including the footer and the first comment page.
	 */
	private void requestStatusText() {
		AsyncTask<Void, Void, Status> task = new AsyncTask<Void, Void, Status>() {

			private Exception mReason = null;

			@Override
			protected com.sollenex.android.model.Status doInBackground(Void... v) {
				com.sollenex.android.model.Status status = null;
				if (getActivity() == null) return null;
				SnowBallApplication app = (SnowBallApplication) getActivity().getApplication();
				SnowBallClient client = app.getRequestManager();
				try {
					status = client.getStatus(mStatus.getStatusId());
				} catch (Exception e) {
					mReason = e;
					return null;
				}
				return status;
			}

			@Override
			protected void onPostExecute(com.sollenex.android.model.Status status) {
                if (getActivity() == null) return;
                // The progress view is hidden on both outcomes before branching.
                getActivity().findViewById(R.id.status_detail_progress).setVisibility(View.INVISIBLE);
				if (status == null) {
					ErrorHandler.handle(getActivity(), mReason);
				} else if (status != null) {
					mStatus = status;
					mCommentsListView.setVisibility(View.VISIBLE);
					ensureStatusTextView();
					if (mStatus.getCommentsCount() > 0) {
						getMoreView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_get_more, null);
						getMoreView.setOnClickListener(getMoreOnclickListener);
						mCommentsListView.addFooterView(getMoreView);
						requestStatusComment();
					}
				}
		    }

		};
		getActivity().findViewById(R.id.status_detail_progress).setVisibility(View.VISIBLE);
		task.execute();
	}

	/**
	 * Chooses how the next page result is merged: true appends to commentsData and false replaces
	 * it. The field is static, so all fragment instances share the one value.
	 */
	static boolean isRefreshMore = false;

    /**
     * Runs on the main thread with a page or an error. It resets the footer text and progress,
     * then reports the error, or else removes the footer on a short page, drops blocked comments
     * and merges the rest into commentsData before copying that list into the adapter. Example:
     * pages of 20 and then 7 keep the footer after the first and remove it after the second.
     */
    public void onGetCommentsTaskComplete(Group<Comment> comments, Exception reason) {

        if(getMoreView!=null) {
            getMoreView.findViewById(R.id.get_more_progress).setVisibility(View.INVISIBLE);
            TextView getMoreText=(TextView) getMoreView.findViewById(R.id.get_more_text);
            getMoreText.setText(R.string.more_text);
        }

        if (reason!=null) {
            ErrorHandler.handle(getContext(), reason);
        } else {
            // An empty page after earlier comments means the end was reached and shows a toast; an
            // empty first page shows nothing.
            if(comments!=null && comments.size()==0 && commentsListAdapter.getGroup().size()!=0) {
                Toast.makeText(getContext(), getString(R.string.status_tips_no_more_comment), Toast.LENGTH_SHORT).show();
            }

            // 取回的数据不足ONCE_COMMENT_COUNT条,移除getMoreView
            if(comments==null || (comments.size()<ONCE_COMMENT_COUNT &&mCommentsListView.getFooterViewsCount()>0)) {
                mCommentsListView.removeFooterView(getMoreView);
            }

            // Without the load-more flag (a first page or a new sort), earlier comments are
            // discarded so the new page replaces them.
            if(!isRefreshMore) commentsData.clear();

            if (comments != null) {
                // Blocked comments are removed through the iterator rather than the list, which
                // avoids a ConcurrentModificationException during the loop.
                Iterator<Comment> it = comments.iterator();
                while(it.hasNext()) {
                    Comment cmt = it.next();
                    if(cmt.isBlocked()) {
                        it.remove();
                    }
                }

                commentsData.addAll(comments);
                // The adapter group is cleared and refilled from commentsData, so after each page
                // it matches the accumulated list.
                commentsListAdapter.getGroup().clear();
                commentsListAdapter.getGroup().addAll(commentsData);
                commentsListAdapter.notifyDataSetChanged();
            }

            if (findViewById(R.id.status_detail_progress).getVisibility()==View.VISIBLE) {
                findViewById(R.id.status_detail_progress).setVisibility(View.INVISIBLE);
            }

			TextView bottomBarText = (TextView) findViewById(R.id.status_detail_bottom_bar_text);
			bottomBarText.setText(String.format(getString(R.string.retweet_and_comment_format),
                    mStatus.getRetweetsCount(), mStatus.getCommentsCount()));

        }
    }

	/**
	 * Fetches one page of comments; the params are the page number and then the sort value. The
	 * task holds the fragment and checks the fragment's view before delivering, so a result that
	 * arrives after the view is gone is dropped.
	 */
	static class GetCommontsTask extends AsyncTask<Integer,Void,Group<Comment>> {

        private StatusDetailFragment mFragment;
        private Exception mReason;

        public GetCommontsTask(StatusDetailFragment f) {
            mFragment = f;
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mFragment.getMoreView!=null) {
				TextView progressText = (TextView) mFragment.getMoreView.findViewById(R.id.get_more_text);
				progressText.setText(R.string.hint_get_status_comment_loading);
			}
		}

		@Override
		protected Group<Comment> doInBackground(Integer... params) {
			Group<Comment> comments = null;
			try {
				SnowBallApplication app = (SnowBallApplication) mFragment.getApplication();
				SnowBallClient client = app.getRequestManager();
				final long sid = mFragment.mStatus.getStatusId();

				int pageNum = params[0];
				int sortType = params[1];

				// sorting by like count only has a first page of top comments
                if (params[1] == BY_LIKE_COUNT) {
					// Pages after the first return an empty group. onGetCommentsTaskComplete
					// treats that as a short page and removes the footer.
					if (pageNum > 1) {
						comments = new Group<Comment>();
					} else {
                        comments = client.getTopComments(sid, pageNum);
					}
				} else {
                    // Other sorts get a JSON object. A missing or null 'comments' array leaves the
                    // result null, which also removes the footer.
                    SBJSONObject commentsResponse = client.getComments(sid, pageNum, sortType, COMMENT_TYPE_STATUS);
                    //更新评论数
                    if(commentsResponse.has("count")) {
                        mFragment.mStatus.setCommentsCount(commentsResponse.getInt("count"));
                    }

                    if(commentsResponse.has("comments") && commentsResponse.get("comments")!=null) {
                        JSONArray commentsJsonArray=commentsResponse.getJSONArray("comments");
                        comments=new GroupParser(new CommentParser()).parse(commentsJsonArray);
                    }
                }
			} catch (Exception e) {
				mReason = e;
				// Any failure, JSON parsing included, is stored and null is returned;
				// onPostExecute passes both on.
				return null;
			}
			return comments;
		}
		
		

		@Override
		protected void onPostExecute(Group<Comment> result) {
			// The result is delivered only while the fragment still has a view.
			if (mFragment == null) return;
			if (mFragment.getView() != null) {
				mFragment.onGetCommentsTaskComplete(result, mReason);
			}
		}

		@Override
		protected void onCancelled() {
			// onCancelled runs on the main thread after requestStatusComment has already replaced
			// getCommentsTask. A superseded task therefore fails the identity check and leaves the
			// footer alone; only the current task reports its cancellation as a null page.
			if (mFragment == null) return;
			if (mFragment.getView() != null && mFragment.getCommentsTask == this)
			   mFragment.onGetCommentsTaskComplete(null, mReason);
		}

	};

    /**
     * Decodes the image for url from the resource cache synchronously on the calling thread. A
     * null or empty url does nothing, an IOException evicts the cached entry, and the stream is
     * closed whenever it was opened.
     */
    final void updateImage(ImageView view, String url) {
          if (url == null || url.equals("")) return;
          Uri uri = Uri.parse(url);
          InputStream is = null;
          try {
        	  is = mRrm.getInputStream(uri);
        	  Bitmap bm = BitmapFactory.decodeStream(is);
              if (view != null) view.setImageBitmap(bm);
          } catch (IOException e) {
        	  mRrm.evict(uri);
          } finally {
              if (is != null) {
                  try {
                      is.close();
                  } catch (IOException e) {
                  }
              }
          }
    }

    // wraps every <img> in a link to its (larger) image
    private String addImageLink(String html) {
        // For each '<img' the code inserts '<a href=...>' before the tag and '</a>' after the
        // tag's '>'. The href is the src value with '/medium.' changed to '/custom.', or else
        // '!small.' changed to '!custom.'. Example: <img src="a/medium.jpg"> becomes <a
        // href='a/custom.jpg'><img src="a/medium.jpg"></a>.
        StringBuffer sb = new StringBuffer(html);
        int startIndex = 0;
        while (sb.indexOf("<img", startIndex) >= 0) {
            int imgbeginIndex = sb.indexOf("<img", startIndex);
            int linkBeginIndex = sb.indexOf("src=\"", imgbeginIndex);
            int endcharIndex = sb.indexOf("\"", linkBeginIndex + "src=\"".length());
            String link = sb.substring(linkBeginIndex + "src=\"".length(), endcharIndex);
            if (link.contains("/medium.")) {
                link = link.replace("/medium.", "/custom.");
            } else if (link.contains("!small.")) {
                link = link.replace("!small.", "!custom.");
            }
            sb.insert(imgbeginIndex, "<a href='" + link + "'>");
            // After the insert, the same tag is found again at its shifted position. Resuming the
            // search from its '>' moves past it, and the loop stops if that index fails to
            // advance.
            int end = sb.indexOf(">", sb.indexOf("<img", startIndex));
            sb.insert(end + 1, "</a>");
            if (startIndex >= end) break;
            startIndex = end;
        }
        return sb.toString();
    }


    /**
     * Opens the comment editor (write type 1) as a reply to the given comment. The result returns
     * under RUEQEST_CODE_WRITE_COMMENT and is inserted by onActivityResult.
     */
    final void replyStatus(Comment comment){
        Intent intent = new Intent(getContext(), WriteStatusActivity.class);
        intent.putExtra("extra_write_type",1);
        intent.putExtra("extra_status_id",mStatus.getStatusId());
        intent.putExtra("extra_comment",comment);
        startActivityForResult(intent, StatusDetailActivity.RUEQEST_CODE_WRITE_COMMENT);
    }


	/**
	 * Same editor for a top-level comment; it passes the status author's screen name instead of a
	 * comment.
	 */
	public void addComment() {
        Intent intent = new Intent(getContext(), WriteStatusActivity.class);
        intent.putExtra("extra_write_type", 1);
        intent.putExtra("extra_status_id",mStatus.getStatusId());
        intent.putExtra("extra_reply_somebody", mStatus.getUser().getScreenName());
        startActivityForResult(intent, StatusDetailActivity.RUEQEST_CODE_WRITE_COMMENT);
	}

	/**
	 * Likes an unliked comment or unlikes a liked one. The local flag flips only when the call
	 * returns true; false leaves it as it was, and an exception yields null and an error report.
	 */
	final void likeAndUnlikeComment(final Comment comment) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			private Exception mReason = null;

			@Override
			protected Boolean doInBackground(Void... v) {
				Boolean result = false;
				SnowBallApplication app = (SnowBallApplication) getApplication();
				SnowBallClient client = app.getRequestManager();
				try {
					if (!comment.isLiked()) {
						result = client.likeComment(comment.getCommentId());
					} else {
						result = client.unlikeComment(comment.getCommentId());
					}
				} catch (Exception e) {
					mReason = e;
					return null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
                if (getActivity() == null) return;
				if (result == null) {
					ErrorHandler.handle(getContext(), mReason);
				} else if (result) {
					comment.setLiked(!comment.isLiked());
				}
				findViewById(R.id.status_detail_progress).setVisibility(View.GONE);
			}
			};

		findViewById(R.id.status_detail_progress).setVisibility(View.VISIBLE);
		task.execute();
	}

	/**
	 * Sets or clears the favorite on the server according to mStatus.isFavorited(). On success the
	 * local flag flips and the menu is rebuilt, so onCreateOptionsMenu picks the matching icon.
	 * After an unfavorite, RESPONSE_UNFAVOURITE_CODE with the status id is set as the activity
	 * result for the launching screen.
	 */
	public void addOrDestroyFavorite(){
		AsyncTask<Void, Void, Status> task = new AsyncTask<Void, Void, Status>() {

			private Exception mReason = null;

			@Override
			protected com.sollenex.android.model.Status doInBackground(Void... v) {
				com.sollenex.android.model.Status result = null;
				try {
					SnowBallApplication app = (SnowBallApplication) getApplication();
					SnowBallClient client = app.getRequestManager();
					if (mStatus.isFavorited()) {
						long status_id = mStatus.getStatusId();
						result = client.statusApi.unfavoriteStatus(status_id);
					} else {
						long status_id = mStatus.getStatusId();
						result = client.statusApi.favoriteStatus(status_id);
					}
				} catch (Exception e) {
					mReason = e;
					return null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.sollenex.android.model.Status result) {
                if (getActivity()==null) return;
				if (result == null) {
					ErrorHandler.handle(getContext(), mReason);
				} else if (result != null) {
					mStatus.setFavorited(!mStatus.isFavorited());
                    findViewById(R.id.status_detail_progress).setVisibility(View.GONE);
					((SherlockFragmentActivity)getActivity()).invalidateOptionsMenu();
                    if (!mStatus.isFavorited()) {
                        Intent data = new Intent();
                        data.putExtra(StatusDetailActivity.DELETE_STATUS_ID, mStatus.getStatusId());
                        getActivity().setResult(StatusDetailActivity.RESPONSE_UNFAVOURITE_CODE, data);
                    }
				}
			}
		};
		findViewById(R.id.status_detail_progress).setVisibility(View.VISIBLE);
		task.execute();

	}

    /**
     * Opens the editor with write type 2. When this status is itself a retweet, its own text is
     * passed along after a '//' link to its author, so the new repost keeps the chain.
     */
    public void repost() {
        if (mStatus != null) {
            Intent intent = new Intent(getContext(), WriteStatusActivity.class);
            intent.putExtra("extra_write_type", 2);
            intent.putExtra("extra_status_id", mStatus.getStatusId());

            if (mStatus.getRetweetedStatus() != null) {
                // This status is a retweet. Retain the retweet text.
                String screenName = mStatus.getUser().getScreenName();
                String retweetHeader = "//<a href=\"/n/" + screenName + "\" target=\"_blank\">@" + screenName + "</a>:";
                intent.putExtra("extra_retweet_text", retweetHeader + mStatus.getText());
            }

            startActivity(intent);
        }
    }

    /**
     * Builds a share message from the title (or a default), the status's target path on a fixed
     * host, and a text made of an author prefix, the plain description and a fixed suffix, then
     * hands it to ShareSheet. Nothing is shared when the test-mode string equals 'test'.
     */
    public void shareStatus() {
        String testmode = getString(R.string.is_test_mode);
        if (testmode.equals("test")) {
            return;
        }

        ShareSheet.ShareMessage msg = new ShareSheet.ShareMessage();
        String title = (mStatus.getTitle() != null && (!mStatus.getTitle().equals(""))) ? Html.fromHtml(mStatus.getTitle()).toString() : getString(R.string.standard_share_message);
        String target = "http://status-host.example" + mStatus.getTarget();
        String text = Html.fromHtml(mStatus.getDescription()).toString();

        String screenName = "";
        // Users with a nonzero id get an '@' prefix; accounts with id 0 do not.
        if (mStatus.getUser().getUserId() != 0) {
            screenName = "@" + mStatus.getUser().getScreenName() + ":";
        } else {
            // 股票
            screenName = mStatus.getUser().getScreenName() + ":";
        }

        String orig_status = screenName + text + " 分享自@示例社区";
        // Text longer than 135 characters is shortened by cutting the overflow from the end of the
        // description and adding '...'. Example: a 150-character text loses 15 description
        // characters and ends up at 138. The description must be longer than the overflow for
        // subSequence to stay in range.
        if (orig_status.length() > 135) {
            int needReduceLength = orig_status.length() - 135;
            int descStringLength = text.length();
            CharSequence trimbleStr = text.subSequence(0, descStringLength - needReduceLength);
            text = trimbleStr.toString() + "...";
            orig_status = screenName + text + " 分享自@示例社区";
        }

        msg.setTitle(title);
        msg.setUrl(target);
        msg.setText(orig_status);

        // The image is the status's own picture, else the retweeted status's picture, else no
        // image.
        if (mStatus.getBmiddlePic() != null && mStatus.getBmiddlePic().length() > 0) {
            String imageUrl = mStatus.getBmiddlePic();
            msg.setImgUrl(imageUrl);
        } else if (mStatus.getRetweetedStatus() != null && mStatus.getRetweetedStatus().getBmiddlePic() != null && mStatus.getRetweetedStatus().getBmiddlePic().length() > 0) {
            String imageUrl = mStatus.getRetweetedStatus().getBmiddlePic();
            msg.setImgUrl(imageUrl);
        } else {
            DebugLog.d();
        }

        ShareSheet.shareMessage(getActivity(), msg);
    }

    /**
     * Opens a user profile, or for id 0 a stock page, using the symbol between the first '(' and
     * ')' of the screen name; this is the same rule as the header tap handler in ensureUi.
     */
    final void startUserOrStockDetailActivity(User user) {
        Intent intent = new Intent();
        if(user.getUserId() !=0) {
            intent.setClass(getContext(), UserProfileActivity.class);
            intent.putExtra("extra_user",(Parcelable)user);
        } else {
            String screenName = user.getScreenName();
            int startIndex = screenName.indexOf("(");
            int endIndex = screenName.indexOf(")");
            String symbol = screenName.substring(startIndex + 1, endIndex);

            intent.setClass(getContext(), StockDetailActivity.class);

            intent.putExtra("extra_stock", new PortFolio(symbol));
        }
        startActivity(intent);
    }

    /**
     * Asks for confirmation first; only the OK button starts the delete request. A non-null
     * returned comment counts as success, and the comment is then removed from both the adapter
     * group and commentsData.
     */
    final void deleteComment(final Comment comment) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				AsyncTask<Void,Void,Comment> task = new AsyncTask<Void, Void, Comment>() {

					private Exception mReason = null;

					@Override
					protected Comment doInBackground(Void... params) {
					  Comment result;
					  SnowBallApplication application=(SnowBallApplication)getApplication();
					  SnowBallClient client=application.getRequestManager();
					  try {
						  result=client.deleteComment(comment.getCommentId());
					  } catch (Exception e) {
						  mReason = e;
						  return null;
					  }
					return result;
				    }

					@Override
					protected void onPostExecute(Comment result) {
					  if (result == null) {
						  ErrorHandler.handle(getContext(), mReason);
					  } else if(result!=null) {
						  commentsListAdapter.getGroup().remove(comment);
						  commentsData.remove(comment);
						  commentsListAdapter.notifyDataSetChanged();
						  findViewById(R.id.status_detail_progress).setVisibility(View.GONE);
						  Toast.makeText(getContext(), R.string.status_bar_text_delete_success,
									Toast.LENGTH_SHORT).show();
					  }
					}
				    };

				    findViewById(R.id.status_detail_progress).setVisibility(View.VISIBLE);
				    task.execute();
			}

	    };
	    AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity())
	           .setMessage(R.string.tips_delete_comment)
	           .setPositiveButton(R.string.btn_ok, onClickListener)
	           .setNegativeButton(R.string.btn_cancel,null);
	    alertDialog.create().show();	
	}
	
	/**
	 * Switches the comment sort and reloads from page 1. The choice is saved to comment_sort
	 * unless it is BY_LIKE_COUNT, so the top-comments view is not restored on a later onCreate.
	 * Clearing isRefreshMore makes the result replace the list, and selection 1 is the first row
	 * after the header.
	 */
	private void commentSortByTime(int sortby) {
        if(sortby!=BY_LIKE_COUNT) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            preferences.edit().putInt("comment_sort", sortby).commit();
        }


		currentCommentPageNum=0; 
		commentSortBy=sortby;
		isRefreshMore = false;
		requestStatusComment();
		mCommentsListView.setSelection(1);
        findViewById(R.id.status_detail_progress).setVisibility(View.VISIBLE);
	}
	

	/**
	 * Cancels an earlier task that is not already cancelled, then starts a new one for the next
	 * page with the current sort. Example: after commentSortByTime sets the page to 0, this
	 * fetches page 1, and the next load-more fetches page 2.
	 */
	final void requestStatusComment() {
		if(getCommentsTask!=null&&!getCommentsTask.isCancelled()){
			getCommentsTask.cancel(true);
		}
		getCommentsTask=new GetCommontsTask(this);
		currentCommentPageNum++;
		new StringBuilder().append(currentCommentPageNum);
		DebugLog.d();
		getCommentsTask.execute(currentCommentPageNum,commentSortBy);
	}
	

    
    /**
     * Deletes the status on the server. On success it sets RESPONSE_DELETE_CODE with the status id
     * as the activity result and finishes, so the launching screen receives that result.
     */
    final void deleteStatus(){
    	AsyncTask<Void,Void,Status> deleteStatusTask=new AsyncTask<Void, Void,Status>(){

    		private Exception mReason = null;

			@Override
			protected com.sollenex.android.model.Status doInBackground(Void... params) {
				com.sollenex.android.model.Status status=null;
				SnowBallApplication app = (SnowBallApplication) getApplication();
				SnowBallClient client = app.getRequestManager();
				try {
					status = client.deleteStatus(mStatus.getStatusId());
				} catch (Exception e) {
					mReason = e;
					return null;
				}
				return status;
			}


			@Override
			protected void onPostExecute(com.sollenex.android.model.Status result) {

                findViewById(R.id.status_detail_progress).setVisibility(View.GONE);

                if (result == null) {
                    ErrorHandler.handle(getContext(), mReason);
                } else if(result!=null) {

						Toast.makeText(getContext(), R.string.status_bar_text_delete_success,
								Toast.LENGTH_SHORT).show();
                    findViewById(R.id.status_detail_progress).setVisibility(View.GONE);
						Intent data=new Intent();
						data.putExtra(StatusDetailActivity.DELETE_STATUS_ID,mStatus.getStatusId());
						getActivity().setResult(StatusDetailActivity.RESPONSE_DELETE_CODE,data);
                        getActivity().finish();

                }
			}
		};

		findViewById(R.id.status_detail_progress).setVisibility(View.VISIBLE);
		deleteStatusTask.execute();

    }
    

	/**
	 * Cancels the comment task only while it is RUNNING, and removes the cache observer added in
	 * onCreate so the cache stops calling into this fragment.
	 */
	@Override
	public void onDestroy() {
		if (getCommentsTask != null && getCommentsTask.getStatus() == AsyncTask.Status.RUNNING) {
		  getCommentsTask.cancel(true);
		}
		mRrm.deleteObserver(mResourcesObserver);
		super.onDestroy();
	}
	
	
	/**
	 * Handles only the write-comment request with RESULT_OK. The new comment goes to index 0 of
	 * both lists so they stay in step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == StatusDetailActivity.RUEQEST_CODE_WRITE_COMMENT && resultCode == Activity.RESULT_OK) {
            Comment newComment = data.getParcelableExtra(StatusDetailActivity.EXTRA_NEW_COMMENT);
            if(newComment !=null) {
                commentsListAdapter.getGroup().add(0, newComment);
                commentsData.add(0, newComment);
                commentsListAdapter.notifyDataSetChanged();
            }
          }
	}

    /**
     * Builds the action items and the More submenu. Icons come from theme attributes chosen by
     * screen width in dp: for example 1200 px at density 2.0 is 600 dp and uses the two-state set,
     * while narrower screens use the one-state set. Index 0 or 1 supplies the favorite icon,
     * depending on mStatus.isFavorited().
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        int commentIconRes = 0;
        int favoritedIconRes = 0;
        int repostIconRes = 0;
        int shareIconRes = 0;
        int moreIconRes = 0;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        display.getMetrics(metrics);
        float dpWidth  = metrics.widthPixels / getResources().getDisplayMetrics().density;
        int[] attrs;
        if(dpWidth>=600) {
            attrs = new int[]{R.attr.status_load_really_favorited_icon
                    ,R.attr.status_load_really_unfavorited_icon
                    ,R.attr.status_load_default_top_comment
                    ,R.attr.status_load_default_repost
                    ,R.attr.status_load_default_share_twostate
                    ,R.attr.status_detail_more_action
            };
        } else {
          attrs = new int[]{R.attr.status_load_really_favorited_icon
                  ,R.attr.status_load_really_unfavorited_icon_onestate
                  ,R.attr.status_load_default_top_comment_onestate
                  ,R.attr.status_load_default_repost_onestate
                  ,R.attr.status_load_default_share_onestate
                  ,R.attr.status_detail_more_action_onestate};
         }
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);

        if (mStatus!=null && mStatus.isFavorited()) {
            favoritedIconRes = ta.getResourceId(0, 0);
        } else {
            favoritedIconRes = ta.getResourceId(1,0);
        }


        commentIconRes=ta.getResourceId(2,0);
        repostIconRes = ta.getResourceId(3, 0);
        shareIconRes = ta.getResourceId(4, 0);
        moreIconRes = ta.getResourceId(5,0);
        ta.recycle();

        menu.add(0, MENU_ITEM_COMMENT, 0, "评论").setIcon(commentIconRes).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_ITEM_FAVORITE, 1, "收藏").setIcon(favoritedIconRes).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_ITEM_REPOST, 2, "转发").setIcon(repostIconRes).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_ITEM_SHARE, 3, "分享").setIcon(shareIconRes).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SubMenu sub = menu.addSubMenu(0,MENU_ITEM_MORE,4,"更多");
        sub.add(0,MENU_ITEM_COMMENT_SORT_ORDER,0,getString(R.string.comment_sort_by_order));
        sub.add(0,MENU_ITEM_COMMENT_SORT_REVERSE,1,getString(R.string.comment_sort_time));
        sub.add(0,MENU_ITEM_COMMENT_COMMENT_WONDERFUL,2,getString(R.string.comment_sort_top));

        sub.add(0, MENU_ITEM_REPORTSPAM, 3, getString(R.string.freeze_user));


        // Delete is offered only when the signed-in user is the author of the status; before
        // mStatus has loaded it is not added.
        if(mStatus!=null) {
            getApplication();
            if(SnowBallApplication.getCurrentUserId() == mStatus.getUser().getUserId()) {
                sub.add(0,MENU_ITEM_DELETE_STATUS,4,getString(R.string.delete_status));
            }
        }

        MenuItem subMenuItem = sub.getItem();
        subMenuItem.setIcon(moreIconRes);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
    
	/**
	 * Maps menu ids to actions. The three sort items all go through commentSortByTime with their
	 * sort value, and reporting is skipped in test mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		  case MENU_ITEM_COMMENT:
			addComment();
			return true;
		  case MENU_ITEM_FAVORITE:
			addOrDestroyFavorite();
			return true;
		  case MENU_ITEM_COMMENT_SORT_ORDER:
            commentSortByTime(BY_ORDER);
            return true;
		  case MENU_ITEM_COMMENT_SORT_REVERSE:
            commentSortByTime(BY_LATELY);
            return true;
          case MENU_ITEM_COMMENT_COMMENT_WONDERFUL:
            commentSortByTime(BY_LIKE_COUNT);
            return true;
          case MENU_ITEM_REPORTSPAM:
            String testmode = getString(R.string.is_test_mode);
            if (testmode.equals("test")) {
                return true;
            }
            reportspam(mStatus.getStatusId(), 0);
            return true;
          case MENU_ITEM_REPOST:
            repost();
            return true;
          case MENU_ITEM_SHARE:
            shareStatus();
            return true;
          case MENU_ITEM_DELETE_STATUS:
              deleteStatusTips();
            return true;
          default:
            return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Called with type 0 and the status id from the menu, and with type 1 and a comment id from
     * the comment dialog.
     */
    final void reportspam(final long id, int type) {
        ReportSpamHelper.showReportDialog(getActivity(), id, type);
    }

    /**
     * Confirmation dialog; deleteStatus runs only from the OK button.
     */
    private void deleteStatusTips() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.sure_delete_tips))
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .setPositiveButton(getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteStatus();
                    }
                }).setMessage("是否确定删除?")
        .create().show();
    }


    /**
     * Cache observer that posts mUpdatePhoto to the fragment's handler, so views are updated on
     * the handler's thread whatever thread sends the notification. It keeps the fragment reachable
     * until onDestroy removes it from the cache.
     */
    static class RemoteResourceManagerObserver implements Observer {

    	final StatusDetailFragment fragment;

    	RemoteResourceManagerObserver(StatusDetailFragment f) {
          fragment = f;
    	}

        @Override
        public void update(Observable obs, Object o) {
          fragment.mHandler.post(fragment.mUpdatePhoto);
        }
    }

    /**
     * Redraws the header images from the cache; it does nothing before mStatus exists or after the
     * fragment detaches.
     */
    Runnable mUpdatePhoto = new Runnable() {
        @Override
        public void run() {
          if (mStatus == null || getActivity() == null) return;
          if (mStatus.getRetweetedStatus() != null) {
            ImageView image = (ImageView) findViewById(R.id.status_detail_retweeted_image);
            updateImage(image, mStatus.getRetweetedStatus().getBmiddlePic());
          }

          final ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
          updateImage(avatarView, mStatus.getUser().getProfileImageUrl());
        }
    };


    /**
     * Builds an action dialog for a comment. Items 0 to 3 are fixed: reply, like or unlike, open
     * the author, and delete (for the comment's author or the status author) or report. Each http
     * link in the comment follows from index 4, so item which maps to mLinks.get(which - 4).
     */
    private AdapterView.OnItemClickListener commentListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if(commentDetailDialog !=null) {
                commentDetailDialog.dismiss();
                commentDetailDialog = null;
            }

            // Positions count the header, so the item comes from the list's own adapter; the
            // header and footer rows return null here and are ignored.
            final Comment comment = (Comment) mCommentsListView.getAdapter().getItem(position);
            if (comment == null) return;
            String text = comment.getText();
            Spanned sp   = Html.fromHtml(text);
            URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
            List<String> itemStrings = new ArrayList<String>();
            final List<String> mLinks = new ArrayList<String>();
            for(URLSpan url : urls) {
                String url_str = url.getURL();
                if(url_str.contains("http")) {
                    mLinks.add(new String(url_str));

                    // Long links are shortened for display only. A link over 30 characters shows
                    // its first 22 characters, '...', and then 7 characters ending one before the
                    // last; a 40-character link shows characters 0 to 21 and 32 to 38. The full
                    // URL stays in mLinks.
                    if(url_str.length() <= 30) {
                        itemStrings.add(url_str);
                    } else {
                        String beginStr = url_str.substring(0, 22);
                        String endStr = url_str.substring(url_str.length() - 8, url_str.length() - 1);

                        String addon = beginStr + "..." + endStr;
                        itemStrings.add(addon);
                    }
                }
            }
            itemStrings.add(0, getString(R.string.dialog_comment_item_TO_REVIEW));
            itemStrings.add(1, comment.isLiked() ? getString(R.string.dialog_comment_item_CANCEL_LIKE) : getString(R.string.dialog_comment_item_TO_LIKE));
            itemStrings.add(2,getString(R.string.dialog_comment_item_GO_USER_PROFILE));

            getApplication();
            final long userId = SnowBallApplication.getCurrentUserId();
            final boolean canDelete = userId==comment.getUser().getUserId() || userId== mStatus.getUser().getUserId();
            if (canDelete) {
                itemStrings.add(3,getString(R.string.dialog_comment_item_DELETE_COMMENT));
            } else {
                itemStrings.add(3,getString(R.string.freeze_user));
            }

            String[] itemStrArray = new String[itemStrings.size()];
            itemStrArray = itemStrings.toArray(itemStrArray);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.bottom_toolbox_item_COMMENT)
                    .setItems(itemStrArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                replyStatus(comment);
                            }else if (which ==1) {
                                likeAndUnlikeComment(comment);
                            }else if(which ==2) {
                                startUserOrStockDetailActivity(comment.getUser());
                            } else if(which == 3) {
                                if (canDelete) {
                                    deleteComment(comment);
                                } else {
                                    reportspam(comment.getCommentId(), 1);
                                }
                            }  else {
                                SNBLinkJumpHandler.linksToJump(mLinks.get(which - 4), getContext());
                            }

                        }
                    })
                    .show();
        }
    };

    /**
     * Queues a status_view tracking event on the application, with a page URL built from the user
     * and status ids and the status id as the extra.
     */
    final void addLog(Status status) {
        String url = "http://status-host.example/" + status.getUser().getUserId() + "/" + status.getStatusId();
        TrackingEvent event = new TrackingEvent(url, "status_view", getString(R.string.user_track_page_name));
        event.setExtra(String.valueOf(status.getStatusId()));
        ((SnowBallApplication)getApplication()).addPendingEvent(event);
    }

    /**
     * WebView client for the status body: it hides the progress view when the page finishes,
     * cancels the load on any SSL error, and takes over every link tap.
     */
    static class StatusWebViewClient extends WebViewClient {
        StatusDetailFragment fragment;
        StatusWebViewClient(StatusDetailFragment f) {
            super();
            fragment = f;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            View v = fragment.findViewById(R.id.status_detail_progress);
            if (v != null) {
                v.setVisibility(View.GONE);
            }

            super.onPageFinished(view, url);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if(handler!=null) {
                try {
                    handler.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("close://")) {
                Activity self = (Activity) view.getContext();
                self.finish();
            } else {
                SNBLinkJumpHandler.linksToJump(url, fragment.getActivity());
            }
            return true;
        }
    };

}
}
