/*
 * Finds a substring in a SpannableStringBuilder and attaches a style span and a click span over
 * its first occurrence. highlightText works out the range and hands it to applyStyleSpan and
 * applyClickSpan. Each of these checks the range, changes the builder in place and returns the
 * same instance, so the calls chain.
 */
package com.sollenex.android.base.util

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import kotlin.jvm.JvmStatic

class SpannableHelper {
    companion object {

        /**
         * 高亮并关联点击事件
         *
         * @param builder      需要被操作的 SpannableStringBuilder
         * @param originStr    关联目标
         * @param styleType    需要被处理的样式 (比如: Typeface.BOLD),可以为 null 即只加点击事件.不改变样式
         * @param span 点击事件监听,可以为 null,即只改变样式
         * @return SpannableStringBuilder
         */
        @JvmStatic
        fun highlightText(builder: SpannableStringBuilder?,
                          originStr: String,
                          styleType: Int?,
                          span: ClickableSpan?): SpannableStringBuilder? {
            // Only the first match counts. For "hi @bob" and "@bob" the range is 3..7. With no
            // match, start is -1 and the guards below skip both spans.
            val startIndex = ("$builder").indexOf(originStr)
            val endIndex = startIndex + originStr.length
            var _builder: SpannableStringBuilder? = builder
            // A null styleType leaves the text unstyled and only adds the click span.
            if (styleType != null) {
                _builder = applyStyleSpan(_builder, startIndex, endIndex, styleType)
            }
            _builder = applyClickSpan(_builder, startIndex, endIndex, span)
            return _builder
        }

        @JvmStatic
        fun applyStyleSpan(builder: SpannableStringBuilder?, start: Int, end: Int, styleType: Int): SpannableStringBuilder? {
            // An invalid range or a null builder returns the input untouched instead of letting
            // setSpan throw.
            if (builder == null || start < 0 || end < start || end > builder.length) {
                return builder
            }
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
            builder.setSpan(StyleSpan(styleType), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return builder
        }

        @JvmStatic
        fun applyClickSpan(builder: SpannableStringBuilder?, start: Int, end: Int, span: ClickableSpan?): SpannableStringBuilder? {
            // A null span is also a no-op, so callers can pass null to apply style only.
            if (builder == null || start < 0 || end < start || end > builder.length || span == null) {
                return builder
            }
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return builder
        }
    }
}
