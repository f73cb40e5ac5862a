/*
 * Shows the result page of a red-packet bonus. The page has an animated block with the sender's
 * avatar, a state message and a count and amount summary, followed by a paged list of receivers.
 * onCreate checks the intent extras, builds the views and requests the first page. Each successful
 * page response updates the summary, appends rows and calls playEntranceAnimation, which runs only
 * once. When the list finishes sliding in, the animated block is moved into the list as its header
 * row, and a packet that was just grabbed may open the share screen. The nextPage and loadingDone
 * fields are shared by the scroll listener and the network callbacks so that only one request runs
 * at a time.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.adapter.BonusResultAdapter;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.BonusReceiver;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.ShareBonusActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;

import java.util.Locale;

public class BonusResultActivity extends AppBaseActivity {

    /**
     * Id of the status that carries the bonus. It is -1 when the extra is absent, and then
     * onCreate finishes the activity.
     */
    private long statusId;
    private User user;
    private Bonus bonus;
    private LinearLayout actionBar;
    private FrameLayout actionBack;
    private TextView titleText;
    private NetImageView userProfileImage;
    private TextView informationText;
    private TextView toPackageText;
    private TextView numberInfoText;
    private SNBPullToRefreshListView listView;
    private BonusResultAdapter adapter;
    private View loadMoreView;

    /**
     * Page to request next. It stays at 1 until the first response arrives, and the scroll
     * listener relies on that to skip loading before the first page is in.
     */
    private int nextPage = 1;
    private int grabbedCount;
    /**
     * True while no request is outstanding. It starts true so that the first loadReceivers call
     * from onCreate can go through.
     */
    private boolean loadingDone = true;
    /**
     * Set when the screen is opened straight after grabbing the packet. It turns on the circle
     * burst and the automatic share prompt.
     */
    private boolean fromGrabbing = false;
    /**
     * Keeps playEntranceAnimation from replaying when later pages arrive, since each response
     * calls it.
     */
    private boolean animationStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_bonus_result_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        statusId = getIntent().getLongExtra("extra_status_id", -1);
        user = getIntent().getParcelableExtra("extra_bonus_user");
        bonus = getIntent().getParcelableExtra("extra_bonus");
        fromGrabbing = getIntent().getBooleanExtra("extra_from_grabing", false);
        // initViews reads user and bonus directly, so a missing extra ends the activity before any
        // view is built.
        if (statusId < 0 || user == null || bonus == null) {
            finish();
        } else {
            initViews();
            loadReceivers(nextPage);
        }
    }

    @Override
    protected void applyStatusBar(boolean isMethodOverride) {
        // The isMethodOverride flag is ignored, and the bar is always tinted with the bonus color.
        setStatusBarColor(getResources().getColor(R.color.bonus_pay), false);
    }

    private void initViews() {
        // init view.
        actionBar = (LinearLayout) findViewById(R.id.bonus_action_bar);
        actionBack = (FrameLayout) findViewById(R.id.action_back);
        titleText = (TextView) findViewById(R.id.bonus_title);
        listView = (SNBPullToRefreshListView) findViewById(R.id.list);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null screen name becomes an empty string so the title never shows the literal "null".
        titleText.setText(String.format(Locale.CHINA, "%s的红包",
                user.getScreenName() == null ? "" : user.getScreenName()));

        View animator = findViewById(R.id.bonus_animator);

        userProfileImage = (NetImageView) animator.findViewById(R.id.bonus_user_profile);
        informationText = (TextView) animator.findViewById(R.id.bonus_information);
        toPackageText = (TextView) animator.findViewById(R.id.bonus_to_package);
        numberInfoText = (TextView) animator.findViewById(R.id.bonus_number_information);

        // The avatar stays hidden until playEntranceAnimation reveals it and slides it up.
        userProfileImage.setVisibility(View.INVISIBLE);
        userProfileImage.loadImage(user.getProfileLargeImageUrl());
        String state = bonus.getState();
        // Only these four states set a message; any other state leaves the layout's default text.
        if ("DONE".equalsIgnoreCase(state)) {
            informationText.setText("红包已经抢完了");
        } else if ("NORMAL".equalsIgnoreCase(state)) {
            informationText.setText("你还未领取红包");
        } else if ("OUTDATED".equalsIgnoreCase(state)) {
            informationText.setText("红包已过期");
        } else if ("GOT".equalsIgnoreCase(state)) {
            // Amounts are stored in cents and divided by 100.0 for display, so a gotAmount of 1234
            // shows as 12.34.
            informationText.setText(String.format(Locale.CHINA, "抢得%.2f元", bonus.getGotAmount() / 100.0));
            toPackageText.setVisibility(View.VISIBLE);
            toPackageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.open("http://app.example/wallet/balance", BonusResultActivity
                            .this);
                }
            });
        }

        // The list is passed as parent only so the footer gets proper layout params; attachToRoot
        // is false because addFooterView attaches it.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.widget_list_load_more, (ViewGroup) listView.getRefreshableView(),
                false);

        // The load-more footer stays hidden until a page returns a full set of rows.
        loadMoreView.setVisibility(View.GONE);
        ((ListView) listView.getRefreshableView()).addFooterView(loadMoreView);
        listView.setPullToRefreshEnabled(false);
        // The list is shown only when its slide-in animation starts, so it doesn't flash at its
        // final spot first.
        listView.setVisibility(View.INVISIBLE);
        adapter = new BonusResultAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase
                .OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Page 1 has already been requested by onCreate, so scrolling to the end before
                // the first response arrives would send the same request twice.
                if (nextPage == 1) {
                    // do nothing for first enter.
                    return;
                }
                loadReceivers(nextPage);
            }
        });
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header views, and after the entrance animation the bonus
                // block is a header, so position 1 maps to receiver index 0.
                int actualPosition = position - ((ListView) listView.getRefreshableView())
                        .getHeaderViewsCount();
                // header and footer views are not receivers
                if (actualPosition < 0 || actualPosition >= adapter.getItems().size()) {
                    return;
                }
                BonusReceiver receiver = adapter.getItems().get(actualPosition);
                Intent intent = new Intent(BonusResultActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", receiver.getUser());
                startActivity(intent);
            }
        });
    }


    /**
     * Slides the title, avatar, header image and action bar into place, fades in the texts,
     * optionally bursts the circle, then slides the list up and hands the animated block to the
     * list. It runs at most once per activity.
     */
    private void playEntranceAnimation() {
        if (animationStarted) {
            return;
        }
        animationStarted = true;
        // Several slides start half a screen below their resting place; with integer division, a
        // 1920-pixel screen gives an offset of 960.
        int screenHeight = DensityUtils.getScreenHeight(this);
        titleText.setVisibility(View.VISIBLE);
        userProfileImage.setVisibility(View.VISIBLE);
        informationText.setVisibility(View.VISIBLE);
        if ("GOT".equalsIgnoreCase(bonus.getState())) {
            toPackageText.setVisibility(View.VISIBLE);
        }
        numberInfoText.setVisibility(View.VISIBLE);
        // create animator
        android.animation.ObjectAnimator titleAnimator =
                android.animation.ObjectAnimator.ofFloat(titleText, "translationY",
                        new float[]{screenHeight / 2, 0f}).setDuration(200);
        android.animation.ObjectAnimator userProfileAnimator =
                android.animation.ObjectAnimator.ofFloat(userProfileImage, "translationY",
                        new float[]{(float) DensityUtils.dp2px(160f), 0f}).setDuration(200);
        android.animation.ObjectAnimator informationAnimator =
                android.animation.ObjectAnimator.ofFloat(informationText, "alpha",
                        new float[]{0f, 1f}).setDuration(800);
        // The three texts fade in over 800 ms, so they are still appearing after the 200 ms slides
        // have ended.
        informationAnimator.setInterpolator(new AccelerateInterpolator());

        android.animation.ObjectAnimator toPackageAnimator =
                android.animation.ObjectAnimator.ofFloat(toPackageText, "alpha",
                        new float[]{0f, 1f}).setDuration(800);
        android.animation.ObjectAnimator numberInfoAnimator =
                android.animation.ObjectAnimator.ofFloat(numberInfoText, "alpha",
                        new float[]{0f, 1f}).setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        // All five animators start together; with() ties each one to the title animator's start.
        animatorSet.play(titleAnimator).with(userProfileAnimator).with(informationAnimator).with
                (toPackageAnimator).with(numberInfoAnimator);
        animatorSet.start();
        // explode the circle animator.
        final View circle = findViewById(R.id.bonus_circle);
        // The burst shows only right after a grab: the circle grows to four times its size while
        // fading out over 200 ms.
        if (fromGrabbing) {
            circle.setVisibility(View.VISIBLE);
            android.animation.ObjectAnimator xAnimator = android.animation.ObjectAnimator.ofFloat
                    (circle, "scaleX", new float[]{1f, 4f}).setDuration(200);
            android.animation.ObjectAnimator yAnimator = android.animation.ObjectAnimator.ofFloat
                    (circle, "scaleY", new float[]{1f, 4f}).setDuration(200);
            android.animation.ObjectAnimator alphaAnimator = android.animation.ObjectAnimator
                    .ofFloat(circle, "alpha", new float[]{1f, 0f}).setDuration(200);
            // Once the circle is fully transparent it is removed from the root layout, so it no
            // longer takes part in layout.
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    View circle = findViewById(R.id.bonus_circle);
                    ((ViewGroup) findViewById(R.id.bonus_root)).removeView(circle);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            AnimatorSet explodeSet = new AnimatorSet();
            explodeSet.play(alphaAnimator).with(xAnimator).with(yAnimator);
            explodeSet.start();
        } else {
            circle.setVisibility(View.GONE);
        }
        // translate the header image
        View headerImage = findViewById(R.id.bonus_header_image);
        headerImage.setVisibility(View.VISIBLE);
        // The header image starts half a screen lower and is drawn at 0.75 width and 3 times its
        // height, then settles to its normal size.
        android.animation.ObjectAnimator headerTanslate = android.animation
                .ObjectAnimator.ofFloat(headerImage, "translationY", new float[]{screenHeight / 2, 0f})
                .setDuration(200);
        android.animation.ObjectAnimator headerXAnimator =
                android.animation.ObjectAnimator.ofFloat(headerImage, "scaleX", new float[]{0.75f, 1f})
                        .setDuration(200);
        android.animation.ObjectAnimator headerYAnimator =
                android.animation.ObjectAnimator.ofFloat(headerImage, "scaleY", new float[]{3f, 1f})
                        .setDuration(200);

        actionBar.setVisibility(View.VISIBLE);
        android.animation.ObjectAnimator actionBarTranslate = android.animation
                .ObjectAnimator.ofFloat(actionBar, "translationY", new float[]{screenHeight / 2 - DensityUtils.dp2px(40f), 0f})
                .setDuration(200);
        android.animation.ObjectAnimator actionBarXAnimator =
                android.animation.ObjectAnimator.ofFloat(actionBar, "scaleX", new float[]{0.75f, 1f})
                        .setDuration(200);

        AnimatorSet animator = new AnimatorSet();
        animator.play(headerTanslate).with(headerXAnimator).with(headerYAnimator).with(actionBarTranslate)
                .with(actionBarXAnimator);
        animator.start();
        // The list moves over 400 ms and slows as it nears its place.
        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(listView, "translationY", new float[]{screenHeight / 2, 0f})
                .setDuration(400);
        listAnimator.setInterpolator(new DecelerateInterpolator());
        listAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove animator
                final View animator = findViewById(R.id.bonus_animator);
                ((ViewGroup) findViewById(R.id.bonus_root)).removeView(animator);
                // Inside the list the block gets the theme background, so it matches the rows in
                // both day and night themes.
                animator.setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr
                        .attr_bg_color, getTheme()));
                // The old params are converted to the list's own params type, keeping their width
                // and height, so the block can sit in the list.
                animator.setLayoutParams(new AbsListView.LayoutParams(animator.getLayoutParams()));
                ((ListView) listView.getRefreshableView()).addHeaderView(animator);
                // The share screen opens only for a grabbed packet, on the screen reached by
                // grabbing, and while the share preference is on; that preference defaults to on.
                if ("GOT".equalsIgnoreCase(bonus.getState())) {
                    boolean shareOn = PreferenceHelper.getBonusShareSwitch(true);
                    if (fromGrabbing && shareOn) {
                        shareBonus();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The 200 ms delay equals the length of the header and action-bar animations, so the list
        // rises after they have finished.
        listAnimator.setStartDelay(200);
        listAnimator.start();
    }

    private void shareBonus() {
        // Both null checks return early, so the share intent is never built without its amount and
        // name.
        if (bonus == null || user == null) {
            return;
        }
        Intent shareIntent = new Intent(this, ShareBonusActivity.class);
        shareIntent.putExtra(ShareBonusActivity.EXTRA_BONUS_STATUS_ID, statusId);
        // The amount is passed in cents, as stored on the bonus.
        shareIntent.putExtra(ShareBonusActivity.EXTRA_BONUS_AMOUNT, bonus.getGotAmount());
        shareIntent.putExtra(ShareBonusActivity.EXTRA_BONUS_USER_NAME, user.getScreenName());
        startActivity(shareIntent);
        // A fade replaces the default window transition when the share screen opens.
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }


    /**
     * Requests one page of 10 receivers for the status, unless a request is still pending. The
     * callbacks update the paging state, the summary and the list.
     */
    private void loadReceivers(final int page) {
        if (!loadingDone) {
            return;
        }
        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchBonusReceivers(statusId, page, 10, new
                HostBoundListener<PagedList<BonusReceiver>>(this) {
                    @Override
                    public void onResponse(PagedList<BonusReceiver> response) {
                        handleReceivers(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // A failed request puts the failed page back into nextPage, so the next
                        // scroll to the end tries the same page again.
                        nextPage = page;
                        loadingDone = true;
                        listView.onRefreshComplete();
                    }

                    public void handleReceivers(PagedList<BonusReceiver> receivers) {
                        loadingDone = true;
                        // The total receiver count and the next page number come from the response
                        // and not from the rows counted on screen.
                        grabbedCount = receivers.getTotalCount();
                        nextPage = receivers.getPage() + 1;
                        // When every packet is taken the summary shows the count and total, so num
                        // 5 and totalAmount 1000 give 5 people sharing 10.00.
                        if (bonus.getNum() == grabbedCount) {
                            numberInfoText.setText(String.format(Locale.CHINA, "%d人分得%.2f元",
                                    bonus.getNum(), bonus.getTotalAmount() / 100.0));
                        } else {
                            // Otherwise it shows grabbed over total, such as 3/5. The suffix below
                            // adds amounts only when the user id equals the value that
                            // AccountSession reports.
                            String text = String.format(Locale.CHINA, "已抢%d/%d个",
                                    grabbedCount, bonus.getNum());
                            if (user.getUserId() == AccountSession.getInstance().getTokenTime()) {
                                if ("OUTDATED".equalsIgnoreCase(bonus.getState())) {
                                    // For an expired packet the suffix shows the remainder, so
                                    // totalAmount 1000 and totalGotAmount 600 give 4.00 returned
                                    // to the wallet.
                                    text = String.format(Locale.CHINA, "%s   剩余%.2f元因超时已退还至你的钱包", text,
                                            ((double) bonus.getTotalAmount() - bonus.getTotalGotAmount()) / 100.0);
                                } else {
                                    text = String.format(Locale.CHINA, "%s   已领%.2f元/%.2f元", text, bonus.getTotalGotAmount() /
                                            100.0, bonus.getTotalAmount() / 100.0);
                                }
                            }
                            numberInfoText.setText(text);
                        }
                        // A page shorter than 10 rows is taken as the last page, so 7 rows hide
                        // the footer and 10 rows show it.
                        if (receivers.getList().size() < 10) {
                            loadMoreView.setVisibility(View.GONE);
                        } else {
                            loadMoreView.setVisibility(View.VISIBLE);
                        }
                        // Rows are appended, not replaced, so the list grows page by page in
                        // request order.
                        adapter.getItems().addAll(receivers.getList());
                        adapter.notifyDataSetChanged();
                        // This call comes after the rows are added so the list has content when it
                        // slides in; the animationStarted flag turns later calls into no-ops.
                        playEntranceAnimation();
                    }
                });
        // The flag is set after the request is issued. Until a callback sets it back to true,
        // further scroll-triggered calls return early.
        loadingDone = false;
    }

    @Override
    protected void applyMethodProviderTheme() {
        // The theme follows the app-wide night mode setting and picks between the night and day
        // variants.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night_NoTranslucent);
        } else {
            setTheme(R.style.SNB_Theme_NoTranslucent);
        }
    }
}
