/*
 * Handles the second tap of a double tap through onDoubleTapEvent, which receives that tap's down,
 * move and up events. A plain double tap toggles between the max scale and the default scale
 * around the tapped point. A double tap followed by a vertical drag zooms continuously, anchored
 * where the second press landed. downPoint, startScale and scaling carry state across one
 * down-move-up sequence, and scaling is reset on up.
 */
package com.rensara.framework.image.view.zoom.zoomable;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * View coordinates of the second press and their image-space mapping; both serve as the fixed
     * anchor for drag zooming.
     */
    private final PointF downPoint = new PointF();
    private final PointF downImagePoint = new PointF();
    //按下位置的原始缩放值
    private float startScale = 1;
    /**
     * Becomes true once the finger moves more than 20 px from downPoint, and stays true until up.
     */
    private boolean scaling = false;
    private final ZoomableDraweeView zoomableDraweeView;

    public ZoomGestureListener(ZoomableDraweeView zoomableDraweeView) {
        this.zoomableDraweeView = zoomableDraweeView;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        //从ZoomableDraweeView 获取 controller
        AbstractAnimatedZoomableController zoomableController =
                (AbstractAnimatedZoomableController) zoomableDraweeView.getZoomableController();
        PointF viewPoint = new PointF(e.getX(), e.getY());
        PointF imagePoint = zoomableController.mapViewToImage(viewPoint);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(viewPoint);
                downImagePoint.set(imagePoint);
                startScale = zoomableController.getScale();
                break;
            case MotionEvent.ACTION_UP:
                if (scaling) {
                    //双击后移动缩放
                    float targetScale = computeScale(viewPoint);
                    // A drag that ends below the default scale snaps back to default with a 300 ms
                    // animation.
                    if (targetScale < zoomableController.getDefaultScale()){
                        zoomableController.zoomTo(zoomableController.getDefaultScale(), downImagePoint, downPoint, 7, 300, null);
                    }else {
                        // Otherwise the dragged scale is kept, applied immediately because
                        // zoomToPoint uses duration 0.
                        zoomableController.zoomToPoint(targetScale, downImagePoint, downPoint);
                    }
                } else {
                    //双击缩放 最小缩放和最大缩放的中间值
                    float midScale = (zoomableController.getMaxScale() + zoomableController.getMinScale()) / 2f;
                    // With min 1 and max 3 the midpoint is 2: at scale 1.5 a double tap zooms to
                    // 3, and at 2.5 it returns to the default.
                    if (zoomableController.getScale() < midScale) {
                        zoomableController.zoomTo(zoomableController.getMaxScale(), imagePoint, viewPoint, 7, 300, null);
                    } else {
                        zoomableController.zoomTo(zoomableController.getDefaultScale(), imagePoint, viewPoint, 7, 300, null);
                    }
                }
                scaling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, it stays set, so moving back inside the slop keeps zooming instead of
                // reverting to a tap.
                scaling = scaling || isBeyondSlop(viewPoint);
                if (scaling) {
                    // Each move applies its scale immediately, computed from startScale rather
                    // than the previous move, so errors do not accumulate.
                    zoomableController.zoomToPoint(computeScale(viewPoint), downImagePoint, downPoint);
                }
                break;
        }
        return true;
    }

    private boolean isBeyondSlop(PointF currentPoint) {
        //两点之间的距离
        double distance = Math.hypot(currentPoint.x - downPoint.x, currentPoint.y - downPoint.y);
        // With a 12 by 16 px move the distance is exactly 20, which does not yet count as a drag.
        return distance > 20.0;
    }

    private float computeScale(PointF currentPoint) {
        // Only vertical travel counts. A 200 px drag gives a factor of 1.2: dragging down
        // multiplies startScale by 1.2, dragging up divides it by 1.2.
        float value = 1 + 0.001f * Math.abs(currentPoint.y - downPoint.y);
        return currentPoint.y < downPoint.y ? startScale / value : startScale * value;
    }
}
