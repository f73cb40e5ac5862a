/*
 * Rebuilds a horizontal row of fixed-size badge images from a list of verification types. Each
 * type maps to a drawable, and types without one are skipped. The view hides itself when no badge
 * was added. An optional maximum width caps the width spec that the LinearLayout measures against.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.community.model.UserVerifiedType;

import java.util.List;

/**
 * The small badges after a user's name, one per verification the user holds (company, media,
 * expert ...). The real-name badge shows only where the screen asks for it.
 */
public class UserVerifiedIconsView extends LinearLayout {

    /**
     * Read only by iconOf while badges are built, so set it before setVerifiedTypes; changing it
     * later leaves the existing badges as they are.
     */
    private boolean showRealName;
    /**
     * MAX_VALUE means no cap, and onMeasure then passes the spec through untouched.
     */
    private int maxWidth = Integer.MAX_VALUE;

    public UserVerifiedIconsView(Context context) {
        this(context, null);
    }

    public UserVerifiedIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setShowRealName(boolean showRealName) {
        this.showRealName = showRealName;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    /** Shows one badge per type; no types (or null) hides the view. */
    public void setVerifiedTypes(List<UserVerifiedType> types) {
        // The old badges are removed first, so each call replaces the row instead of adding to it.
        removeAllViews();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        if (types != null) {
            for (UserVerifiedType type : types) {
                int icon = iconOf(type.getVerifiedType());
                if (icon == 0) {
                    continue;
                }
                ImageView badge = new ImageView(getContext());
                badge.setImageResource(icon);
                badge.setContentDescription(type.getVerifiedDescription());
                LayoutParams params = new LayoutParams(size, size);
                // The gap is a quarter of the badge size: a 14dp badge gets 3.5dp, truncated to
                // whole pixels.
                params.leftMargin = size / 4;
                addView(badge, params);
            }
        }
        // The view is also GONE when every type is unmapped, not only when the list is empty or
        // null.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    public void setVerifiedFlags(List<UserVerifiedType> types) {
        setVerifiedTypes(types);
    }

    public void showVerifiedFlags(List<UserVerifiedType> types) {
        setVerifiedTypes(types);
    }

    private int iconOf(int verifiedType) {
        switch (verifiedType) {
            case UserVerifiedType.VERIFIED_TYPE_COMPANY:
            case UserVerifiedType.VERIFIED_TYPE_COMPANY_MEDIA:
            case UserVerifiedType.VERIFIED_TYPE_ENTERPRISE:
                return R.drawable.ic_v3;
            case UserVerifiedType.VERIFIED_TYPE_USER:
            case UserVerifiedType.VERIFIED_TYPE_USER_MEDIA:
            case UserVerifiedType.VERIFIED_TYPE_EXPERT:
            case UserVerifiedType.VERIFIED_TYPE_TRADE:
                return R.drawable.ic_v2;
            case UserVerifiedType.VERIFIED_TYPE_STAFF:
                return R.drawable.daren_v_icon;
            case UserVerifiedType.VERIFIED_TYPE_HONOR:
                return R.drawable.default_talent_v;
            case UserVerifiedType.VERIFIED_TYPE_REAL:
                // Returning 0 makes setVerifiedTypes skip the real-name badge.
                return showRealName ? R.drawable.check_correct : 0;
            default:
                return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth != Integer.MAX_VALUE) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
            // An unbounded spec becomes AT_MOST maxWidth. A bounded spec, exact or at-most, that
            // is wider than maxWidth also becomes AT_MOST maxWidth. With a cap of 100, an exact
            // 300 measures at most 100, while AT_MOST 80 passes unchanged.
            if (unbounded || maxWidth < width) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(unbounded ? maxWidth : Math.min(width, maxWidth),
                        MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
