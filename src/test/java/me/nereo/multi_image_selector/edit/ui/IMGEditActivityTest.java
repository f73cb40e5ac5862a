/*
 * Drives IMGEditActivity under Robolectric with native graphics. A 200 by 200 white PNG is written
 * to the cache directory and passed as IMAGE_URL, doodle mode is chosen, a horizontal stroke is
 * drawn with hand-made touch events, and Done is clicked. The result must be RESULT_OK with an
 * image_path whose decoded picture is marked on the stroke and still white away from it.
 */
package me.nereo.multi_image_selector.edit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sollenex.android.base.AppEngine;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.R;
import me.nereo.multi_image_selector.edit.view.IMGView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** A stroke drawn in the editor is in the saved picture, whose path comes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGEditActivityTest {

    @Test
    public void savesTheDoodledPicture() throws Exception {
        AppEngine.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "white.png");
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            // Quality is ignored for PNG, which is lossless, so the source picture is pure white.
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGEditActivity.class)
                .putExtra("IMAGE_URL", source.getAbsolutePath());
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        ActivityController<IMGEditActivity> controller = Robolectric.buildActivity(IMGEditActivity.class, intent).setup();
        IMGEditActivity activity = controller.get();
        IMGView view = activity.findViewById(R.id.img_edit_canvas);
        // Laying the canvas out at the picture's own 200 by 200 keeps touch coordinates and
        // picture coordinates the same.
        view.layout(0, 0, 200, 200);
        activity.findViewById(R.id.img_edit_doodle).performClick();
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp. The stroke runs along y 100 from x 20 to 180, so
        // it passes through the checked pixel (100, 100) and stays far from (100, 20).
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 180, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 100, 0));
        activity.findViewById(R.id.img_edit_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("image_path");
        assertTrue(new File(path).exists());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotEquals(Color.WHITE, saved.getPixel(100, 100));
        assertEquals(Color.WHITE, saved.getPixel(100, 20));
    }
}
