/*
 * Builds the empty or error state in code as a vertical column of image, text and button, all
 * spaced from one 12dp gap. The image and the button start hidden (GONE), so until they are set,
 * only the text takes space and sits centred. showImage resizes the image's layout params and
 * moves the whole column between centred and top-aligned before setImage decides visibility. The
 * button appears through setButton or its aliases and leaves the layout again through hideButton.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollenex.android.commonui.R;

/**
 * The empty or error state of a list or page: an image, a line of text and an optional button
 * (for instance "点击刷新"). Image sizes and margins are in pixels.
 */
public class SNBEmptyView extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;
    private final TextView emptyButton;

    public SNBEmptyView(Context context) {
        this(context, null);
    }

    public SNBEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // All spacing derives from this pixel gap: the text gets 24dp sides and 12dp on top, and
        // the button gets 6dp vertical padding and a 24dp top margin. Halving uses integer
        // division, so a 33px gap gives 16px.
        int gap = dp(12);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(GONE);
        // Hidden until an image is set, so it takes no space in a text-only state.
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.common_empty_view_text));
        textView.setPadding(gap * 2, gap, gap * 2, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        emptyButton = new TextView(context);
        emptyButton.setGravity(Gravity.CENTER);
        emptyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyButton.setTextColor(ContextCompat.getColor(context, R.color.common_empty_view_button));
        emptyButton.setBackgroundResource(R.drawable.common_empty_view_button_bg);
        emptyButton.setPadding(gap * 2, gap / 2, gap * 2, gap / 2);
        emptyButton.setVisibility(GONE);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = gap * 2;
        addView(emptyButton, buttonParams);
    }

    private int dp(float value) {
        // applyDimension returns a float and the cast truncates, so 12dp at density 2.625 (31.5px)
        // becomes 31px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    // ---- image

    /** Shows the image at its own size. */
    public void setImage(int resId) {
        imageView.setImageResource(resId);
        // A resource id of 0 hides the image. This overload leaves the size, the margin and the
        // column gravity as they were.
        imageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /** Shows the image in a square of sizePx, centred with the text. */
    public void setImage(int resId, int sizePx) {
        showImage(resId, sizePx, 0);
    }

    public void setIcon(int resId, int sizePx) {
        showImage(resId, sizePx, 0);
    }

    public void setEmptyImage(int resId, int sizePx) {
        showImage(resId, sizePx, 0);
    }

    public void setImageWithSize(int resId, int sizePx) {
        showImage(resId, sizePx, 0);
    }

    public void setImageResource(int resId, int sizePx) {
        showImage(resId, sizePx, 0);
    }

    /** Shows the image at the top, topMarginPx below the view's top edge, instead of centred. */
    public void setImageWithTopMargin(int resId, int topMarginPx) {
        showImage(resId, 0, topMarginPx);
    }

    private void showImage(int resId, int sizePx, int topMarginPx) {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        // A size of 0 or less falls back to the drawable's own size. For example, sizePx 200 gives
        // a 200 by 200 px square.
        params.width = sizePx > 0 ? sizePx : LayoutParams.WRAP_CONTENT;
        params.height = sizePx > 0 ? sizePx : LayoutParams.WRAP_CONTENT;
        params.topMargin = topMarginPx;
        imageView.setLayoutParams(params);
        // Gravity applies to the whole column, so the text and the button move with the image.
        // Each showImage call resets it, so setImage(res, size) after setImageWithTopMargin
        // centres the column again.
        setGravity(topMarginPx > 0 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        // Called last, so an id of 0 still hides the image after its params are changed.
        setImage(resId);
    }

    // ---- text

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    // ---- button

    public TextView getEmptyButton() {
        // The live button view; changes to it show on screen.
        return emptyButton;
    }

    /** Shows the button with the text; a click runs the listener. */
    public void setButton(String text, View.OnClickListener listener) {
        emptyButton.setText(text);
        // Replaces any earlier listener.
        emptyButton.setOnClickListener(listener);
        emptyButton.setVisibility(VISIBLE);
    }

    public void setAction(String text, View.OnClickListener listener) {
        setButton(text, listener);
    }

    public void setActionButton(String text, View.OnClickListener listener) {
        setButton(text, listener);
    }

    public void showButton(String text, View.OnClickListener listener) {
        setButton(text, listener);
    }

    public void hideButton() {
        // Only hides the button; its text and listener stay for the next setButton.
        emptyButton.setVisibility(GONE);
    }
}
