/*
 * A GridView whose items the user reorders by long-press dragging. On touch down it records the
 * cell under the finger and posts a delayed runnable. If the finger stays within 10 pixels for 200
 * ms, startDrag adds a snapshot of the cell as a floating window and asks the adapter to hide that
 * cell. Each move repositions the floating image, and reorderItems slides the cells in between
 * with translate animations. When the target cell's animation ends, the adapter's moveItem moves
 * the data and dragPosition follows it. Up or cancel removes the overlay, and a motionless up is
 * passed to the adapter as a click.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽排序GridView
 */
public class DragGridView<T extends DragGridView.DragGridAdapter> extends GridView {

    /**
     * 感应长按条目的延迟时间
     */
    private static final int SENSE_TIME = 200;

    /**
     * 按下时的条目对应的View
     */
    private View downView;
    /**
     * Read once in initView and used as the vertical gap a cell crosses when it wraps to the
     * neighbouring row during a shift.
     */
    private int verticalSpacing;

    /**
     * Optional ancestor that is told to stop intercepting touches for the length of a drag, so the
     * drag gesture is not taken over by it.
     */
    private ViewGroup parentView;

    /**
     * 按下的位置
     */
    private int downPosition;
    /**
     * Raw screen coordinates of the down event, used for the 10 pixel cancel test, the grip
     * offset, and the exact-equality click test on up.
     */
    private float downRawX;
    private float downRawY;

    /**
     * 拖动的View
     */
    private ImageView dragImageView;
    /**
     * 拖动的条目位置
     */
    private int dragPosition;
    /**
     * 手指在用户拖动图片中的位置偏移量
     */
    private int touchOffsetX;
    /**
     * Distance from the finger to the snapshot's centre at drag start, so the floating image keeps
     * the same grip point as it follows the finger.
     */
    private int touchOffsetY;

    /**
     * Hosts the snapshot as its own window above the grid, so it can be moved freely by updating
     * dragParams.
     */
    private WindowManager windowManager;
    /**
     * Reused for every drag; x and y are rewritten on each move and then passed to
     * updateViewLayout.
     */
    private WindowManager.LayoutParams dragParams;

    /**
     * 是否正在拖动
     */
    private boolean dragging = false;
    /**
     * True while a batch of shift animations runs; reorderItems returns early while it is set, so
     * only one batch runs at a time.
     */
    private boolean animating = false;

    /**
     * toString of the animation on the target cell; onAnimationEnd compares against it so that
     * only that animation's end commits the data move.
     */
    private String lastAnimationTag;

    /**
     * 长按定时器
     */
    final Handler handler = new Handler();

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initView runs once per instance.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * An AT_MOST spec with a huge size lets the grid measure tall enough for all of its rows,
     * leaving it nothing to scroll; shifting right by 2 keeps the size within the bits that
     * MeasureSpec reserves for size. Because every row is laid out, child indexes match adapter
     * positions, which getChildAt relies on elsewhere.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 禁止Grid的滚动
        super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }

    /**
     * 初始化试图
     */
    private void initView() {
        dragParams = new WindowManager.LayoutParams();
        dragImageView = new ImageView(getContext());
        // Tag 0 means the snapshot is not attached to the window manager and 1 means it is; the
        // tag is checked before each add and remove.
        dragImageView.setTag(0);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        verticalSpacing = getVerticalSpacing();
    }

    /**
     * 长按runnable
     */
    final Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the main thread SENSE_TIME after the down event, unless a move, up or
            // cancelPendingDrag removes it first.
            startDrag();
        }
    };

    /**
     * 取消等待中的长按拖拽
     */
    public void cancelPendingDrag() {
        // Drops only a long press that has not fired yet; a drag already in progress is not
        // affected.
        handler.removeCallbacks(longPressRunnable);
    }

    /**
     * 开始拖拽
     */
    private void startDrag() {
        // 按下位置没有条目时不拖拽
        if (downView == null) {
            // downView is null when the down landed between cells or outside them, because
            // getChildAt(-1) returns null.
            return;
        }
        // 检查是否可拖拽
        if (!((DragGridAdapter) this.getAdapter()).canDrag(downPosition)) {
            return;
        }
        if (parentView != null) {
            // 通知父View 不要拦截事件
            parentView.requestDisallowInterceptTouchEvent(true);
        }
        // dragPosition tracks the slot the dragged item currently occupies; onAnimationEnd
        // advances it after each reorder.
        dragPosition = downPosition;

        // The old cache is destroyed so that the snapshot is rendered from the cell's current
        // look.
        downView.destroyDrawingCache();
        downView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(downView.getDrawingCache());

        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        final float scaleFactor = 1.1f;
        // The floating copy is 10% larger than the cell: a 200x100 cell gives a 220x110 window.
        dragParams.width = (int) (bitmap.getWidth() * scaleFactor);
        dragParams.height = (int) (bitmap.getHeight() * scaleFactor);
        // 记录偏移量
        int[] location = new int[2];
        this.downView.getLocationInWindow(location);
        // Offset of the finger from the cell centre; for example, a cell at x=100 that is 200
        // wide, pressed at raw x=250, gives 250-(100+100)=50.
        touchOffsetX = (int) (downRawX - (location[0] + bitmap.getWidth() / 2));
        touchOffsetY = (int) (downRawY - (location[1] + bitmap.getHeight() / 2));

        // Moves the enlarged window up and left by half its growth so it stays centred on the
        // cell; a width of 200 grows by 20, so x becomes the location minus 10.
        dragParams.x = location[0] - (int) (bitmap.getWidth() * (scaleFactor - 1)) / 2;
        dragParams.y = location[1] - (int) (bitmap.getHeight() * (scaleFactor - 1)) / 2;

        // Not focusable and not touchable, so touches still reach the grid underneath;
        // LAYOUT_IN_SCREEN places x and y against the whole screen, like raw coordinates.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.windowAnimations = 0;

        // A snapshot left attached by an earlier drag is removed first, so the same view is not
        // added twice.
        if ((Integer) dragImageView.getTag() == 1) {
            windowManager.removeView(dragImageView);
            dragImageView.setTag(0);
        }
        dragImageView.setImageBitmap(bitmap);
        dragImageView.setTag(1);
        windowManager.addView(dragImageView, dragParams);
        dragging = true;
        // setHiddenPosition calls notifyDataSetChanged, which rebuilds the cells; posting it 10 ms
        // later lets the overlay be added first.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ((DragGridAdapter) getAdapter()).setHiddenPosition(downPosition);
            }
        }, 10);
        this.downView.setDrawingCacheEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is not masked, so events for a second finger carry pointer-index bits and fall
        // through to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downRawX = ev.getRawX();
                this.downRawY = ev.getRawY();
                // pointToPosition returns -1 when no cell lies under the finger; startDrag then
                // finds no downView.
                this.downPosition = this.pointToPosition((int) ev.getX(), (int) ev.getY());
                this.downView = this.getChildAt(this.downPosition);
                this.handler.postDelayed(this.longPressRunnable, SENSE_TIME);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    // The finger position minus the grip offset gives where the snapshot's centre
                    // should be; subtracting half the image width turns that into the window's
                    // left edge.
                    this.dragParams.x = (int) (ev.getRawX() - this.touchOffsetX - this.dragImageView.getWidth() / 2);
                    this.dragParams.y = (int) (ev.getRawY() - this.touchOffsetY
                            - this.dragImageView.getHeight() / 2);
                    this.windowManager.updateViewLayout(this.dragImageView, this.dragParams);
                    // Grid-local coordinates shifted by the same offset, so the target cell is
                    // chosen from the snapshot's centre rather than from the finger.
                    reorderItems((int) ev.getX() - this.touchOffsetX, (int) ev.getY() - this.touchOffsetY);
                } else if (Math.abs(ev.getRawX() - this.downRawX) > 10 || Math.abs(ev.getRawY() - this.downRawY) > 10) {
                    // 移动超过10像素取消 长按事件
                    this.handler.removeCallbacks(this.longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up or cancel always drops a pending long press, so a short tap never starts a
                // drag.
                this.handler.removeCallbacks(this.longPressRunnable);
                if (this.dragging) {
                    if (this.parentView != null) {
                        this.parentView.requestDisallowInterceptTouchEvent(false);
                    }
                    ((DragGridAdapter) this.getAdapter()).clearHiddenPosition();
                    if ((Integer) dragImageView.getTag() == 1) {
                        windowManager.removeView(dragImageView);
                        dragImageView.setTag(0);
                    }
                    dragging = false;
                    // Reset here as well, so the next drag is not blocked if the target cell's
                    // animation end never arrives.
                    animating = false;
                } else if (ev.getAction() == MotionEvent.ACTION_UP
                        && this.downRawX == ev.getRawX() && this.downRawY == ev.getRawY()) {
                    ((DragGridAdapter) this.getAdapter()).onItemClick(this.pointToPosition((int) ev.getX(),
                            (int) ev.getY()));
                }
                break;
            default:
                break;
        }
        // GridView still receives every event, so its own touch handling runs alongside the drag
        // logic.
        return super.onTouchEvent(ev);
    }

    /**
     * 移动拖拽元素位置
     */
    private void reorderItems(int x, int y) {
        int tempPosition = this.pointToPosition(x, y);
        // Skips gaps between cells (-1) and the slot the item already occupies.
        if (tempPosition != this.dragPosition && tempPosition > -1) {
            if (this.animating) {
                return;
            }

            // A cell that cannot be dragged is also refused as a drop target, so it stays where it
            // is.
            if (!((DragGridAdapter) this.getAdapter()).canDrag(tempPosition)) {
                return;
            }

            int startPosition = this.dragPosition;
            // Dragging forward moves each cell from startPosition+1 to tempPosition back by one
            // slot. A cell in the first column (i % columns == 0) wraps to the last column of the
            // row above. With 4 columns and a drag from 1 to 5, cells 2 and 3 shift left one
            // width, cell 4 moves 3 widths right and one row up, and cell 5 shifts left.
            if (tempPosition > startPosition) {
                for (int i = startPosition + 1; i <= tempPosition; i++) {
                    View v = getChildAt(i);
                    int xOffset = -v.getWidth();
                    int yOffset = 0;
                    if (i % getNumColumns() == 0) {
                        xOffset = v.getWidth() * (getNumColumns() - 1);
                        yOffset = -v.getHeight() - verticalSpacing;
                    }
                    animateItemShift(v, xOffset, yOffset, i, tempPosition);
                }
            } else {
                // Dragging backward moves each cell forward by one slot; a cell in the last column
                // ((i+1) % columns == 0) wraps to the first column of the next row.
                for (int i = startPosition - 1; i >= tempPosition; i--) {
                    View v = getChildAt(i);
                    int xOffset = v.getWidth();
                    int yOffset = 0;
                    if ((i + 1) % getNumColumns() == 0) {
                        xOffset = -v.getWidth() * (getNumColumns() - 1);
                        yOffset = v.getHeight() + verticalSpacing;
                    }
                    animateItemShift(v, xOffset, yOffset, i, tempPosition);
                }

            }
        }
    }

    /**
     * 动画执行
     */
    private void animateItemShift(View v, float xOffset, float yOffset, int i, final int tempPosition) {
        TranslateAnimation animation = createTranslateAnimation(xOffset, yOffset);
        // Only the target cell's animation is tagged; every shift in a batch starts in the same
        // pass with the same 200 ms duration, and its end is taken as the end of the batch.
        if (i == tempPosition) {
            lastAnimationTag = animation.toString();
        }
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Any shifted cell starting its animation blocks new reorders until the tagged
                // animation ends.
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!TextUtils.isEmpty(lastAnimationTag) && lastAnimationTag.equals(animation.toString())) {
                    // 数据交换
                    ((DragGridAdapter) getAdapter()).moveItem(tempPosition, dragPosition);
                    // If the finger was lifted while the batch ran, up has already cleared the
                    // hidden slot, but moveItem set it again, so it is cleared once more.
                    if (!dragging) {
                        ((DragGridAdapter) getAdapter()).clearHiddenPosition();
                    }
                    dragPosition = tempPosition;
                    animating = false;
                }
            }
        });
    }

    private TranslateAnimation createTranslateAnimation(float toX, float toY) {
        // 200 ms; fillAfter keeps each cell drawn at its end offset after the animation finishes.
        TranslateAnimation animation = new TranslateAnimation(0, toX, 0, toY);
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }


    /**
     * 拖拽GridView适配器
     */
    public static abstract class DragGridAdapter<T> extends BaseAdapter {
        /**
         * items数据
         */
        protected List<T> items = new ArrayList<T>();
        /**
         * 隐藏position位置的View,即長按選中的item對象
         */
        private int hiddenPosition = AdapterView.INVALID_POSITION;

        /**
         * 設置顯示的數組內容
         */
        public void setItems(List<T> items) {
            // Copies into the adapter's own list, so later changes to the caller's list do not
            // affect the grid.
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public T getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids do not tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getItemView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a normal cell and type 1 is the hidden cell; the ListAdapter contract only
            // hands getItemView a convertView built for the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Exactly one position, the hidden one, reports type 1; INVALID_POSITION (-1) matches
            // no position.
            if (this.hiddenPosition == position) {
                return 1;
            } else {
                return 0;
            }

        }

        /**
         * 清除隐藏位置
         */
        public void clearHiddenPosition() {
            this.hiddenPosition = AdapterView.INVALID_POSITION;
            notifyDataSetChanged();
        }

        /**
         * 移动条目
         */
        public void moveItem(int oldPosition, int newPosition) {
            // The item at newPosition ends up at oldPosition. With [A,B,C,D], (1,3) adds D at 1,
            // giving [A,D,B,C,D], then removes index 4, giving [A,D,B,C]. (3,1) adds B at 4,
            // giving [A,B,C,D,B], then removes index 1, giving [A,C,D,B]. Equal positions take the
            // else branch and leave the list unchanged.
            if (oldPosition < newPosition) {
                this.items.add(oldPosition, getItem(newPosition));
                this.items.remove(newPosition + 1);

            } else {
                this.items.add(oldPosition + 1, getItem(newPosition));
                this.items.remove(newPosition);
            }
            // The hidden slot moves with the dragged item to its new place.
            this.hiddenPosition = oldPosition;
            notifyDataSetChanged();
        }

        /**
         * 设置隐藏位置
         *
         * @param hiddenPosition 隐藏位置
         */
        public void setHiddenPosition(int hiddenPosition) {
            this.hiddenPosition = hiddenPosition;
            notifyDataSetChanged();
        }

        /**
         * Adapter必须实现的方法
         */
        protected abstract View getItemView(int position, View convertView, ViewGroup parent);

        /**
         * 是否可拖拽
         *
         * @param position 位置
         * @return true 可长按 false 不可拖拽
         */
        public boolean canDrag(int position) {
            // By default every position can be dragged and can be dropped on.
            return true;
        }

        /**
         * 当GridView 没拖拽时点击事件
         *
         * @param position 位置
         */
        public void onItemClick(int position) {
            //do Nothing
        }
    }
}
