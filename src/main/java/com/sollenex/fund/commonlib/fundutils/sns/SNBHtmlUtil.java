/*
 * Turns HTML post text into a Spanned for display. img tags are first rewritten as text,
 * placeholders or kept face images, and Html.fromHtml then parses the result with an
 * ExImageGetter. Links are afterwards either removed or restyled as URLSpanNoUnderline spans that
 * post a UrlEvent on click. convertStatusLinks is an earlier pass that adds an image before
 * status-link anchors whose text is 网页链接. buildSpanned runs it, and its ImageSpan loop, only when
 * needParseStatusLink is true, which toSpanned never sets.
 */
package com.sollenex.fund.commonlib.fundutils.sns;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.djbasiclib.model.event.UrlEvent;

import org.greenrobot.eventbus.EventBus;

public class SNBHtmlUtil {
    public static Spanned toSpanned(CharSequence source, Context context, boolean isCheckLink) {
        return buildSpanned(source, context , false, isCheckLink);
    }

    private static Spanned buildSpanned(CharSequence source, Context context, boolean needParseStatusLink, boolean isCheckLink) {
        source = preprocessHtml(needParseStatusLink ? convertStatusLinks(source) : source, context);
        Html.ImageGetter imgGetter = new XueqiuSNSHelper.ExImageGetter(context);
        Spanned sp = Html.fromHtml(source.toString(), imgGetter, null);

        SpannableStringBuilder sb = new SpannableStringBuilder(sp);
        if (needParseStatusLink) {
            // Each ImageSpan made by the image getter is replaced by a baseline-aligned one
            // covering the single character at its start.
            ImageSpan[] spans = sb.getSpans(0, sb.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                int start = sb.getSpanStart(span);
                sb.delete(start, sb.getSpanStart(span));

                ImageSpan imgSpan = new ImageSpan(span.getDrawable(), ImageSpan.ALIGN_BASELINE);
                int end = start + 1;
                sb.setSpan(imgSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        // true strips every link from the text; false keeps the links but draws them in the link
        // colour without underline.
        if (isCheckLink) {
            removeUrlSpans(sb);
        } else {
            replaceUrlSpans(sb, context.getApplicationContext().getResources().getColor(R.color.dj_text_link_color));
        }

        return sb;
    }

    private static String preprocessHtml(CharSequence source, Context context) {
        // keepImg is false here, so img tags with no alt attribute become a non-breaking space.
        source = replaceImagesWithText(source, context, false);
        return (String) source;
    }

    private static String replaceImagesWithText(CharSequence html, Context context, boolean keepImg) {
        if (html == null) {
            return "";
        }
        html = new StringBuffer(html);
        int startPos = 0;

        // Each pass handles the next img tag at or after startPos; the buffer is edited in place,
        // so every index is taken from the text as edited so far.
        while ((((StringBuffer) html).indexOf("<img", startPos)) >= 0) {
            //我们查找img出现的位置，之后获得alt中的文字，作为原来的img的替代品。
            int img_start = ((StringBuffer) html).indexOf("<img", startPos);
            int img_end = ((StringBuffer) html).indexOf(">", ((StringBuffer) html).indexOf("<img", startPos));

            // An img tag with no closing '>' ends the scan and leaves the rest untouched.
            if (img_end == -1) {
                break;
            }

            int src_attr = ((StringBuffer) html).indexOf("src=\"", img_start);
            int src_start = src_attr + "src=\"".length();
            int src_end = ((StringBuffer) html).indexOf("\"", src_start);

            // A tag with no src value inside it is deleted whole; startPos stays put because the
            // text that followed moves back into the deleted range.
            if ((src_attr == -1) || (src_end == -1)
                    || (src_attr > img_end) || (src_end > img_end)) {
                ((StringBuffer) html).delete(img_start, img_end + 1);
                continue;
            }

            String src = ((StringBuffer) html).substring(src_start, src_end);

            int alt_start = ((StringBuffer) html).indexOf("alt=\"", img_start);

            // alt_start can't be 0 here because "<img" comes before it, so > 0 only rules out -1.
            if ((alt_start > 0) && (alt_start < img_end)) {
                alt_start = ((StringBuffer) html).indexOf("alt=\"", img_start) + "alt=\"".length();
                int alt_end = ((StringBuffer) html).indexOf("\"", alt_start);

                String alt = ((StringBuffer) html).substring(alt_start, alt_end);

                // An alt found in the face_texts string, or the marker [网页链接], keeps the img tag
                // but puts the alt text in place of the src value, so the image getter receives
                // that text; img_end shifts by the length change, e.g. a 9-character src replaced
                // by a 4-character alt moves it back 5.
                if (context.getString(R.string.face_texts).contains(alt)
                        || "[网页链接]".equals(alt)) {
                    ((StringBuffer) html).replace(src_start, src_end, alt);
                    int new_alt_len = alt.length();
                    int old_src_len = src.length();

                    img_end -= old_src_len - new_alt_len;
                } else {
                    ((StringBuffer) html).replace(img_start, img_end + 1, alt);

                    // Any other alt replaces the whole tag, so the alt text shows where the image
                    // was.
                    img_end = img_start + alt.length();
                }
            } else {
                // With no alt the tag becomes &nbsp;, and a line break is added before it unless
                // one of the listed tags already precedes it; e.g. "text<img src="p.png">" becomes
                // "text<br>&nbsp;".
                if (keepImg == false) {
                    ((StringBuffer) html).replace(img_start, img_end + 1, "&nbsp;");

                    img_end = img_start + "&nbsp;".length();
                }

                // At positions 1 to 3 there is no room for a four-character tag before the image,
                // so <br> is inserted unchecked; at position 0 nothing is added.
                if (img_start > 0 && img_start - "<br>".length() < 0) {
                    ((StringBuffer) html).insert(img_start, "<br>");
                } else if (img_start - "<br>".length() >= 0) {
                    boolean bBr = precededBy("<br>", (StringBuffer) html, img_start);
                    boolean bBrSlash = precededBy("<br/>", (StringBuffer) html, img_start);
                    boolean bP = precededBy("<p>", (StringBuffer) html, img_start);
                    boolean bSlashP = precededBy("</p>", (StringBuffer) html, img_start);
                    boolean bSlashH4 = precededBy("</h4>", (StringBuffer) html, img_start);
                    if (!bBr && !bBrSlash && !bP && !bSlashP && !bSlashH4) {
                        ((StringBuffer) html).insert(img_start, "<br>");
                    }
                }
            }

            // Stops if the position would not advance, so the same tag is not processed again.
            if (startPos >= img_end) {
                break;
            }
            startPos = img_end;
        }
        return ((StringBuffer) html).toString();
    }

    /**
     * True only when target ends exactly at index p; e.g. for "<p><img" with p = 3 and target
     * "<p>", characters 0 to 3 are compared and match.
     */
    private static boolean precededBy(String target, StringBuffer sb, int p) {
        int start = p - target.length();
        if (start < 0) {
            return false;
        }

        return target.equals(sb.subSequence(start, p));
    }

    /**
     * Walks each <a ...>...</a> pair in order, with img_end holding the index of the closing </a>
     * and img_start the next search position.
     */
    public static String convertStatusLinks(CharSequence input) {
        if (input == null) {
            return "";
        }
        input = new StringBuffer(input);

        int a_end, a_start, img_end, img_start = 0;
        while ((((StringBuffer) input).indexOf("<a", img_start)) >= 0) {
            a_start = ((StringBuffer) input).indexOf("<a", img_start);
            a_end = ((StringBuffer) input).indexOf(">", ((StringBuffer) input).indexOf("<a", img_start));
            img_end = ((StringBuffer) input).indexOf("</a>", ((StringBuffer) input).indexOf("<a", img_start));

            // An anchor without a closing </a> ends the scan.
            if (img_end == -1) {
                break;
            }

            if (((StringBuffer) input).subSequence(a_start, a_end).toString().contains("class=\"status-link\"")) {

                // If another "<a" starts before this anchor's </a>, a_start moves to that inner
                // anchor.
                a_start = ((StringBuffer) input).indexOf("<a", a_start + 2) < img_end && ((StringBuffer) input).indexOf("<a", a_start + 2) != -1 ? ((StringBuffer) input).indexOf("<a", a_start + 2) : a_start;
                int self_close = ((StringBuffer) input).indexOf("/>", a_start);
                if (self_close != -1 && self_close < img_end) {
                    // 链接内含自闭合标签时，从该标签处继续查找
                    img_start = self_close;
                    continue;
                }
                a_end = a_end + 1;
                String content = ((StringBuffer) input).subSequence(a_end, img_end).toString();

                // For status links whose text is 网页链接, an img tag with alt [网页链接] is inserted
                // before the anchor, and replaceImagesWithText later keeps it as a face image;
                // img_end grows by the inserted length so it still points at </a>.
                if ("网页链接".equals(content)) {
                    ((StringBuffer) input).insert(a_start, " <img " +
                            "src=\"http://cdn.x.example/images/face/emoji_link_40.png\" " +
                            "title=\"[网页链接]\" " +
                            "alt=\"[网页链接]\" " +
                            "height=\"24\" />");
                    img_end += " <img src=\"http://cdn.x.example/images/face/emoji_link_40.png\" title=\"[网页链接]\" alt=\"[网页链接]\" height=\"24\" />".length();
                }

                // Moving past </a> makes the next search begin after this anchor.
                img_end += "</a>".length();

                img_start = img_end;
            } else {
                img_end += "</a>".length();
                img_start = img_end;
            }

        }

        return ((StringBuffer) input).toString();
    }

    public static void replaceUrlSpans(Spannable source, int color) {
        // The span array is taken before any edits, so spans added in the loop are not visited
        // again.
        URLSpan spans[] = source.getSpans(0, source.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = source.getSpanStart(span);
            int end = source.getSpanEnd(span);
            source.removeSpan(span);
            URLSpanNoUnderline span2 = new URLSpanNoUnderline(span.getURL(), color);
            // The new span covers the same range and URL as the removed one.
            source.setSpan(span2, start, end, 0);
        }
    }


    public static void removeUrlSpans(Spannable source) {
        URLSpan spans[] = source.getSpans(0, source.length(), URLSpan.class);
        for (URLSpan span : spans) {
            source.removeSpan(span);
        }
    }

    public static class URLSpanNoUnderline extends URLSpan {
        private int color;

        public URLSpanNoUnderline(String s, int color1) {
            super(s);
            color = color1;
        }

        @Override
        public void updateDrawState(TextPaint textpaint) {
            super.updateDrawState(textpaint);
            textpaint.setUnderlineText(false);
            int color_gold = Color.rgb(192, 162, 111);
            if (getURL().endsWith("paid_mention=1")) {
                color = color_gold;
            }
            textpaint.setColor(color);
        }

        @Override
        public void onClick(View widget) {
            EventBus.getDefault().post(new UrlEvent(getURL()));
            Logger.log("onclick url " + getURL());
        }
    }
}
