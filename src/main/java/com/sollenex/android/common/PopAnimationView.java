/*
 * Builds a full-screen share panel: a tinted mask that dismisses on tap, a centred content view,
 * and a pager of icon-and-label grids with up to eight items per page in two rows of four. The
 * constructor casts its context to Activity, addContentView fills the item lists and pages, and
 * showIn then fades the mask, content and labels in while icons grow out of the pager centre. The
 * icon offsets read current sizes and coordinates, so they match the grid only after layout has
 * run. dismiss reverses this, and the mask and icon fade-outs finish the host activity when they
 * end. The item lists and pages are shared state filled by setupShareItems and read by the adapter
 * and the animation methods.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.commonui.util.ResourceUtil;

import java.util.ArrayList;

public class PopAnimationView extends FrameLayout {
    private View contentView;
    /**
     * Parallel to labelViews: index i in both lists belongs to the same share item, which the grid
     * placement and the animations rely on.
     */
    private ArrayList<View> iconViews = new ArrayList<>();
    private ArrayList<View> labelViews = new ArrayList<>();
    /**
     * One FrameLayout per pager page, handed out by the adapter in list order.
     */
    private ArrayList<View> pages = new ArrayList<>();
    SNBViewPager viewPager;
    View mask;
    /**
     * Pixel sizes are read once per instance; topMargin is the gap from the page top for the first
     * row and from the page bottom for the second row's labels.
     */
    int topMargin = ResourceUtil.getDimensionPixelSize(R.dimen.share_top_margin);
    int textTopMargin = ResourceUtil.getDimensionPixelOffset(R.dimen.share_text_top_margin);
    int textSize = ResourceUtil.getDimensionPixelOffset(R.dimen.share_text_size);
    /**
     * Host activity that the dismiss animations finish when they end.
     */
    Activity activity;


    public PopAnimationView(Context context) {
        super(context);
        // Throws ClassCastException when the context is not an Activity.
        activity = (Activity) context;

        initViews();
    }

    private void initViews() {
        viewPager = new SNBViewPager(getContext());
        mask = new View(getContext());
        // Starts invisible so the mask does not show before showIn; animateMaskIn sets alpha back
        // to 1 when its fade starts.
        mask.setAlpha(0.0f);
        mask.setBackgroundColor(ResourceUtil.getColor(R.color.share_bg_color));
        // A tap that reaches the mask, outside the pager and content, runs the dismiss animations,
        // which finish the activity.
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LayoutParams layoutParams =new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added first, so children added later draw above the mask and get touches before it.
        addView(mask, layoutParams);
    }

    /**
     * FrameLayout centres this child and then subtracts the bottom margin from its top, lifting it
     * by the full margin. Example: with share_height at 200px and four or fewer items, it rises
     * 100px, half of what it rises for more items.
     */
    void addContentView(ArrayList<ShareItem> contentViews,View contentView){
        this.contentView = contentView;
        LayoutParams layoutParams;
        int marginBottom = ResourceUtil.getDimensionPixelSize(R.dimen.share_height);
        if (contentViews.size() <= 4) {
            marginBottom /= 2;
        }
        layoutParams =new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        layoutParams.setMargins(0,0,0,marginBottom);
        addView(contentView,layoutParams);
        
        // Called after the content view is added, so the pager is stacked above it.
        setupShareItems(contentViews);
    }

    /**
     * Makes one ImageView and one TextView per item, both with the item's listener, and then
     * places them onto pages of eight.
     */
    void setupShareItems(ArrayList<ShareItem> shareItems) {
        // A null or empty list adds no pager, so showIn then animates only the mask and the
        // content view.
        if (shareItems == null || shareItems.size() == 0) return;

        int marginBottom = ResourceUtil.getDimensionPixelSize(R.dimen.share_height);
        LayoutParams layoutParams;
        if (shareItems.size() <= 4) {
            // Four or fewer items fill only the top row, so the pager gets half of share_height.
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginBottom / 2,Gravity.CENTER);
        } else {
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginBottom, Gravity.CENTER);
        }
        addView(viewPager, layoutParams);
        pages.clear();
        iconViews.clear();
        labelViews.clear();
        for (ShareItem item:shareItems){
            ImageView imageView = new ImageView(getContext());

            imageView.setImageDrawable(item.icon);
            imageView.setAlpha(1f);
            imageView.setOnClickListener(item.listener);

            TextView textView = new TextView(getContext());
            textView.setAlpha(1f);
            textView.setGravity(Gravity.CENTER);
            // The label's minimum width is the larger of the icon width and the measured text
            // width. The tag keeps that width so the layout can centre the label under the icon.
            // Example: icon 120px and text 160px give a minimum width and tag of 160.
            textView.setMinWidth(item.icon.getIntrinsicWidth());
            textView.setTag(item.icon.getIntrinsicWidth());
            if (measureTextWidth(textSize, item.label) > item.icon.getIntrinsicWidth()) {
                textView.setMinWidth(measureTextWidth(textSize, item.label));
                textView.setTag(measureTextWidth(textSize, item.label));
            }
            textView.setText(item.label);
            textView.setOnClickListener(item.listener);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            textView.setTextColor(ResourceUtil.getColor(R.color.blk_level3));
            labelViews.add(textView);
            iconViews.add(imageView);
        }

        // Ceiling of size / 8: 8 items give 1 page, and 9 items give 2.
        int pageCount=shareItems.size()%8==0?shareItems.size()/8:shareItems.size()/8+1;

        // Every column is spaced using this one reference icon's width, not each item's own icon
        // width.
        int iconwidth = ResourceUtil.getDrawable(R.drawable.share_icon_weibo).getIntrinsicWidth();
        // Four columns with five equal gaps across the screen. Example: screen 1080 and icon 120
        // give (1080 - 480) / 5 = 120, so the columns start at 120, 360, 600 and 840.
        int leftSpace = (AppEngine.getInstance().getScreenWidth() - iconwidth * 4) / 5;
        for (int i = 0; i < pageCount; i++) {
            FrameLayout frameLayout = new FrameLayout(getContext());

            for (int j = 0; j < 8; j++) {
                // eight items per page
                int index = i * 8 + j;
                // The last page stops early once the items run out.
                if (iconViews.size() <= index) {
                    break;
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout.LayoutParams tLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Slots 0–3 form the top row, anchored to the page top; slots 4–7 form the bottom
                // row, anchored to the page bottom.
                if (j < 4) {
                    lp.gravity = Gravity.TOP | Gravity.LEFT;
                    lp.leftMargin = leftSpace + (iconwidth + leftSpace) * j;
                    lp.topMargin = topMargin;
                    frameLayout.addView(iconViews.get(index), lp);

                    tLp.gravity = Gravity.TOP | Gravity.LEFT;
                    // Shifts the label left by half its extra width so it centres under the icon.
                    // Example: tag 160 and icon 120 give lp.leftMargin - 20.
                    tLp.leftMargin = lp.leftMargin - (((Integer)labelViews.get(index).getTag()) - iconwidth) / 2;
                    // The label sits below the icon, using the icon width as its height, plus the
                    // text gap.
                    tLp.topMargin = topMargin + iconwidth + textTopMargin;
                    frameLayout.addView(labelViews.get(index), tLp);
                } else {
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    lp.leftMargin = leftSpace + (iconwidth + leftSpace) * (j - 4);
                    // The bottom-row icon is lifted above its label, which sits topMargin from the
                    // page bottom and is about textSize tall.
                    lp.bottomMargin = topMargin + textTopMargin + textSize;
                    frameLayout.addView(iconViews.get(index), lp);

                    tLp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    tLp.leftMargin = lp.leftMargin - (((Integer)labelViews.get(index).getTag()) - iconwidth) / 2;
                    tLp.bottomMargin = topMargin;
                    frameLayout.addView(labelViews.get(index), tLp);
                }

            }

            pages.add(frameLayout);
        }

        // 设置adapter
        viewPager.setAdapter(new ShareItemPagerAdapter());
    }

    /**
     * Pages come prebuilt from pages; instantiateItem attaches the stored page and returns that
     * same view as the key, which isViewFromObject matches by identity.
     */
    public class ShareItemPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    /**
     * All four entrance animations are started in one call, and each lasts 300 ms.
     */
    void showIn() {
        LogManager.INSTANCE.debug("  showInAnimation ");
        animateContentIn();
        animateLabelsIn();
        animateMaskIn();
        animateIconsIn();
    }

    /**
     * The mirror of showIn; finishing the activity is left to the end listeners of the mask and
     * icon fade-outs.
     */
    void dismiss() {
        animateContentOut();
        animateLabelsOut();
        animateMaskOut();
        animateIconsOut();

    }
    private void animateContentIn() {
        if (contentView==null){
            return;
        }
        AlphaAnimation alphaAnimationContent = new AlphaAnimation(0f, 1f);
        // Fill-after keeps the final frame of the animation applied after it ends.
        alphaAnimationContent.setFillAfter(true);
        alphaAnimationContent.setInterpolator(new DecelerateInterpolator());
        alphaAnimationContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view property alpha is set to 1 when the fade begins; the animation's own
                // alpha is applied on top of it while it runs.
                contentView.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimationContent.setDuration(300);
        contentView.startAnimation(alphaAnimationContent);
    }

    private void animateContentOut() {
        if (contentView==null){
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(300);

        contentView.startAnimation(alphaAnimation);
    }

    private void animateIconsIn() {


        AlphaAnimation alphaAnimation;
        // Only the first eight icons, the first page, are animated.
        for (int i = 0; i < 8; ++i) {
            if (iconViews.size() <=i)
                break;
            final View iconView = iconViews.get(i);

            final AnimationSet animationSet=new AnimationSet(true);

            alphaAnimation = new AlphaAnimation(0f, 1f);
            TranslateAnimation translateAnimation;
            if (i < 4) {
                // Starts the icon with its centre at the pager centre and moves it to its laid-out
                // spot at offset 0. Example: pager width 1080 and an icon at x 120 with width 120
                // give a start x of 540 - 180 = 360.
                translateAnimation = new TranslateAnimation(viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2), 0.0f,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2), 0);
            }else {
                translateAnimation = new TranslateAnimation(viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2), 0.0f,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2), 0);
           }

            animationSet.setFillAfter(true);
            // Overshoot carries icons slightly past their spot before they settle back.
            animationSet.setInterpolator(new OvershootInterpolator());
            animationSet.setDuration(300);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    iconView.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iconView.startAnimation(animationSet);
        }
    }

    private void animateIconsOut() {
        AlphaAnimation alphaAnimation;
        for (int i = 0; i < 8; ++i) {
            if (iconViews.size()<=i)
            break;

            AnimationSet animationSet=new AnimationSet(true);

            // Icons fade out starting from 0.8 alpha rather than full.
            alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
            TranslateAnimation translateAnimation;
            if (i < 4) {
                // The reverse path: from the laid-out spot to the pager centre.
                translateAnimation = new TranslateAnimation(0, viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2), 0,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2));
            }else {
                translateAnimation = new TranslateAnimation(0, viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2), 0,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2));
            }

            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.setDuration(300);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (activity!=null) {
                        activity.finish();
                        // Using function_no_anim for both enter and exit replaces the default
                        // activity transition.
                        activity.overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iconViews.get(i).startAnimation(animationSet);
        }
    }

    private void animateLabelsIn() {
        AlphaAnimation alphaAnimation;
        for (int i = 0; i < 8; ++i) {
            if (labelViews.size() <=i)
                break;
            final View labelView = labelViews.get(i);
            // Labels only fade in place; they do not move.
            alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    labelView.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alphaAnimation.setDuration(300);

            labelView.startAnimation(alphaAnimation);
        }

    }

    private void animateLabelsOut() {
        AlphaAnimation alphaAnimation;
        for (int i = 0; i < 8; ++i) {
            if (labelViews.size() <=i)
                break;

            alphaAnimation = new AlphaAnimation(1f, 0.0f);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnimation.setDuration(300);
            labelViews.get(i).startAnimation(alphaAnimation);
        }

    }

    private void animateMaskIn() {
        // The mask fades in over 300 ms with deceleration, alongside the other entrance
        // animations.
        AlphaAnimation alphaAnimation=new AlphaAnimation(0f,1f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);

        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mask.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mask.startAnimation(alphaAnimation);
    }

    private void animateMaskOut() {
        AlphaAnimation alphaAnimation=new AlphaAnimation(1f, 0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);

        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the mask fade-out ends, the host activity closes without a transition
                // animation.
                if (activity!=null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mask.startAnimation(alphaAnimation);
    }
    /**
     * Pixel width of the text at the given size, measured with a fresh default Paint and truncated
     * to an int.
     */
    private int measureTextWidth(float textSize, String text) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        return (int) textPaint.measureText(text);
    }


    /**
     * Plain item holder: icon must be non-null because its intrinsic width is read, label is
     * measured and shown, and listener goes on both icon and label.
     */
    public static class ShareItem{
        View.OnClickListener listener;
        Drawable icon;
        String label;
    }
}
