/*
 * Parses small html strings through Html.fromHtml with CustomTagHandler and checks the spans made
 * for gray, size, author and an empty friend tag, including where each span starts and ends in the
 * plain text.
 */
package com.sollenex.android.community.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's own html tags: each closing tag turns the text since its opening tag into one span.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomTagHandlerTest {

    /**
     * No image getter is passed; CustomTagHandler receives the tags that Html itself does not
     * handle.
     */
    private static Spanned parse(String html) {
        return Html.fromHtml(html, null, new CustomTagHandler());
    }

    @Test
    public void grayAndSizeTagsSpanTheEnclosedTextOnly() {
        // The tags leave no text behind, so abcdef remains: bc sits at offsets 1 to 3 and ef at
        // offsets 4 to 6, the ranges asserted below.
        Spanned text = parse("a<gray>bc</gray>d<size>ef</size>");
        assertEquals("abcdef", text.toString());

        ForegroundColorSpan[] gray = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, gray.length);
        // The gray tag colours its text #aaaaaa.
        assertEquals(Color.parseColor("#aaaaaa"), gray[0].getForegroundColor());
        assertEquals(1, text.getSpanStart(gray[0]));
        assertEquals(3, text.getSpanEnd(gray[0]));

        AbsoluteSizeSpan[] size = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        assertEquals(1, size.length);
        // The size tag sets a fixed size of 14.
        assertEquals(14, size[0].getSize());
        assertEquals(4, text.getSpanStart(size[0]));
        assertEquals(6, text.getSpanEnd(size[0]));
    }

    @Test
    public void authorTagBecomesRoundTagAndEmptyTagsGetNoSpan() {
        Spanned text = parse("<author>作者</author>");
        RoundTagSpan[] tags = text.getSpans(0, text.length(), RoundTagSpan.class);
        assertEquals(1, tags.length);
        assertEquals(0, text.getSpanStart(tags[0]));
        // 作者 is two characters long, so the round tag spans offsets 0 to 2.
        assertEquals(2, text.getSpanEnd(tags[0]));

        // The friend tag encloses no characters, and no RoundTagSpan is expected for it.
        Spanned empty = parse("name<friend></friend>");
        assertEquals(0, empty.getSpans(0, empty.length(), RoundTagSpan.class).length);
    }
}
