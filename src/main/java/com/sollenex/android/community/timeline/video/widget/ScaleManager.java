package com.sollenex.android.community.timeline.video.widget;

import android.graphics.Matrix;

/**
 * Works out the TextureView transform for a scale type. A TextureView stretches its content to the
 * view's size, so the transform scales the stretched video back.
 */
public class ScaleManager {
    private final Size viewSize;
    private final Size videoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }

    /**
     * The transform for the scale type; null while the view has no size yet.
     */
    public Matrix getScaleMatrix(ScaleType scaleType) {
        if (viewSize.width == 0 || viewSize.height == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // NONE: undo the stretch, so the video shows at its own size from the top left corner.
        matrix.setScale((float) videoSize.width / viewSize.width, (float) videoSize.height / viewSize.height, 0, 0);
        return matrix;
    }
}
