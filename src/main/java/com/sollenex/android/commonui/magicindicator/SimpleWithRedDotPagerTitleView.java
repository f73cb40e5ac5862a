package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * 可切换字体颜色（线性切换），带未读红点
 */
public class SimpleWithRedDotPagerTitleView extends CommonPagerTitleView {

    private AppCompatTextView titleView;

    private ImageView unreadDot;

    private View rootView;

    private int selectedColor;
    private int normalColor;

    private int selectedStyle = Typeface.BOLD;
    private int normalStyle = Typeface.NORMAL;

    private int index;

    private int leftPadding;
    private int rightPadding;

    private ViewPager viewPager;

    private boolean smoothScroll = true;

    private boolean includeFontPadding = false;

    public interface OnTitleClickListener {
        void onPageSwitch();
    }

    private OnTitleClickListener clickListener;

    public interface OnDotHideListener {
        void onDotHidden();
    }

    private OnDotHideListener dotHideListener;

    private void initView() {
        // Inflated without a parent, so layout_* attributes on the layout's root are not applied.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_ui_simple_with_dot_title_layout, null);
        setContentView(rootView);
        titleView = (AppCompatTextView) findViewById(R.id.title_text);
        unreadDot = (ImageView) findViewById(R.id.title_unread);

        // A 6dp circle in the R.color.org color, built in code rather than from a resource.
        Drawable dot = DisplayUtils.createCircleDrawable(DisplayUtils.dipToPxInt(6));
        unreadDot.setImageDrawable(dot);

        setOnClickListener(this::onClick);
    }

    public SimpleWithRedDotPagerTitleView(Context context) {
        super(context);
        initView();
    }


    private void onClick(View v) {
        // setViewPager must be called first; viewPager is used without a null check.
        if (index != viewPager.getCurrentItem()) {
            if (clickListener != null) clickListener.onPageSwitch();
        }

        viewPager.setCurrentItem(index, smoothScroll);
    }

    public void setViewPagerSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }


    private void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setIndex(int viewIndex) {
        this.index = viewIndex;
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

    // 显示长度超过8时截断并加省略号（汉字按2计）
    public void setTitle(CharSequence title) {

        // A null or empty title leaves the current text unchanged.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // Han characters count 2, others 1. For "中文标题测试" (12 > 8) the count reaches 6 at the third
        // character, giving "中文标..." "abcde中fg" (9) passes 6 on 中 and gives "abcde...". A length
        // of exactly 8, like "abc中def", is kept whole.
        if (getDisplayLength(title) > 8) {
            int length = 0;
            for (int i = 0; i < title.length(); i++) {
                length += isChineseChar(title.charAt(i)) ? 2 : 1;
                if (length == 6) {
                    title = title.subSequence(0, i + 1) + "...";
                    break;
                } else if (length > 6) {
                    title = title.subSequence(0, i) + "...";
                    break;
                }
            }
        }

        titleView.setText(title);
    }

    private boolean isChineseChar(char c) {
        // Covers only U+4E00–U+9FBF. Other CJK characters and full-width punctuation count as 1.
        String regex = "[\\u4E00-\\u9FBF]+";
        return Pattern.compile(regex).matcher(String.valueOf(c)).find();
    }

    private int getDisplayLength(CharSequence title) {
        int length = 0;
        for (int i = 0; i < title.length(); i++) {
            length += isChineseChar(title.charAt(i)) ? 2 : 1;
        }
        return length;
    }

    public void setTextSize(int sp) {
        titleView.setTextSize(sp);
    }

    public void setIncludeFontPadding(boolean include) {
        includeFontPadding = include;
        titleView.setIncludeFontPadding(include);
    }


    public void setLeftPadding(int padding) {
        // Padding is applied only while includeFontPadding is true. Values stored earlier are not
        // applied when the flag is turned on later, so call setIncludeFontPadding(true) first.
        leftPadding = padding;
        if (includeFontPadding)
        titleView.setPadding(leftPadding, 0, rightPadding, 0);
    }

    public void setRightPadding(int padding) {
        rightPadding = padding;
        if (includeFontPadding)
        titleView.setPadding(leftPadding, 0, rightPadding, 0);
    }

    public void setTitle(@StringRes int id) {
        setTitle(getResources().getString(id));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void showUnreadDot() {
        // The dot is never shown for the current page.
        if (viewPager.getCurrentItem() != index) unreadDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        titleView.setTypeface(Typeface.defaultFromStyle(selectedStyle));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        titleView.setTypeface(Typeface.defaultFromStyle(normalStyle));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        setTitleColor(ArgbEvaluatorHolder.eval(enterPercent, normalColor, selectedColor));

        // The cap at 1 does not affect the check below. The dot hides once enterPercent exceeds
        // 0.1 / 1.06 ≈ 0.094.
        float a = enterPercent * 1.06f;
        if (a >= 1.0f) {
            a = 1.0f;
        }

        // 红点消失
        if (a > 0.1f && unreadDot.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the layout stable. The VISIBLE guard makes the listener fire once
            // per hide.
            unreadDot.setVisibility(View.INVISIBLE);
            if (dotHideListener != null) dotHideListener.onDotHidden();
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        setTitleColor(ArgbEvaluatorHolder.eval(leavePercent, selectedColor, normalColor));
    }
}
