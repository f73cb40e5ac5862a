/*
 * Turns an HTML fragment into styled text in several passes. parseHtmlWithImageSpans first
 * rewrites img tags in a buffer: a tag whose alt is in the faces list keeps its tag but gets the
 * alt as its src, any other tag with an alt becomes its alt text, and a tag without alt becomes
 * &nbsp;. truncateLinkText then shortens long link texts, and Html.fromHtml builds spans with an
 * image getter that maps face names to drawables. Last, every URLSpan is swapped for a colored,
 * underline-free span whose click goes to SNBLinkJumpHandler.
 */
package com.sollenex.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.view.SNBLinkJumpHandler;

import java.util.Arrays;

public final class SNBHtmlUtil {

    public static Spanned parseHtml(CharSequence html, final Context context) {
        return parseHtmlWithImageSpans(html, context, false);
    }

    public static Spanned parseHtmlWithImageSpans(CharSequence html, final Context context,
                                                  boolean changeAlignment) {
        // Stays empty for null input, which then yields empty styled text.
        String truncatedHtml = "";

        if (html != null) {
            StringBuffer buf = new StringBuffer(html);
            int searchIdx = 0;
            while (true) {
                int search = buf.indexOf("<img", searchIdx);
                if (search < 0) {
                    break;
                }
                int imgStartIdx = buf.indexOf("<img", searchIdx);
                int imgEndIdx = buf.indexOf(">", buf.indexOf("<img", searchIdx));
                int altStartIdx = 0;
                String altContent = null;
                int srcIdx = buf.indexOf("src=\"", imgStartIdx);
                int srcEndIdx = buf.indexOf("\"", srcIdx + "src=\"".length());
                String srcContent = buf.substring(srcIdx + "src=\"".length(), srcEndIdx);
                // An alt only counts if it starts before this tag's '>', so an alt in a later tag
                // is ignored.
                if (buf.indexOf("alt=\"", imgStartIdx) > 0
                        && buf.indexOf("alt=\"", imgStartIdx) < imgEndIdx) {
                    altStartIdx = buf.indexOf("alt=\"", imgStartIdx);
                    int altEndIdx = buf.indexOf("\"", altStartIdx + "alt=\"".length());
                    altContent = buf.substring(altStartIdx + "alt=\"".length(), altEndIdx);
                    String faces = context.getString(R.string.faces);
                    if (Arrays.asList(faces.split(",")).contains(altContent)) {
                        // Swapping src for the alt text makes the image getter below receive the
                        // face name as its source. imgEndIdx is shifted by the length difference
                        // so it stays on the '>': with src "x/y.png" (7) and alt "smile" (5) it
                        // moves back by 2.
                        buf.replace(srcIdx + "src=\"".length(), srcEndIdx, altContent);
                        imgEndIdx -= (srcContent.length() - altContent.length());
                    } else {
                        // The pre-increment makes the end exclusive so the '>' is replaced too;
                        // imgEndIdx then points just past the inserted text.
                        buf.replace(imgStartIdx, ++imgEndIdx, altContent);
                        imgEndIdx = imgStartIdx + altContent.length();
                    }
                } else {
                    // 这里没有alt信息就使用&nbsp;表示
                    buf.replace(imgStartIdx, ++imgEndIdx, "&nbsp;");
                    // 6 is the length of "&nbsp;".
                    imgEndIdx = imgStartIdx + 6;
                }
                // Stops the scan if the position would not move forward.
                if (searchIdx >= imgEndIdx) {
                    break;
                }
                // 下一次从处理过的位置之后继续查找
                searchIdx = imgEndIdx;
            }
            truncatedHtml = buf.toString();
        }

        CharSequence spanTruncatedHtml = truncateLinkText(truncatedHtml);
        Spanned fromHtml = Html.fromHtml(spanTruncatedHtml.toString(), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                String faces = context.getString(R.string.faces);
                String face_names = context.getString(R.string.face_names);
                // The source's position in the faces list selects the name at the same position in
                // face_names, so the two comma-separated lists must line up. A name like "a-b"
                // becomes the resource "face_a_b". Unknown sources get no drawable.
                int idx = Arrays.asList(faces.split(",")).indexOf(source);
                if (idx < 0) {
                    return null;
                }
                String src = "face_" + face_names.split(",")[idx].replaceAll("-", "_");
                // getIdentifier returns 0 when no drawable has that name, leaving the result null.
                int id = context.getResources().getIdentifier(
                        context.getPackageName() + ":drawable/" + src, null, null);
                if (id != 0) {
                    drawable = context.getResources().getDrawable(id);
                    if (drawable != null) {
                        // set emoji size
                        int size = context.getResources()
                                .getDimensionPixelOffset(R.dimen.emotion_size);
                        // Bounds must be set for the image span to have a size; faces are drawn as
                        // squares of the emotion_size dimension.
                        drawable.setBounds(0, 0, size, size);
                    }
                }
                return drawable;
            }
        }, null);
        
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(fromHtml);
        
        // Each image span is replaced by one with the same drawable, aligned to the text baseline
        // and covering one character from its start.
        if (changeAlignment) {
            ImageSpan spans[] = strBuilder.getSpans(0, strBuilder.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanStart(span);
                strBuilder.delete(start, end);
                strBuilder.removeSpan(span);
                strBuilder.setSpan(new ImageSpan(span.getDrawable(), ImageSpan.ALIGN_BASELINE), start,
                        start + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // 将超链接文本改为主题中的链接颜色
        int linkColorID = getSelectedLinkColorID(context);
        // The color comes from the resource that the theme's link color attribute points to.
        applyLinkColor(strBuilder, context.getResources().getColor(linkColorID));

        return strBuilder;
    }

    /**
     * 不美观的方式，主要是为了处理超链文本内容超过一定长度变成省略形式。
     */
    public static String truncateLinkText(CharSequence html) {
        // Null gives an empty string. Each pass takes the next "<a" from offset, with the link
        // text running from that tag's '>' to the next "</a>". An "<a" with no later "</a>" stops
        // the scan and leaves the rest unchanged.
        if (html != null) {
            StringBuffer buf = new StringBuffer(html);
            int offset = 0;
            while (true) {
                if (buf.indexOf("<a", offset) < 0) {
                    break;
                }
                int aStart = buf.indexOf("<a", offset);
                int linkTextStart = buf.indexOf(">", buf.indexOf("<a", offset));
                int linkTextEnd = buf.indexOf("</a>", buf.indexOf("<a", offset));

                if (linkTextEnd == -1) {
                    break;
                }
                {
                    {
                        // 链接内含有自闭合元素时跳过
                        int imgStart = buf.indexOf("<a", aStart + 2);
                        if (imgStart != -1 && imgStart < linkTextEnd) {
                            aStart = imgStart;
                        }
                        int imgEnd = buf.indexOf("/>", aStart);
                        if (imgEnd == -1 || imgEnd >= linkTextEnd) {
                            CharSequence linkText = buf.subSequence(linkTextStart, linkTextEnd);
                            // The cut counts from the tag's '>', so what remains is that '>' plus
                            // 49 characters and "..."; a 60-character link text becomes its first
                            // 49 characters followed by the dots.
                            if (linkText.length() > 50) {
                                buf.replace(linkTextStart, linkTextEnd, (linkText.subSequence(0, 50) + "...")
                                    .toString());
                            }
                            offset = linkTextEnd + 4;
                        } else {
                            offset = imgEnd;
                        }
                    }
                }
            }
            return buf.toString();
        }
        return "";
    }

    /**
     * Each URLSpan is removed and a URLSpanNoUnderline with the same URL and range is set in its
     * place.
     */
    private static void applyLinkColor(Spannable spannable, int linkColor) {
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL(), linkColor);
            spannable.setSpan(span, start, end, 0);
        }
    }

    static class URLSpanNoUnderline extends URLSpan {
        private int color;

        public URLSpanNoUnderline(String url, int color) {
            super(url);
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super runs first because it sets the link color and underline, which the next two
            // lines then override.
            super.updateDrawState(ds);

            ds.setUnderlineText(false);
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {
            // Clicks go through SNBLinkJumpHandler instead of the default URL handling.
            SNBLinkJumpHandler.linksToJump(getURL(), widget.getContext());
        }
    }

    private static int getSelectedLinkColorID(Context context) {

        TypedArray styledAttributes = context.obtainStyledAttributes(new int[] { R.attr.linkTextColorSelector });

        // Returns 0 if the theme does not define the attribute; the array is recycled right after
        // reading.
        int resourceId = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
        return resourceId;
    }
}
