/*
 * Checks text helpers against the Robolectric application: turning status HTML into spanned text,
 * replacing images with their alt or title text, splitting rich text into items, highlighting
 * search marks and keywords, and the unread badge and same-day check.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.community.model.SNBTextItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Status HTML as text (emoticons, links, search keywords), keyword highlight and the unread count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextHelpersTest {

    @Test
    public void emoticonsBecomeTheirTextAndLinksKeepTheirTarget() {
        // An emoticon image becomes its alt text and the link keeps its target as a URLSpan. The
        // trailing <br/> leaves no character behind.
        Spanned s = SNBHtmlUtil.fromHtml("好<img src=\"https://e.example/smile.png\" alt=\"[微笑]\"/>的"
                        + "<a href=\"https://x.example/S/SH600000\">$浦发$</a><br/>",
                RuntimeEnvironment.getApplication(), true);
        assertEquals("好[微笑]的$浦发$", s.toString());
        URLSpan[] links = s.getSpans(0, s.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://x.example/S/SH600000", links[0].getURL());
        // The link is drawn in LINK_COLOR with no underline.
        TextPaint paint = new TextPaint();
        links[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(SNBHtmlUtil.LINK_COLOR, paint.getColor());
    }

    @Test
    public void imageWithoutAltLeavesNothingAndEmptyHtmlIsEmpty() {
        // An image with neither alt nor title leaves nothing, and the "title" attribute serves
        // where alt is missing. The uppercase tag is matched as well.
        assertEquals("ab", SNBHtmlUtil.replaceImages("a<img src=\"x\">b"));
        assertEquals("a[t]b", SNBHtmlUtil.replaceImages("a<IMG title=\"[t]\" src=\"x\"/>b"));
        // Null HTML gives an empty result rather than failing.
        assertEquals("", SNBHtmlUtil.parseHtml(null, RuntimeEnvironment.getApplication()).toString());
    }

    @Test
    public void aOneCharacterTextBeforeAPictureIsKept() {
        // A single character before a picture stays a separate item, so the list holds the text
        // and then the picture URL.
        List<SNBTextItem> items = RichTextParser.parse("好<img class=\"ke_img\" src=\"https://p.example/a.png\">");
        assertEquals(2, items.size());
        assertEquals(1001, items.get(0).getType());
        assertEquals("好", items.get(0).getText());
        assertEquals("https://p.example/a.png", items.get(1).getUrl());
    }

    @Test
    public void searchMarksBecomeColouredFont() {
        // An <em> search mark turns into a font tag in colour #3D8BE0.
        assertEquals("<font color=\"#3D8BE0\">茅台</font>酒", SNBHtmlUtil.highlight("<em>茅台</em>酒"));
    }

    @Test
    public void keywordIsHighlightedWhereverItOccurs() {
        // The keyword matches regardless of case, so "Abc abc" gets two spans, the second starting
        // at index 4.
        CharSequence text = DensityUtils.highlight("Abc abc", "ab");
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(4, ((Spanned) text).getSpanStart(spans[1]));
        // Null text gives an empty sequence.
        assertEquals("", DensityUtils.highlightKeyword(null, "a").toString());
    }

    @Test
    public void unreadCountIsCappedAndHiddenAtZero() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Counts above 99 show as "99+".
        DensityUtils.setTotalNumText(view, 120);
        assertEquals("99+", view.getText().toString());
        DensityUtils.setTotalNumText(view, 3);
        assertEquals("3", view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Zero hides the view instead of showing "0".
        DensityUtils.setTotalNumText(view, 0);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(DensityUtils.isSameDay(System.currentTimeMillis()));
        // A time two days back cannot fall on today.
        assertFalse(DensityUtils.isSameDay(System.currentTimeMillis() - 2 * 24 * 3600_000L));
    }
}
