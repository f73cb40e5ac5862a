package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose first row is a header view over an image: pulling the list down at its top
 * stretches the row, so the image zooms in; on release the row goes back to its own height.
 */
public class PullToZoomListView extends ListView {

    private FrameLayout headerContainer;
    private ImageView zoomView;
    private int headerHeight;
    private float downY = -1;

    public PullToZoomListView(Context context) {
        super(context);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        zoomView = new ImageView(context);
        zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerContainer.addView(zoomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addHeaderView(headerContainer);
    }

    /** The view shown over the image; its height is the row's height at rest. */
    public void setHeaderView(View view) {
        headerContainer.addView(view);
    }

    public void setZoomBitmap(Bitmap bitmap) {
        zoomView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                float dy = ev.getY() - downY;
                // Only a pull down while the header row sits fully at the top stretches it.
                if (dy > 0 && getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0) {
                    if (headerHeight == 0) {
                        headerHeight = headerContainer.getHeight();
                    }
                    setHeaderHeight(headerHeight + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (headerHeight != 0) {
                    setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerHeight = 0;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }
}
