/*
 * Renders a cube card inside a timeline status. The constructor inflates a fixed layout and binds
 * its child views through ButterKnife, and each call to bind fills them from a Card. bind parses
 * the Card into CubeCardData and stores the card, status id, activity and source name in fields
 * that the click listeners read later, so bind must run before any listener fires. On success,
 * follow and unfollow clicks update both cubeInfo.following and card.clientFollow, redraw the
 * buttons and post a sticky FollowStateEvent. Card clicks open CubeActivity, buy clicks open
 * trading, and both report tracking events.
 */
package com.sollenex.android.community.timeline.view.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.CubeHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.timeline.data.CubeCardData;
import com.sollenex.android.community.timeline.event.FollowStateEvent;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StatusCardCube extends FrameLayout {

    /**
     * The inflated layout, which receives the whole-card click listener.
     */
    private View rootView;

    /**
     * Host activity from the latest bind, used for error dialogs and the follow toast.
     */
    private AppCompatActivity activity;

    @BindView(R.id.header) View header;

    @BindView(R.id.title) TextView title;

    @BindView(R.id.row_value) TextView valueTv;

    @BindView(R.id.row_value_label) TextView labelTv;

    @BindView(R.id.owner_name) TextView ownerName;

    @BindView(R.id.text_followed) TextView followedText;

    @BindView(R.id.tags) LinearLayout tagsView;

    @BindView(R.id.text_market) TextView marketTv;

    @BindView(R.id.sp_tag) TextView spCubeFlag;

    @BindView(R.id.follow_btn) TextView followBtn;

    @BindView(R.id.followed_btn) TextView followedBtn;

    @BindView(R.id.btn_buy_cube) TextView buyCube;

    /**
     * Parsed data for the current card, or null once a card without data has been bound.
     */
    private CubeCardData cubeInfo;

    /**
     * The bound Card itself; follow and unfollow results write clientFollow back into it.
     */
    private Card card;

    /**
     * Caller-supplied source name, passed through translateCode for the card-click tracking event.
     */
    private String sourceName;

    /**
     * Status id that goes into the CubeActivity intent and into every FollowStateEvent.
     */
    private long statusId;

    public StatusCardCube(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardCube(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardCube(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with no parent ignores the layout root's own layout params, so the
        // MATCH_PARENT params given to addView decide its size.
        rootView = inflater.inflate(R.layout.cube_list_item_has_night_mode, null);
        this.addView(rootView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after addView so the generated binding can find the ids inside the inflated layout;
        // a missing id throws here.
        ButterKnife.bind(this);
    }

    /**
     * Inflates one gray tag label without attaching it, so the caller can add it with its own
     * margins.
     */
    private View createTagView(String tag, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView tagView = (TextView) inflater.inflate(R.layout.cube_tag_gray, container, false);
        tagView.setText(tag);
        return tagView;
    }

    /**
     * Refills every child view from the card and reassigns all click listeners, so calling it
     * again for a new card replaces the previous card's listeners and tag views.
     */
    public void bind(Card card, long statusId, AppCompatActivity activity, String sourceName) {
        // A card without data hides this view and clears cubeInfo, and nothing else is bound.
        if (TextUtils.isEmpty(card.data)) {
            cubeInfo = null;
            setVisibility(View.GONE);
            return;
        }

        this.card = card;
        this.statusId = statusId;
        this.activity = activity;
        this.sourceName = sourceName;
        this.cubeInfo = new CubeCardData(card);

        // Must come after cubeInfo is created, since it writes the client-side follow state into
        // it.
        setFollowClientData(card);

        // A closed cube gets an empty code. An open cube passes its style name only when it is not
        // an sp cube and the name is set. Otherwise the code stays null.
        String gradientCode = null;
        if (cubeInfo.closedAt != null) {
            gradientCode = "";
        } else {
            if (!cubeInfo.spSymbol && cubeInfo.styleName != null) {
                gradientCode = cubeInfo.styleName;
            }
        }
        Drawable gradientDrawable = CubeHelper.createGradientDrawable(gradientCode,
                GradientDrawable.Orientation.LEFT_RIGHT, 1);
        ViewUtils2.setBackgroundDrawable(header, gradientDrawable);

        // Old tag views are removed first so a rebound card does not keep the previous card's
        // tags.
        tagsView.removeAllViews();
        List<String> tags = new ArrayList<>();
        tags.clear();
        if (!TextUtils.isEmpty(cubeInfo.tag)) {
            // Tags are comma-separated: "a,b" gives two views, the second with a 5dp left margin,
            // and String.split drops trailing empty pieces, so "a,b," also gives two.
            String[] tagArray = cubeInfo.tag.split(",");
            tags.addAll(Arrays.asList(tagArray));
        }
        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.get(i);
                int leftMargin = i == 0 ? 0 : (int) DensityUtils.dipToPx(header.getContext(), 5);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                lp.setMargins(leftMargin, 0, 0, 0);
                tagsView.addView(createTagView(tag, tagsView), lp);
            }
        }

        title.setText(cubeInfo.name);
        valueTv.setText(String.format("", cubeInfo.totalGain));
        TextSizeUtil.applyValueStyle(getContext(), valueTv);
        labelTv.setText(R.string.cube_total_change_percent);

        ownerName.setText(cubeInfo.ownerName);

        followedText.setText(cubeInfo.followerCount + "");

        // The market code is upper-cased for Market.valueOf and lower-cased for the
        // tradable-market check below.
        Market market = Market.valueOf(cubeInfo.market.toUpperCase());
        marketTv.setText(market.description());

        // Tradable cubes that are not sp show only the buy button; all others show their follow
        // state through updateFollowButtons.
        if (StockUtils.isTradableMarket(cubeInfo.market.toLowerCase()) && !cubeInfo.spSymbol) {
            buyCube.setVisibility(View.VISIBLE);
            followedBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
            buyCube.setOnClickListener(buyClickListener);
        } else {
            buyCube.setVisibility(View.GONE);
            updateFollowButtons();
        }

        // Both branches set the same background and differ only in the label text.
        if (cubeInfo.spSymbol) {
            spCubeFlag.setBackgroundResource(R.drawable.bg_user_profile_cube_tag);
            spCubeFlag.setText(R.string.firm_text);
        } else {
            spCubeFlag.setBackgroundResource(R.drawable.bg_user_profile_cube_tag);
            spCubeFlag.setText(R.string.cube_text);
        }

        // These listeners are set on every bind, even when both buttons are hidden.
        followedBtn.setOnClickListener(unfollowClickListener);
        followBtn.setOnClickListener(followClickListener);

        rootView.setOnClickListener(cardClickListener);
    }

    /**
     * A clientFollow of 0 leaves the parsed following value alone. A value of 1 sets it true, and
     * any other value, such as the -1 written after an unfollow, sets it false. This lets a follow
     * state changed on this card survive a rebind of the same Card.
     */
    private void setFollowClientData(Card card) {
        if (card.clientFollow == 0) {
            return;
        }

        cubeInfo.following = (card.clientFollow == 1);
    }

    /**
     * following is a tri-state Boolean: null hides both buttons, true shows only the followed
     * button, and false shows only the follow button.
     */
    private void updateFollowButtons() {
        if (cubeInfo.following == null) {
            followedBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
        } else if (cubeInfo.following) {
            followedBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.GONE);
        } else {
            followedBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows card.param; reads card, cubeInfo and activity, so it only works after bind has set
     * them.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = (card.param.startsWith("") || CubeHelper.isSpecialSymbol(card.param))
                    ? 3 : 1;
            ApiManager.getHttpClient()
                    .follow(card.param, type, new ResponseListener() {
                        @Override
                        public void onResponse(Object obj) {
                            RequestResult2 res = (RequestResult2) obj;
                            handleResult(res);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException e) {
                            DialogHelper.showErrorDialog(e, activity);
                        }

                        public void handleResult(RequestResult2 result) {
                            if (result.getSuccess()) {
                                // Both the parsed data and the Card are updated, so a later bind
                                // of this same Card keeps the followed state.
                                cubeInfo.following = true;
                                card.clientFollow = 1;
                                updateFollowButtons();
                                SNBNoticeManager.INSTANCE.showToast(activity,
                                        3,
                                        activity.getString(R.string.ok_follow_success));

                                // Posted as sticky, so subscribers that register later still
                                // receive the latest follow change, tagged with this status id.
                                EventBus.getDefault().postSticky(
                                        new FollowStateEvent(card.param, 1, statusId));
                            } else {
                                DialogHelper.showMessageDialog(result.getMessage(), activity);
                            }
                        }
                    });
        }
    };

    /**
     * Mirrors the follow flow, but on success clientFollow becomes -1, the sticky event carries
     * -1, and no toast is shown.
     */
    private View.OnClickListener unfollowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ApiManager.getHttpClient()
                    .unfollow(card.param, new ResponseListener() {
                        @Override
                        public void onResponse(Object obj) {
                            RequestResult2 res = (RequestResult2) obj;
                            handleResult(res);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException e) {
                            DialogHelper.showErrorDialog(e, activity);
                        }

                        public void handleResult(RequestResult2 result) {
                            if (result.getSuccess()) {
                                card.clientFollow = -1;
                                cubeInfo.following = false;
                                updateFollowButtons();

                                EventBus.getDefault().postSticky(
                                        new FollowStateEvent(card.param, -1, statusId));
                            } else {
                                DialogHelper.showMessageDialog(result.getMessage(), activity);
                            }
                        }
                    });
        }
    };

    /**
     * Opens trading for the cube symbol, then logs an analytics event and a tracking event that
     * carries the symbol.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TradeUtils.openTrade(getContext(), 0L, cubeInfo.symbol);
            AnalyticsHelper.logEventFromResource(getContext(),R.string.uea_cube_share_rb_order_submit);
            TrackEvent event1 = new TrackEvent(1300, 16); // 组合卡片购买
            event1.addProperty("symbol", cubeInfo.symbol);
            EventFacade.report(event1);
        }
    };
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getContext() must be an Activity for the cast below, or it throws
            // ClassCastException; request code 99 identifies this launch in the host's
            // onActivityResult.
            Intent cubeIntent = new Intent(getContext(), CubeActivity.class);
            cubeIntent.putExtra("extra_cube_symbol", cubeInfo.symbol);
            cubeIntent.putExtra("extra_status_id", statusId);
            ((Activity)getContext()).startActivityForResult(cubeIntent, 99);
            // Two separate tracking events are reported, and only the second one carries the
            // translated source name.
            TrackEvent event1 = new TrackEvent(1300, 15);
            event1.addProperty("symbol", cubeInfo.symbol);
            EventFacade.report(event1);

            TrackEvent event2 = new TrackEvent(1401, 0); // 组合卡片点击
            event2.addProperty("symbol", cubeInfo.symbol);
            event2.addProperty("name", translateCode(sourceName));
            EventFacade.report(event2);
        }
    };

    /**
     * Maps a source code to a tracking label in two steps. The hash code picks a case, equals
     * confirms it so a hash collision cannot match, and the index then selects the result. A code
     * that matches no case returns the initial result, and a null code throws at hashCode.
     */
    private String translateCode(String code) {
        String result = "";
        int index = -1;
        switch (code.hashCode()) {
            case 103648:
                if (code.equals("")) {
                    index = 0;
                }
                break;
            case 111336:
                if (code.equals("")) {
                    index = 1;
                }
                break;
            case 3532496:
                if (code.equals("")) {
                    index = 2;
                }
                break;
            case 116141:
                if (code.equals("")) {
                    index = 3;
                }
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                result = "";
                break;
            case 1:
                result = "";
                break;
            case 2:
                result = "";
                break;
            case 3:
                result = "";
                break;
            default:
                break;
        }
        return result;
    }
}
