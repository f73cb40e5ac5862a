/*
 * A full-size placeholder that shows an image and a message when there is no content. The
 * constructor inflates the layout and binds its two views through ButterKnife, which fills them
 * via SmartEmptyView_ViewBinding. It then sets a day or night default image and the default
 * message, and the setters can replace either afterwards.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;

public class SmartEmptyView extends FrameLayout {

    @BindView(R.id.cmy_smart_empty_layout_image_id)
    ImageView emptyImageView;
    @BindView(R.id.cmy_smart_empty_layout_text_id)
    TextView emptyTextView;

    private int imageResId;
    private String emptyDesc;

    public SmartEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public SmartEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, then added with -1 (MATCH_PARENT) for both width and height
        // so it fills the frame.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.cmy_smart_empty_layout, null);
        addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
        // Must run before the views are used below. Until then both view fields are null.
        ButterKnife.bind(SmartEmptyView.this);

        // The night flag is read only once, here. A later theme switch does not change the image
        // unless setImageResId is called.
        if (AppEngine.getInstance().isNightMode()) {
            imageResId = R.drawable.empty_default_night;
        } else {
            imageResId = R.drawable.empty_default;
        }

        emptyDesc = getResources().getString(R.string.empty_desc_default);
        emptyImageView.setImageResource(imageResId);
        emptyTextView.setText(emptyDesc);
    }

    public void setEmptyViewDesc(String emptyDesc) {
        this.emptyDesc = emptyDesc;
        emptyTextView.setText(emptyDesc);
    }

    public void setImageResId(int resId) {
        this.imageResId = resId;
        emptyImageView.setImageResource(resId);
    }
}
