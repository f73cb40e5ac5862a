/*
 * Tab title view for a pager indicator. It shows either text or, when the title starts with
 * "http", a remotely loaded image, along with an optional unread dot, live-status label and marker
 * arrow. The setters store sizes, colors, indexes and the ViewPager. applyLayout must run after
 * the title and sizes are set, because it measures the text at both sizes, chooses text or image
 * mode and places the dot, marker and margins. onEnter and onLeave then interpolate color, text
 * size or width, typeface, image size and marker size between the normal and selected states from
 * the scroll fraction. A click selects this page, or on the already selected marker tab flips a
 * toggle reported to the listener. The ViewPager must be set before clicks, applyLayout or
 * showRedDot.
 */
package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.jetbrains.annotations.NotNull;

public class SnowballPagerTitleView extends CommonPagerTitleView {

    private ViewPager viewPager;
    private View rootView;
    private AppCompatTextView titleText;
    private FrameLayout markerContainer;
    private ImageView leftMarker;
    private ImageView rightMarker;
    private ImageView unreadDot;
    private TextView liveStatusView;
    private ImageView titleImage;

    private OnPagerTitleViewClickListener pagerTitleListener;
    private OnRedDotDismissListener redDotDismissListener;

    /**
     * Position of this tab in the pager, compared against getCurrentItem in clicks, layout and
     * showRedDot.
     */
    private int index;
    /**
     * -1 (the constructor default) means no tab carries a marker. applyLayout then hides the
     * marker views and falls back to a 10dp padding.
     */
    private int markerIndex;
    /**
     * Taken from the drawable's intrinsic height, unless setMarkerHeight overrides it. onEnter and
     * onLeave scale it.
     */
    private int markerHeight;
    /**
     * Computed in applyLayout and used as the resting bottom margin of the right marker when fully
     * selected.
     */
    private int markerBottomMargin;
    private int markerOffset;
    /**
     * A non-empty value switches applyLayout to image mode and hides the text.
     */
    private String imageUrl;
    /**
     * Pixel widths of the title at the normal and selected sizes, filled by applyLayout.
     * Multi-character titles animate between them.
     */
    private int normalWidth;
    private int selectedWidth;
    private int normalTextSize;
    private int selectedTextSize;
    private int normalImageHeight;
    private int normalImageWidth;
    private int selectedImageHeight;
    private int selectedImageWidth;
    private int normalColor;
    private int selectedColor;
    private boolean smoothScroll;
    private int padding;
    /**
     * 0 means off and 1 means on. It flips on each click of the selected marker tab, and
     * resetClickState puts it back to 0.
     */
    private int clickToggleState;
    /**
     * Only becomes true when setTitle runs its truncation loop and meets a CJK character. It picks
     * the marker's vertical ratio in applyLayout.
     */
    private boolean hasChinese;

    private int markerWidth;

    public SnowballPagerTitleView(Context context) {
        super(context);

        smoothScroll = true;
        // Defaults are already in pixels, while setNormalTextSize and setSelectTextSize take dp
        // and convert them.
        normalTextSize = DisplayUtils.dipToPxInt(16.0f);
        selectedTextSize = DisplayUtils.dipToPxInt(30.0f);

        normalImageHeight = DisplayUtils.dipToPxInt(15.0f);
        // Image width keeps a fixed ratio to its height. For example, a 15px height gives (int)(15
        // * 3.8666666) = 57.
        normalImageWidth = (int) (normalImageHeight * 3.8666666f);
        selectedImageHeight = DisplayUtils.dipToPxInt(22.0f);
        selectedImageWidth = (int) (selectedImageHeight * 3.8666666f);
        markerWidth = DisplayUtils.dipToPxInt(10.0f);

        // Set before initViews so that a tab is treated as having no marker until setMarkerIndex
        // is called.
        markerIndex = -1;
        clickToggleState = 0;
        // Inflates and binds the child views. Every setter that touches a child relies on this
        // having run in the constructor.
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_ui_snowball_title_layout, null);
        setContentView(rootView);
        leftMarker = (ImageView) findViewById(R.id.title_img_left);
        rightMarker = (ImageView) findViewById(R.id.title_img_right);
        titleText = (AppCompatTextView) findViewById(R.id.title_text);
        unreadDot = (ImageView) findViewById(R.id.title_unread);
        liveStatusView = (TextView) findViewById(R.id.tv_live_status);
        markerContainer = (FrameLayout) findViewById(R.id.marker_container);
        titleImage = (ImageView) findViewById(R.id.title_img);

        // The unread dot is a 6dp circle drawable, set once here and then only shown or hidden.
        Drawable drawable = DisplayUtils.createCircleDrawable(DisplayUtils.dipToPxInt(6.0f));
        unreadDot.setImageDrawable(drawable);

        // The listener sits on the whole title view, so clicks anywhere in the tab reach
        // onItemClick.
        this.setOnClickListener(v -> {
            onItemClick(v);
        });
    }

    private void onItemClick(View v) {
        // Clicking the already selected marker tab toggles its state instead of switching pages
        if (index == markerIndex && viewPager.getCurrentItem() == markerIndex) {
            // Reached only when this tab is the marker tab and is already current. Each click
            // alternates onToggleOn and onToggleOff and does not touch the pager.
            if (clickToggleState == 0) {
                clickToggleState = 1;
                if (pagerTitleListener != null) {
                    pagerTitleListener.onToggleOn();
                }
            } else {
                clickToggleState = 0;
                if (pagerTitleListener != null) {
                    pagerTitleListener.onToggleOff();
                }
            }
            return;
        }
        // onSelectRequest fires only when a different page is current. setCurrentItem still runs
        // even if this page is already selected.
        if (index != viewPager.getCurrentItem() && pagerTitleListener != null) {
            pagerTitleListener.onSelectRequest();
        }
        viewPager.setCurrentItem(index, smoothScroll);
    }

    /**
     * Makes the next click on the selected marker tab report onToggleOn again, whatever the
     * previous toggle was.
     */
    public void resetClickState(){
        clickToggleState = 0;
    }

    private void setTitleColor(@ColorInt int color) {
        titleText.setTextColor(color);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMarkerIndex(int markerIndex) {
        this.markerIndex = markerIndex;
    }

    /**
     * Both markers share the drawable. A null drawable clears the images but leaves markerHeight
     * at its previous value.
     */
    public void setMarkerDrawable(Drawable drawable) {
        leftMarker.setImageDrawable(drawable);
        rightMarker.setImageDrawable(drawable);
        if (drawable != null) {
            markerHeight = drawable.getIntrinsicHeight();
        }
    }

    /** Overrides the height taken from the marker drawable. */
    public void setMarkerHeight(int markerHeight) {
        // Only takes effect for the marker animation if called after setMarkerDrawable, since that
        // call overwrites this value.
        this.markerHeight = markerHeight;
    }

    public void setMarkerOffset(int markerOffset) {
        this.markerOffset = markerOffset;
    }

    public void setMarkerDrawablePadding(int margin) {
        // The casts assume the marker views sit in LinearLayouts. The gap goes to the right of the
        // left marker and to the left of the marker container.
        LinearLayout.LayoutParams leftMarkerParams = (LinearLayout.LayoutParams) leftMarker.getLayoutParams();
        leftMarkerParams.rightMargin = margin;
        leftMarker.setLayoutParams(leftMarkerParams);

        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) markerContainer.getLayoutParams();
        containerParams.leftMargin = margin;
        markerContainer.setLayoutParams(containerParams);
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

    public void setTitle(CharSequence text) {
        // Null or empty titles are ignored and the previous title stays.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Reset for every new title, so a flag from an earlier truncated title does not carry
        // over.
        hasChinese = false;

        // A title starting with "http" is treated as an image URL
        if (text.toString().startsWith("http")) {
            // In image mode titleText keeps its old text, and applyLayout later loads this URL.
            imageUrl = text.toString();
        } else {
            // Width is counted in units: 2 per CJK character and 1 for anything else. LIMIT_SIZE
            // is the number of units kept when cutting.
            final int LIMIT_SIZE = 6;
            // Titles of up to 8 units stay whole, and only longer ones are cut to about 6 units
            // plus "...". For example, "ABCDEFGHI" (9 units) becomes "ABCDEF...".
            if (measureTextWidth(text) > LIMIT_SIZE + 2) {
                int sumSize = 0;
                for (int i = 0; i < text.length(); i++) {
                    boolean isChinese = isChineseChar(text.charAt(i));
                    if (isChinese) {
                        hasChinese = true;
                    }
                    sumSize += isChinese ? 2 : 1;
                    // Hitting exactly 6 keeps the current character. Overshooting means a 2-unit
                    // character crossed the limit, so it is dropped. For example, "A" followed by
                    // four CJK characters sums 1, 3, 5, 7 and keeps only the first three
                    // characters.
                    if (sumSize == LIMIT_SIZE) {
                        text = text.subSequence(0, i + 1) + "...";
                        break;
                    } else if (sumSize > LIMIT_SIZE) {
                        text = text.subSequence(0, i) + "...";
                        break;
                    }
                }
            }
            titleText.setText(text);
        }
    }

    public void setLiveStatusText(String liveStatusText) {
        // Empty text clears and collapses the label (GONE), so it takes no space. Otherwise the
        // label is shown and its margin is recalculated.
        if (TextUtils.isEmpty(liveStatusText)) {
            liveStatusView.setText("");
            liveStatusView.setVisibility(GONE);
        } else {
            liveStatusView.setText(liveStatusText);
            liveStatusView.setVisibility(VISIBLE);
            updateLiveStatusMargin();
        }
    }

    public void setLiveStatusGradientDrawable(GradientDrawable gradientDrawable) {
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            liveStatusView.setBackground(gradientDrawable);
        } else {
            liveStatusView.setBackgroundDrawable(gradientDrawable);
        }
    }

    public void setLiveStatusOnClickEvent(OnClickListener onClickEvent) {
        liveStatusView.setOnClickListener(onClickEvent);
    }

    private void updateLiveStatusMargin() {
        // Posted to titleText so that the margin is worked out after pending layout has applied
        // the latest text and typeface.
        if (liveStatusView.getVisibility() == VISIBLE) {
            titleText.post(() -> adjustLiveStatusBottomMargin());
        }
    }

    private void adjustLiveStatusBottomMargin() {
        // The margin derives from the title's glyph bounds height minus 14dp when bold or 9dp
        // otherwise, and it can come out negative. The typeface is compared by reference with the
        // value that onEnter and onLeave set.
        String titleString = titleText.getText().toString();
        Rect rect = new Rect();
        titleText.getPaint().getTextBounds(titleString, 0, titleString.length(), rect);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) liveStatusView.getLayoutParams();
        if (titleText.getPaint().getTypeface() == Typeface.DEFAULT_BOLD) {
            params.bottomMargin = rect.height() - DisplayUtils.dipToPxInt(14.0f);
        } else {
            params.bottomMargin = rect.height() - DisplayUtils.dipToPxInt(9.0f);
        }
        liveStatusView.setLayoutParams(params);
    }

    private boolean isChineseChar(char c) {
        // Matches one character against the CJK Unified Ideographs block U+4E00 to U+9FBF. Other
        // scripts count as width 1.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
        Matcher matcher = pattern.matcher(String.valueOf(c));
        return matcher.find();
    }

    /**
     * Sums the same 2-or-1 units that setTitle uses, so an empty title measures 0.
     */
    private int measureTextWidth(CharSequence text) {
        int sumSize = 0;
        for (int i = 0; i < text.length(); i++) {
            boolean isChinese = isChineseChar(text.charAt(i));
            sumSize += isChinese ? 2 : 1;
        }
        return sumSize;
    }

    public void setTitle(@StringRes int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * Takes dp and stores pixels. Widths measured by applyLayout only change when applyLayout runs
     * again.
     */
    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = DisplayUtils.dipToPxInt((float) normalTextSize);
    }

    public void setSelectTextSize(int selectedTextSize) {
        this.selectedTextSize = DisplayUtils.dipToPxInt((float) selectedTextSize);
    }

    /**
     * Stored only, then applied by applyLayout as the root view's left and right margin. This
     * one-argument form is separate from View.setPadding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setViewPagerSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public void setOnPagerTitleViewClickListener(OnPagerTitleViewClickListener onPagerTitleViewClickListener) {
        this.pagerTitleListener = onPagerTitleViewClickListener;
    }

    public void setOnRedDotDismissListener(OnRedDotDismissListener redDotDismissListener) {
        this.redDotDismissListener = redDotDismissListener;
    }

    public void showRedDot() {
        // The dot is not shown on the current tab. Nothing happens if this tab is selected.
        if (viewPager.getCurrentItem() != index) {
            unreadDot.setVisibility(VISIBLE);
        }
    }

    public void hideRedDot() {
        // INVISIBLE keeps the dot's space in the layout, and no dismiss callback fires here.
        unreadDot.setVisibility(INVISIBLE);
    }

    private void setImageSize(int imageWidth, int imageHeight) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleImage.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        titleImage.setLayoutParams(layoutParams);
    }

    public void applyLayout() {
        // Reads the text currently in titleText, which in image mode may be an earlier or empty
        // title.
        String titleString = this.titleText.getText().toString();

        // Measure the title width at normal and selected text sizes
        AppCompatTextView textView = new AppCompatTextView(getContext());
        // A detached scratch view whose paint is used to measure the title at each size without
        // resizing the visible text.
        textView.setIncludeFontPadding(false);
        textView.setText(titleString);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        normalWidth = (int) textView.getPaint().measureText(titleString);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        selectedWidth = (int) textView.getPaint().measureText(titleString);

        if (!TextUtils.isEmpty(imageUrl)) {
            this.titleText.setVisibility(GONE);
            titleImage.setVisibility(VISIBLE);
            // The bitmap arrives asynchronously and is set whenever the observer fires. The image
            // size is chosen now from the current selection.
            ImageLoader.INSTANCE.load(new ImageRequest2().url(imageUrl)).subscribeWith(new BitmapObserver() {
                @Override
                public void onBitmap(@NotNull Bitmap bitmap) {
                    titleImage.setImageBitmap(bitmap);
                }
            });
            if (index == viewPager.getCurrentItem()) {
                setImageSize(selectedImageWidth, selectedImageHeight);
            } else {
                setImageSize(normalImageWidth, normalImageHeight);
            }
        } else {
            titleImage.setVisibility(GONE);
            this.titleText.setVisibility(VISIBLE);
        }
        if (this.titleText.getVisibility() == VISIBLE) {
            // A single-character title is animated by text size in the scroll callbacks. Longer
            // titles go through uniform auto-size with both sizes and are animated by width
            // instead.
            if (titleString.length() == 1) {
                // Auto-size is turned off so the explicit sizes below take effect. The title
                // starts at the normal size and jumps to the selected size if this tab is current.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(this.titleText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                if (index == viewPager.getCurrentItem()) {
                    this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                }
            } else {
                // The step of 1px lets the text settle at any whole pixel size between normal and
                // selected as onEnter and onLeave change the view's width.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.titleText, normalTextSize, selectedTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
            }
        }
        float marginRatioY = hasChinese ? 0.5f : 0.375f;
        // The expression reduces to selectedTextSize * ratio + markerOffset. For example, 30px
        // with no CJK gives (int)11.25 = 11, and with CJK gives 15, plus the offset.
        markerBottomMargin = (int) ((normalTextSize + (selectedTextSize - normalTextSize) * 1.0f) * marginRatioY) + markerOffset;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) unreadDot.getLayoutParams();
        // The dot's margins place it past the right edge and above the content at its normal size:
        // the image size in image mode, or the normal text width and size otherwise.
        if (this.titleImage.getVisibility() == View.VISIBLE) {
            params.bottomMargin = normalImageHeight;
            params.leftMargin = normalImageWidth;
        } else {
            params.bottomMargin = normalTextSize;
            params.leftMargin = normalWidth;
        }
        unreadDot.setLayoutParams(params);
        int padding = this.padding;
        // With no marker tab, both marker views collapse, and a padding of 0 is replaced by 10dp.
        if (markerIndex == -1) {
            this.leftMarker.setVisibility(GONE);
            this.markerContainer.setVisibility(GONE);
            if (padding == 0) {
                padding = DisplayUtils.dipToPxInt(10.0f);
            }
        }
        // Margins are applied only when the root sits in a FrameLayout; otherwise the padding is
        // ignored.
        if (rootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            rootParams.leftMargin = padding;
            rootParams.rightMargin = padding;
            rootView.setLayoutParams(rootParams);
        }
        updateLiveStatusMargin();
    }

    /**
     * enterPercent rises from 0 to 1 as this tab becomes selected. Scale is boosted by 1.06 and
     * capped at 1, so full size is reached near 0.943. For example, 0.5 gives 0.53.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        setTitleColor(ArgbEvaluatorHolder.eval(enterPercent, normalColor, selectedColor));
        float scale = enterPercent * 1.06f;
        if (scale >= 1f) {
            scale = 1.0f;
        }
        if (this.titleText.getVisibility() == View.VISIBLE) {
            if (titleText.getText().toString().length() == 1) {
                // Size interpolates linearly. For example, with normal 16px, selected 30px and
                // scale 0.5, the result is 16 + 14 * 0.5 = 23px.
                int dis = (int) (normalTextSize + (selectedTextSize - normalTextSize) * scale);
                this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dis);
            } else {
                int width = this.titleText.getWidth();
                int newWidth = (int) (normalWidth + (selectedWidth - normalWidth) * scale);
                // Width is set only when it changes, since each setWidth requests a new layout.
                if (newWidth != width) {
                    this.titleText.setWidth(newWidth);
                }
            }
            // Bold switches on past scale 0.1. onLeave switches back to normal only past leavePercent
            // 0.9.
            if (Math.abs(scale) > 0.1) {
                // abs is applied, but scale is never negative for enterPercent in 0 to 1.
                this.titleText.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                this.titleText.setTypeface(Typeface.DEFAULT);
            }
        }
        if (this.titleImage.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleImage.getLayoutParams();
            int oldWidth = params.width;
            int oldHeight = params.height;
            int newWidth = (int) (normalImageWidth + (selectedImageWidth - normalImageWidth) * scale);
            int newHeight = (int) (normalImageHeight + (selectedImageHeight - normalImageHeight) * scale);
            if (oldWidth != newWidth) {
                params.width = newWidth;
            }
            if (oldHeight != newHeight) {
                params.height = newHeight;
            }
            titleImage.setLayoutParams(params);
        }
        // Once scale passes 0.1 the dot is hidden. The listener is told only on that transition,
        // because the dot is then no longer visible.
        if (scale > 0.1f && unreadDot.getVisibility() == View.VISIBLE) {
            unreadDot.setVisibility(View.INVISIBLE);
            if (redDotDismissListener != null) {
                redDotDismissListener.onDismiss();
            }
        }

        // The marker grows from 0 to markerWidth by markerHeight. Its bottom margin rises from
        // markerBottomMargin minus half the height to markerBottomMargin. For example, with a 20px
        // height and a margin of 11, it goes from 1 to 11.
        if (index == markerIndex) {
            if (rightMarker.getVisibility() != View.VISIBLE) {
                rightMarker.setVisibility(View.VISIBLE);
            }
            boolean paramsChanged = false;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightMarker.getLayoutParams();
            int oldWidth = params.width;
            int oldHeight = params.height;
            int bottomMargin = params.bottomMargin;

            int newWidth = (int) (markerWidth * scale);
            int newHeight = (int) (markerHeight * scale);
            int marginBottom = (int) (markerBottomMargin - markerHeight * (1 - scale) * 0.5f);

            if (newWidth != oldWidth) {
                params.width = newWidth;
                paramsChanged = true;
            }
            if (newHeight != oldHeight) {
                params.height = newHeight;
                paramsChanged = true;
            }
            if (marginBottom != bottomMargin) {
                params.bottomMargin = marginBottom;
                paramsChanged = true;
            }
            // Layout params are reapplied only when a value changed, to avoid a layout request on
            // every scroll frame.
            if (paramsChanged) {
                rightMarker.setLayoutParams(params);
            }

            LinearLayout.LayoutParams markerContainerParam = (LinearLayout.LayoutParams) markerContainer.getLayoutParams();
            int oldMargin = markerContainerParam.rightMargin;
            // The container's right margin widens from 0 to 10dp along with the marker.
            int newMargin = DisplayUtils.dipToPxInt(10 * scale);
            if (newMargin != oldMargin) {
                markerContainerParam.rightMargin = newMargin;
                markerContainer.setLayoutParams(markerContainerParam);
            }
        }
        updateLiveStatusMargin();
    }

    /**
     * leavePercent rises from 0 to 1 as this tab loses selection. Sizes run back from selected to
     * normal linearly, with no 1.06 boost.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        setTitleColor(ArgbEvaluatorHolder.eval(leavePercent, selectedColor, normalColor));

        if (this.titleText.getVisibility() == View.VISIBLE) {
            if (titleText.getText().toString().length() == 1) {
                int dis = (int) (selectedTextSize - (selectedTextSize - normalTextSize) * (leavePercent));
                this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dis);
            } else {
                int width = this.titleText.getWidth();
                int newWidth = (int) (selectedWidth - (selectedWidth - normalWidth) * (leavePercent));
                if (newWidth != width) {
                    this.titleText.setWidth(newWidth);
                }
            }
            // The threshold sits at 0.9 rather than 0.1, so the leaving tab stays bold for most of
            // the swipe.
            if (Math.abs(leavePercent) > 0.9) {
                this.titleText.setTypeface(Typeface.DEFAULT);
            } else {
                this.titleText.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        if (this.titleImage.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleImage.getLayoutParams();
            int oldWidth = params.width;
            int oldHeight = params.height;
            int newWidth = (int) (selectedImageWidth - (selectedImageWidth - normalImageWidth) * (leavePercent));
            int newHeight = (int) (selectedImageHeight - (selectedImageHeight - normalImageHeight) * (leavePercent));
            if (oldWidth != newWidth) {
                params.width = newWidth;
            }
            if (oldHeight != newHeight) {
                params.height = newHeight;
            }
            titleImage.setLayoutParams(params);
        }
        // The marker shrinks only if it is visible. Scale is 1 - leavePercent, and the bottom
        // margin drops by up to half the marker height, mirroring onEnter.
        if (index == markerIndex && rightMarker.getVisibility() == View.VISIBLE) {
            float scale = 1 - leavePercent;
            boolean paramsChanged = false;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightMarker.getLayoutParams();
            int oldWidth = params.width;
            int oldHeight = params.height;
            int bottomMargin = params.bottomMargin;

            int newWidth = (int) (markerWidth * scale);
            int newHeight = (int) (markerHeight * scale);
            int marginBottom = (int) (markerBottomMargin - markerHeight * (leavePercent) * 0.5f);

            if (newWidth != oldWidth) {
                params.width = newWidth;
                paramsChanged = true;
            }
            if (newHeight != oldHeight) {
                params.height = newHeight;
                paramsChanged = true;
            }
            if (marginBottom != bottomMargin) {
                params.bottomMargin = marginBottom;
                paramsChanged = true;
            }
            if (paramsChanged) {
                rightMarker.setLayoutParams(params);
            }

            LinearLayout.LayoutParams markerContainerParam = (LinearLayout.LayoutParams) markerContainer.getLayoutParams();
            int oldMargin = markerContainerParam.rightMargin;
            int newMargin = DisplayUtils.dipToPxInt(10 * scale);
            if (newMargin != oldMargin) {
                markerContainerParam.rightMargin = newMargin;
                markerContainer.setLayoutParams(markerContainerParam);
            }
        }
        updateLiveStatusMargin();
    }

    /**
     * Hides the marker without collapsing its space and resets the container margin to 0, matching
     * the end state of onLeave.
     */
    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        if (rightMarker.getVisibility() == View.VISIBLE) {
            rightMarker.setVisibility(INVISIBLE);
            LinearLayout.LayoutParams markerContainerParam = (LinearLayout.LayoutParams) markerContainer.getLayoutParams();
            int oldMargin = markerContainerParam.rightMargin;
            if (oldMargin != 0) {
                markerContainerParam.rightMargin = 0;
                markerContainer.setLayoutParams(markerContainerParam);
            }
        }
    }

    /**
     * onSelectRequest fires for clicks that switch to this page. The toggle pair fires for
     * repeated clicks on the selected marker tab.
     */
    public interface OnPagerTitleViewClickListener {
        void onSelectRequest();
        void onToggleOn();
        void onToggleOff();
    }

    /**
     * Called only when scrolling into this tab hides a visible unread dot, not when hideRedDot is
     * called.
     */
    public interface OnRedDotDismissListener {
        void onDismiss();
    }
}
