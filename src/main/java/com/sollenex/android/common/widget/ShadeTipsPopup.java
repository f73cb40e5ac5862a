/*
 * A tip bubble with a triangular arrow that is meant to be seen until it has been dismissed once.
 * Dismissal is stored as a boolean in SnowballPrefs under dismissKey, and each show call checks
 * that flag and dismisses instead of showing. The constructor inflates the bubble only while the
 * flag is unset. Before each show the triangle is positioned against the anchor or parent. The
 * arrow side comes from arrowPosition, which must be set before showing.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;

public class ShadeTipsPopup extends PopupWindowWithMask {

    /**
     * 4 puts the triangle below the bubble, rotated 180°. 2 puts it to the right, rotated 90°, and
     * 1 to the left, rotated -90°. Any other value, including the default 3, only shifts it
     * horizontally to the anchor's centre.
     */
    private int arrowPosition = 3;
    private TextView tipText;
    private View triangleView;
    private View wrapperView;
    private String dismissKey;
    private Context popupContext;

    public ShadeTipsPopup(Context context, String dismissKey, String tips) {
        super(context);
        this.popupContext = context;
        this.dismissKey = dismissKey;
        // When already dismissed, no content is inflated and the view fields stay null. The show
        // methods test the same flag first and return before touching them.
        if (!SnowballPrefs.getBoolean(context, dismissKey, false)) {
            inflateContent(tips);
            removeMask();
        }
    }

    private void removeMask() {
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        // Returning false lets every touch go on to normal handling, so the interceptor changes
        // nothing about dispatch.
        this.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void inflateContent(String tips) {
        LayoutInflater inflater = LayoutInflater.from(popupContext);
        View contentView = inflater.inflate(R.layout.widget_snb_shade_tips, null);
        tipText = (TextView) contentView.findViewById(R.id.snb_tip_text);
        triangleView = contentView.findViewById(R.id.snb_tip_triangle);
        wrapperView = contentView.findViewById(R.id.snb_tip_wrapper);

        tipText.setText(tips);
        // Any tap on the bubble dismisses it, which also records the key so the tip does not come
        // back.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // A null anchor shows nothing and leaves the dismissed flag untouched.
        if (anchor == null) {
            return;
        }

        // The flag is checked again because it may have been set after this popup was built.
        if (SnowballPrefs.getBoolean(popupContext, dismissKey, false)) {
            dismiss();
            return;
        }

        positionArrow(anchor);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (parent == null) {
            return;
        }

        if (SnowballPrefs.getBoolean(popupContext, dismissKey, false)) {
            dismiss();
            return;
        }
        // Unlike showAsDropDown, this path ignores arrowPosition and always pins the triangle to
        // the bubble's right edge.
        updateArrowMargin(parent);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void updateArrowMargin(View anchor) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_RIGHT, wrapperView.getId());
        // The margin is a quarter of the parent's measured width; for a 400 px parent the triangle
        // sits 100 px in from the bubble's right edge. An unmeasured parent gives 0.
        params.rightMargin = anchor.getMeasuredWidth() / 4;
        triangleView.setLayoutParams(params);
    }

    public void setArrowType(int arrowType) { this.arrowPosition = arrowType; }

    /**
     * Does nothing when content was never inflated because the tip was already dismissed.
     */
    public void setArrowMargins(int left, int top) {
        if (triangleView == null) {
            return;
        }

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        triangleView.setLayoutParams(params);
    }

    private void positionArrow(View anchor) {
        int[] location = new int[2];
        // These are window coordinates. For an anchor at x = 120 with width 80, the triangle's
        // left margin becomes 160, its horizontal centre.
        anchor.getLocationInWindow(location);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
        if (arrowPosition == 4) {
            ViewGroup parent = (ViewGroup) wrapperView.getParent();
            // Moving the bubble to index 0 puts the triangle after it in drawing order, so the
            // triangle is drawn over the bubble where they meet.
            parent.removeView(wrapperView);
            parent.addView(wrapperView, 0);

            params.addRule(RelativeLayout.BELOW, wrapperView.getId());
            params.leftMargin = location[0] + anchor.getMeasuredWidth() / 2;
            triangleView.setLayoutParams(params);
            triangleView.setRotation(180);
            RelativeLayout.LayoutParams wrapperParams =
                    (RelativeLayout.LayoutParams) wrapperView.getLayoutParams();
            wrapperParams.addRule(RelativeLayout.BELOW, -1);
            wrapperView.setLayoutParams(wrapperParams);
        } else if (arrowPosition == 2) {
            ViewGroup parent = (ViewGroup) wrapperView.getParent();
            parent.removeView(wrapperView);
            parent.addView(wrapperView, 0);

            params.addRule(RelativeLayout.RIGHT_OF, wrapperView.getId());
            // A -2 dp margin pulls the triangle slightly into the bubble's right edge.
            params.leftMargin = (int) DensityUtils.dipToPx(popupContext, -2);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            triangleView.setRotation(90);
            triangleView.setLayoutParams(params);

        } else if (arrowPosition == 1) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = (int) DensityUtils.dipToPx(popupContext, -2);
            triangleView.setRotation(-90);
            triangleView.setLayoutParams(params);
            RelativeLayout.LayoutParams wrapperParams =
                    (RelativeLayout.LayoutParams) wrapperView.getLayoutParams();
            // In this case the bubble is laid out to the right of the triangle, instead of the
            // triangle moving next to the bubble.
            wrapperParams.addRule(RelativeLayout.RIGHT_OF, triangleView.getId());
            wrapperView.setLayoutParams(wrapperParams);

        } else {
            params.leftMargin = location[0] + anchor.getMeasuredWidth() / 2;
            triangleView.setLayoutParams(params);
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal, including the one triggered inside the show methods, writes the flag,
        // so the tip for this key stays hidden from then on. A null key skips the write.
        if (dismissKey != null) {
            SnowballPrefs.setBoolean(popupContext, dismissKey, true);
        }
        super.dismiss();
    }

    /**
     * Same field as setArrowType; the value is only read when showAsDropDown runs.
     */
    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }
}
