/*
 * Card section that shows a themed bonus banner and title for a status marked as a bonus and opens
 * the bonus on tap. The constructor inflates the layout and binds the two views; bindStatus sizes
 * and loads the banner first, then hides the whole view unless the status is a bonus whose user
 * has a screen name.
 */
package com.sollenex.android.community.timeline.view.status;

import android.app.Activity;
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

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Status;

public class StatusCardBonus extends FrameLayout {

    @BindView(R.id.bonus_image)
    NetImageView bonusImage;
    @BindView(R.id.status_bonus_name)
    TextView bonusTitle;

    private View container;

    public StatusCardBonus(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardBonus(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0 /*defStyleAttr*/);
    }

    public StatusCardBonus(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        // Inflated without a parent, then added to fill this frame.
        container = LayoutInflater.from(context).inflate(R.layout.cmy_status_bonus, null);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Binding follows addView so the lookups find bonus_image and status_bonus_name inside the
        // added layout.
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status, Activity context) {
        // The banner drawable comes from the current theme's attr_bonus_timeline attribute.
        int res = ResourceUtil.getThemeResourceId(R.attr.attr_bonus_timeline, container.getContext().getTheme());
        int padding = 16;
        // Width is the screen minus 16 dp on each side; height keeps a 1026:303 ratio, e.g. 1000
        // px wide gives 1000*303/1026 = 295 px after integer division.
        int imageWidth = (int) (DensityUtils.getScreenWidth(container.getContext()) - DensityUtils.dp2px(2 * padding));
        int imageHeight = imageWidth * 303 / 1026;
        bonusImage.getLayoutParams().width = imageWidth;
        bonusImage.getLayoutParams().height = imageHeight;
        bonusImage.loadImageResource(res, imageWidth, imageHeight);

        // The banner is already loaded even when the card is then hidden.
        if (status == null || !status.isBonus() || status.getUser() == null || status.getUser().getScreenName() == null) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        bonusTitle.setText(StatusUtil.getBonusTitle(status.getUser()));
        // Taps are handled on the inflated container, not on this frame.
        container.setOnClickListener(view -> openBonusDetail(status, context, view));
    }

    private static void openBonusDetail(Status sts, Activity context, View view) {
        StatusUtil.openBonus(sts, context);
    }
}
