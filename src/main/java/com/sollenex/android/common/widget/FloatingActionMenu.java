/*
 * Builds a vertical bar made of a 1px top divider above a horizontal row of tappable items, each a
 * RelativeLayout holding an image and a label. Every addItem overload funnels through a chain of
 * createItem overloads that fill in defaults for background, weight and text color. Theme
 * attributes read once in init supply the default item background, divider drawable and text
 * color. Clicks pass the item id, stored as a view tag, to one listener. URL image loads are
 * tracked in a CompositeDisposable that is cleared on detach.
 */
package com.sollenex.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ViewUtils2;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 带有动作的FloatingActionMenu组件
 */
public class FloatingActionMenu extends LinearLayout {

    /**
     * Holds the items and the vertical dividers between them; it is created in setupViews, so it
     * is non-null once any constructor returns.
     */
    private LinearLayout itemContainer;


    private CompositeDisposable disposables = new CompositeDisposable();
    private int itemBackgroundResId;
    private int dividerResId;
    private int textColorResId;
    private OnMenuItemSelectedListener onMenuItemSelectedListener = null;
    /**
     * Read only when an item is created, so changing it later leaves existing items as they are.
     */
    private int itemOrientation = HORIZONTAL;

    public FloatingActionMenu(Context context) {
        // Delegates so that every constructor ends in init.
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        TypedArray styleAttrs = getContext().getTheme().obtainStyledAttributes(
                new int[]{
                        R.attr.attr_bg_selector,
                        R.attr.attr_blk_level5,
                        R.attr.attr_blk_level2
                });
        // Indexes follow the order of the attribute array above: 0 is the background selector, 1
        // the divider and 2 the text color; an attribute missing from the theme yields 0.
        itemBackgroundResId = styleAttrs.getResourceId(0, 0);
        dividerResId = styleAttrs.getResourceId(1, 0);
        textColorResId = styleAttrs.getResourceId(2, 0);
        styleAttrs.recycle();

        // Vertical so the top divider stacks above the item row; setupViews must run after the
        // theme reads because it uses dividerResId.
        setOrientation(VERTICAL);

        setupViews();
    }

    @SuppressLint("NewApi")
    private void setupViews() {
        // init top divider
        View divider = new View(getContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        ViewUtils2.setBackground(divider, getResources().getDrawable(dividerResId));
        addView(divider);

        // init item container
        itemContainer = new LinearLayout(getContext());
        itemContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        itemContainer.setOrientation(HORIZONTAL);
        addView(itemContainer);
    }

    public void addItem(int id, String title, String imageUrl, boolean highlight,
                        int backgroundResId, int weight, int textColor) {
        createItem(id, title, 0, imageUrl, highlight, backgroundResId, weight, textColor);
    }

    public void addItem(int id, String title, String imageUrl, boolean highlight, int backgroundResId) {
        createItem(id, title, 0, imageUrl, highlight, backgroundResId);
    }

    public void addItem(int id, String title, String imageUrl, boolean highlight) {
        createItem(id, title, 0, imageUrl, highlight);
    }

    public void addItem(int id, int textId, int drawableId) {
        createItem(id, getResources().getString(textId), drawableId, null, false);
    }

    private View createItem(int id, String title, int drawableId, String imageUrl, boolean highlight) {
        // Highlighted items get the blue selector instead of the theme background.
        int backgroundResId = highlight ? R.drawable.bg_blue_selector : itemBackgroundResId;
        return createItem(id, title, drawableId, imageUrl, highlight, backgroundResId);
    }

    private View createItem(int id, String title, int drawableId, String imageUrl, boolean highlight, int backgroundResId) {
        // Weight 3 lets plain items share the width; textColor 0 defers the color choice to
        // createItem.
        return createItem(id, title, drawableId, imageUrl, highlight, backgroundResId, 3, 0);
    }

    private View createItem(int id, String title, int drawableId, String imageUrl, boolean highlight, int backgroundResId, int weight, int textColor) {
        RelativeLayout itemView = new RelativeLayout(getContext());
        // The id is kept as a tag so the shared click handler can read it back from the clicked
        // view.
        itemView.setTag(R.id.floating_action_tag_item_id, id);

        // set item style
        itemView.setBackgroundResource(backgroundResId);

        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.floating_action_menu_item_height);
        LayoutParams paddingParams;
        // A highlighted item has a fixed width of a quarter of the screen and weight 0, for
        // example 270px on a 1080px-wide screen; other items use the weight to split the remaining
        // width.
        if (highlight) {
            paddingParams = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(getContext())
                    / 4, itemHeight, 0);
        } else {
            paddingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    itemHeight, weight);
        }
        itemView.setLayoutParams(paddingParams);
        itemView.setGravity(Gravity.CENTER);

        // set item text and image
        ImageView imageView = new ImageView(getContext());
        // A positive local drawable id takes priority over the URL; with neither, the image view
        // stays empty.
        if (drawableId > 0) {
            imageView.setImageResource(drawableId);
        } else {
            if (imageUrl != null && imageUrl.length() > 0) {
                ImageRequest2 imageRequest = new ImageRequest2().url(imageUrl);
                // Loads asynchronously, sets the bitmap on success and logs errors; the
                // subscription is kept so detach can cancel it.
                disposables.add(ImageLoader.INSTANCE.load(imageRequest)
                        .subscribe(imageView::setImageBitmap, LogManager.instance::error));
            }
        }
        // A fixed id lets the label be placed relative to the image; each item reuses it, but the
        // rule only resolves within that item's own RelativeLayout.
        imageView.setId(R.id.floating_action_image_view_id);
        itemView.addView(imageView);

        TextView textView = new TextView(getContext());
        textView.setText(title);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Vertical puts the image above a centered label, at 11sp with an image and 14sp without;
        // horizontal puts a 14sp label to the right of the image.
        if (itemOrientation == VERTICAL) {
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textParams.addRule(RelativeLayout.BELOW, imageView.getId());
            textParams.topMargin = (int) DensityUtils.dpToPx(getContext(), 2f);

            boolean hasImage = (drawableId > 0) || (imageUrl != null && imageUrl.length() > 0);
            float textSize = hasImage ? 11f : 14f;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        } else {
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            textParams.leftMargin = (int) DensityUtils.dpToPx(getContext(), 3f);

            float textSize = 14f;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        imageView.setLayoutParams(imageParams);
        textView.setLayoutParams(textParams);
        // textColor is a color value, not a resource id; any non-zero value wins, so fully
        // transparent black cannot be requested explicitly.
        if (textColor != 0) {
            textView.setTextColor(textColor);
        } else {
            if (highlight) {
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setTextColor(getResources().getColor(textColorResId));
            }
        }
        itemView.addView(textView);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast always succeeds because createItem sets this tag to an int before
                // attaching the listener.
                int itemId = (Integer) v.getTag(R.id.floating_action_tag_item_id);
                if (onMenuItemSelectedListener != null) {
                    // The boolean returned by the listener is ignored.
                    onMenuItemSelectedListener.onMenuItemSelected(itemId);
                }
            }
        });

        // A divider is added only before a non-highlighted item that has a predecessor; adding A,
        // highlighted B, then C yields A, B, divider, C.
        if (!highlight && itemContainer.getChildCount() > 0) {
            addDivider();
        }
        itemContainer.addView(itemView);

        return itemView;
    }

    @SuppressLint("NewApi")
    private void addDivider() {
        View divider = new View(getContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(1,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewUtils2.setBackground(divider, getResources().getDrawable(dividerResId));
        itemContainer.addView(divider);
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener menuItemSelectedListener) {
        this.onMenuItemSelectedListener = menuItemSelectedListener;
    }

    /**
     * Must be called before addItem to affect new items.
     */
    public void setItemOrientation(int itemOrientation) {
        this.itemOrientation = itemOrientation;
    }

    public void clearItems() {
        // Removes both items and dividers; the top divider stays because it sits outside the
        // container.
        itemContainer.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing disposes pending loads but keeps the composite usable, so image loads for
        // items added after detach still deliver.
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }

    /**
     * Exposes the item row so callers can adjust it directly.
     */
    public LinearLayout getContainerView() {
        return itemContainer;
    }

    public static interface OnMenuItemSelectedListener {
        /**
         * Implementations receive the id given to addItem.
         */
        public boolean onMenuItemSelected(int itemId);
    }

    public static class MoreMenuItemBuilder {
        private ArrayAdapter adapter;
        private Map<Integer, Integer> itemIdMap = new HashMap<Integer, Integer>();

        public MoreMenuItemBuilder(Context context) {
            // The adapter is bound to the popup menu item layout for the given context.
            adapter = new ArrayAdapter<>(context,
                    R.layout.widget_popup_menu_item_layout);
        }
    }
}
