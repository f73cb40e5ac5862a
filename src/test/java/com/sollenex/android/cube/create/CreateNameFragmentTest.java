/*
 * Checks that the cube name screen's next action rejects an empty, a short and a long name,
 * showing a different toast tip for each. The fragment is added to a bare fragment activity whose
 * name-saved listener does nothing.
 */
package com.sollenex.android.cube.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateNameFragmentTest {

    /**
     * A minimal host activity. It implements the name-saved listener with an empty body, so a name
     * that passed the checks would go nowhere.
     */
    public static class Host extends FragmentActivity implements CreateNameFragment.OnNameSavedListener {
        @Override
        public void onNameSaved(String name) {
        }
    }

    @Test
    public void nextRejectsAnEmptyOrTooShortNameBeforeAskingTheServer() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The fragment is built with a null argument and attached with commitNow, so its view
        // exists before the test looks up the name field.
        CreateNameFragment fragment = CreateNameFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EditText name = fragment.getView().findViewById(R.id.edit_text_name_cube);

        // With the field still empty, next is reported as handled (true) and the latest toast is
        // the empty-name tip.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_next)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_cube_name_empty), ShadowToast.getTextOfLatestToast());

        // Three characters count as too short, so the lower bound sits above three.
        name.setText("abc");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_cube_name_too_short), ShadowToast.getTextOfLatestToast());

        // This name is eleven characters, each one a single char in Java, and it gets the too-long
        // tip.
        name.setText("组合名称很长很长的名字");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_cube_name_too_long), ShadowToast.getTextOfLatestToast());
    }
}
