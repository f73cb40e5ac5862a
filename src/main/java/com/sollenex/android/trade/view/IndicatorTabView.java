/*
 * A tab label that inflates a layout holding a text view and an underline view, then fills them
 * from styled attributes. It restyles both when its selection changes: a selected tab gets a bold
 * font and a gradient underline, an unselected one a plain font and a transparent underline. Both
 * constructors read the attributes and hand them to init, which builds the child views that
 * setText, getText and setSelected rely on.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * Tab的指示器, 继承自 LinearLayout 且 setSelected 会有反馈效果.
 */
public class IndicatorTabView extends LinearLayout {

    private TextView textView;
    private View underlineView;

    public IndicatorTabView(Context context) {
        super(context);
        // With no AttributeSet, the styleable is resolved from the theme alone.
        TypedArray a = context.obtainStyledAttributes(R.styleable.IndicatorTabView);
        init(context, a);
    }

    public IndicatorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorTabView, 0, 0);
        init(context, a);
    }

    private void init(Context context, TypedArray a) {
        setGravity(Gravity.CENTER);

        // attribute indices: text, layout, padding
        String text = a.getString(0);
        int layoutResId = a.getResourceId(1, 0);
        int paddingSize = a.getDimensionPixelSize(2, 0);

        // The values are copied out before recycle, because the TypedArray must not be touched
        // after it is returned.
        a.recycle();

        if (layoutResId == 0) {
            layoutResId = R.layout.widget_indicator_tab_textview;
        }

        // Inflates with this as parent only to get layout params, then adds the result explicitly.
        // The layout must contain views with ids textView and underlineView, because every later
        // call dereferences them.
        View viewContainer = LayoutInflater.from(context).inflate(layoutResId, this, false);
        textView = (TextView) viewContainer.findViewById(R.id.textView);
        underlineView = viewContainer.findViewById(R.id.underlineView);

        // Zero keeps the layout's own padding; 12px, for example, sets 12px left and right and
        // nothing top or bottom.
        if (paddingSize != 0) textView.setPadding(paddingSize, 0, paddingSize, 0);

        addView(viewContainer);

        setText(text);
    }

    public void setText(String text) {
        // A null text, such as from an absent attribute, keeps whatever the inflated layout
        // already shows.
        if (text != null) {
            textView.setText(text);
        }
    }

    public String getText() {
        // Never returns null; yields an empty string when the text view holds no text.
        return textView.getText() == null ? "" : textView.getText().toString();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Forwards the state so state-dependent colors or drawables on the text view follow the
        // tab.
        textView.setSelected(selected);

        if (selected) {
            underlineView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            underlineView.setBackgroundResource(R.color.transparent);
            textView.setTypeface(Typeface.DEFAULT);
        }
    }
}
