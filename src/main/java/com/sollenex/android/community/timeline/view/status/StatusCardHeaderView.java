/*
 * Renders the header strip of one status card in a timeline and routes taps on it to other
 * screens. Inflating the card layout and binding the annotated fields happens once, in the
 * constructor. `bindStatus` is then called for each status shown, stores that status in a field
 * and sets the text, tags and visibility from it. It finishes with `bindDeviceSource`, which may
 * rewrite the time text. The click listeners read the stored status when tapped, so a tap always
 * acts on the most recently bound status.
 */
package com.sollenex.android.community.timeline.view.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ComeFromIntents;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.CurrentStockPrice;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatusCardHeaderView extends FrameLayout {

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.created_at)
    TextView createdAt;

    @BindView(R.id.profileImage)
    NetImageView profileImage;

    @BindView(R.id.name_layout)
    ViewGroup nameLayout;

    @BindView(R.id.verified_type)
    NetImageView verifiedType;

    @BindView(R.id.tools_view)
    View toolsView;

    @BindView(R.id.status_view_count)
    View viewCountLayout;

    @BindView(R.id.view_count)
    TextView tvCount;

    @BindView(R.id.status_mark)
    TextView statusMark;

    @BindView(R.id.hot_stock_tag)
    TextView hotStockTag;

    @BindView(R.id.privacy_title)
    View privacyTitle;

    @BindView(R.id.controversial_tag)
    XmlCustomTextView controversialTag;

    @BindView(R.id.stock_percent)
    TextView stockPercentTv;

    @BindView(R.id.device_source_name)
    TextView deviceSourceName;

    @BindView(R.id.device_source)
    LinearLayout deviceSource;

    /**
     * Shared instance used to choose the text colour of the stock percentage from its value.
     */
    private PrivilegeConfig priceColorProvider;

    /**
     * Set on every bind and read later by both click listeners.
     */
    private Status status;
    private View contentView;
    private Context context;
    private int position;

    public StatusCardHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with a null root ignores the root layout params from XML, so the explicit
        // MATCH_PARENT params in the next step decide the size.
        contentView = LayoutInflater.from(context).inflate(R.layout.card_header_view, null);
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must run after `addView`: the annotated fields are found by searching this view's
        // children, so binding earlier would fail to find them.
        ButterKnife.bind(this);

        priceColorProvider = PrivilegeConfig.getInstance();
    }

    /**
     * The activity argument is ignored; the call is the same as `bindStatus`.
     */
    public void bindStatusFrom(Activity from, Status datum, int position) {
        bindStatus(datum, position);
    }

    /**
     * `datum` must be non-null because it is dereferenced at once. Every widget is set on both
     * branches of each check, so rebinding this view to another status leaves nothing from the
     * previous one.
     */
    public void bindStatus(Status datum, int position) {
        this.status = datum;
        this.position = position;
        if (datum.isPrivate()) {
            privacyTitle.setVisibility(VISIBLE);
        } else {
            privacyTitle.setVisibility(GONE);
        }

        ImageLoader.loadUserAvatar(profileImage, datum.getUser());
        userName.setText(datum.getUser() == null ? "" : datum.getUser().getScreenName());

        String createdString = formatCreatedAt(datum);

        // An edit time replaces the creation time only when it is present and not the epoch. For
        // example, a `getTime()` of 0 keeps the creation text.
        if (datum.getEditedAt() != null && datum.getEditedAt().getTime() != 0) {
            createdString = "修改于 " + DateUtil.formatDate(datum.getEditedAt(), getContext());
        }

        createdAt.setText(createdString);
        profileImage.setOnClickListener(userClickListener);
        nameLayout.setOnClickListener(userClickListener);
        // Hidden first and shown again only if the icon for the first verified flag loads, which
        // `loadVerifiedIcon` reports by returning true.
        verifiedType.setVisibility(GONE);

        List<UserVerifiedType> flags = datum.getUser() == null ? null : datum.getUser().getVerifiedFlags();
        boolean isUserHasUserVerifiedIcon = false;
        if (null != flags && 0 != flags.size()) {
            isUserHasUserVerifiedIcon = ImageLoader.loadVerifiedIcon(verifiedType, flags.get(0), 14.0F);
        }

        if (isUserHasUserVerifiedIcon) {
            verifiedType.setVisibility(VISIBLE);
        }

        // View count is shown only for a public status whose author id equals the value returned
        // by `AccountSession.getTokenTime()`. Otherwise the whole layout is hidden.
        if (datum.getUser() != null && datum.getUser().getUserId() == AccountSession.getInstance().getTokenTime() && !datum.isPrivate()) {
            viewCountLayout.setVisibility(VISIBLE);
            tvCount.setText(TextFormatter.formatAmount(datum.getViewCount()));
        } else {
            viewCountLayout.setVisibility(GONE);
        }

        setStockPercentText(datum);
        // Both tags are hidden before the mark is checked, so at most one becomes visible. Marks
        // other than 3, 1 and 9999 show neither tag.
        statusMark.setVisibility(GONE);
        hotStockTag.setVisibility(GONE);
        if (datum.getMark() == 3) {
            statusMark.setVisibility(VISIBLE);
            statusMark.setText(R.string.status_fans_top);

            // This event is reported on every bind of a status with mark 3, including rebinds of
            // the same status.
            TrackEvent event = new TrackEvent(1300, 34);
            event.addProperty("status_id", "" + datum.getStatusId());
            EventFacade.report(event);

        } else if (datum.getMark() == 1) {
            statusMark.setVisibility(VISIBLE);
            statusMark.setText(R.string.top);
        } else if (datum.getMark() == 9999) {
            hotStockTag.setVisibility(VISIBLE);
        }

        if (datum.isControversial()) {
            controversialTag.setVisibility(VISIBLE);
        } else {
            controversialTag.setVisibility(GONE);
        }
        // Runs last because the verified branch overwrites the time text with `createdString` plus
        // a description.
        bindDeviceSource(datum, createdString);
    }


    public void bindDeviceSource(Status datum, String createdString) {
        // check feed
        if (datum.getSourceFeed() != null && datum.getSourceFeed()) {
            deviceSource.setVisibility(View.VISIBLE);
            TrackEvent event = new TrackEvent(1002, 6);
            event.addProperty("uid", "" + datum.getUserId());
            event.addProperty("name", datum.getSource());
            EventFacade.report(event);

            deviceSourceName.setText(datum.getSource());
            // A source with a link gets the primary blue colour and a tap handler that opens the
            // link. Without a link, the source gets the theme's level-4 text colour and its old
            // handler is removed.
            if (!TextUtils.isEmpty(datum.getSourceLink())) {
                deviceSourceName.setTextColor(ResourceUtil.getColor(R.color.primary_blue));
            } else {
                deviceSourceName.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, context));
            }

            if (!TextUtils.isEmpty(datum.getSourceLink())) {
                deviceSourceName.setOnClickListener(v -> openSourceLink(datum, v));
            } else {
                deviceSourceName.setOnClickListener(null);
            }
        } else {
            // check attestation feed
            deviceSource.setVisibility(View.GONE);
            // Each guard returns early, leaving the plain time text from `bindStatus` in place.
            if (!RemoteConfigSync.getInstance().isTimelineAttestationEnabled()) {
                return;
            }
            String from = datum.getFrom();
            if (TextUtils.isEmpty(from)) {
                return;
            }
            User user = datum.getUser();
            if (user == null) {
                return;
            }

            ArrayList<UserVerifiedType> targetVerifiedList = user.getVerifiedFlags();
            if (targetVerifiedList == null || targetVerifiedList.size() < 1) {
                return;
            }

            // Only these three `from` values get the verified description added to the time text.
            // If no description qualifies, the time text is left as it is.
            if (from.equals("ptl_recommend") || from.equals("sktl_rec") || from.equals("sktl_new")) {
                // 官方推荐/订阅推荐/订阅最新
                String text = pickVerifiedDescription(targetVerifiedList);
                if (!TextUtils.isEmpty(text)) {
                    createdAt.setText(String.format(ResourceUtil.getString(R.string.time_and_certified), createdString, text));
                }
            }
        }
    }

    /**
     * Opens the link through the URL router and then reports a click event with the author id and
     * source name.
     */
    private void openSourceLink(Status datum, View v) {
        UrlRouter.open(datum.getSourceLink(), context);
        TrackEvent event = new TrackEvent(1002, 7);
        event.addProperty("uid", "" + datum.getUserId());
        event.addProperty("name", datum.getSource());
        EventFacade.report(event);

    }

    /**
     * Returns the description of the first entry whose type is neither 5 nor 6, or "" if there is
     * none. For example, types [5, 2, 6] give the description of the type-2 entry.
     */
    private String pickVerifiedDescription(ArrayList<UserVerifiedType> targetVerifiedList) {
        for (int i = 0; i < targetVerifiedList.size(); i++) {
            UserVerifiedType verifiedType = targetVerifiedList.get(i);
            if (verifiedType.getVerifiedType() == 5 || verifiedType.getVerifiedType() == 6) {
                continue;
            }
            return verifiedType.getVerifiedDescription();
        }
        return "";
    }


    /**
     * Shared by the avatar and the name area. It does nothing when the bound status has no user.
     */
    private View.OnClickListener userClickListener = new DebouncedClickListener() {

        @Override
        public void onSafeClick(View v) {
            Intent intent = new Intent();

            User user = status.getUser();
            if (user == null) {
                return;
            }
            TrackEvent event = new TrackEvent(1000, 60);
            // 1. 如果是个人
            if (user.getUserId() != 0 && user.getUserId() != -1) {
                event.addProperty("uid", String.valueOf(user.getUserId()));
                event.addProperty("source_symbol", status.getRelatedStock());
                event.addProperty("query_id", String.valueOf(status.getQueryId()));


                intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("extra_user", user);
                intent.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
                intent.putExtra("extra_from_status_source", status.getFrom());
                intent.putExtra("extra_source_symbol", status.getRelatedStock());
                intent.putExtra("extra_query_id", String.valueOf(status.getQueryId()));
                ((Activity) getContext()).startActivityForResult(intent, 6);
            }
            // 2. 如果是group， 跳转到stock
            else {
                // Ids 0 and -1 are treated as a stock group. The group needs a screen name, and
                // the symbol derived from the user opens the stock screen.
                if (user.getScreenName() == null) {
                    return;
                }
                String userSymbol = ImageLoader.getUserSymbol(user);
                event.addProperty("symbol", userSymbol);
                intent = IntentFactory.createStockIntent(getContext(), userSymbol);
                intent.putExtra("extra_come_from_type", ComeFromIntents.getComeFromType(getContext()));
                intent.putExtra("extra_from_status_id", String.valueOf(status.getStatusId()));
                intent.putExtra("extra_from_status_source", status.getFrom());
                getContext().startActivity(intent);
            }
            // Reported in both branches, but skipped by the early returns.
            event.addProperty("status_id", String.valueOf(status.getStatusId()));
            event.addProperty("source", status.getFrom());
            EventFacade.report(event);
        }
    };

    /**
     * Set on the percentage label by `setStockPercentText`. It builds a Stock from the bound
     * status's current price and opens its detail screen.
     */
    private View.OnClickListener stockClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            if (status != null && status.getCurrentStockPrice() != null) {
                CurrentStockPrice currentStockPrice = status.getCurrentStockPrice();
                Stock stock = new Stock();
                stock.setSymbol(currentStockPrice.getSymbol());
                stock.setName(currentStockPrice.getName());
                stock.setType(currentStockPrice.getType());
                StockDetailNavigator.openStockDetail(context, stock, "extra_come_from_type",
                        "00", null);
            }
        }
    };

    /**
     * Resets the label first, so a status without a price or percentage leaves it hidden and
     * empty. When data is present, the text, colour and handler are always set, but the label is
     * visible only for user ids of 0 or below. For example, an id of 12345 keeps it hidden.
     */
    private void setStockPercentText(Status status) {
        resetStockPercent();
        if (status == null || status.getUser() == null || status.getCurrentStockPrice() == null) {
            return;
        }

        if (status.getCurrentStockPrice().getPercentage() == null) {
            return;
        }
        User user = status.getUser();
        CurrentStockPrice currentStockPrice = status.getCurrentStockPrice();
        boolean show = currentStockPrice != null && currentStockPrice.getPercentage() != null
                && user.getUserId() <= 0;
        stockPercentTv.setVisibility(show ? View.VISIBLE : View.GONE);
        stockPercentTv.setText(TextFormatter.formatSignedPercentNullable(currentStockPrice.getPercentage(), 2));
        stockPercentTv.setTextColor(priceColorProvider.resolveCode(currentStockPrice.getPercentage()));
        stockPercentTv.setOnClickListener(stockClickListener);
    }

    /**
     * Restores the default state: hidden, empty text and the theme's level-2 colour.
     */
    private void resetStockPercent() {
        stockPercentTv.setVisibility(View.GONE);
        stockPercentTv.setText("");
        stockPercentTv.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level2, context.getTheme()));
    }

    /**
     * Returns "" when there is no creation date, so the time label is cleared rather than keeping
     * old text.
     */
    private String formatCreatedAt(Status status) {
        Date createdAt = status.getCreatedAt();
        if (createdAt == null) {
            return "";
        }

        return DateUtil.formatDate(createdAt, getContext());
    }

}
