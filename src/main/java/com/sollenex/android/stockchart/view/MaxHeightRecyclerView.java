/*
 * A RecyclerView whose measured height is capped by a maximum, read from the maxHeight attribute
 * of MaxHeightView or set later with setHeight. When the cap is set, onMeasure replaces the height
 * spec only if the parent offers more than the cap or gives no limit.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockchart.R;

public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * -1 means no cap; a missing attribute also yields -1 through the getDimension default.
     */
    private int maxHeight = -1;

	public MaxHeightRecyclerView(Context context) {
		this(context, null);
	}
	
	public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MaxHeightRecyclerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView, defStyleAttr, 0);
			// getDimension returns pixels, which are truncated to int here.
			maxHeight = (int) ta.getDimension(R.styleable.MaxHeightView_maxHeight, -1);
			ta.recycle();
		}
	}
	
	public void setHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// requestLayout is needed because the cap only takes effect in the next measure pass.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight != -1) {
			final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
			final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			// Caps when the parent offers more or sets no limit. For example, 800px offered with a 500px cap
			// measures with AT_MOST 500, so a short list can still shrink.
			if (heightMode == View.MeasureSpec.UNSPECIFIED || heightSize > maxHeight) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
