/*
 * Shows a bonus-received screen with the user's profile image and the amount, and lets the user
 * share it or dismiss it. onCreate reads the amount, status id and user name from the launching
 * intent, then initViews binds and fills the views. Tapping share first requests share content
 * from the API. When that content arrives, it is posted as a comment on the status, and each
 * outcome is reported back through a local broadcast whose action comes from the intent's JSBridge
 * extra. Cancel and close both finish the screen with a fade transition, and isAlive reports
 * whether the activity still exists to the HostBoundListener it is handed.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import rx.Subscriber;

/*
* 红包分享
* */
public class ShareBonusActivity extends Activity implements View.OnClickListener , Liveness {
    private NetImageView profileImageView;
    private TextView gotBonusView;
    private TextView shareCancelView;
    private TextView shareView;
    private ImageButton closeButton;

    /**
     * Intent extra keys that callers must use. The amount is a long in hundredths, since initViews
     * divides it by 100 for display.
     */
    public static String EXTRA_BONUS_AMOUNT = "extra_bonus_amount";
    public static String EXTRA_BONUS_STATUS_ID = "extra_bonus_status_id";
    public static String EXTRA_BONUS_USER_NAME = "extra_bonus_user_name";

    /**
     * Each of these stays at its default when the matching extra is absent: 0 for the two longs
     * and null for userName.
     */
    private long bonusAmount;
    private long statusId;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_bonus);
        if (getIntent() != null) {
            bonusAmount = getIntent().getLongExtra(EXTRA_BONUS_AMOUNT, 0);
            statusId = getIntent().getLongExtra(EXTRA_BONUS_STATUS_ID, 0);
            userName = getIntent().getStringExtra(EXTRA_BONUS_USER_NAME);
        }

        initViews();
    }

    private void initViews() {
        profileImageView = (NetImageView) findViewById(R.id.iv_profile);
        gotBonusView = (TextView) findViewById(R.id.tv_got_bonus);
        shareCancelView = (TextView) findViewById(R.id.tv_share_cancel);
        shareCancelView.setOnClickListener(this);
        shareView = (TextView) findViewById(R.id.tv_share);
        shareView.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        closeButton.setOnClickListener(this);

        String imageUrl = getProfileImageUrl();
        profileImageView.setImageUrl(imageUrl);

        // Locale.CHINA fixes the decimal point as '.', whatever the device locale is. For example,
        // bonusAmount 1234 gives 1234 / 100.0 = 12.34, which formats as "12.34".
        String bonusText = String.format(Locale.CHINA,
                "你抢到了%.2f元红包", bonusAmount / 100.0);
        gotBonusView.setText(bonusText);


    }

    /**
     * Returns null for an anonymous session, or when the current user is not in the cache. In that
     * case the image view is given a null URL.
     */
    private String getProfileImageUrl() {
        if (!AccountSession.getInstance().isAnonymous()) {
            User user = UserCacheManager.getInstance().getUser(AccountSession.getInstance().getUserId());
            if (user != null) {
                return user.getProfileLargeImageUrl();
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Cancel and close behave the same way; only share starts any work.
        switch (view.getId()) {
            case R.id.tv_share_cancel:
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                break;
            case R.id.tv_share:
                shareStatus();
                break;
            case R.id.ib_close:
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                break;
        }
    }

    private void shareStatus() {
        // The listener is given this activity, which implements Liveness, as its host. The
        // tracking event below is reported as soon as the request is issued, not after it
        // completes.
        getApiService().fetchShareContent(9, bonusAmount, 0L, userName, new HostBoundListener(this) {
            @Override
            public void onResponse(Object modelSupport)
            {
                handleShareContent((ShareContent) modelSupport);
            }

            // A null response does nothing: no broadcast is sent and the screen stays open.
            public void handleShareContent(ShareContent content) {
                if (content != null) {
                    shareBonus(content.getContent());
                }

            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                broadcastState("erro");

            }
        });
        //事件上报
        TrackEvent event = new TrackEvent(1303, 0);
        EventFacade.report(event);
    }

    private void shareBonus(String content) {
        // Posts the share text as a comment on statusId, with getComment supplying the comment
        // object. Only a successful onNext finishes the screen; an error broadcasts "erro" and
        // leaves it open.
        StatusUtil.postComment(getBaseContext(), getApiService(), statusId, getComment(), content, true, null).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                broadcastState("erro");
            }

            @Override
            public void onNext(Object comment) {
                handleComment((Comment) comment);
            }

            private void handleComment(Comment comment) {
                broadcastState("success");
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
            }
        });
    }

    private Comment getComment() {
        return null;
    }

    private ApiClient getApiService() {
        ApiManager.getInstance();
        return ApiManager.getHttpClient();
    }

    /**
     * Sends nothing when the intent has no JSBridge extra. Otherwise that extra becomes the
     * broadcast action, with "success" or "erro" under state_key. Only receivers in this process
     * see it, because it goes through LocalBroadcastManager.
     */
    private void broadcastState(String state) {
        Intent intent;
        String jsBridge = getIntent().getStringExtra("JSBridge");
        if (TextUtils.isEmpty(jsBridge)) {
            return;
        }

        intent = new Intent(jsBridge);
        intent.putExtra("state_key", state);
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext())
                .sendBroadcast(intent);
    }

    /**
     * Set in onDestroy so that isAlive can answer on API levels below 17, where
     * Activity.isDestroyed is not available.
     */
    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        // Activity.isDestroyed exists from API 17 onward; older devices fall back to the flag.
        if (Build.VERSION.SDK_INT < 17)
            return !this.destroyed;
        else {
            return !super.isDestroyed();
        }
    }
}
