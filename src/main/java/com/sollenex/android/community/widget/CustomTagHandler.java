/*
 * Extends Html.fromHtml with custom tags by turning each open/close pair into a span over the text
 * between them. An opening tag leaves a zero-length marker object at the current end of the
 * output. The closing tag finds the latest such marker of the same class, removes it, and sets the
 * real span from the marker position to the end. center, gray and size become alignment, color and
 * size spans, while author, friend and their child_ variants become RoundTagSpan boxes. androidP
 * only inserts paragraph breaks.
 */
package com.sollenex.android.community.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import org.xml.sax.XMLReader;

/**
 * <h1>支持的标签<h1>
 * <ul>
 * <li>{@code <center>} - 居中
 * <li>{@code <gray>} - 灰色字体
 * <li>{@code <size>} - 小字体
 * </ul>
 */
public class CustomTagHandler implements Html.TagHandler {
    /**
     * 居中
     */
    private static class CenterTag {
    }

    /**
     * 灰色
     */
    private static class GrayTag {
    }

    /**
     * 小字体
     */
    private static class SizeTag {
    }

    /**
     * Tag names match ignoring case, and unlisted tags fall through and add nothing.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("center")) { // 居中
            if (opening) {
                setSpanAtEnd(output, new CenterTag());
            } else {
                replaceSpanRange(output, CenterTag.class, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
            }
        } else if (tag.equalsIgnoreCase("gray")) { // 灰色
            if (opening) {
                setSpanAtEnd(output, new GrayTag());
            } else {
                replaceSpanRange(output, GrayTag.class, new ForegroundColorSpan(Color.parseColor("#aaaaaa")));
            }
        } else if (tag.equalsIgnoreCase("size")) { // 小字体
            if (opening) {
                setSpanAtEnd(output, new SizeTag());
            } else {
                replaceSpanRange(output, SizeTag.class, new AbsoluteSizeSpan(14, true));
            }
        } else if (tag.equalsIgnoreCase("androidP")) { // 段落换行
            if (opening) {
                appendLineBreak(output);
            } else {
                appendLineBreak(output);
            }
        } else if (tag.equalsIgnoreCase("author")) { // 作者
            if (opening) {
                // author, friend and the child_ variants all reuse the SizeTag marker, so a
                // closing tag takes the latest open SizeTag marker, whichever tag opened it.
                setSpanAtEnd(output, new SizeTag());
            } else {
                int tagWidth = 32;
                int tagHeight = 18;
                RoundTagSpan authorSpan = new RoundTagSpan(tagWidth, tagHeight, "#26447bd7", "#447bd7", 9);
                replaceSpanRange(output, SizeTag.class, authorSpan);
            }
        } else if (tag.equalsIgnoreCase("friend")) {
            if (opening) {
                setSpanAtEnd(output, new SizeTag());
            } else {
                int tagWidth = 32;
                int tagHeight = 18;
                RoundTagSpan authorSpan = new RoundTagSpan(tagWidth, tagHeight, "#26ff7700", "#ff7700", 9);
                replaceSpanRange(output, SizeTag.class, authorSpan);
            }
        } else if (tag.equalsIgnoreCase("child_author")) {
            if (opening) {
                setSpanAtEnd(output, new SizeTag());
            } else {
                // The child_ tags draw a smaller box, 30 by 16 instead of 32 by 18, with the same
                // colors as their plain counterparts.
                int tagWidth = 30;
                int tagHeight = 16;
                RoundTagSpan authorSpan = new RoundTagSpan(tagWidth, tagHeight, "#26447bd7", "#447bd7", 9);
                replaceSpanRange(output, SizeTag.class, authorSpan);
            }
        } else if (tag.equalsIgnoreCase("child_friend")) {
            if (opening) {
                setSpanAtEnd(output, new SizeTag());
            }else {
                int tagWidth = 30;
                int tagHeight = 16;
                RoundTagSpan authorSpan = new RoundTagSpan(tagWidth, tagHeight, "#26ff7700", "#ff7700", 9);
                replaceSpanRange(output, SizeTag.class, authorSpan);
            }
        }

    }

    /**
     * 给输出文本的尾部设置标签
     */
    private static void setSpanAtEnd(Editable output, Object mark) {
        final int len = output.length();
        // SPAN_MARK_MARK keeps a zero-length span at its offset while text is appended after it.
        // The marker therefore still records where the tag opened when the closing tag arrives.
        output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * 将标签范围内的文本做不同的显示处理
     */
    private static void replaceSpanRange(Editable output, Class clazz, Object replaceWith) {
        final int len = output.length();
        final Object obj = findLastSpan((Spanned) output, clazz);
        final int where = output.getSpanStart(obj);

        // 移除标签
        output.removeSpan(obj);

        // An empty range means the tag enclosed no text. It is skipped because setSpan rejects a
        // zero-length SPAN_EXCLUSIVE_EXCLUSIVE span.
        if (where != len)
            output.setSpan(replaceWith, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 找到位于输出文本最后一个到对应的标签
     */
    private static Object findLastSpan(Spanned text, Class clazz) {
        final Object[] spans = text.getSpans(0, text.length(), clazz);

        if (spans.length == 0)
            return null;

        // Walks from the end so the most recent marker wins, which pairs a closing tag with the
        // innermost open tag of its class. Spans whose flags are not exactly SPAN_MARK_MARK are
        // ignored.
        for (int i = spans.length; i > 0; i--)
            if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK)
                return spans[i - 1];

        return null;
    }

    /**
     * Keeps at most one blank line. Empty output gets nothing, output ending in an image gets one
     * newline, and a trailing newline gets one more unless the character before it is an image or
     * another newline. Any other text gets two. Both the opening and the closing tag call this, so
     * x and y each wrapped in androidP become x, two newlines, y, two newlines, with the second
     * opening adding nothing.
     */
    private static void appendLineBreak(Editable output) {
        int len = output.length();
        if (len >= 1) {
            ImageSpan[] imageSpans = output.getSpans(len - 1, len, ImageSpan.class);
            if (imageSpans.length >= 1) {
                output.append("\n");
                return;
            }
            if (output.charAt(len - 1) == '\n') {
                if (len >= 2) {
                    imageSpans = output.getSpans(len - 2, len, ImageSpan.class);
                    // 末尾已是图片或空行时不再追加换行
                    if (imageSpans.length >= 1 || output.charAt(len - 2) == '\n') {
                        return;
                    }
                }
                output.append("\n");
                return;
            }
        }
        if (len != 0) {
            output.append("\n\n");
        }
    }
}
