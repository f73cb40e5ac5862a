/*
 * A settings-row widget that inflates view_preferenceitem into itself and shows a title with
 * trailing content picked by the sbPreferenceType attribute: text with an arrow, a switch, or an
 * icon. Each constructor first fills the style fields from XML in readAttributes, then initViews
 * inflates the layout and applies those fields once. The public setters change the child views
 * after that, and they rely on the views that initViews has already found. The size, color and
 * text setters also write back to the fields, while the visibility, image and listener setters
 * touch only the views.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PreferenceItem extends RelativeLayout {

    /**
     * initViews compares the int read from sbPreferenceType with these constants, so they must
     * match that attribute's values; any other number takes the default branch and leaves the
     * layout's own visibilities.
     */
    private static final int PREFERENCE_ITEM_ARRAW = 0;
    private static final int PREFERENCE_ITEM_SWITCH = 1;
    private static final int PREFERENCE_ITEM_IMAGE = 2;

    private TextView titleView;
    private TextView textView;
    private SimpleDraweeView iconView;
    private View topShadowView, bottomShadowView, dividerView;
    private ImageView arrowView;
    private SwitchButton switchButton;

    /**
     * ItemType has SOURCE retention, so nothing checks this at runtime and any int from XML can
     * land here.
     */
    private
    @ItemType
    int type = PREFERENCE_ITEM_ARRAW;
    /**
     * These ResourceUtil defaults are resolved before readAttributes runs, so they act as its
     * fallbacks; sizes are in pixels.
     */
    private float titleTextSize = ResourceUtil.getDimension(R.dimen.preference_item_default_title_size), textTextSize = ResourceUtil.getDimension(R.dimen.preference_item_default_text_size);
    private int titleTextColor = ResourceUtil.getColor(R.color.dj_text_level1_color), textTextColor = ResourceUtil.getColor(R.color.dj_text_level2_color);
    private boolean showTopShadow = true, showBottomShadow = true, showDivider = false;
    private String titleText, text;
    private boolean checked = false;

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be read before initViews, because initViews copies the fields onto
        // the new views only once.
        readAttributes(attrs);
        initViews();
    }

    public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews();
    }

    private void initViews() {
        View contentView = inflate(getContext(), R.layout.view_preferenceitem, this);
        titleView = contentView.findViewById(R.id.tv_title);
        textView = contentView.findViewById(R.id.tv_text);
        topShadowView = contentView.findViewById(R.id.v_top_shadow);
        bottomShadowView = contentView.findViewById(R.id.v_bottom_shadow);
        dividerView = contentView.findViewById(R.id.v_divider);
        switchButton = contentView.findViewById(R.id.switcher);
        iconView = contentView.findViewById(R.id.image_icon);
        arrowView = contentView.findViewById(R.id.next_arrow);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setTextColor(titleTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTextSize);
        textView.setTextColor(textTextColor);
        topShadowView.setVisibility(showTopShadow ? VISIBLE : GONE);
        bottomShadowView.setVisibility(showBottomShadow ? VISIBLE : GONE);
        dividerView.setVisibility(showDivider ? VISIBLE : GONE);
        // A null or empty attribute string becomes empty text.
        titleView.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
        switchButton.setChecked(checked);

        // The arrow type shows the text and hides the switch. The image type hides the text and
        // shows the icon. The switch type hides the arrow and text and shows the switch.
        switch (type) {
            case PREFERENCE_ITEM_ARRAW:
                textView.setVisibility(VISIBLE);
                switchButton.setVisibility(GONE);
                break;
            case PREFERENCE_ITEM_IMAGE:
                textView.setVisibility(GONE);
                iconView.setVisibility(VISIBLE);
                break;
            case PREFERENCE_ITEM_SWITCH:
                arrowView.setVisibility(GONE);
                textView.setVisibility(View.GONE);
                switchButton.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        // This runs after the RelativeLayout constructor has applied any XML background, so white
        // replaces it.
        setBackgroundColor(ResourceUtil.getColor(R.color.white));
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceItem);
        // Each getter returns its fallback when the attribute is absent, and getDimension yields
        // pixels to match the COMPLEX_UNIT_PX used in initViews.
        titleTextSize = a.getDimension(R.styleable.PreferenceItem_sbPreferenceTitleTextSize, titleTextSize);
        titleTextColor = a.getColor(R.styleable.PreferenceItem_sbPreferenceTitleTextColor, titleTextColor);
        textTextSize = a.getDimension(R.styleable.PreferenceItem_sbPreferenceTextTextSize, textTextSize);
        textTextColor = a.getColor(R.styleable.PreferenceItem_sbPreferenceTextTextColor, textTextColor);
        showTopShadow = a.getBoolean(R.styleable.PreferenceItem_sbPreferenceShowTopShadow, showTopShadow);
        showBottomShadow = a.getBoolean(R.styleable.PreferenceItem_sbPreferenceShowBottomShadow, showBottomShadow);
        showDivider = a.getBoolean(R.styleable.PreferenceItem_sbPreferenceShowDivider, showDivider);
        titleText = a.getString(R.styleable.PreferenceItem_sbPreferenceTitleText);
        text = a.getString(R.styleable.PreferenceItem_sbPreferenceTextText);
        type = a.getInt(R.styleable.PreferenceItem_sbPreferenceType, PREFERENCE_ITEM_ARRAW);
        checked = a.getBoolean(R.styleable.PreferenceItem_sbPreferenceChecked, false);
        a.recycle();
    }

    /**
     * The size is taken in pixels, not sp.
     */
    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    public void setTitleTextColor(@ColorInt int titleTextColor) {
        this.titleTextColor = titleTextColor;
        titleView.setTextColor(titleTextColor);
    }

    public void setTextTextSize(float textTextSize) {
        this.textTextSize = textTextSize;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTextSize);
    }

    public void setTextTextColor(@ColorInt int textTextColor) {
        this.textTextColor = textTextColor;
        textView.setTextColor(textTextColor);
    }

    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        titleView.setText(titleText);
    }

    /**
     * The shadow setters change only the view, so showTopShadow and showBottomShadow keep their
     * attribute values.
     */
    public void setBottomShadowVisibility(int visibility) {
        bottomShadowView.setVisibility(visibility);
    }

    public void setTopShadowVisibility(int visibility) {
        topShadowView.setVisibility(visibility);
    }

    /**
     * Hiding the arrow pins the text to the parent's right edge through ALIGN_PARENT_RIGHT, and
     * setLayoutParams reapplies the rules so the layout is redone.
     */
    public void setArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();

        if (visibility == GONE) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        textView.setLayoutParams(layoutParams);
    }

    public void setImageUri(Uri uri) {
        iconView.setImageURI(uri);
    }

    public void setImage(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setOnTitleClickListener(OnClickListener onClickListener) {
        titleView.setOnClickListener(onClickListener);
    }

    /**
     * This listener covers the whole row, while the title and text listeners make those child
     * views clickable, so they consume taps inside them.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    public void setOnTextClickListener(OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
    }

    public void setOnSwitchChangeListener(final SwitchButton.OnSwitchChangeListener onCheckedChangeListener) {
        // The listener is written straight into the SwitchButton's field, replacing any earlier
        // one.
        switchButton.switchChangeListener = onCheckedChangeListener;
    }

    public void setSwitchChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    /**
     * item_inner_divider is looked up on each call and is separate from the divider controlled by
     * showDivider.
     */
    public void setInnerDividerVisibility(int visibilty) {
        findViewById(R.id.item_inner_divider).setVisibility(visibilty);
    }

    @IntDef({PREFERENCE_ITEM_ARRAW, PREFERENCE_ITEM_SWITCH, PREFERENCE_ITEM_IMAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }
}
