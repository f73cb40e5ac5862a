/*
 * A SubsamplingScaleImageView that can be dragged downward to dismiss while it is shown at its
 * minimum scale. It paints a black backdrop with a fading alpha, then translates and shrinks the
 * canvas before the base view draws the image. dispatchTouchEvent runs the drag logic only at
 * minimum scale and before an exit animation starts. handleActionDown resets the per-gesture
 * state, a mostly-downward single-finger move goes through dispatchMove and applyDragTransform,
 * and handleActionUp either reports an exit or animates back. The caller supplies the thumbnail's
 * bounds and the image size through setters before animateFinish shrinks the image onto the
 * thumbnail, crops it if needed, and then notifies AnimationFinishListener.
 */
package com.sollenex.android.common.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.DensityUtils;
/**
 * 拖动大图组件
 */
public class DragSubsamplingScaleImageView extends SubsamplingScaleImageView {
    /**
     * 大图滑动超过这个距离后松手便关闭大图的详情
     */
    private static final int dismissDistance
            = DensityUtils.getScreenHeight(AppEngine.getInstance().getContext()) / 7;
    private ExitListener exitListener;
    private AnimationFinishListener animationFinishListener;

    /**
     * Set in onSizeChanged and zero until the first layout; used for the backdrop, the scale pivot
     * and the exit geometry.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * The system distance beyond which a move counts as movement, which suppresses the tap.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set once the drag scale dips below 0.95; for the rest of the gesture, moves stay with this
     * view even if they turn sideways.
     */
    private boolean scaledDown;
    private boolean moved;
    /**
     * Once a move fails the pan check in dispatchMove, this stays true until the next down, and
     * every further move goes to the base view.
     */
    private boolean consumedByParent;
    private TapListener tapListener;
    /**
     * Drag shrink factor applied to the canvas in onDraw, separate from the base view's image
     * scale returned by getScale.
     */
    private float scale = 1.0f;
    /**
     * Lower bound for the drag scale and the scale the exit animation ends at; the setter accepts
     * only values below 1.
     */
    private float minScaleForDrag = .5f;
    /**
     * viewWidth / originScale is used as the displayed image height; for example, 1080 / 1.5 gives
     * 720.
     */
    private float originScale;
    private Paint backgroundPaint;
    /**
     * Canvas offset in pixels; during a drag translateY is kept at 0 or above.
     */
    private float translateY;
    private float translateX;
    /**
     * Backdrop alpha, 0 to 255; 255 is fully black.
     */
    private int alpha = 255;
    private int originLeft;
    private int originTop;
    /**
     * Thumbnail size that the exit animation shrinks the image to.
     */
    private float originWidth;
    private float originHeight;
    /**
     * Thumbnail centre in view coordinates; it is compared against the view's centre to get the
     * exit offset.
     */
    private float originCenterX;
    private float originCenterY;
    /**
     * Set from outside when a long press was handled, so that the following up posts no tap.
     */
    private boolean longPressed = false;
    /**
     * Set once animateFinish starts; dispatchTouchEvent then skips all drag logic, and nothing in
     * this class clears it.
     */
    private boolean animatingFinish = false;
    /**
     * Supplied by the caller; imageWidth and imageHeight decide the aspect-ratio branches in
     * animateFinish and clipToOrigin.
     */
    private float imageWidth;
    private float imageHeight;
    /**
     * Set by animateFinish when the thumbnail shows a crop; the scale animation then clips the
     * image toward it.
     */
    boolean fitToOrigin;
    /**
     * Makes originalPointX and originalPointY be captured only on the first down in this view's
     * life.
     */
    private boolean firstTouch = true;
    /* 首次按下时视图原点对应的图像坐标 */
    private float originalPointX;
    private float originalPointY;

    /**
     * 移动时视图原点对应的图像坐标
     */
    private PointF sourcePoint = new PointF();
    /**
     * Reset on each down and set once a drag move starts; performLongClick checks it.
     */
    private boolean longClickCancelled;
    /* 退出动画中裁去缩略图框外的部分（未设时不裁） */
    private RectF clip;

    /**
     * The backdrop paint starts black, and onDraw changes only its alpha.
     */
    public DragSubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public DragSubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The backdrop is drawn before the translate and scale, so it always covers the full,
        // unscaled view.
        backgroundPaint.setAlpha(alpha);
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
        canvas.translate(translateX, translateY);
        // Scales about the view centre: at 0.8 in a 1080-wide view, content spans 108 to 972.
        canvas.scale(scale, scale, viewWidth / 2, viewHeight / 2);
        // Applied after the transform, so the clip rect is in unscaled view coordinates and
        // shrinks along with the image.
        if (clip != null) {
            canvas.clipRect(clip);
        }
        LogManager.INSTANCE.debug("onDraw " + "mScale = " + scale + " mMinScale = " + minScaleForDrag + " canvas.width = "
                + canvas.getWidth() + " canvas.Height = " + canvas.getHeight() + "alpha: " + alpha + "translateX: " + translateX);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * 手势逻辑
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //退出动画开始后不再处理拖动手势
        if (getScale() == getMinScale() && !animatingFinish) {
            // getAction is not masked, so events for a second finger fall to default;
            // ACTION_CANCEL is not handled here.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    longClickCancelled = false;
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // These locals are the finger's offsets since the down event and hide the
                    // fields of the same names.
                    float translateX = event.getX() - downX;
                    float translateY = event.getY() - downY;
                    // Image coordinates at the view origin; if they still equal the first-touch
                    // values, the base view has not panned the image.
                    sourcePoint = viewToSourceCoord(0, 0);
                    trackMove(translateX, translateY);
                    // Takes over moves that go down, use one finger and are more vertical than
                    // horizontal, or any downward move once scaled down. dx=30, dy=50 drags;
                    // dx=60, dy=50 passes to the base view unless already scaled down.
                    if (translateY > 0 && isSingleTouch(event) && (translateY > Math.abs(translateX) || scaledDown)) {
                        LogManager.INSTANCE.debug("mPoint = " + sourcePoint);
                        return dispatchMove(event);
                    } else if (scaledDown) {
                        // Once the view is scaled down, moves that are not downward are swallowed,
                        // so the base view does not pan mid-drag.
                        return true;
                    } else {
                        break;
                    }
                case MotionEvent.ACTION_UP:
                    LogManager.INSTANCE.debug("ACTION_UP");
                    // Runs before the base view receives the up.
                    handleActionUp();
                    break;
                default:
                    break;
            }
        }
        // Every event not returned above, including downs and ups, also reaches the base view.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断是否是单指触摸
     *
     * @return true - 单指 ，false -  多指
     */
    private boolean isSingleTouch(MotionEvent event) {
        return event.getPointerCount() == 1;
    }


    public void setOriginLeft(int originLeft) {
        this.originLeft = originLeft;
    }

    public void setOriginTop(int originTop) {
        this.originTop = originTop;
    }

    public void setOriginWidth(float originWidth) {
        this.originWidth = originWidth;
    }

    public void setOriginHeight(float originHeight) {
        this.originHeight = originHeight;
    }

    public void setOriginCenterX(float originCenterX) {
        this.originCenterX = originCenterX;
    }

    public void setOriginCenterY(float originCenterY) {
        this.originCenterY = originCenterY;
    }

    /**
     * 手指抬起时的操作
     */
    private void handleActionUp() {
        // Dragging more than one seventh of the screen height asks the listener to exit. The size
        // passed is the view width times scale and the displayed height times scale; for example,
        // 1080 wide, originScale 1.5 and scale 0.9 give 972 by 648.
        if (translateY > dismissDistance) {
            if (exitListener != null) {
                exitListener.onExit(this, translateX, translateY, viewWidth * scale, scale * (viewWidth / originScale));
            }
        } else {
            animateReset();
        }
        // Any earlier pending tap is replaced. The tap is delayed 350 ms, and the next down
        // removes it, so a second quick tap drops the first.
        removeCallbacks(singleTapRunnable);
        if (longPressed) {
            // A long press suppresses only the tap of the up that follows it.
            longPressed = false;
        } else {
            postDelayed(singleTapRunnable, 350);
        }
    }

    /**
     * 追踪用户手指移动情况
     */
    private void trackMove(float translateX, float translateY) {
        // 一直在缩小
        if (scale < .95) {
            // Stays true until the next down.
            scaledDown = true;
        }
        // Exceeding the slop on either axis marks the gesture as moved, so singleTapRunnable will
        // not report a tap.
        if (Math.abs(translateX) > touchSlop || Math.abs(translateY) > touchSlop) {
            moved = true;
        }
        LogManager.INSTANCE.debug("ACTION_MOVE " + "mTranslateY = " + this.translateY + " mTranslateX = " + this.translateX + " mScale = " + scale
                + " viewToSourceCoord = " + viewToSourceCoord(0, 0) + " translateX = " + translateX + " translateY = " + translateY + "," + "mMoved");

    }

    /**
     * 分发move事件
     */
    private boolean dispatchMove(MotionEvent event) {
        // A drag is no long press: the base view's pending long click is dropped.
        longClickCancelled = true;
        //只有记录了第一次单指触摸的记录才能响应
        if (!consumedByParent && sourcePoint.x == originalPointX && sourcePoint.y == originalPointY) {
            LogManager.INSTANCE.debug("mPoint.x = " + sourcePoint.x + " mPoint.y = " + sourcePoint.y + " mOriginalPointX = "
                    + originalPointX + " mOriginalPointY = " + originalPointY);
            // Drag allowed: this view consumes the move and the base view does not see it.
            applyDragTransform(event);
            return true;
        } else {
            // Otherwise the drag anchor moves to this point and the gesture is handed to the base
            // view for the rest of its length.
            downX = event.getX();
            downY = event.getY();
            consumedByParent = true;
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * 应用拖动变换
     */
    private void applyDragTransform(MotionEvent event) {
        float y = event.getY();
        translateX = event.getX() - downX;
        translateY = y - downY;
        // Upward movement past the down point is clamped, so the image never rises above its rest
        // position.
        if (translateY < 0) {
            translateY = 0;
        }
        //拖动比例
        float dragProgress = (translateY) / (dismissDistance + 2000);
        if (scale >= minScaleForDrag && scale <= 1.0f) {
            scale = 1 - dragProgress;
            alpha = (int) (255 * scale);
            if (alpha > 255) {
                alpha = 255;
            } else if (alpha < 0) {
                alpha = 0;
            }
        }
        // Keeps the scale within [minScaleForDrag, 1]; alpha is computed before this clamp, and
        // its own clamp keeps it within 0 to 255.
        if (scale < minScaleForDrag) {
            scale = minScaleForDrag;
        } else if (scale > 1.0f) {
            scale = 1.0f;
        }
        invalidate();
    }

    /**
     * 按下手指时的操作
     */
    private void handleActionDown(MotionEvent event) {
        // Resets all per-gesture state and snaps the scale back to 1.
        scaledDown = false;
        moved = false;
        translateY = 0;
        translateX = 0;
        scale = 1f;
        consumedByParent = false;
        downX = event.getX();
        downY = event.getY();
        //图像原点
        PointF sourcePoint = viewToSourceCoord(0f, 0f);
        // Later, dispatchMove drags only while the image keeps the pan it had on this first touch.
        if (firstTouch) {
            originalPointX = sourcePoint.x;
            originalPointY = sourcePoint.y;
            firstTouch = false;
        }
        // A new touch cancels a tap still waiting from the previous up.
        removeCallbacks(singleTapRunnable);
        LogManager.INSTANCE.debug("onActionDown mDownX = " + downX + " mDownY = " + downY + " mOriginalPointX = "
                + originalPointX + " mOriginalPointY = " + originalPointY);
    }

    /**
     * 下落回到 初始位置
     */
    private void animateReset() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The scale, both offsets and the alpha return together to their rest values over 300 ms.
        animatorSet.playTogether(animateScaleTo(1f), animateTranslateX(translateX, 0), animateTranslateY(translateY, 0), animateAlpha(255));
        animatorSet.start();
    }

    private ValueAnimator animateAlpha(int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(alpha, to);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                alpha = (int) animator.getAnimatedValue();
                invalidate();
            }
        });

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        return valueAnimator;
    }

    private ValueAnimator animateTranslateY(float from, float to) {
        ValueAnimator translateYAnimator = ValueAnimator.ofFloat(from, to);
        translateYAnimator.setDuration(300);
        translateYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                translateY = (float) animator.getAnimatedValue();
                invalidate();
            }
        });

        translateYAnimator.setInterpolator(new DecelerateInterpolator());
        return translateYAnimator;
    }

    private ValueAnimator animateTranslateX(float from, float to) {
        ValueAnimator translateXAnimator = ValueAnimator.ofFloat(from, to);
        translateXAnimator.setDuration(300);
        translateXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                translateX = (float) animator.getAnimatedValue();
                invalidate();
            }
        });

        translateXAnimator.setInterpolator(new DecelerateInterpolator());
        return translateXAnimator;
    }

    private ValueAnimator animateScaleTo(float scale) {
        // Starts from the current drag scale; the target is passed on to onScaleAnimationUpdate.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(this.scale, scale);
        scaleAnimator.setDuration(300);
        scaleAnimator.addUpdateListener(animator -> onScaleAnimationUpdate(scale, animator));
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Detaches this animator's listeners when it ends.
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return scaleAnimator;
    }

    private void onScaleAnimationUpdate(float scale, ValueAnimator animator) {
        this.scale = (float) animator.getAnimatedValue();
        // The target equals minScaleForDrag only in the exit animation, so the reset to 1 never
        // clips; clipping also needs fitToOrigin.
        if (scale == minScaleForDrag && fitToOrigin) {
            clipToOrigin(this.scale, minScaleForDrag, originWidth, originHeight, StatusUtil.isLongImage((int) imageWidth, (int) imageHeight));
        }
        invalidate();
    }


    @Override
    public boolean performLongClick() {
        // Blocks the base view's long click once this gesture has turned into a drag.
        return !longClickCancelled && super.performLongClick();
    }

    /**
     * Thumbnails show a crop of the picture: while the exit shrinks the image from full size to
     * targetScale, the part outside the thumbnail's frame is cut away step by step, keeping the
     * top (tall pictures) or the left (wide pictures) as the thumbnail does.
     */
    private void clipToOrigin(float scale, float targetScale, float originWidth, float originHeight, boolean longImage) {
        // Share of the shrink already done: with a target of 0.5 and a scale of 0.75,
        // (1-0.75)/(1-0.5) = 0.5. A target of 1 or more counts as done, which avoids dividing by
        // zero.
        float done = targetScale >= 1 ? 1 : Math.min(1, Math.max(0, (1 - scale) / (1 - targetScale)));
        // Height of the image when fitted to the view width, capped at the view height; in a
        // 1080x2000 view, a 1000x500 image gives 540, and top is (2000-540)/2 = 730.
        float shownHeight = Math.min(viewHeight, viewWidth * imageHeight / imageWidth);
        float top = (viewHeight - shownHeight) / 2;
        // Height is cropped for tall images, and for non-long images whose width-to-height ratio
        // is below the thumbnail's.
        boolean cropHeight = longImage ? imageHeight > imageWidth
                : imageHeight > imageWidth || imageWidth / imageHeight < originWidth / originHeight;
        if (cropHeight) {
            // The bottom edge moves from the full image toward originHeight / targetScale, keeping
            // the top. The clip is in unscaled coordinates, so at the target scale it is exactly
            // originHeight on screen; 200 at 0.5 gives 400 before scaling.
            clip = new RectF(0, top, viewWidth, top + shownHeight - (shownHeight - originHeight / targetScale) * done);
        } else {
            // The same for width: the right edge moves inward and the left edge is kept.
            clip = new RectF(0, top, viewWidth - (viewWidth - originWidth / targetScale) * done, top + shownHeight);
        }
    }

    public void setMinScaleForDrag(float minScaleForDrag) {
        // Values of 1 or more are ignored, so the drag can always shrink the image.
        if (minScaleForDrag < 1.0f) {
            this.minScaleForDrag = minScaleForDrag;
        }
    }

    public void setOriginScale(float originScale) {
        this.originScale = originScale;
    }

    public void setOnTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports a tap only if the finger stayed within the slop and the base view is at its
            // minimum scale.
            if (!moved && getScale() == getMinScale()) {
                LogManager.INSTANCE.debug("ACTION_UP " + "mTranslateX = " + translateX + " mTranslateY = " + translateY);
                if (tapListener != null) {
                    tapListener.onTap(DragSubsamplingScaleImageView.this);
                }
            }

        }
    };

    public void setOnLongClickState(Boolean longPressed) {
        this.longPressed = longPressed;
    }

    public interface TapListener {
        void onTap(DragSubsamplingScaleImageView v);
    }

    public void setOnExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public interface ExitListener {
        /**
         * 出发大图突出动画
         *
         * @param v            当前大图页对应整个视图
         * @param viewX        松手时大图的X偏移
         * @param viewY        松手时大图的Y偏移
         * @param viewWidth    缩小后对应的View宽
         * @param viewHeight   缩小后对应的View高
         */
        void onExit(DragSubsamplingScaleImageView v, float viewX, float viewY,
                    float viewWidth, float viewHeight);
    }

    private boolean isSameAspectRatio() {
        // Ratios within 0.01 count as equal; for example, 1.5 and 1.505.
        return Math.abs(originWidth / originHeight - imageWidth / imageHeight) < 0.01;
    }

    public boolean isTallerThanView() {
        //小图的长宽比和View的长宽比对比
        return (imageHeight / imageWidth) > ((float) viewHeight / viewWidth);
    }

    /**
     * 执行大图退出动画
     */
    public void animateFinish() {
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;

        float viewX = centerX + translateX - viewWidth * scale / 2;
        float viewY = viewWidth / originScale / 2 + translateY - viewWidth / originScale * scale / 2;
        // Target offsets move the view centre onto the thumbnail centre; since scaling is about
        // the centre, the shrunk image lands there.
        float translateX = originCenterX - centerX;
        float translateY = originCenterY - centerY;
        // The thumbnail shows only the leading edge of a long image, so the target is moved by
        // half the overflow. For a 3000x1000 image in a 100x100 thumbnail, the image is 300 wide
        // at thumbnail height, so translateX grows by (300-100)/2 = 100.
        if (StatusUtil.isLongImage((int) imageWidth, (int) imageHeight)) {
            if (imageWidth > imageHeight) {
                fitToOrigin = true;
                translateX += (originHeight * imageWidth / imageHeight - originWidth) / 2;
            }
            if (imageHeight > imageWidth) {
                fitToOrigin = true;
                // Tall long images use the view's aspect ratio to work out the overflow.
                translateY += (originWidth * viewHeight / viewWidth - originHeight) / 2;
            }
        } else if (!isSameAspectRatio()) {
            //大图和原图长宽比不相同
            if (imageHeight > imageWidth || (imageWidth / imageHeight < originWidth / originHeight)) {
                fitToOrigin = true;
                if (isTallerThanView()) {
                    translateY += Math.abs(originHeight - originWidth * viewHeight / viewWidth) / 2;
                } else {
                    translateY += (originWidth * imageHeight / imageWidth - originHeight) / 2;
                }
            } else if (imageWidth > imageHeight) {
                fitToOrigin = true;
                translateX += (originHeight * imageWidth / imageHeight - originWidth) / 2;
            }
        } else {
            //同一个比例
            if (isTallerThanView()) {
                // For the same ratio, a picture taller than the view is offset upward by half the
                // difference between the thumbnail's height and its width at the view's aspect
                // ratio.
                translateY -= (originHeight - originWidth * viewHeight / viewWidth) / 2;
            }

        }
        LogManager.INSTANCE.debug("finishAnimationCallBack " + "mTranslateX = " + this.translateX + " mTranslateY = " + this.translateY
                + " mWidth = " + viewWidth * scale + " mHeight = " + viewWidth / originScale * scale + " mScale = " + scale
                + " mOriginLeft = " + originLeft + " mOriginTop = " + originTop + " mOriginCenterX = " + originCenterX + " mOriginCenterY = " + originCenterY
                + " centerX = " + centerX + " centerY = " + centerY + " translateX = " + translateX + " translateY = " + translateY + " viewX = "
                + viewX + " viewY = " + viewY);

        AnimatorSet animatorSet = new AnimatorSet();
        // Shrinks to minScaleForDrag, moves to the target offsets and fades the backdrop to 0 over
        // 300 ms, together.
        animatorSet.playTogether(animateScaleTo(minScaleForDrag), animateTranslateX(this.translateX, translateX), animateTranslateY(this.translateY, translateY), animateAlpha(0));
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationFinishListener != null) {
                    // Reports true to the listener once the whole set has finished.
                    animationFinishListener.onAnimationFinish(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // From here on, dispatchTouchEvent passes every event straight to the base view.
        animatingFinish = true;

    }

    public void setOnAnimationFinishListener(AnimationFinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    public interface AnimationFinishListener {
        void onAnimationFinish(boolean withoutAnima);
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

}
