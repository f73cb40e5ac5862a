/*
 * Fills one live-session search result from a LiveSearchModel: a cover image, up to two guest
 * avatars with a guest line, the title and the start time. The constructor inflates the layout
 * into this frame and binds the annotated views, so bindModel works only once construction has
 * finished. setHighlight only stores a flag and a keyword that bindModel reads later, so it must
 * be called before bindModel to have any effect.
 */
package com.sollenex.android.common.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.cube.model.LiveSearchModel;
import com.sollenex.gear.util.DateUtil;

import java.util.Date;

/**
 * 直播搜索结果Cell
 */
public class LiveSearchView extends FrameLayout {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_profile_des)
    TextView tvProfileDes;
    @BindView(R.id.iv_profile_one)
    NetImageView ivProfileOne;
    @BindView(R.id.iv_profile_two)
    NetImageView ivProfileTwo;
    @BindView(R.id.iv_live)
    NetImageView ivLive;

    /**
     * Read by bindModel, which highlights text only when this is true and keyword is non-empty.
     */
    private boolean highlight;
    private String keyword;
    private boolean inAdapter;
    public void setHighlight(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public void setInAdapter(boolean inAdapter) {
        this.inAdapter = inAdapter;
    }

    private View rootView;
    private Context context;

    public LiveSearchView(Context context) {
        this(context, null);
    }

    public LiveSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.live_list_item_search, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Views are looked up inside rootView, which must already be inflated; until this line
        // runs, every annotated field is null.
        ButterKnife.bind(this, rootView);
    }

    public void bindModel(LiveSearchModel live) {
        if (live == null) {
            return;
        }
        // With no picture URL, a placeholder is drawn at the view's measured size, which stays 0
        // until the view has been measured.
        if (TextUtils.isEmpty(live.getPicUrl())) {
            ivLive.loadPlaceholder(R.attr.attr_default_logo, ivLive.getMeasuredWidth(), this.ivLive.getMeasuredHeight());
        } else {
            ivLive.loadImage(live.getPicUrl());
        }
        // Guest views are reset first, so calling bindModel again on the same view leaves no
        // avatars or text from an earlier model. INVISIBLE keeps the description's space in the
        // layout, while GONE removes the avatars entirely.
        ivProfileOne.setVisibility(View.GONE);
        ivProfileTwo.setVisibility(View.GONE);
        tvProfileDes.setVisibility(View.INVISIBLE);
        if (live.getGuests() != null && live.getGuests().size() > 0) {
            tvProfileDes.setVisibility(View.VISIBLE);
            if (live.getGuests().size() == 1) {
                LiveSearchModel.GuestsBean guestsBean = live.getGuests().get(0);
                // With exactly one guest, the text is "name · title", highlighted only when
                // highlighting is on with a non-empty keyword.
                if (highlight && !TextUtils.isEmpty(keyword)) {
                    tvProfileDes.setText(DensityUtils.highlightKeyword(guestsBean.getName() + " · " + guestsBean.getTitle(), keyword));
                } else { tvProfileDes.setText(guestsBean.getName() + " · " + guestsBean.getTitle());
                }

            } else if (live.getGuests().size() > 1) {
                // Two or more guests show this fixed label instead of any name.
                tvProfileDes.setText("多个嘉宾");
            }
            // Fills at most two avatars. With three guests, i = 0 uses ivProfileOne and i = 1 uses
            // ivProfileTwo, after which the check at the bottom ends the loop, so the third guest
            // is never read.
            for (int i = 0; i < live.getGuests().size(); i++) {
                LiveSearchModel.GuestsBean guestsBean = live.getGuests().get(i);
                NetImageView ivProfile;
                if (i == 0) {
                    ivProfile = ivProfileOne;
                } else if (i == 1) {
                    ivProfile = ivProfileTwo;
                } else {
                    break;
                }
                ivProfile.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(guestsBean.getHeadPic())) {
                    ivProfile.loadPlaceholder(R.attr.commonAvatarPlaceHolder, ivProfile.getMeasuredWidth(), ivProfile.getMeasuredHeight());
                } else {
                    ivProfile.loadImage(guestsBean.getHeadPic());
                }
                if (i >= 1) {
                    break;
                }
            }
        }

        if (highlight && !TextUtils.isEmpty(keyword)) {
            tvTitle.setText(DensityUtils.highlightKeyword((live.getTitle()), keyword));
        } else { tvTitle.setText(live.getTitle());
        }
        tvTitle.requestLayout();
        // getStart is taken as epoch milliseconds and shown as year-month-day with a 24-hour hour
        // and minute.
        String showTime = DateUtil.format(new Date(live.getStart()),
                "yyyy-MM-dd HH:mm");
        tvTime.setText(showTime);
    }
}
