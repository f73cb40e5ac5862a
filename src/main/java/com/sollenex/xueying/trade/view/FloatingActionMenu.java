/*
 * Builds a vertical strip with a one-pixel horizontal divider on top and a horizontal row of item
 * cells below it. Each cell shows an icon, from a resource or loaded from a URL, with a title to
 * its right. Theme attributes are read once at construction and give the item background, the
 * divider drawable and the title colour. addItem goes through addItemDefaultStyle and
 * addItemStyled to createItemView. That method picks the background and text colour, puts vertical
 * dividers between items, and sends taps to the listener by the item id stored as a tag.
 * removeAllItems clears the row but keeps the top divider.
 */
package com.sollenex.xueying.trade.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.xueying.trade.R;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class FloatingActionMenu extends LinearLayout {

    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(int itemId);
    }

    private LinearLayout menuContainer;

    /**
     * A field initializer runs before the constructor body, so this array is ready when initLayout
     * reads it. Indices 0 to 2 follow the order of this array. It is recycled after the first
     * read.
     */
    private TypedArray styleAttributes = getContext().getTheme().obtainStyledAttributes(new int[] {
            R.attr.attr_bg_selector, // ID = 0
            R.attr.attr_bg, // ID = 1
            R.attr.attr_text_level1_color  // ID = 2
    });

    /**
     * Resource ids taken from the theme; each is 0 when its attribute is not set.
     */
    private int itemBackgroundResId;
    private int dividerBackgroundResId;
    private int titleColorResId;

    private OnMenuItemSelectedListener itemSelectedListener = null;

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    /**
     * Init the layout of this view
     * with this layout:
     * --------------
     * | Horizontal Divider|
     * | |Icon| Title... |
     * --------------
     */
    private void initLayout() {
        setOrientation(VERTICAL);

        // Must happen before initContainer, because the top divider uses dividerBackgroundResId.
        itemBackgroundResId = styleAttributes.getResourceId(0, 0);
        dividerBackgroundResId = styleAttributes.getResourceId(1, 0);
        titleColorResId = styleAttributes.getResourceId(2, 0);
        // After recycle the array must not be read again. initLayout runs once, from the
        // constructor.
        styleAttributes.recycle();

        initContainer();
    }

    @SuppressLint("NewApi")
    private void initContainer() {
        // Horizontal Divider

        View divider = new View(getContext());
        // Full width and one pixel tall.
        divider.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        DrawableUtil.setBackground(divider,getResources().getDrawable( dividerBackgroundResId));

        addView(divider);

        // create container
        menuContainer = new LinearLayout(getContext());
        menuContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menuContainer.setOrientation(HORIZONTAL);
        // menuContainer is the second child; items and vertical dividers are only ever added here.
        addView(menuContainer);
    }

    /**
     * Add an Item to the menu
     */
    public void addItem(int itemId, String itemTitle, String imageUrl, boolean itemDefaultEnabled) {
        // An image resource id of 0 means the icon can only come from imageUrl.
        addItemDefaultStyle(itemId, itemTitle, 0, imageUrl, itemDefaultEnabled);
    }

    private View addItemDefaultStyle(int itemId, String itemTitle, int imageResId, String imageUrl, boolean itemDefaultEnabled) {
        int backgroundResId = 0;
        // A default-enabled item gets the blue selector here. In createItemView it also gets the
        // level-0 text colour and never has a divider before it. Other items use the theme
        // selector.
        if (itemDefaultEnabled) {
            backgroundResId = R.drawable.bg_blue_selector;
        } else {
            backgroundResId = itemBackgroundResId;
        }
        return addItemStyled(itemId, itemTitle, imageResId, imageUrl, itemDefaultEnabled, backgroundResId);
    }

    /**
     * Add a custom item
     */
    private View addItemStyled(int id, String title, int imageId, String imageUrl, boolean itemDefaultEnabled, int backgroundResId) {
        // Every item gets weight 3 and textColor 0, so items share the row width equally and the
        // title colour comes from resources.
        return createItemView(id, title, imageId, imageUrl, itemDefaultEnabled, backgroundResId, 3, 0);
    }

    private View createItemView(int itemId, String title, int imageResId, final String imageUrl, boolean itemDefaultEnabled, int backgroundResId, int layoutWeight, int textColor) {
        // Create layout
        final ImageView imageView;
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The item id is kept on the cell so the click handler can tell which item was tapped.
        relativeLayout.setTag(R.id.floating_action_tag_item_id, itemId);
        relativeLayout.setBackgroundResource(backgroundResId);
        int h = getResources().getDimensionPixelOffset(R.dimen.floating_action_menu_item_height);
        // The width is given by the weight inside the horizontal container; the height comes from
        // a dimension resource.
        LayoutParams menuItemContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, h, layoutWeight);

        relativeLayout.setLayoutParams(menuItemContainerLayoutParams);
        relativeLayout.setGravity(Gravity.CENTER);

        // add Icon
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(imageViewLayoutParams);
        final ImageView finalImageView = imageView;
        // A positive resource id takes priority over the URL. With neither, the image view stays
        // empty but is still added, so the title's RIGHT_OF rule has an anchor.
        if (imageResId > 0) {
            imageView.setImageResource(imageResId);
        } else if (imageUrl != null && imageUrl.length() > 0) {
            ImageRequest2 imageRequest = new ImageRequest2()
                    .url(imageUrl);
            // The bitmap is set asynchronously when the loader delivers it; a recycled bitmap is
            // skipped.
            ImageLoader.INSTANCE.load(imageRequest).subscribeWith(new BitmapObserver() {
                @Override
                public void onBitmap(@NotNull Bitmap bitmap) {
                    if (!bitmap.isRecycled() && finalImageView != null) {
                        finalImageView.setImageBitmap(bitmap);
                    }
                }
            }).reset();
        }
        // Every cell reuses this id. RIGHT_OF is resolved within each cell's own RelativeLayout,
        // so the title always binds to its own icon.
        imageView.setId(R.id.floating_action_image_view_id);
        relativeLayout.addView(imageView);

        // Add title

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        // A 3dp gap between the icon and the title.
        int p = (int) (DisplayUtils.dipToPx(getContext(), 3.0F));
        textLayoutParams.leftMargin = p;

        TextView titleText = new TextView(getContext());
        titleText.setLayoutParams(textLayoutParams);
        titleText.setText(title);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        // textColor is a colour value, not a resource id. 0 falls back to a colour resource chosen
        // by the default-enabled flag.
        if(textColor != 0){
            titleText.setTextColor(textColor);
        }else{
            titleText.setTextColor(getResources().getColor(itemDefaultEnabled ? R.color.text_level0_color : titleColorResId));
        }
        relativeLayout.addView(titleText);

        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the Integer set when the cell was built. The listener's boolean
                // result is not used.
                int menuItemId = (Integer) v.getTag(R.id.floating_action_tag_item_id);
                if (itemSelectedListener != null) {
                    itemSelectedListener.onMenuItemSelected(menuItemId);
                }
            }
        });

        // Add vertical divider before a non-default item that is not the first item
        if (!itemDefaultEnabled && menuContainer.getChildCount() > 0) {
            addDivider();
        }

        menuContainer.addView(relativeLayout);

        return relativeLayout;
    }

    /**
     * Add a Vertical divider with style
     */
    @SuppressLint("NewApi")
    private void addDivider() {
        View divider2 = new View(getContext());
        // One pixel wide and as tall as the row.
        divider2.setLayoutParams(new ViewGroup.LayoutParams(1, LayoutParams.MATCH_PARENT));
        DrawableUtil.setBackground(divider2,getResources().getDrawable( dividerBackgroundResId));
        menuContainer.addView(divider2);
    }

    /**
     * @param itemSelectedListener
     *            the itemSelectedListener to set
     */
    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Removes all items from the menu
     */
    public void removeAllItems() {
        // Removes the items and vertical dividers only; the top horizontal divider belongs to the
        // menu itself and stays.
        menuContainer.removeAllViews();
    }

}
