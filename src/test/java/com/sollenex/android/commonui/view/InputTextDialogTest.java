/*
 * Gives InputTextDialog and InputSettingDialog listeners whose limit is four characters. It
 * appends "1234" and then "5" to each dialog's input and expects only the fifth character to be
 * dropped. The other listener methods do nothing or accept all input, so only the limit check
 * shapes the text.
 */
package com.sollenex.android.commonui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input dialogs keep what was typed up to the listener's limit and drop only the key typed past it. */
@RunWith(RobolectricTestRunner.class)
public class InputTextDialogTest {

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The limit shared by both listeners: a length up to 4 passes, so "1234" passes and "12345"
     * fails.
     */
    private static boolean withinFour(String text) {
        return text.length() <= 4;
    }

    @Test
    public void typingPastTheLimitDropsTheNewCharacter() {
        activity.setTheme(R.style.SNB_Theme); // the app's theme
        ResourceUtil.init(activity);
        InputTextDialog textDialog = new InputTextDialog(activity);
        textDialog.setListener(new InputTextDialog.InputTextDialogListener() {
            public void onLeftClick() { }
            public void onRightClick(String inputText) { }
            public boolean isValid(String inputText) { return true; }
            public boolean isWithinLimit(String inputText) { return withinFour(inputText); }
        });
        EditText textInput = textDialog.findViewById(R.id.dialog_input_text);
        // Four characters meet the limit exactly and stay.
        textInput.getText().append("1234");
        // The append would make "12345", five characters; the limit fails and only the "5" is
        // removed.
        textInput.getText().append("5");
        assertEquals("1234", textInput.getText().toString());

        // The same steps run for the settings dialog, which has its own listener type with the
        // same methods.
        InputSettingDialog settingDialog = new InputSettingDialog(activity);
        settingDialog.setListener(new InputSettingDialog.InputSettingDialogListener() {
            public void onLeftClick() { }
            public void onRightClick(String inputText) { }
            public boolean isValid(String inputText) { return true; }
            public boolean isWithinLimit(String inputText) { return withinFour(inputText); }
        });
        EditText settingInput = settingDialog.findViewById(R.id.dialog_input_text);
        settingInput.getText().append("1234");
        settingInput.getText().append("5");
        assertEquals("1234", settingInput.getText().toString());
    }
}
