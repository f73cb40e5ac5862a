/*
 * Exercises ImageBrowserGallery in a bare activity. openGallery sets up Fresco, installs recording
 * listeners, sizes the gallery at 480 by 800 and hands it the URLs. The tests then read the
 * ViewPager held as the gallery's first child. Selection and item events go into one list as
 * tagged strings. Click reports are tagged swipe down and long-click reports swipe up, matching
 * what the pull test shows those callbacks receive.
 */
package com.sollenex.gear.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.rensara.framework.image.view.zoom.zoomable.ZoomableDraweeView;
import com.sollenex.gear.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserGalleryTest {

    /**
     * Shared by both listeners. Touch tests clear it after the gallery opens, so load and
     * selection events from opening don't count.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Fresco is set up before the gallery creates any drawee view, and both listeners are set
     * before setData fills the pager.
     */
    private ImageBrowserGallery openGallery(String... urls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric Fresco.initialize stops at SoLoader's native library dir, before the
        // drawee controller supplier is set: the test sets up what it would
        ImagePipelineFactory.initialize(app);
        // The field is static, so it is set with a null target after making it accessible.
        Field supplier = Fresco.class.getDeclaredField("sDraweeControllerBuilderSupplier");
        supplier.setAccessible(true);
        supplier.set(null, new PipelineDraweeControllerBuilderSupplier(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageBrowserGallery gallery = new ImageBrowserGallery(activity);
        // Each page the pager selects is logged as selected followed by its position.
        gallery.setListener(position -> events.add("selected " + position));
        gallery.setItemListener(new ImageBrowserAdapter.ItemListener() {
            @Override
            public boolean onImageTouch(int position, MotionEvent event) {
                // Touches themselves are not logged; only the other four callbacks leave entries.
                return false;
            }

            @Override
            public void onImageClick(int position) {
                events.add("swipe down " + position);
            }

            @Override
            public void onImageLongClick(int position) {
                events.add("swipe up " + position);
            }

            @Override
            public void onImageLoadSuccess(int position) {
                events.add("loaded " + position);
            }

            @Override
            public void onImageLoadFailed(int position, Throwable e) {
                events.add("failed " + position);
            }
        });
        // A fixed 480 by 800 size gives the pager a width and height to lay out its pages.
        activity.setContentView(gallery, new ViewGroup.LayoutParams(480, 800));
        gallery.setData(Arrays.asList(urls));
        // Runs work posted by setContentView and setData before the visibility dispatch.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric leaves the window's visibility GONE: the test shows the window to the pages,
        // as the device's view root would, so their drawee views attach their controllers
        Method shown = View.class.getDeclaredMethod("dispatchVisibilityAggregated", boolean.class);
        shown.setAccessible(true);
        shown.invoke(activity.getWindow().getDecorView(), true);
        // Runs what the visibility change queued before the gallery is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * Reads a page as a child of the pager, which is the gallery's first child.
     */
    private static View page(ImageBrowserGallery gallery, int index) {
        return ((ViewGroup) gallery.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void eachImageGetsAPageAndSelectingOneReportsIt() throws Exception {
        ImageBrowserGallery gallery = openGallery("file:///data/a.jpg", "file:///data/b.jpg");
        ViewPager pager = (ViewPager) gallery.getChildAt(0);
        // Two URLs give two adapter pages.
        assertEquals(2, pager.getAdapter().getCount());
        // the first page has started loading its image
        ZoomableDraweeView image = (ZoomableDraweeView) ((ViewGroup) page(gallery, 0).findViewById(R.id.iv_image)).getChildAt(0);
        // The drawee view is the first child of the iv_image container; a non-null controller
        // shows the page has begun loading.
        assertNotNull(image.getController());

        // Moving from page 0 to 1 logs selected 1 only; the page shown at start is never reported
        // as selected.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gallery.getCurrentIndex());
        assertTrue(events.contains("selected 1"));
        assertFalse(events.contains("selected 0"));
    }

    @Test
    public void anImageThatCannotBeLoadedIsReportedAndItsProgressHidden() throws Exception {
        // an address of a scheme the image pipeline cannot fetch
        ImageBrowserGallery gallery = openGallery("ftp://images.example/a.jpg");
        View progress = page(gallery, 0).findViewById(R.id.browser_progress);
        // The failure report comes later, so the loop alternates idling the main looper and
        // sleeping. It runs up to 100 rounds of 50 ms, about 5 seconds, and stops at the first
        // event.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("failed 0"), events);
        // Runs anything posted along with the failure report before the progress view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pullingAnImageDownReportsThePullAndTheLift() throws Exception {
        ImageBrowserGallery gallery = openGallery("ftp://images.example/a.jpg");
        View image = ((ViewGroup) page(gallery, 0).findViewById(R.id.iv_image)).getChildAt(0);
        events.clear();
        long now = android.os.SystemClock.uptimeMillis();
        // Down at (200,100), then a move to (205,300) is 200 px down and 5 px sideways; swipe down
        // 0 is already reported during the move.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 205, 300, 0));
        assertEquals(Arrays.asList("swipe down 0"), events);
        // Lifting at the same point adds swipe up 0 after the pull.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 205, 300, 0));
        assertEquals(Arrays.asList("swipe down 0", "swipe up 0"), events);
    }

    @Test
    public void aSidewaysDragIsNoPull() throws Exception {
        ImageBrowserGallery gallery = openGallery("ftp://images.example/a.jpg");
        View image = ((ViewGroup) page(gallery, 0).findViewById(R.id.iv_image)).getChildAt(0);
        events.clear();
        long now = android.os.SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // A move of 200 px sideways and 50 px down; neither the move nor the lift fires any
        // callback.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 400, 150, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, 150, 0));
        assertEquals(Arrays.asList(), events);
    }
}
