/*
 * A tab cell: an icon above a small title, with a normal and a pressed icon, and a selected state
 * that recolours the title and swaps the icon. Once a double-click listener is set, a touch
 * listener takes over all input. While the item is not selected, any touch runs performClick.
 * While it is selected, the listener counts ACTION_DOWN events and fires for two downs less than
 * doubleClickInterval apart.
 */
package com.sollenex.fund.commonlib.mainwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

public class TabItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;

    private Drawable normalIcon;
    private Drawable pressedIcon;
    private DoubleClickListener doubleClickListener;
    /**
     * Selected state set by setItemPressed; it decides whether a touch becomes a click or counts
     * toward a double tap.
     */
    private boolean pressed;

    /**
     * Double-tap counters, used only by the touch listener installed in setDoubleClickListener.
     */
    private int clickCount = 0;
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private final int doubleClickInterval = 500;
    com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder;
    com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy;

    public TabItem(Context context) {
        super(context);
        hierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources());
        hierarchy = hierarchyBuilder
                .setFadeDuration(1)
                .build();
        initViews();
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(getContext());
        LinearLayout.LayoutParams iconViewLayout = new LinearLayout.LayoutParams(ResourceUtil.getDimensionPixelSize(R.dimen.common_22dp),
                ResourceUtil.getDimensionPixelSize(R.dimen.common_22dp));
        iconViewLayout.gravity = Gravity.CENTER;
        addView(iconView, iconViewLayout);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_11dp));
        titleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        LinearLayout.LayoutParams titleViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewLayout.topMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
        titleViewLayout.gravity = Gravity.CENTER;
        addView(titleView, titleViewLayout);
    }

    public void setImage(Drawable img) {
        this.normalIcon = img;
        iconView.setImageDrawable(img);
    }

    public void setPressedIcon(Drawable img) {
        this.pressedIcon = img;
    }

    public void setText(String txt) {
        this.titleView.setText(txt);
    }

    public String getText() {
        return this.titleView.getText().toString();
    }

    /**
     * A selected item uses the main colour and pressedIcon; any other item uses the second-level
     * text colour and normalIcon. A null icon leaves the current image in place.
     */
    public void setItemPressed(boolean pressed) {
        if (pressed) {
            titleView.setTextColor(ResourceUtil.getColor(R.color.common_main_color));
            String drawRes = this.getText();
            int drawId = BaseMainPage.pageIds.get(drawRes);
            if (pressedIcon != null) {
                iconView.setImageDrawable(pressedIcon);
            }

        } else {
            titleView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            String drawRes = this.getText();
            int drawId = BaseMainPage.pageIds.get(drawRes);

            if (normalIcon != null) {
                iconView.setImageDrawable(normalIcon);
            }
        }
        this.pressed = pressed;
        this.invalidate();
    }

    public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An unselected tab turns the first touch into a click. Once switchPage selects
                // the item through updateSelection, pressed is true, so the rest of that gesture
                // falls through to the counting below and is consumed.
                if (!pressed) {
                    performClick();
                    return true;
                }
                // Example: downs at 1000 ms and 1300 ms differ by 300, which is under 500, so the
                // listener fires and the counters reset. Downs at 1000 and 1700 differ by 700, so
                // 1700 becomes the new first tap and the count stays at 1.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickCount++;
                    if (1 == clickCount) {
                        firstClickTime = System.currentTimeMillis();
                    } else if (2 >= clickCount) {
                        secondClickTime = System.currentTimeMillis();
                        if ((secondClickTime - firstClickTime) < doubleClickInterval) {
                            if (TabItem.this.doubleClickListener != null) {
                                TabItem.this.doubleClickListener.onDoubleClick();
                            }
                            clickCount = 0;
                            firstClickTime = 0;
                        } else {
                            firstClickTime = secondClickTime;
                            clickCount = 1;
                        }
                        secondClickTime = 0;
                    }
                }
                // Returning true for every event keeps the view's normal click dispatch from
                // running while this listener is set.
                return true;
            }
        });
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }
}
