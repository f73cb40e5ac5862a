/*
 * A 15dp-wide, full-height tag showing the market a hot-stock list is filtered to, with an arrow
 * beside it. updateType stores the market label and picks the flag drawable. The shown flag
 * records whether the tag was last shown or hidden, but setShow changes only the flag, not the
 * views.
 */
package com.sollenex.android.stockmodule.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

public class HotStockTypeTagView extends FrameLayout {

    ImageView tagImage, arrowImage;

    /**
     * Set by showTag and hideTag, and also by setShow, which does not touch visibility.
     */
    private boolean shown;

    /**
     * Defaults to "全部" until updateType stores another label.
     */
    private String type = "全部";

    public HotStockTypeTagView(@NonNull Context context) {
        this(context, null);
    }

    public HotStockTypeTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotStockTypeTagView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View contentView = LayoutInflater.from(context).inflate(R.layout.hot_stock_type_tag_view, null);
        // The wrapper fixes the content to 15dp wide and as tall as this view.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPxInt(15.0f), FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
        tagImage = contentView.findViewById(R.id.hot_stock_type_tag);
        arrowImage = contentView.findViewById(R.id.tag_arrow);

    }

    public boolean isTagShown() {
        return shown;
    }

    public void setShow(boolean showTag) {
        this.shown = showTag;
    }

    public String getType() {
        return type;
    }

    private void showTag() {
        shown = true;
        tagImage.setVisibility(View.VISIBLE);
        arrowImage.setVisibility(View.VISIBLE);
    }

    private void hideTag() {
        shown = false;
        // INVISIBLE keeps the images' space in the layout, so surrounding views do not shift.
        tagImage.setVisibility(View.INVISIBLE);
        arrowImage.setVisibility(View.INVISIBLE);
    }

    public void updateType(String type, Activity activity) {
        // The activity is used only as a gate: with null, neither the type nor the views change.
        if (activity == null) {
            return;
        }
        this.type = type;
        if ("全部".equals(type)) {
            showTag();
            // "全部" shows the arrow but removes the flag. Because showTag sets the flag VISIBLE
            // again, the next market label brings it back.
            tagImage.setVisibility(View.GONE);
        } else if ("A股".equals(type)) {
            showTag();
            tagImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tag_cn));
        } else if ("港股".equals(type)) {
            showTag();
            tagImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tag_hk));
        } else if ("美股".equals(type)) {
            showTag();
            tagImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tag_us));
        } else {
            hideTag();
        }
    }
}
