package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** The description editor shows the text it is given, and saving a changed text hands it back to the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Test
    public void savingAChangedDescriptionReturnsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra("EXTRA_TYPE", "type_description").putExtra("EXTRA_INPUT_TEXT", "hello");
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.input_text);
        assertEquals("hello", input.getText().toString());

        input.setText("long-term investor");
        activity.findViewById(R.id.action_save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("long-term investor", shadow.getResultIntent().getStringExtra("EXTRA_INPUT_TEXT"));
    }
}
