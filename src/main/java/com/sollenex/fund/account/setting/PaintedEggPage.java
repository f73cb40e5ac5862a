/*
 * Shows a page without a title bar on which the names container moves upward on its own, 800 ms
 * after the page first becomes visible. When that movement ends, a closing text fades in. Touch
 * scrolling is blocked, and the close icon returns to the previous page. The page slides in and
 * out from the bottom using its own animation resources.
 */
package com.sollenex.fund.account.setting;

import com.sollenex.fund.account.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.ExFunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@DJRouteNode(desc = "彩蛋", path = "/painted/egg", pageId = 55)
public class PaintedEggPage extends ExFunctionPage {

    private ViewGroup namesContainer;
    private View lastTextView;
    private View closeView;
    private ScrollView scrollView;

    public PaintedEggPage(WindowController windowController, Bundle args) {
        super(windowController, args);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    @Override
    public View getView() {
        View rootView = ViewInflater.inflate(R.layout.page_painted_egg, null);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        namesContainer = rootView.findViewById(R.id.vg_names);
        lastTextView = rootView.findViewById(R.id.vg_last_text);
        closeView = rootView.findViewById(R.id.iv_close);
        scrollView = rootView.findViewById(R.id.scrollview);

        // Returning true consumes every touch event, so the user cannot scroll. All movement comes
        // from the translation animation.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.showPrevious();
            }
        });
    }

    @Override
    public void firstVisible() {
        super.firstVisible();

        // Scheduled only on first visibility. The container's height is read when the animation
        // starts, so if it is still 0 at that point, nothing moves.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScrollAnimation();
            }
        }, 800);

    }

    private void startScrollAnimation() {
        // Animates from 0 to the container's full height, and each frame sets translationY to the
        // negated value. For a 2800 px container, after 14000 ms it has moved up 2800 px, which is
        // 200 px per second.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, namesContainer.getHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                namesContainer.setTranslationY(-value);
            }

        });

        valueAnimator.setDuration(14000);
        // Linear interpolation keeps the speed constant for the whole run.
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Alpha is set to 0 in the same pass that makes the view visible, so the text
                // fades in over 2200 ms instead of appearing at once.
                lastTextView.setVisibility(View.VISIBLE);
                lastTextView.setAlpha(0);
                lastTextView.animate().alpha(1).setDuration(2200).start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    @Override
    public int getSlideInAnimation() {
        return R.anim.slide_bottom_in_long;
    }

    @Override
    public int getSlideOutAnimation() {
        return R.anim.slide_bottom_out;
    }

    @Override
    public int getPageID() {
        return 55;
    }
}
