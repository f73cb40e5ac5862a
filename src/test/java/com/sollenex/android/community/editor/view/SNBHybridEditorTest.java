/*
 * Exercises SNBHybridEditor without an activity. The second child view is taken as the body
 * EditText, and the tests type into it directly. They read back the HTML body, the plain text and
 * the title, and check that a typed "#" calls the open-page listener for the topic picker.
 */
package com.sollenex.android.community.editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The long-post editor: its body goes out as status HTML, a picked topic takes the place of the
 * "#" typed to pick it, and a removed title is no longer asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SNBHybridEditorTest {

    /**
     * A fresh editor per test, so content and listeners never carry over.
     */
    private SNBHybridEditor editor;
    private EditText body;

    @Before
    public void setUp() {
        editor = new SNBHybridEditor(RuntimeEnvironment.getApplication());
        // The body field is reached by child index 1; the tests depend on that layout order.
        body = (EditText) editor.getChildAt(1);
    }

    @Test
    public void contentComesBackAsStatusHtmlWithBoldSelection() {
        editor.setContent("Title", "plain words");
        // Characters 0 to 5 cover "plain", the span the bold format is applied to.
        body.setSelection(0, 5);
        editor.setBoldFormat(true);

        assertEquals("Title", editor.getEditorTitle());
        // Checked with contains because the status HTML may wrap the body in more markup.
        assertTrue(editor.getEditorText(), editor.getEditorText().contains("<b>plain</b> words"));
        // Pure text carries no tags, so the bold markup must not appear here.
        assertEquals("plain words", editor.getPureText());
    }

    @Test
    public void typedHashOpensTopicPickerAndPickedTopicReplacesIt() {
        // A one-element array lets the anonymous listener record the call.
        final boolean[] opened = {false};
        editor.setOnOpenPageListener(new SNBHybridEditor.OnOpenPageListener() {
            @Override public void openUserSelectPage() {}
            @Override public void openStockSelectPage() {}
            @Override public void openTopicSelectPage() { opened[0] = true; }
            @Override public void openImageSelectPage() {}
            @Override public void onDescDialogShown() {}
        });
        editor.setContent("", "see ");
        // Inserting at the cursor acts like typing "#" at the end of "see ", which is what should
        // open the topic picker.
        body.getText().insert(body.getSelectionStart(), "#");

        assertTrue(opened[0]);
        editor.insertTopic("#abc#");
        // "see #abc#" carries a single "#" before the topic, showing the typed "#" was replaced
        // rather than kept.
        assertEquals("see #abc#", editor.getPureText());
    }

    @Test
    public void removedTitleIsNotShownNorSent() {
        editor.setContent("old", "text");
        // After removal the title is expected both hidden and returned as an empty string.
        editor.removeTitle();

        assertFalse(editor.getShowTitle());
        assertEquals("", editor.getEditorTitle());
    }
}
