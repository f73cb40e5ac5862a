/*
 * Builds one live comment line from a type-0 message. The sender's name is coloured, followed by
 * ": " and the text. A bracketed face word stays in the text with an image span laid over it.
 * ResourceUtil must be initialised first, because the face icons are loaded through it.
 */
package com.sollenex.android.live.superplayer.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.live.biz.model.LiveMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentMessageParseTest {

    @Test
    public void aCommentLineIsTheBlueNameThenTheTextWithFaceWordsAsImages() {
        // As the app's start sets it up: the face icons are read through ResourceUtil.
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        LiveMessage2 message = new LiveMessage2();
        message.setType(0);
        message.setScreenName("老王");
        LiveMessage2.MessageContent content = new LiveMessage2.MessageContent();
        // The text ends with one bracketed face word, so exactly one image span is expected.
        content.setText("开盘了[微笑]");
        message.setContent(content);

        SpannableStringBuilder line = new CommentMessageParse(RuntimeEnvironment.getApplication()).createSpannable(message);

        assertEquals("老王: 开盘了[微笑]", line.toString());
        // The name span starts at 0 and ends at 4. "老王: " is four chars (two name characters, the
        // colon and the space), so the colour covers the separator as well. The colour is opaque
        // ARGB 0xFF4398FF.
        ForegroundColorSpan name = line.getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(0xFF4398FF, name.getForegroundColor());
        assertEquals(4, line.getSpanEnd(name));
        ImageSpan[] faces = line.getSpans(0, line.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        // "[微笑]" is four chars at the end of the line, so its image span starts at length minus 4.
        // The text itself is kept under the image.
        assertEquals(line.length() - 4, line.getSpanStart(faces[0]));
    }
}
