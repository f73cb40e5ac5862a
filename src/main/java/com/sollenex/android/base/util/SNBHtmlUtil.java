package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the HTML of statuses, comments and user texts into styled text: emoticon images become
 * their text ("[微笑]"), links keep their target but lose the underline, and search keywords marked
 * with &lt;em&gt; are coloured.
 */
public final class SNBHtmlUtil {

    /**
     * Colour of links and of highlighted keywords.
     */
    public static final int LINK_COLOR = 0xFF3D8BE0;

    private static final Pattern IMG = Pattern.compile("<img[^>]*?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ALT = Pattern.compile("alt=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("title=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private SNBHtmlUtil() {
    }

    // ---- the one conversion every overload goes through ----

    /**
     * changeAlignment and emojiSize are kept for the callers' sake: emoticons are shown as text,
     * which lines up with the text around it at any size.
     */
    public static Spanned fromHtml(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        if (html == null || html.length() == 0) {
            return new SpannableString("");
        }
        String text = replaceImages(html.toString());
        Spanned spanned = Html.fromHtml(text);
        SpannableStringBuilder sb = new SpannableStringBuilder(spanned);
        applyLinkStyle(sb);
        // Html.fromHtml turns a trailing <p> or <br> into trailing newlines.
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb;
    }

    public static Spanned fromHtml(CharSequence html, Context context, boolean changeAlignment, float emojiSize) {
        return fromHtml(html, context, changeAlignment, (int) emojiSize);
    }

    public static Spanned fromHtml(CharSequence html, Context context) { return fromHtml(html, context, false); }

    public static Spanned fromHtml(CharSequence html, Context context, boolean changeAlignment) {
        return fromHtml(html, context, changeAlignment, 0);
    }

    /**
     * Emoticons are sized to the text of the view that will show the result.
     */
    public static Spanned fromHtml(CharSequence html, Context context, TextView view) {
        return fromHtml(html, context, true, view == null ? 0 : (int) view.getTextSize());
    }

    // ---- the names callers use for it ----

    public static Spanned parse(CharSequence html, Context context) {
        return fromHtml(html, context, false, 0);
    }

    public static Spanned parseHtml(CharSequence html, Context context) {
        return fromHtml(html, context, false, 0);
    }

    public static Spanned parseHtml(CharSequence html, Context context, boolean changeAlignment) {
        return fromHtml(html, context, changeAlignment, 0);
    }

    public static Spanned parseHtml(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned parseHtml(CharSequence html, Context context, TextView view) {
        return fromHtml(html, context, view);
    }

    public static Spanned parseHtmlWithTextSize(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned formatHtml(CharSequence html, Context context) {
        return fromHtml(html, context, false, 0);
    }

    public static Spanned formatHtml(CharSequence html, Context context, boolean changeAlignment) {
        return fromHtml(html, context, changeAlignment, 0);
    }

    public static Spanned formatHtml(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned formatHtmlForView(CharSequence html, Context context, TextView view) {
        return fromHtml(html, context, view);
    }

    public static Spanned fromHtmlForView(CharSequence html, Context context, TextView view) {
        return fromHtml(html, context, view);
    }

    public static Spanned formatHtmlWithLinks(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned formatLiveHtml(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned formatText(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned formatDescription(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned fromHtmlSized(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned fromHtmlWithSize(CharSequence html, Context context, boolean changeAlignment, float emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned fromHtmlWithFontSize(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned toSpanned(CharSequence html, Context context, boolean changeAlignment) {
        return fromHtml(html, context, changeAlignment, 0);
    }

    public static Spanned toSpanned(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned toSpannedDescription(CharSequence html, Context context, boolean changeAlignment, int emojiSize) {
        return fromHtml(html, context, changeAlignment, emojiSize);
    }

    public static Spanned toHtml(CharSequence html, Context context) {
        return fromHtml(html, context, false, 0);
    }

    /**
     * For text being typed: an emoticon tag becomes its text.
     */
    public static Spanned fromHtmlForInput(CharSequence html, Context context) {
        return fromHtml(html, context, true, 0);
    }

    // ---- keyword highlight ----

    /**
     * Search results mark keywords with &lt;em&gt;; the mark becomes a coloured font tag, ready for
     * Html.fromHtml.
     */
    public static String highlight(String html) {
        if (html == null) {
            return "";
        }
        String color = String.format("#%06X", LINK_COLOR & 0xFFFFFF);
        return html.replaceAll("(?i)<em>", "<font color=\"" + color + "\">").replaceAll("(?i)</em>", "</font>");
    }

    public static String formatTitle(String html) {
        return highlight(html);
    }

    /**
     * The mark shown after the name of a verified (legal) account.
     */
    public static CharSequence getLegalUserSpan() {
        SpannableString span = new SpannableString("V");
        span.setSpan(new ForegroundColorSpan(Color.rgb(0xF0, 0x8C, 0x1E)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    // ---- helpers ----

    /**
     * &lt;img alt="[微笑]" ...&gt; becomes "[微笑]" (its title when it has no alt, nothing when neither).
     */
    static String replaceImages(String html) {
        Matcher m = IMG.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String tag = m.group();
            Matcher alt = ALT.matcher(tag);
            Matcher title = TITLE.matcher(tag);
            String text = alt.find() ? alt.group(1) : title.find() ? title.group(1) : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static void applyLinkStyle(Spannable spannable) {
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Background of a pressed link (and of the icon in front of it).
     */
    static final int HIGHLIGHT_COLOR = 0x333D8BE0;

    /**
     * A link without underline; while pressed it is drawn on a highlight background.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        private boolean highlight;

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        public boolean isHighlight() {
            return highlight;
        }

        public void setHighlight(boolean highlight, View view) {
            this.highlight = highlight;
            if (view != null) {
                view.invalidate();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(LINK_COLOR);
            ds.setUnderlineText(false);
            ds.bgColor = highlight ? HIGHLIGHT_COLOR : 0;
        }
    }

    /**
     * An image span that keeps its source (e.g. "[网页链接]"); while the link after it is pressed
     * it is drawn on the same highlight background, reaching to the link's start (offsetX).
     */
    public static class SourceImageSpan extends ImageSpan {
        private boolean highlight;
        private float offsetX;

        public SourceImageSpan(Drawable drawable, String source) {
            super(drawable, source);
        }

        public boolean isHighlight() {
            return highlight;
        }

        public void setHighlight(boolean highlight, float offsetX, View view) {
            this.highlight = highlight;
            this.offsetX = offsetX;
            if (view != null) {
                view.invalidate();
            }
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            if (highlight) {
                int color = paint.getColor();
                paint.setColor(HIGHLIGHT_COLOR);
                canvas.drawRect(x, top, Math.max(x + getDrawable().getBounds().width(), offsetX), bottom, paint);
                paint.setColor(color);
            }
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
