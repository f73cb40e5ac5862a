/*
 * Collapses long text to a fixed number of lines that ends in a clickable expand label, and after
 * expansion shows the full text followed by a fold label. Every public setText records the full
 * text, then posts a check that runs after layout, when the line count is known. That check
 * appends the expand or fold label according to the expanded flag. A label click flips the flag,
 * replays the recorded text through setText, and then calls the optional outside listener.
 * Internal rewrites call the superclass setText so they neither overwrite the recorded text nor
 * post another check.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;

public class SNBTextViewWithExpand extends SnowBallTextView {

  /**
   * Full text from the last public setText call. The click handlers restore it because the
   * displayed text has been trimmed or has a label appended.
   */
  private CharSequence originalText = "";
  private LinkClickSpan.OnLinkClickListener expandListener;
  private LinkClickSpan.OnLinkClickListener foldListener;
  /**
   * Line count kept while folded. setMaxShowLines ignores zero and negative values, so this is
   * always at least 1.
   */
  private int maxShowLines = 3;
  private boolean expanded;

  public SNBTextViewWithExpand(Context context) {
    super(context);
  }

  public SNBTextViewWithExpand(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SNBTextViewWithExpand(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Only changes maxLines. The label is picked by the check that setText posts, so callers follow
   * this with setText, as the click handlers do.
   */
  public void setExpand(boolean expand) {
    expanded = expand;
    if (expand) {
      setMaxLines(Integer.MAX_VALUE);
    } else {
      setMaxLines(maxShowLines);
    }
  }

  public void setOnExpandSpanClickListener(LinkClickSpan.OnLinkClickListener expandListener) {
    this.expandListener = expandListener;
  }

  public void setOnFoldSpanClickListener(LinkClickSpan.OnLinkClickListener foldListener) {
    this.foldListener = foldListener;
  }

  public void setMaxShowLines(int maxShowLines) {
    if (maxShowLines > 0) {
      this.maxShowLines = maxShowLines;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Recorded before super.setText so the handlers can later replay the text without any label.
    originalText = text;
    super.setText(text, type);
    // Posted because getLineCount and getLayout reflect the new text only after layout. With
    // maxShowLines 3, six lines give 6 - 3 = 3, which is more than 2, so a label is added. Five
    // lines give 2, so the text is shown whole with maxLines set to 5.
    post(new Runnable() {
      @Override
      public void run() {
        if (getLineCount() - maxShowLines > 2) {
          if (expanded) {
            appendFoldButton();
          } else {
            appendExpandButton();
          }
        } else {
          setMaxLines(getLineCount());
        }
      }
    });
  }

  private void appendExpandButton() {
    try {
      String expandString = "... 展开 ";
      int oldWidth = measureTextWidth(getPaint(), expandString);
      // Character offsets where the last kept line, at index maxShowLines - 1, starts and ends.
      int startIndex = getLayout().getLineStart(maxShowLines - 1);
      int endIndex = getLayout().getLineEnd(maxShowLines - 1);

      CharSequence text = getText().subSequence(0, endIndex);
      CharSequence lastLine = getText().subSequence(startIndex, endIndex);
      int layoutWidth = getLayout().getWidth();
      super.setText(text, BufferType.NORMAL); //将其修剪到第maxShowLines行
      while (true) { //循环剪掉lastLine行的末尾字符直到能装下"... 展开"
        // Drops one trailing character at a time until the last kept line plus the label's width
        // fits strictly inside the layout width.
        if (measureTextWidth(getPaint(), lastLine.toString()) + oldWidth >= layoutWidth) {
          text = text.subSequence(0, --endIndex);
          lastLine = text.subSequence(startIndex, endIndex);
        } else {
          break;
        }
      }

      // A trailing line break would push the label onto a line of its own.
      if (text.toString().endsWith("\n") && text.length() >= 1) {
        text = text.subSequence(0, text.length() - 1);
      }

      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
      spannableStringBuilder.append("... 展开 ");
      // The span covers the last four characters (the space, the two label characters and the
      // trailing space), so the dots are not clickable.
      spannableStringBuilder.setSpan(new LinkClickSpan(getContext(), new LinkClickSpan.OnLinkClickListener() {
        @Override
        public void onClick(View view) {
          onExpandClick(view);
        }
      }), spannableStringBuilder.length() - 4, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      super.setText(spannableStringBuilder, BufferType.NORMAL);

    } catch (Exception e) {
      LogManager.INSTANCE.error(e);
    }
  }

  /**
   * Setting maxLines first lets the replayed text lay out in full. The posted check then sees
   * expanded as true and appends the fold label.
   */
  private void onExpandClick(View view) {
    setExpand(true);
    setText(originalText);
    if (expandListener != null) {
      expandListener.onClick(view);
    }
  }

  private void onFoldClick(View view) {
    setExpand(false);
    setText(originalText);
    if (foldListener != null) {
      foldListener.onClick(view);
    }
  }

  private void appendFoldButton() {
    try {

      // Shadows the field. It holds the displayed text, which is the full text just set, since
      // this runs only when expanded.
      CharSequence originalText = getText(); //原始文本
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalText);
      spannableStringBuilder.append(" 收起 ");
      // The span covers all four characters of the fold label.
      spannableStringBuilder.setSpan(new LinkClickSpan(getContext(), new LinkClickSpan.OnLinkClickListener() {
        @Override
        public void onClick(View view) {
          onFoldClick(view);
        }
      }), spannableStringBuilder.length() - 4, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      super.setText(spannableStringBuilder, TextView.BufferType.NORMAL);
    } catch (Exception e) {
      LogManager.INSTANCE.error(e);
    }
  }

  /**
   * Adds up per-character advance widths from the paint. Each += casts the sum back to int, so the
   * fractional part is dropped at every step.
   */
  public static int measureTextWidth(Paint paint, String str) {
    int width = 0;
    float[] widths = new float[str.length()];
    paint.getTextWidths(str, widths);
    for (float aWidth : widths) {
      width += aWidth;
    }
    return width;
  }
}
