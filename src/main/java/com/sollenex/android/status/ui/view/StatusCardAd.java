/*
 * Shows a promoted status as an ad card with an image, a title and an optional description, and
 * reports impressions and clicks. bindData decides visibility from the status mark, stores the
 * status and position name that the click listener later reads, fires show tracking and fills the
 * views. A tap routes to the promotion URL and sends two click events plus a click report.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.design.layout.AspectRatioLayout;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Status;
import com.sollenex.temp.AppBaseActivity;

public class StatusCardAd extends FrameLayout {

    private AspectRatioLayout aspectRatioLayout;

    private Status status;

    private String posName;

    @BindView(R.id.ad_card_image)
    NetImageView imageView;
    @BindView(R.id.ad_card_title)
    TextView titleTV;
    @BindView(R.id.ad_card_desc)
    TextView descTV;

    private View rootView;

    /**
     * Reads status and posName as stored by the latest bindData that passed the mark check, so it
     * is only attached after such a call.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlRouter.route(status.getPromotionUrl(), getContext());

            TrackEvent ev_act = new TrackEvent(1300, 6);
            ev_act.addProperty("ad_id", String.valueOf(status.getPromotionId()));
            EventTracker.track(ev_act);

            // The context is cast to AppBaseActivity, so the card must be inflated with such an
            // activity, or a click throws ClassCastException.
            AdClickReporter.getInstance().reportClick(status.getPromotionId(), (AppBaseActivity) getContext());

            TrackEvent ev = new TrackEvent(1000, 18);
            ev.addProperty("ad_id", String.valueOf(status.getPromotionId()));
            ev.addProperty("pos_name", posName);
            EventTracker.track(ev);
        }
    };

    public StatusCardAd(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardAd(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, so the layout's own root params are dropped and explicit
        // match-parent params are passed to addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_timeline_ad_card, null);
        aspectRatioLayout = (AspectRatioLayout) rootView.findViewById(R.id.aspect_ratio_layout);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must follow addView, because binding searches this view's children, and those exist only
        // once rootView is attached.
        ButterKnife.bind(this);
    }

    public void bindData(Status status, String posName) {
        // Any mark other than 2 hides the whole card and returns before any tracking or reporting.
        // The earlier status and posName stay in place.
        if (status.getMark() != 2) {
            setVisibility(GONE);
            return;
        }

        // These three position names get a 2.0 aspect ratio. Other names keep whatever ratio the
        // layout already holds.
        if ("0x10".equals(posName)
                || "0x12".equals(posName)
                || "0x13".equals(posName)) {
            aspectRatioLayout.setAspectRadio(2.0F);
        }

        setVisibility(VISIBLE);

        this.status = status;
        this.posName = posName;

        if ("0x10".equals(posName)) {
            TrackEvent t = new TrackEvent(1300, 5);
            t.addProperty("ad_id", String.valueOf(status.getPromotionId()));
            EventTracker.track(t);
        } else if ("0x12".equals(posName) || "0x13".equals(posName)) {
            TrackEvent t = new TrackEvent(1600, 26);
            t.addProperty("ad_id", String.valueOf(status.getPromotionId()));
            EventTracker.track(t);
        }

        // This generic show event fires on every bind that reaches here, after the
        // position-specific one if there is one.
        TrackEvent t = new TrackEvent(1000, 17);
        t.addProperty("ad_id", String.valueOf(status.getPromotionId()));
        t.addProperty("pos_name", posName);
        EventTracker.track(t);

        titleTV.setText(SNBHtmlUtil.fromHtml(status.getTitle(), getContext(), true));
        // The description row is hidden when getDesc is null, so a reused card doesn't show an
        // older ad's text.
        if (status.getDesc() != null) {
            descTV.setText(SNBHtmlUtil.fromHtml(status.getDescription(), getContext(), true));
            descTV.setVisibility(VISIBLE);
        } else {
            descTV.setVisibility(GONE);
        }
        imageView.loadImage(status.getPromotionPic());

        rootView.setOnClickListener(clickListener);

        // Like the show events, the show report is sent once per bind that passes the mark check,
        // so rebinding the same card reports again.
        AdClickReporter.getInstance().reportShow(status.getPromotionId());
    }

}
