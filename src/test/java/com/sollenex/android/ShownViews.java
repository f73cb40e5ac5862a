package com.sollenex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** What a user sees of a view (under native graphics): the steps and the screens' tests look at it alike. */
public final class ShownViews {

    private ShownViews() {
    }

    /** The view is shown, has a size, and something is drawn in it as it shows (its content scrolled). */
    public static boolean drawsSomething(View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a one-line field scrolls its text: the parent draws the content scrolled
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        for (int pixel : pixels) {
            if (pixel >>> 24 != 0) {
                return true;
            }
        }
        return false;
    }
}
