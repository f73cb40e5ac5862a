/*
 * An overlay frame that slides a vertical list of sort options down from its top edge while fading
 * in a background colour. setData builds one row per option, and setCurrentItem marks the chosen
 * row with the up colour and a check icon. A row tap marks that row, collapses the panel and
 * reports the index to the listener. show waits until the list has a measured height before
 * animating in; collapse animates it back up and then hides the overlay, while hide does so at
 * once.
 */
package com.sollenex.fund.quoation.rank.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.rank.FundRankPage;

public class FundRankFilterDropView extends FrameLayout {
    private LinearLayout container;


    /**
     * Colours are resolved once, when the view is built, and reused by setCurrentItem and the
     * animations.
     */
    private int upColor = ResourceUtil.getColor(R.color.dj_fund_up);
    private int textColor = ResourceUtil.getColor(R.color.dj_text_level2_color);
    private int dropBackground = ResourceUtil.getColor(R.color.rank_drop_background);
    private int transparentColor = ResourceUtil.getColor(R.color.transparent);

    /**
     * True from the moment show animates in until hide or collapse runs. It stays false while show
     * is still waiting for a measured height.
     */
    private boolean expanded = false;


    private static class ItemHolder {
        public TextView title;
        public ImageView check;
    }

    /**
     * One holder per option, in the same order as the array given to setData; null until setData
     * runs.
     */
    private ItemHolder[] itemHolders;


    public FundRankFilterDropView(Context context) {
        super(context);
        init();
    }

    public FundRankFilterDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FundRankFilterDropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(ResourceUtil.getColor(R.color.rank_drop_background));
        container = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        // The overlay itself is clickable, so taps that miss the option rows land here and close
        // the panel.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
    }

    private OnItemSelectListener callback;

    public void setCallback(OnItemSelectListener callback) {
        this.callback = callback;
    }

    public void setData(FundRankPage.FundTypeMap.OrderTypeMap[] orderBys) {
        container.removeAllViews();
        itemHolders = new ItemHolder[orderBys.length];
        for (int i = 0; i < orderBys.length; i++) {
            ItemHolder holder = new ItemHolder();
            View view = ViewInflater.inflate(R.layout.item_fund_rank_filter, container, false);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.check = (ImageView) view.findViewById(R.id.check);
            holder.title.setText(orderBys[i].name);
            // Checks start invisible but keep their space; after setCurrentItem, unselected checks
            // become GONE instead.
            holder.check.setVisibility(View.INVISIBLE);
            bindItemClick(i, view);
            itemHolders[i] = holder;
            container.addView(view);
        }

    }

    private void bindItemClick(final int index, View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // collapse runs whether or not a callback is set. With a callback, the index is
                // reported after the slide-up has started.
                setCurrentItem(index);
                if (callback != null) {
                    collapse();
                    callback.onItemSelected(index);
                }
                collapse();
            }
        });
    }

    /**
     * An index outside the list clears every highlight, and calls made before setData do nothing.
     */
    public void setCurrentItem(int index) {
        if (itemHolders == null) {
            return;
        }
        for (int i = 0; i < itemHolders.length; i++) {
            ItemHolder holder = itemHolders[i];
            if (i == index) {
                holder.title.setTextColor(upColor);
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(textColor);
                holder.check.setVisibility(View.GONE);
            }
        }
    }



    public void show() {

        // not measured yet: retry once the container has been laid out
        if(container.getHeight() == 0) {
            // INVISIBLE rather than GONE keeps the overlay in layout so the container gets
            // measured. The posted retry repeats until that height is non-zero.
            setVisibility(View.INVISIBLE);
            container.setVisibility(View.INVISIBLE);
            container.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        } else {
            expanded = true;
            int h = container.getHeight() > 0 ? container.getHeight() : ResourceUtil.dpToPx(44);
            setVisibility(VISIBLE);
            container.setVisibility(View.VISIBLE);
            // Starting one full height above its place lets the list slide down into view. Over
            // the same 300 ms, the background fades from transparent to the drop colour.
            container.setTranslationY(-h);
            ViewAnimator.animate(container).dp().duration(300L).translationY(0.0F).start();
            ViewAnimator.animate(FundRankFilterDropView.this).backgroundColor(transparentColor, dropBackground).duration(300L).start();
        }

    }

    public void hide() {
        expanded = false;
        // No animation: the overlay disappears at once, unlike collapse.
        setVisibility(GONE);
    }

    public void collapse() {
        expanded = false;
        // The overlay is set to GONE only when the slide-up stops, so the list stays visible
        // during the 300 ms animation.
        ViewAnimator.animate(container).translationY(-container.getHeight()).onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
            @Override
            public void onStop() {
                FundRankFilterDropView.this.setVisibility(GONE);
                container.clearAnimation();
            }
        }).duration(300L).start();
        ViewAnimator.animate(FundRankFilterDropView.this).backgroundColor(dropBackground, transparentColor).duration(300L).start();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(int index);
    }
}
