/*
 * Builds a horizontal row of action buttons, one per TradeActionConfig, each tagged with its
 * config so a click hands that config to the registered listener. notifyIds is filled in the same
 * order as the children are added, so while no other children are added, a notify id's index in
 * the list is its button's child index. updateRedDots uses that match to rebuild the badge of each
 * button named in the map and to hide the badges of the rest. Icons come from a bundled drawable
 * named after the URL's file name when one exists, otherwise from a network load whose
 * subscription is held until the view is detached.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.xueying.trade.model.TradeActionConfig;
import com.sollenex.android.trade.model.TradeRedDot;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TradeActionButtonLayout extends LinearLayout implements View.OnClickListener {


    /**
     * 各个action对应的notify ID
     */
    private List<String> notifyIds = new ArrayList<>();
    private OnTradeActionButtonClickListener clickListener;
    /**
     * Collects the network icon subscriptions so they can be cancelled together when the view
     * leaves the window.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Read once in the constructor, and used only as a colour filter on icons while night mode is
     * on.
     */
    private int tintColor;

    /**
     * Posted after a badge container has been refilled, so it runs once layout has measured the
     * new badge; it then shifts the container and makes it visible. The cast requires the
     * container's parent to be a RelativeLayout. An empty container makes it return early, and the
     * container stays INVISIBLE.
     */
    private class ItemRevealRunnable implements Runnable {
        ViewGroup viewGroup;

        public ItemRevealRunnable(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
        }

        @Override
        public void run() {
            ViewGroup viewGroup = this.viewGroup;
            if (viewGroup == null || viewGroup.getChildCount() == 0) {
                return;
            }
            //向左偏移一半宽度, 使中心点对准图标角
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
            // A negative right margin of half the badge's width pushes it past the right edge; for
            // example, a 24px-wide badge gives rightMargin -12.
            int offset = -viewGroup.getChildAt(0).getMeasuredWidth() / 2;
            lp.rightMargin = offset;
            viewGroup.setLayoutParams(lp);
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    private Context context;

    public TradeActionButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        tintColor = getResources().getColor(R.color.blk_level1_night);
    }

    /**
     * Appends the notify id and then adds the view, so both lists grow together and keep the index
     * match that updateRedDots depends on.
     */
    public void addActionButton(TradeActionConfig actionConfig) {
        ViewGroup buttonView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.trade_action_botton_item, this, false);
        TextView title = (TextView) buttonView.findViewById(R.id.trade_action_button_item_title);
        ImageView icon = (ImageView) buttonView.findViewById(R.id.trade_action_button_item_icon);

        buttonView.setTag(actionConfig);
        notifyIds.add(actionConfig.getNotifyId());
        title.setText(actionConfig.getName());

        String url = actionConfig.getIcon();
        if (!TextUtils.isEmpty(url)) {
            url = actionConfig.getIcon();
            // The last path segment loses everything from its first dot; for example,
            // "a/b/ic_buy.png" becomes "ic_buy". With no slash, lastIndexOf gives -1 and the whole
            // string is kept.
            String iconName = url.substring(url.lastIndexOf('/') + 1, url.length());
            iconName = iconName.contains(".") ? iconName.substring(0, iconName.indexOf(".")) : iconName;

            String path = getContext().getPackageName() + ":drawable/" + iconName;
            // getIdentifier returns 0 when the package has no drawable with that name, which
            // selects the network branch below.
            int id = getResources().getIdentifier(path, null, null);
            // The tint is set before either image source is applied, so it covers both bundled and
            // downloaded icons.
            if (AppEngine.getInstance().isNightMode()) {
                icon.setColorFilter(tintColor);
            }
            if (id != 0) {
                icon.setImageResource(id);
            } else {
                ImageRequest2 imageRequest = new ImageRequest2().url(url);
                // A failed load is only logged, and the icon is left empty.
                compositeDisposable.add(ImageLoader.INSTANCE.load(imageRequest).subscribe(icon::setImageBitmap, LogManager.instance::error));
            }
        }

        buttonView.setOnClickListener(this);
        addView(buttonView);
    }

    /**
     * 更新小红点
     *
     * @param notify
     */
    public void updateRedDots(Map<String, TradeRedDot> notify) {
        // Maps each key to a button through notifyIds.indexOf. An unknown key gives -1, getChildAt
        // returns null for it, and the key is skipped.
        Set<String> targetNotifyIds = notify.keySet();
        // Starts as every known id; each matched key is removed once, and whatever is left has its
        // badge hidden in the second loop.
        List<String> notifyNeedToBeCancel = new ArrayList<>(this.notifyIds);

        for (String notifyId : targetNotifyIds) {
            View child = getChildAt(notifyIds.indexOf(notifyId));
            if (child != null) {
                notifyNeedToBeCancel.remove(notifyId);
                TradeRedDot redDot = notify.get(notifyId);

                ViewGroup container = (ViewGroup) child.findViewById(R.id.trade_action_button_item_notify_container);
                // Hidden while rebuilding, instead of GONE, so the new badge is still measured
                // before ItemRevealRunnable places it. removeAllViews drops the previous badge.
                container.setVisibility(View.INVISIBLE);
                container.removeAllViews();
                String imgUrl = redDot.getImage();
                // Priority is image, then "rect", then "circle". Any other style leaves the
                // container empty, so the posted runnable returns early and the badge stays
                // hidden.
                if (!TextUtils.isEmpty(imgUrl)) {
                    //显示image
                    NetImageView image = (NetImageView) LayoutInflater.from(context)
                            .inflate(R.layout.trade_action_botton_item_style_image, container, false);

                    // The width and height from the red dot are passed through unchanged as pixel
                    // sizes.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(redDot.getWidth(), redDot.getHeight());
                    image.setLayoutParams(lp);
                    image.loadImage(imgUrl);
                    container.addView(image);
                } else if (TextUtils.equals("rect", redDot.getStyle())) {
                    //显示矩形小红点
                    View rect = LayoutInflater.from(context)
                            .inflate(R.layout.trade_action_botton_item_style_rect, container);

                    // Inflating with a root attaches the layout to container and returns
                    // container, so this lookup searches the badge just added.
                    ImageView text = (ImageView) rect.findViewById(R.id.trade_action_button_item_notify_text);
                    text.setImageDrawable(DensityUtils.createTextDrawable(redDot.getLabel()
                            , this.getResources(), this.getResources().getDimensionPixelSize(R.dimen.trade_home_action_button_point_text_size)));

                } else if (TextUtils.equals("circle", redDot.getStyle())) {
                    //显示圆形小红点
                    LayoutInflater.from(context).inflate(R.layout.trade_action_botton_item_style_circle, container);
                }

                // Posting defers the offset until after the next layout pass; at this point the
                // new child's measured width is still 0.
                container.post(new ItemRevealRunnable(container));
            }
        }

        for (String notifyId : notifyNeedToBeCancel) {
            View child = getChildAt(notifyIds.indexOf(notifyId));
            if (child != null) {
                // GONE rather than INVISIBLE, so buttons without a notification reserve no space
                // for a badge.
                child.findViewById(R.id.trade_action_button_item_notify_container).setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons added through addActionButton always carry their TradeActionConfig tag; a view
        // with no tag is ignored.
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        if (clickListener != null) {
            clickListener.onActionClick(this, (TradeActionConfig) tag);
        }
    }

    public boolean containsNotifyId(String notifyId) {
        return this.notifyIds.contains(notifyId);
    }

    public interface OnTradeActionButtonClickListener {
        /**
         * 当组件上按钮点击的时候,回调此接口
         *
         * @param layout
         * @param actionConfig
         */
        void onActionClick(TradeActionButtonLayout layout, TradeActionConfig actionConfig);
    }

    public void setOnTradeActionButtonClickListener(OnTradeActionButtonClickListener l) {
        this.clickListener = l;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
