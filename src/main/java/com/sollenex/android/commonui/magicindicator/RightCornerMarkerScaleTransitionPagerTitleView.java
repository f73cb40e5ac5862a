package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.commonui.R;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * 可切换字体颜色（线性切换）和大小（缩放）
 */
public class RightCornerMarkerScaleTransitionPagerTitleView extends CommonPagerTitleView {

    /**
     * A title with a marker image on each side. On the marker tab, tapping the already current
     * title toggles the marker state instead of switching pages.
     */
    private ImageView leftMarkerView, rightMarkerView;

    private TextView titleView;

    /**
     * Scale of a fully unselected title; 0.75 draws it at 75%.
     */
    private float minScale = 0.75f;

    private boolean scaleEnabled = true;
    private boolean bold = true;

    private int selectedColor;
    private int normalColor;

    private int index;
    private int markerIndex;

    /**
     * Changed only by taps on the current marker tab; page changes do not reset it.
     */
    private int clickState = 0; // 右下隐藏状态0, 右下打开状态1

    private ViewPager viewPager;

    public interface OnMarkerClickListener {
        void onMarkerShown();
        void onMarkerHidden();
        void onPageSwitch();
    }

    private OnMarkerClickListener clickListener;

    public RightCornerMarkerScaleTransitionPagerTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setContentView(R.layout.common_ui_right_corner_pager_title_layout);
        leftMarkerView = (ImageView) findViewById(R.id.title_img_left);
        rightMarkerView = (ImageView) findViewById(R.id.title_img_right);
        titleView = (TextView) findViewById(R.id.title_text);

        // setViewPager must be called before the first click; onTitleClick uses viewPager without
        // a null check.
        setOnClickListener(this::onTitleClick);
    }

    private void onTitleClick(View v) {
        // Toggling happens only when this is the marker tab and that page is already showing. The
        // listener receives the new state.
        if (index == markerIndex && viewPager.getCurrentItem() == markerIndex) { // 右下箭头的点击事件
            if (clickState == 0) {
                clickState = 1;

                if (clickListener != null) clickListener.onMarkerShown();
            } else {
                clickState = 0;
                if (clickListener != null) clickListener.onMarkerHidden();
            }
        } else { // 非当前展示页的点击事件
            // onPageSwitch fires only for a different page; setCurrentItem runs either way.
            if (index != viewPager.getCurrentItem()) {
                if (clickListener != null) clickListener.onPageSwitch();
            }

            viewPager.setCurrentItem(index);
        }
    }


    private void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setMarkerIndex(int markerIndex) {
        this.markerIndex = markerIndex;
    }

    public void setIndex(int viewIndex) {
        this.index = viewIndex;
    }

    public void setMarkerSize(int width, int height) {
        for (ImageView marker : new ImageView[]{leftMarkerView, rightMarkerView}) {
            marker.getLayoutParams().width = width;
            marker.getLayoutParams().height = height;
            marker.requestLayout();
        }
    }

    public void setMarkerDrawable(Drawable drawable) {
        // The same Drawable instance is shared by both markers.
        leftMarkerView.setImageDrawable(drawable);
        rightMarkerView.setImageDrawable(drawable);
    }


    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int id) {

        titleView.setText(id);
    }

    public void setTitleTextSize(int size) {

        // The size is in dp, so it does not follow the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setScaleEnable(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setMarkerDrawablePadding(int padding) {
        // Padding goes on the side facing the title: the right of the left marker and the left of
        // the right marker.
        leftMarkerView.setPadding(0, 0, padding, 0);
        rightMarkerView.setPadding(padding, 0,0,0);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setOnPagerTitleViewClickListener(OnMarkerClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        setTitleColor(ArgbEvaluatorHolder.eval(enterPercent, normalColor, selectedColor));
        // 变大
        if (scaleEnabled) {
            // Example: minScale 0.75 and enterPercent 0.4 give 0.75 + 0.25 × 0.4 = 0.85.
            titleView.setScaleX(minScale + (1.0f - minScale) * enterPercent);
            titleView.setScaleY(minScale + (1.0f - minScale) * enterPercent);
        }
        // Bold (unless switched off) is applied at any enter progress; onLeave restores the default typeface.
        titleView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        setTitleColor(ArgbEvaluatorHolder.eval(leavePercent, selectedColor, normalColor));
        // 变小
        if (scaleEnabled) {
            // Example: leavePercent 0.4 gives 1 − 0.25 × 0.4 = 0.9, reaching minScale at 1.
            titleView.setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
            titleView.setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
        }
        titleView.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // Only the right marker is shown, and only on the marker tab. The left marker's visibility
        // is not changed here.
        if (index == markerIndex) {
            rightMarkerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        // INVISIBLE keeps the marker's space, so the title does not shift between states.
        rightMarkerView.setVisibility(View.INVISIBLE);
    }


}
