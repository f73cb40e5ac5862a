/*
 * Checks the fund image picker. A content provider, Pictures, is registered under MediaStore's
 * authority, so the picker's picture query returns one row pointing at a temporary file. One test
 * goes through CommonServiceProvider.openImageSelector, builds the picker from the intent it
 * started, taps the single grid item, and reads the activity result. The other recreates the
 * picker, hands it a ticked list as a preview result, and checks that the done button is enabled.
 */
package com.sollenex.fund.commonlib.multiImageSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.component.CommonServiceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.fund_image_selector.bean.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The fund bridge's picker request opens the fund picker, which lists the device's pictures; in single mode the
 * picture tapped goes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {

    /** The device's picture store, holding one picture. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each test sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the picker asks for. addRow throws unless exactly
            // four columns are requested, in the order path, name, date, mime type.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path, "shot.jpg", 1700000000L, "image/jpeg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPictureTappedInSingleModeGoesBackToTheCaller() throws Exception {
        // A real temporary file, so the returned path names something that exists on disk.
        File picture = File.createTempFile("shot", ".jpg");
        Pictures.path = picture.getAbsolutePath();
        // Registers Pictures for MediaStore.AUTHORITY, so queries against MediaStore's URIs reach
        // it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // Both storage permissions are granted up front, so the picker has no permission request
        // pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The caller only records the intent this starts; nothing runs until the picker is built
        // from it below.
        new CommonServiceProvider().openImageSelector(caller, false, false, 1, null, 7);

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started).setup().get();
        GridView grid = picker.findViewById(R.id.mis_grid);
        // The provider returns one row, and the grid shows one item.
        assertEquals(1, grid.getAdapter().getCount());
        // Taps position 0 with no item view and id 0.
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result's select_result list holds just the tapped picture's path.
        assertEquals(Collections.singletonList(picture.getAbsolutePath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void afterTurningTheScreenThePicturesTickedInThePreviewAreShownTicked() throws Exception {
        File picture = File.createTempFile("shot", ".jpg");
        Pictures.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opens the picker directly, allowing up to nine pictures.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("max_select_count", 9);
        ActivityController<MultiImageSelectorActivity> controller =
                Robolectric.buildActivity(MultiImageSelectorActivity.class, start).setup();

        // recreate destroys the activity and builds a new one, as a screen turn does, so the
        // instance must be fetched again afterwards.
        controller.recreate();
        MultiImageSelectorActivity picker = controller.get();
        ArrayList<Image> ticked = new ArrayList<>(Collections.singletonList(
                new Image(picture.getAbsolutePath(), "shot.jpg", 1700000000L, "image/jpeg")));
        // Delivers the ticked list under outputList, as the preview's answer, to the recreated
        // activity.
        picker.onActivityResult(68, Activity.RESULT_OK, new Intent().putExtra("outputList", ticked));

        TextView done = picker.findViewById(R.id.mis_grid_done);
        // The done button is enabled only if the recreated picker counted the ticked picture.
        assertTrue(done.isEnabled());
    }
}
