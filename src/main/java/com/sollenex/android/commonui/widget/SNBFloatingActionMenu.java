/*
 * Builds a vertical layout that wraps one horizontal container, and fills that container with menu
 * items. Each item is a RelativeLayout holding an image and a label. Item size, background and
 * text color depend on the highlight flag and the theme attributes read once at construction. The
 * item id is stored as a tag, and a click passes it to the selected listener. Image URLs load
 * asynchronously, and their subscriptions are collected so they can be cleared when the view
 * detaches. Set the item orientation before adding items, because it is applied only when an item
 * is created.
 */
package com.sollenex.android.commonui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating Action Button 弹出菜单
 *
 */

public class SNBFloatingActionMenu extends LinearLayout {

    private LinearLayout containerView;
    /**
     * Holds the subscriptions of image URL loads so they can be dropped on detach.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Receives the clicked item's id; while it is null, clicks do nothing.
     */
    private KeyFilter onMenuItemSelectedListener = null;
    /**
     * Read when an item is created, so a change affects only items added after it.
     */
    private int itemOrientation = HORIZONTAL;

    /**
     * Filled by the field initializer before any constructor body runs, then recycled in initView,
     * so it can be read only once per instance.
     */
    private TypedArray styleAttributes = getContext().getTheme().obtainStyledAttributes(new int[]{
            R.attr.attr_bg_selector,
            R.attr.attr_blk_level5,
            R.attr.attr_blk_level2
    });
    private int itemBackgroundResId;
    private int textColorResId;

    public SNBFloatingActionMenu(Context context) {
        this(context, null);
    }

    public SNBFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SNBFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Indices follow the attribute array: 0 is the item background and 2 is the text color,
        // and 0 is the fallback when the theme lacks an attribute.
        itemBackgroundResId = styleAttributes.getResourceId(0, 0);
        textColorResId = styleAttributes.getResourceId(2, 0);
        styleAttributes.recycle();
        createContainer();
    }

    @SuppressLint("NewApi")
    private void createContainer() {
        containerView = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(lp);
        containerView.setOrientation(HORIZONTAL);
        addView(containerView);
    }

    public View addItem(int itemId, String title, int imageResId) {
        // A plain item with no URL, the theme background, weight 3 and the theme text color.
        return addItemWithImage(itemId, title, imageResId, null, false);
    }

    public void addItemWithColor(int itemId, String title, int imageResId, int textColor) {
        // A textColor of 0 falls back to the theme text color inside createItemView.
        createItemView(itemId, title, imageResId, null, false, itemBackgroundResId, 3, textColor);
    }

    public View addItemWithImage(int itemId, String title, int imageResId, String imageUrl, boolean highlight) {
        // A highlighted item gets the blue selector background, and createItemView also gives it
        // white text and a fixed width.
        return addItemWithBackground(itemId, title, imageResId, imageUrl, highlight, highlight ? R.drawable.bg_blue_selector : itemBackgroundResId);
    }

    public View createItemView(int itemId, String title, int imageResId, String imageUrl, boolean highlight, int bgDrawableRes, int weight, int color) {
        RelativeLayout item = new RelativeLayout(getContext());
        item.setTag(R.id.floating_action_tag_item_id, itemId);
        LinearLayout.LayoutParams params;
        int margin = (int) DisplayUtils.dipToPxFloat(50.f);
        if (highlight) {
            if (itemId == 1) {
                margin = ResourceUtil.dpToPx(40);
                // The width is a quarter of the screen and the weight is 0, so the item does not
                // stretch; on a 1080 px screen it is 270 px wide. Item id 1 is also 40dp tall with
                // asymmetric side margins.
                params = new LayoutParams(DisplayUtils.getScreenWidth(getContext()) / 4, margin, 0.0f);
                params.leftMargin = ResourceUtil.dpToPx(12);
                params.rightMargin = ResourceUtil.dpToPx(18);
                params.gravity = Gravity.CENTER;
            } else {
                params = new LayoutParams(DisplayUtils.getScreenWidth(getContext()) / 4, margin, 0.0f);
            }
        } else {
            // Items with MATCH_PARENT width and equal weights split the container evenly; three
            // items of weight 3 each get a third.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, margin, weight);
        }
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(bgDrawableRes);
        ImageView img = new ImageView(getContext());
        // A resource image wins over a URL; when there is neither, an empty ImageView is still
        // added so the label's position rules have an anchor.
        if (imageResId > 0) {
            img.setImageResource(imageResId);
        } else if (imageUrl != null && imageUrl.length() > 0) {
            ImageRequest2 imageRequest = new ImageRequest2().url(imageUrl);
            // The bitmap is set when the load succeeds and errors are logged. Clearing disposables
            // drops a pending load.
            disposables.add(ImageLoader.INSTANCE.loadBitmap(imageRequest).subscribe(img::setImageBitmap, LogManager.INSTANCE::error));
        }
        // This id lets the label's BELOW and RIGHT_OF rules refer to the image inside this item.
        img.setId(R.id.floating_action_image_view_id);
        item.addView(img);
        TextView tv = new TextView(getContext());
        tv.setText(title);
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (itemOrientation == VERTICAL) {
            imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvLayoutParams.addRule(RelativeLayout.BELOW, img.getId());
            tvLayoutParams.topMargin = (int) DisplayUtils.dipToPx(getContext(), 2.0f);
            // In vertical items the label shrinks to 11sp when there is an image and stays at 14sp
            // for a text-only item.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (imageResId > 0 ||
                    (imageUrl != null && imageUrl.length() > 0)) ? 11 : 14);
        } else {
            imgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tvLayoutParams.addRule(RelativeLayout.RIGHT_OF, img.getId());
            tvLayoutParams.leftMargin = (int) DisplayUtils.dipToPx(getContext(), 3.0f);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        img.setLayoutParams(imgLayoutParams);

        tv.setLayoutParams(tvLayoutParams);
        if (color != 0) {
            tv.setTextColor(color);
        } else {
            // With no explicit color, highlighted items use white and others use the theme color
            // read in initView.
            tv.setTextColor(getResources().getColor(highlight ? R.color.white : textColorResId));
        }
        item.addView(tv);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes back from the tag set at creation, so one listener class serves
                // every item.
                int selectedItemId = (Integer) v.getTag(R.id.floating_action_tag_item_id);
                if (onMenuItemSelectedListener != null) {
                    // The return value of isKeyAllowed is not used.
                    onMenuItemSelectedListener.isKeyAllowed(selectedItemId);
                }
            }
        });
        if (!highlight) {
            int itemCount = containerView.getChildCount();
        }
        // Items appear in the order they are added, left to right in the horizontal container.
        containerView.addView(item);
        return item;
    }

    private View addItemWithBackground(int itemId, String title, int imageResId, String imageUrl, boolean highlight, int bgDrawableRes) {
        return createItemView(itemId, title, imageResId, imageUrl, highlight, bgDrawableRes, 3, 0);
    }

    public void setOnMenuItemSelectedListener(KeyFilter listener) {
        onMenuItemSelectedListener = listener;
    }

    public void setItemOrientation(int orientation) {
        this.itemOrientation = orientation;
    }

    public void removeAllItems() {
        // Only the item views are removed; the listener and the orientation stay as set.
        containerView.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing disposes pending image loads but keeps the CompositeDisposable usable, so image
        // loads started after a reattach still deliver.
        disposables.clear();
    }

    public LinearLayout getContainerView() {
        return containerView;
    }

    /**
     * 更多选项菜单
     *
     */
    public static class MoreMenuItemBuilder {
        /**
         * The adapter is built with the popup menu item layout and starts with no items.
         */
        private ArrayAdapter adapter;
        private Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();

        public MoreMenuItemBuilder(Context context) {
            adapter = new ArrayAdapter(context, R.layout.common_ui_widget_popup_menu_item_layout);
        }
    }
}
