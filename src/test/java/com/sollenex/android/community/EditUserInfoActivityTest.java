/*
 * Exercises the description editor three ways. Started directly with type_description and a text,
 * it shows that text and, after an edit and a tap on save, finishes with RESULT_OK and the new
 * text. Started with 250 characters, it keeps 200 with the cursor at the end. The third test opens
 * it from the profile editor and lays its window out at 480x800 under native graphics. It checks
 * that save has a size, draws and reads txt_save, then feeds the result back and waits for a
 * profile request carrying the new description.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.ShownViews;
import com.sollenex.android.community.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The description editor shows the text it is given, and saving a changed text hands it back to the profile editor;
 * its 保存 is a word on the screen, and tapping it saves the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    /**
     * Only the profile-save path is answered with success; anything else gets a 404.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/user/setting/profile", "{\"success\":true}");

    @Test
    public void savingAChangedDescriptionReturnsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra("EXTRA_TYPE", "type_description").putExtra("EXTRA_INPUT_TEXT", "hello");
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.input_text);
        assertEquals("hello", input.getText().toString());

        // The new text differs from "hello", which is the change the result must carry back.
        input.setText("long-term investor");
        activity.findViewById(R.id.action_save).performClick();

        // These checks run right after the click with no wait, so the editor must finish during
        // the click itself.
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("long-term investor", shadow.getResultIntent().getStringExtra("EXTRA_INPUT_TEXT"));
    }

    @Test
    public void aDescriptionLongerThanTheLimitOpensCutToIt() {
        // new char[250] holds 250 NUL characters, and each is replaced by 'a'.
        String longText = new String(new char[250]).replace('\0', 'a');
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra("EXTRA_TYPE", "type_description").putExtra("EXTRA_INPUT_TEXT", longText);
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.input_text);
        // A length of 200 shows the text was cut to the limit. A selection at 200 puts the cursor
        // after the last kept character.
        assertEquals(200, input.getText().length());
        assertEquals(200, input.getSelectionStart());
    }

    /**
     * Runs under native graphics so views produce real drawing for drawsSomething to inspect.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveShowsItsWordAndSavesTheProfile() throws Exception {
        // The user has id 42 and the description "old", so the profile editor opens with a known
        // starting value.
        User user = GsonHolder.getGson().fromJson("{\"id\":42,\"screen_name\":\"alice\",\"gender\":\"m\","
                + "\"description\":\"old\"}", User.class);
        UpdateUserInfoActivity profile = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateUserInfoActivity.class).putExtra("user_key", user))
                .setup().get();
        // the profile editor's description row opens the editor, as a user's tap does
        profile.findViewById(R.id.user_description).performClick();
        // The editor is built from the intent the profile editor started, with whatever type and
        // text the row passed.
        Intent opened = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, opened).setup().get();

        View save = editor.findViewById(R.id.action_save);
        View root = editor.getWindow().getDecorView();
        // This is the same 480x800 pass that ApiServerRule.shows makes, here giving save a real
        // size before its width and height are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertTrue(save.getWidth() + "x" + save.getHeight(), save.getWidth() > 0 && save.getHeight() > 0);
        assertTrue("保存 draws nothing", ShownViews.drawsSomething(save));
        // The cast and the comparison require save to be a TextView whose text equals the txt_save
        // string.
        assertEquals(editor.getString(R.string.txt_save), String.valueOf(((TextView) save).getText()));

        ((EditText) editor.findViewById(R.id.input_text)).setText("value investor");
        save.performClick();
        assertTrue(editor.isFinishing());
        // Separately built activities are not linked. The editor's result code and intent are
        // therefore handed to the profile editor by hand, together with the intent it started.
        shadowOf(profile).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The wait ends once any request to the profile path is recorded.
        ApiServerRule.await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/user/setting/profile")));
        String saved = server.requests.stream().filter(r -> r.startsWith("/user/setting/profile")).findFirst().orElse("");
        // The form body must contain description=value, the start of "value investor" once the
        // space is encoded.
        assertTrue(server.requests.toString(), saved.contains("description=value"));
    }
}
