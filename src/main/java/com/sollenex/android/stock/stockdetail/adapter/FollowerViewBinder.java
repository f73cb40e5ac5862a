/*
 * Fills one row of a stock's follower list from a StockFollowerWrapperBean and wires that row's
 * clicks. bindFollower sets the avatar, the name, the counts line, a relation or verification
 * line, the verification icons and the follow buttons. Its click on addAttention calls
 * toggleFollow, which sends a follow or unfollow request based on the user's current flag. When
 * that request succeeds, toggleFollow flips the flag, saves the user to UserCacheManager, re-runs
 * bindFollowButtons and sends a local broadcast. All members are static and hold no state; the
 * wrapper's User object is what they read and change.
 */
package com.sollenex.android.stock.stockdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.common.search.UserStatusSearchActivity;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.StockFollowerWrapperBean;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class FollowerViewBinder {

    /**
     * The isEmpathy flag chooses what fills verifiedDescription: when it is false and the wrapper
     * has an empathy relation, that relation's text shows in primary blue; otherwise
     * bindVerifiedText decides. Each of the three click handlers reports event 1600/222, with
     * state "3" for follow, "2" for content and "1" for avatar.
     */
    public static void bindFollower(final Context context, final StockFollowersAdapter.FollowerViewHolder holder, final StockFollowerWrapperBean wrapper, final StockQuote quote, boolean isEmpathy) {
        ImageLoader.load(holder.avatar, wrapper.getUser().getProfileLargeImageUrl());

        String showName = wrapper.getUser().getScreenName();
        // If the screen name is empty, the numeric id is shown instead; string concatenation turns
        // id 12345 into "12345".
        if (TextUtils.isEmpty(showName)) {
            showName = "" + wrapper.getUser().getUserId();
        }

        holder.name.setText(showName);
        holder.description.setText(context.getString(R.string.hot_user_desc_others, wrapper.getUser().getFollowersCount(), wrapper.getUser().getStatusesCount()));
        if (!isEmpathy && wrapper.getUserEmpathyRelationDto() != null) {
            holder.verifiedDescription.setVisibility(View.VISIBLE);
            holder.verifiedDescription.setText(wrapper.getUserEmpathyRelationDto().getDesc());
            holder.verifiedDescription.setTextColor(ResourceUtil.getColor(R.color.primary_blue));
        } else {
            bindVerifiedText(context, holder.verifiedDescription, wrapper);
        }

        // Only the first verified flag is used. When that flag's type is 5 or 6, temp stays empty,
        // yet the icon view is still made visible, with no types.
        ArrayList<UserVerifiedType> verifiedFlags = wrapper.getUser().getVerifiedFlags();
        if (verifiedFlags != null && verifiedFlags.size() > 0) {
            ArrayList<UserVerifiedType> temp = new ArrayList<>();
            UserVerifiedType qualifications = verifiedFlags.get(0);
            if (qualifications.getVerifiedType() != 5 && qualifications.getVerifiedType() != 6) {
                List stocks = qualifications.getData();
                // A flag that lists several stocks has its data replaced by a one-element list
                // holding only the first stock.
                if (stocks != null && stocks.size() > 1) {
                    List data = new ArrayList<>();
                    data.add(stocks.get(0));
                    qualifications.setData(data);
                }
                temp.add(qualifications);
            }
            holder.verifiedIcons.setShowRealName(true);
            holder.verifiedIcons.setVerifiedTypes(temp);
            holder.verifiedIcons.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedIcons.setVisibility(View.GONE);
        }

        holder.addAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow(context, wrapper, holder);
                TrackEvent event = new TrackEvent(1600, 222);
                event.addProperty("state", "3");
                event.addProperty("symbol", quote.symbol);
                event.addProperty("type", quote.type + "");
                event.addProperty("user_id", wrapper.getUser().getUserId() + "");
                EventFacade.report(event);
            }
        });

        // The buttons are bound from the current following flag now, and again after each
        // successful toggle.
        bindFollowButtons(wrapper.getUser(), holder);

        holder.contentLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The user, the stock name as keyword, and the symbol are passed as extras to the
                // search screen.
                Intent intent = new Intent(context, UserStatusSearchActivity.class);
                intent.putExtra("extra_user", wrapper.getUser());
                intent.putExtra("extra_keyword", quote.name);
                intent.putExtra("extra_symbol", quote.symbol);
                context.startActivity(intent);

                EventFacade.report(new TrackEvent(1603, 1));
                TrackEvent event = new TrackEvent(1600, 222);
                event.addProperty("state", "2");
                event.addProperty("symbol", quote.symbol);
                event.addProperty("type", quote.type + "");
                event.addProperty("user_id", wrapper.getUser().getUserId() + "");
                EventFacade.report(event);
            }
        });

        holder.avatar.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, UserProfileActivity.class);
                intent.putExtra("extra_user", wrapper.getUser());
                intent.putExtra("extra_from_stock_symbol", quote.symbol);
                context.startActivity(intent);

                EventFacade.report(new TrackEvent(1603, 3));
                TrackEvent event = new TrackEvent(1600, 222);
                event.addProperty("state", "1");
                event.addProperty("symbol", quote.symbol);
                event.addProperty("type", quote.type + "");
                event.addProperty("user_id", wrapper.getUser().getUserId() + "");
                EventFacade.report(event);
            }
        });
    }

    /**
     * The counts are turned into strings and passed in the order statuses, followers, friends,
     * which must match the placeholders in user_desc_others. bindFollower uses a different string
     * with followers first.
     */
    public static String getUserDesc(Context context, StockFollowerWrapperBean wrapper) {
        final String followerDesc = String.valueOf(wrapper.getUser().getFollowersCount());
        final String statusDesc = String.valueOf(wrapper.getUser().getStatusesCount());
        final String friendsDesc = String.valueOf(wrapper.getUser().getFriendsCount());

        return context.getString(R.string.user_desc_others,
                statusDesc, followerDesc, friendsDesc);
    }

    /**
     * The context is cast to both Liveness and Activity, so it must implement both or a
     * ClassCastException follows. Which request is sent depends on isFollowing at the moment of
     * the click. The flag only flips on success, so a failed request leaves the buttons unchanged.
     */
    public static void toggleFollow(final Context context, final StockFollowerWrapperBean wrapper, final StockFollowersAdapter.FollowerViewHolder holder) {
        HostBoundListener<RequestResult2> listener = new HostBoundListener<RequestResult2>((Liveness) context) {
            public void handleResult(RequestResult2 result) {
                // A result without success shows the server's message in a toast and leaves the
                // user and the buttons as they are.
                if (!result.getSuccess()) {
                    SNBNoticeManager.INSTANCE.showToast((Activity) context, 4, result.getMessage());
                    return;
                }
                // 关注请求成功之后，更新缓存和关注按钮状态
                wrapper.getUser().setFollowing(!wrapper.getUser().isFollowing());
                // The flipped user is saved so that later reads from the cache see the new
                // following state.
                UserCacheManager.getInstance().saveUser(wrapper.getUser());
                bindFollowButtons(wrapper.getUser(), holder);

                SNBNoticeManager.INSTANCE.showToast((Activity) context, 3,
                        wrapper.getUser().getFollowing() ? R.string.ok_follow_success : R.string.cancel_follow_success);

                // 发送关注状态改变广播
                Intent intent = new Intent("intent_action_follow_status_update");
                intent.putExtra("extra_user", wrapper.getUser());
                // Receivers registered in this app for this action get the updated user as the
                // "extra_user" extra.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onResponse(RequestResult2 requestResult2) {
                handleResult(requestResult2);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A transport error shows a generic failure toast; the follow state is not
                // touched.
                SNBNoticeManager.INSTANCE.showToast((Activity) context, 4, R.string.operation_failed);
            }
        };

        if (wrapper.getUser().isFollowing()) {
            ApiManager.getHttpClient().unfollow(wrapper.getUser().getUserId(), listener);
        } else {
            ApiManager.getHttpClient().follow(wrapper.getUser().getUserId(), listener);
        }

        // This event is reported once the request has been sent, whatever its later outcome.
        EventFacade.report(new TrackEvent(1603, 5));
    }

    /**
     * The view is hidden when the user has no flags, or when the first flag is null or has type 5
     * or 6. Otherwise it shows that flag's description. A nonzero value from getVerifiedColor is
     * resolved through ResourceUtil.getColor; zero falls back to the theme's level-3 text color.
     */
    public static void bindVerifiedText(Context context, TextView verifiedText, StockFollowerWrapperBean wrapper) {
        ArrayList<UserVerifiedType> types = wrapper.getUser().getVerifiedFlags();
        if (types == null || types.size() == 0) {
            verifiedText.setVisibility(View.GONE);
            return;
        }

        UserVerifiedType qualifications = types.get(0);
        if (qualifications == null || qualifications.getVerifiedType() == 5 || qualifications.getVerifiedType() == 6) {
            verifiedText.setVisibility(View.GONE);
            return;
        }

        verifiedText.setVisibility(View.VISIBLE);
        verifiedText.setText(qualifications.getVerifiedDescription());
        int color = ImageLoader.getVerifiedColor(qualifications);
        if (color != 0) {
            verifiedText.setTextColor(ResourceUtil.getColor(color));
        } else {
            verifiedText.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, context.getTheme()));
        }
    }

    /**
     * Exactly one of the two buttons is shown, based on the following flag. The second check must
     * come after this, because it hides both buttons for the signed-in account's own row and for
     * users without a screen name.
     */
    public static void bindFollowButtons(User user, StockFollowersAdapter.FollowerViewHolder holder) {
        if (user.isFollowing()) {
            holder.followedButton.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
        }

        if (user.getUserId() == AccountSession.getInstance().getCurrentUserId() || TextUtils.isEmpty(user.getScreenName())) {
            holder.followedButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        }
    }
}
