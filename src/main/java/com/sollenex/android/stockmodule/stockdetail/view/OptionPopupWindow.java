/*
 * Builds a wrap-content popup that lists text options vertically, highlights the currently
 * selected text and shows a small indicator image under the list. The constructor creates an outer
 * vertical layout and puts a fixed-width options layout with a themed background inside it.
 * addOptions then fills that layout, and the outer layout becomes the content view. Tapping an
 * option reports its text and position to the registered listener and dismisses the popup. With no
 * listener, a tap does nothing.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

public class OptionPopupWindow extends PopupWindow {
    private Context context;
    private LinearLayout contentLayout;
    private LinearLayout optionsLayout;

    private OnOptionSelectedListener listener;

    /**
     * Returns the outer layout, the same view passed to setContentView, so the padding and the
     * indicator image are part of what callers get.
     */
    @Override
    public View getContentView() {
        return getContentLayout();
    }

    public OptionPopupWindow(Context context, String[] options, String selected) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;

        // content
        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The 10dp padding is horizontal only and sits on the outer layout; option rows keep the
        // full item width.
        int padding = (int) DisplayUtils.dipToPxFloat(10);
        contentLayout.setPadding(padding, 0, padding, 0);

        // options layout
        optionsLayout = new LinearLayout(context);
        optionsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        optionsLayout.setBackgroundDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_pop_indicator_bg, context.getTheme()));
        // The list is exactly one item width (88dp) wide, matching its rows.
        LinearLayout.MarginLayoutParams optionLayoutLp = new ViewGroup.MarginLayoutParams(getItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsLayout.setLayoutParams(optionLayoutLp);
        contentLayout.addView(optionsLayout);

        // add options
        addOptions(options, selected);

        setContentView(contentLayout);

        setOutsideTouchable(true);
    }

    public void setContentBackground(Drawable drawable) {
        getContentLayout().setBackgroundDrawable(drawable);
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public int getItemWidth() {
        return (int) DisplayUtils.dipToPxFloat(88);
    }

    public int getItemHeight() {
        return (int) DisplayUtils.dipToPxFloat(44);
    }

    /**
     * Each option becomes an 88 by 44dp centered TextView tagged with its index. Matching uses
     * TextUtils.equals, so a null selection highlights nothing and every option equal to the
     * selected text is highlighted.
     */
    private void addOptions(String[] options, String selected) {
        for (int i = 0; i < options.length; i++) {
            TextView textView = new TextView(context);
            ViewGroup.MarginLayoutParams lpMoreSingleSurposal = new ViewGroup.MarginLayoutParams(getItemWidth(), getItemHeight());
            textView.setLayoutParams(lpMoreSingleSurposal);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setText(options[i]);
            textView.setTag(i);
            Drawable cellBgDrawable = DisplayUtils.createPressedDrawable(R.attr.attr_minute_touch_color, context.getTheme());
            textView.setBackgroundDrawable(cellBgDrawable);
            if (TextUtils.equals(options[i], selected)) {
                textView.setTextColor(context.getResources().getColor(R.color.blu_level2));
            } else {
                textView.setTextColor(ResourceUtil.getAttrColor(R.attr.attr_text_level2_color, context.getTheme()));
            }
            optionsLayout.addView(textView);

            // Dividers 48dp wide and 0.5dp high go only between rows: three options get two
            // dividers, and one option gets none.
            if (i != (options.length - 1)) {
                View lineView = new View(context);
                ViewGroup.MarginLayoutParams dividerLp = new ViewGroup.MarginLayoutParams((int) DisplayUtils.dipToPxFloat(48), (int) DisplayUtils.dipToPxFloat(0.5f));
                lineView.setLayoutParams(dividerLp);
                lineView.setBackgroundDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_chart_split_color, context.getTheme()));
                optionsLayout.addView(lineView);
            }

            // The listener is read at click time, so setOnOptionSelectedListener can be called
            // after construction. The index comes from the tag, so duplicate texts still report
            // distinct positions.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal sits inside the check, so the popup stays open when no listener is
                    // set.
                    if (listener != null) {
                        int index = (int) v.getTag();
                        String text = ((TextView) v).getText().toString();
                        listener.onOptionSelected(text, index);
                        dismiss();
                    }
                }
            });
        }

        // Added even when options is empty, which leaves only the indicator under an empty list.
        ImageView image = new ImageView(context);
        ViewGroup.MarginLayoutParams lpImage = new ViewGroup.MarginLayoutParams((int) DisplayUtils.dipToPxFloat(18), (int) DisplayUtils.dipToPxFloat(9));
        image.setLayoutParams(lpImage);
        image.setImageDrawable(ResourceUtil.getAttrDrawable(R.attr.attr_pop_down, context.getTheme()));
        contentLayout.addView(image);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener optionSelectedListener) {
        listener = optionSelectedListener;
    }

    /**
     * Receives the tapped row's displayed text and its zero-based position in the constructor's
     * array.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(String selectedText, int index);
    }

}
