/*
 * Header bar built in code from a back button on the left and a single-line centered title. Its
 * background is a bitmap cropped to the shape of a screen-wide 48dp strip. showBackground and
 * hideBackground switch that background between opaque and invisible. The title is set to alpha 0
 * and nothing here raises it, but getHeaderTitle exposes the view.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.commonui.util.ResourceUtil;

public class TransparentHeader extends FrameLayout {
    private final TextView headerTitle;
    /**
     * Static, so it is read once when the class is first loaded.
     */
    public static final int titleBarHeight = ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height);
    private ImageButton backButton;
    private final Context context;
    private Bitmap headerBitmap;

    public TransparentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.headerTitle = new TextView(this.context);
        headerTitle.setTextColor(Color.WHITE);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.topic_title_text_size));
        headerTitle.setGravity(Gravity.CENTER);
        // The title is capped at 200dp wide and kept 32dp from each side, and longer titles are
        // cut with an ellipsis on one line.
        headerTitle.setMaxWidth((int) DensityUtils.dpToPx(200));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams.setMargins((int) DensityUtils.dpToPx(32), 0, (int) DensityUtils.dpToPx(32), 0);
        headerTitle.setLayoutParams(layoutParams);

        headerTitle.setEllipsize(TextUtils.TruncateAt.END);
        headerTitle.setSingleLine(true);

        backButton = new ImageButton(this.context);
        backButton.setImageResource(R.drawable.nav_icon_back_white);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setBackgroundResource(R.drawable.transparent);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        int padding = (int) DensityUtils.dpToPx(12);
        backButton.setLayoutParams(layoutParams1);
        // The right padding is three times the 12dp of the other sides, which widens the touch
        // area toward the title.
        backButton.setPadding(padding, padding, padding * 3, padding);
        // The back button is added first, so the title is drawn above it wherever they overlap.
        addView(backButton);
        addView(headerTitle);
        setClickable(true);
    }

    public void setHeaderBackground(Bitmap bitmap) {
        headerBitmap = scaleBitmap(bitmap);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(headerBitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bitmapDrawable);
        } else {
            setBackgroundDrawable(bitmapDrawable);
        }
        setMinimumHeight((int) DensityUtils.dpToPx(48));
    }


    public Bitmap scaleBitmap(Bitmap bitmap) {
        // Keeps the top of the bitmap at the aspect ratio of a 48dp bar spanning the screen. With
        // 48dp = 144px and a 1080px screen, a 540px-wide bitmap keeps 144 * 540 / 1080 = 72 rows.
        // The bitmap must be at least that tall, or createBitmap throws.
        int croppedHeight = (int) DensityUtils.dpToPx(48) * bitmap.getWidth() / DensityUtils.getScreenWidth(context);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), croppedHeight, null, false);
    }

    public void showBackground() {
        if(getBackground()!=null) {
            getBackground().setAlpha(255);
        }
    }

    public void hideBackground() {
        if(getBackground()!=null) {
            getBackground().setAlpha(0);
        }
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public void setTitle(String title) {
        if (title != null) {
            headerTitle.setText(title);
            // Titles over 14 characters lose 1sp for every two extra characters, at most 3sp. 17
            // characters give 19sp, 20 give 17sp, and 30 also give 17sp.
            if (title.length() > 14) {
                int title_length_more_than_fourteen = (title.length() - 14) / 2;
                if (title_length_more_than_fourteen > 3) {
                    title_length_more_than_fourteen = 3;
                }
                headerTitle.setTextSize(20 - title_length_more_than_fourteen);
            } else {
                headerTitle.setTextSize(20);
            }
            headerTitle.setAlpha(0);
        }

    }

    public View getHeaderTitle() {
        return headerTitle;
    }


    public void addHeaderView(View view, FrameLayout.LayoutParams params) {
        view.setLayoutParams(params);
        addView(view);
    }
}
