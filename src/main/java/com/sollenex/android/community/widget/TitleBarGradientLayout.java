/*
 * Hosts a page under an overlay toolbar whose background, status bar color, icons and text colors
 * change as the content scrolls. initViews inflates the toolbar, reads the XML attributes and
 * calls applyTheme once, which shows the transparent look with the toolbar background at alpha 0.
 * The owner then feeds scroll distances to onScroll, which fades the background and status bar
 * with distance and switches icons and colors between the transparent and opaque sets at 48dp. The
 * setters only store values, so applyTheme must run again before they show. The context must be an
 * Activity, because getActivity casts it.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rensara.design.util.ResourceUtils;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.temp.AppBaseActivity;

import java.util.Locale;

public class TitleBarGradientLayout extends FrameLayout {

    /**
     * Zero means no color, because applyTheme and setTitleLayoutBackgroundColor both skip a zero
     * value.
     */
    private int titleBarBackgroundColor;

    private int titleTransparentColor;
    private int titleOpaqueColor;

    private int rightTextTransparentColor;
    private int rightTextOpaqueColor;

    private Drawable titleBarBackground;
    private Drawable navigationIconTransparent;
    private Drawable navigationIconOpaque;

    private Drawable imageLogo;

    private ImageView backImage;
    private ImageView logoImage;
    private TextView titleText;
    private TextView rightText;
    private Toolbar toolbar;

    private ImageView rightImage;
    private Drawable rightIcon;
    private Drawable shareIcon;

    private BackClickListener backClickListener;

    /**
     * Guards showRightIcon so that only its first call has an effect.
     */
    private boolean rightMenuShown = false;

    /**
     * Holds the alpha from the latest onScroll, which applyStatusBarAlpha reuses. It stays 0 until
     * the first scroll.
     */
    private float scrollAlpha;

    /**
     * Reapplies the status bar tint from the stored scroll alpha rather than from a current
     * offset, then sets light status bar mode.
     */
    public void applyStatusBarAlpha() {
        StatusBarUtil2.setStatusBarColor(getActivity(), alphaColor(scrollAlpha));
        StatusBarUtil2.setStatusBarLightMode(getActivity().getWindow());
    }

    public void setStatusBar(boolean isTransparent) {
        // Makes the window transparent and, when the host is an AppBaseActivity, marks its status
        // bar color as already set.
        StatusBarUtil2.applyTransparentWindow(getActivity(), true);
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).setStatusBarColorSet(true);
        }
    }

    public interface BackClickListener {
        void onBackClick();
    }

    public interface ActionClickListener {

        void onClick();
    }

    public TitleBarGradientLayout(@NonNull Context context) {
        super(context);
        initViews(null);
    }

    public TitleBarGradientLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public TitleBarGradientLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }


    public void setOnTitleBarClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /**
     * The content is added after the inflated toolbar, so it is drawn above the toolbar wherever
     * the two overlap.
     */
    public void setContentView(View view) {
        addView(view);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setNavigationIconTransparent(Drawable navigationIconTransparent) {
        this.navigationIconTransparent = navigationIconTransparent;
    }

    public void setNavigationIconOpaque(Drawable navigationIconOpaque) {
        this.navigationIconOpaque = navigationIconOpaque;
    }

    public void setTitleTransparentColor(@ColorInt int color) {
        this.titleTransparentColor = color;
    }

    public void setTitleOpaqueColor(@ColorInt int color) {
        this.titleOpaqueColor = color;
    }

    public void setRightTextTransparentColor(@ColorInt int color) {
        this.rightTextTransparentColor = color;
    }

    public void setRightTextOpaqueColor(@ColorInt int color) {
        this.rightTextOpaqueColor = color;
    }

    public void setTitleTransparentColorResource(int colorResId) {
        this.titleTransparentColor = ContextCompat.getColor(getContext(), colorResId);
    }

    public void setTitleOpaqueColorResource(int colorResId) {
        this.titleOpaqueColor = ContextCompat.getColor(getContext(), colorResId);
    }

    public void setTitleBarBackground(Drawable titleBarBackground) {
        this.titleBarBackground = titleBarBackground;
    }

    public void setTitleBarBackgroundColor(@ColorInt int color) {
        this.titleBarBackgroundColor = color;
    }

    public void setTitleBarBackgroundColorResource(int colorResId) {
        this.titleBarBackgroundColor = ContextCompat.getColor(getContext(), colorResId);
    }

    public void setImageLogo(Drawable imageLogo) {
        this.imageLogo = imageLogo;
    }

    public void showRightText(CharSequence text, ActionClickListener listener) {
        rightImage.setVisibility(GONE);
        rightText.setVisibility(VISIBLE);
        rightText.setText(text);
        rightText.setOnClickListener(v -> notifyRightTextClick(listener, v));
    }

    private static void notifyRightTextClick(ActionClickListener listener, View v) {
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Later calls return early. The item's icon is kept for the scrolled state. Only an item
     * titled "分享" gets a share drawable, which is shown now and again whenever onScroll reports
     * the top.
     */
    public void showRightIcon(MenuItem item, ActionClickListener listener) {
        if (rightMenuShown) {
            return;
        }
        rightMenuShown = true;

        rightImage.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);

        rightIcon = item.getIcon();
        if ("分享".equals(item.getTitle())) {
            shareIcon = ResourceUtils.getDrawable(getActivity(), R.drawable.hot_audio_share);
            rightImage.setImageDrawable(shareIcon);
        }

        rightImage.setOnClickListener(v -> notifyRightIconClick(listener, v));
    }

    private static void notifyRightIconClick(ActionClickListener listener, View v) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_layout_title_gradient_container, this);

        toolbar = findViewById(R.id.widget_toolbar);

        backImage = findViewById(R.id.widget_image_back);
        logoImage = findViewById(R.id.widget_image_logo);
        titleText = findViewById(R.id.widget_tv_title);
        rightText = findViewById(R.id.widget_tv_right);

        rightImage = findViewById(R.id.widget_image_right);

        // Gives the toolbar the custom action bar height and a top margin equal to the status bar
        // height, so it sits below a transparent status bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.custom_action_bar_height)
        );
        layoutParams.setMargins(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
        toolbar.setLayoutParams(layoutParams);

        if (attrs != null) {
            // Attributes are read by index into the styleable array. Each missing color defaults
            // to 0, and the array is recycled once read.
            TypedArray ar = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarGradientLayout);
            titleBarBackgroundColor = ar.getColor(5, 0);
            titleTransparentColor = ar.getColor(4, 0);
            titleOpaqueColor = ar.getColor(3, 0);
            navigationIconTransparent = ar.getDrawable(1);
            navigationIconOpaque = ar.getDrawable(0);
            String title = ar.getString(2);
            titleText.setText(title);
            ar.recycle();
        }
        // 主题变化
        applyTheme();
        bindListeners();
    }

    public void applyTheme() {
        backImage.setImageDrawable(navigationIconTransparent);
        titleText.setTextColor(titleTransparentColor);
        rightText.setTextColor(rightTextTransparentColor);
        if (imageLogo != null) {
            titleText.setVisibility(GONE);
            logoImage.setVisibility(VISIBLE);
            logoImage.setImageDrawable(imageLogo);
        } else {
            titleText.setVisibility(VISIBLE);
            logoImage.setVisibility(GONE);
        }

        // A drawable background and a background color can both be set. The color is applied
        // second and replaces the drawable, and either one starts fully transparent.
        if (titleBarBackground != null) {
            titleBarBackground.setAlpha(0);
            toolbar.setBackgroundDrawable(titleBarBackground);
        }
        if (titleBarBackgroundColor != 0) {
            toolbar.setBackgroundColor(titleBarBackgroundColor);
            toolbar.getBackground().setAlpha(0);
        }
    }

    /**
     * Treats dy as the distance from the top and isTopAfter as whether the content is back at the
     * top. Up to 48dp away from the top, only the background color is reapplied. Past 48dp, the
     * opaque icon and colors are used. At the top within 48dp, the transparent ones return. When
     * isTopAfter is true and dy exceeds 48dp, no branch runs.
     */
    public void onScroll(int dx, int dy, boolean isTopAfter) {
        float scrollMaxHeight = DisplayUtils.dipToPx(getContext(), 48.0F);
        // 滑动距离上限：48dp + 状态栏高度
        float realScrollMax = StatusBarUtil2.getStatusBarHeight(getContext()) + scrollMaxHeight;

        if (!isTopAfter && dy <= scrollMaxHeight) {

            setTitleLayoutBackgroundColor(titleBarBackgroundColor);

        } else if (!isTopAfter && dy > scrollMaxHeight) {

            setBackImageDrawable(navigationIconOpaque);
            setTitleTextColor(titleOpaqueColor);
            setRightTextColor(rightTextOpaqueColor);
            rightImage.setImageDrawable(rightIcon);

        } else if (isTopAfter && dy <= scrollMaxHeight) {

            setBackImageDrawable(navigationIconTransparent);
            setTitleTextColor(titleTransparentColor);
            setRightTextColor(rightTextTransparentColor);
            rightImage.setImageDrawable(shareIcon);
        }

        // 算出一个 0-1 的百分比，进行颜色的变化
        float alpha = Math.min(Math.abs(dy) / realScrollMax, 1.0f);

        LogManager.INSTANCE.debug("onScroll alpha = " + alpha + ", dy = " + dy);

        // The fade limit is 48dp plus the status bar height. With 144px and a 72px status bar the
        // limit is 216px, so dy = 108 gives alpha 0.5 and a background alpha of round(127.5) =
        // 128. A dy of 216 or more, or of -216 or less, gives 255.
        this.toolbar.getBackground().setAlpha(Math.round(alpha * 255));

        StatusBarUtil2.setStatusBarColor(getActivity(), alphaColor(alpha));
        StatusBarUtil2.setStatusBarLightMode(getActivity().getWindow());
        // At alpha 0 the window is put back into transparent mode, on top of the tint just set.
        if (alpha == 0) {
            StatusBarUtil2.applyTransparentWindow(getActivity(), true);
        }

        scrollAlpha = alpha;
    }


    private int alphaColor(float alpha) {
        // Builds an ARGB string from the alpha as two hex digits, padded below 16, followed by the
        // theme navigation color's hex with its first two digits, its alpha, dropped. For alpha
        // 0.5 and theme color 0xFF112233 the result is #80112233.
        String alphaStr = Integer.toString(Math.round(alpha * 255), 16);
        if (alphaStr.length() == 1) {
            alphaStr = "0" + alphaStr;
        }

        String color = Integer.toHexString(ResourceUtil.getThemeColor(R.attr.attr_nav_color, getActivity()));

        return Color.parseColor(String.format(Locale.CHINA, "#%s%s", alphaStr, color.substring(2)));
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    private void bindListeners() {
        backImage.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        // Back taps are forwarded only when a listener was registered through
        // setOnTitleBarClickListener.
        if (backClickListener != null) {
            backClickListener.onBackClick();
        }
    }

    private void setBackImageDrawable(Drawable drawable) {
        backImage.setImageDrawable(drawable);
    }

    private void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    private void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    private void setTitleLayoutBackgroundColor(int color) {
        if (color != 0) {
            toolbar.setBackgroundColor(color);
        }
    }
}
