/*
 * Card view for one fund plan, inflated in the constructor with its subviews bound by ButterKnife.
 * bindData fills the card from a SimpleFundCube and picks the background of the percent area from
 * its nav value. It also applies the buy style and shows up to three comma-separated labels. Taps
 * on the card or its buy button go through one shared listener. That listener opens the plan's
 * detail URL, notifies the optional state listener and reports a tracking event, so bindData must
 * run before any click.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.live.superplayer.comments.OnStateChangeListener;
import com.sollenex.util.PrivilegeConfig;

public class FundCubeCardView extends FrameLayout {

    @BindView(R.id.fund_percent_container)
    ViewGroup percentContainer;
    @BindView(R.id.fund_percent)
    TextView percentTv;
    @BindView(R.id.fund_percent_tag)
    TextView percentTagTv;
    @BindView(R.id.fund_type)
    TextView typeTv;
    @BindView(R.id.fund_name)
    TextView fundNameTv;
    @BindView(R.id.fund_user_name)
    TextView userNameTv;
    @BindView(R.id.buy_btn)
    TextView buyTv;
    @BindView(R.id.nav_name_tv)
    TextView navNameTv;

    @BindView(R.id.card_label_1)
    TextView cardLabel1;
    @BindView(R.id.card_label_2)
    TextView cardLabel2;
    @BindView(R.id.card_label_3)
    TextView cardLabel3;
    /**
     * Pass this value as the style argument of bindData to get the white-on-blue buy button; the
     * three-argument overload passes 0 and keeps the layout's look.
     */
    public static int styleBuy = 1;
    private SimpleFundCube fundCube;
    private User user;
    /**
     * The constructor's context, kept for UrlRouter when the card is tapped.
     */
    private Context context;

    private View contentView;

    public FundCubeCardView(@NonNull Context context) {
        this(context, null);
    }

    public FundCubeCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundCubeCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.fund_combine_list_item, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after contentView is added, so the @BindView fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
    }


    public void bindData(PrivilegeConfig privilegeConfig, SimpleFundCube cube, User user) {
        bindData(privilegeConfig, cube, user, 0);
    }

    public void bindData(PrivilegeConfig privilegeConfig, SimpleFundCube cube, User user, int style) {
        // A null cube hides the whole card, and the previous fundCube and user are left in place.
        if (cube == null) {
            setVisibility(GONE);
            return;
        }

        fundCube = cube;
        this.user = user;

        setVisibility(VISIBLE);

        try {
            // Double.valueOf throws on a null or non-numeric nav; the catch then uses the color
            // for 0.0 and hides the percent tag.
            int color = privilegeConfig.resolveTertiaryCode(Double.valueOf(cube.getNav()));
            percentContainer.setBackgroundResource(color);
            percentTagTv.setVisibility(VISIBLE);
        } catch (Exception ex) { //处理可能未成型基金nav为空情况
            percentContainer.setBackgroundResource(privilegeConfig.resolveTertiaryCode(0.0));
            percentTagTv.setVisibility(GONE);
        }


        if (style == styleBuy) {
            buyTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            buyTv.setBackgroundResource(R.drawable.bg_register_code_blue);
            // mutate() makes the alpha change apply only to this view's background and not to
            // other views sharing the same drawable.
            if (AppEngine.getInstance().isNightMode()) {
                typeTv.getBackground().mutate().setAlpha(128);
            }
        }

        percentTv.setText(cube.getNav());
        typeTv.setText(cube.getType());
        fundNameTv.setText(cube.getPlanName());
        userNameTv.setText(cube.getManagerName());
        navNameTv.setText(cube.getNavName());
        setCardLabels(cube.getCardLabel());


        buyTv.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);

    }

    /**
     * Labels are only filled and shown here, never hidden. For example, "A,B" sets label 1 to A
     * and label 2 to B and leaves label 3 untouched. A null or empty string changes nothing, and
     * parts beyond the third are dropped.
     */
    private void setCardLabels(String cardLabel) {
        if (!TextUtils.isEmpty(cardLabel)) {
            String[] strings = cardLabel.split(",");
            if (strings.length >= 1) {
                cardLabel1.setText(strings[0]);
                cardLabel1.setVisibility(VISIBLE);
            }
            if (strings.length >= 2) {
                cardLabel2.setText(strings[1]);
                cardLabel2.setVisibility(VISIBLE);
            }
            if (strings.length >= 3) {
                cardLabel3.setText(strings[2]);
                cardLabel3.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * One listener for both the buy button and the whole card; it dereferences fundCube, which
     * bindData sets before attaching it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlRouter.open(fundCube.getXqUrl(), context);

            if (stateListener != null) {
                // The buy button is told apart by its id; every other view, in practice
                // contentView, is reported as a card click along with this view.
                if (v.getId() == R.id.buy_btn) {
                    stateListener.viewBuyClick(v);
                } else {
                    stateListener.viewClick(v, FundCubeCardView.this);
                }
            }
            TrackEvent event = new TrackEvent(2700, 16);
            // The uid property is added only when a user was bound; the plan code is always sent.
            if (user != null) {
                event.addProperty("uid", String.valueOf(user.getUserId()));
            }
            event.addProperty("symbol", fundCube.getPlanCode());
            EventFacade.report(event);
        }
    };


    private OnStateChangeListener stateListener;

    public void setOnStateLinistener(OnStateChangeListener stateLinistener) {
        this.stateListener = stateLinistener;
    }
}
