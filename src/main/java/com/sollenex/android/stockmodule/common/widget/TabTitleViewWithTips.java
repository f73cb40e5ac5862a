/*
 * Tab title row inflated from a layout holding a title, subtitle, tips area and arrow. There are
 * two click paths: taps on the tips area go to the OnTipsClickListener, and taps on the row that
 * its children do not consume go to the OnTipsViewClickListener passed to setContent. Both
 * listeners are read at click time, so either can be set or replaced later, and a null listener
 * makes that click do nothing.
 */
package com.sollenex.android.stockmodule.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;

public class TabTitleViewWithTips extends LinearLayout {
	TextView titleView;
	public LinearLayout tipsView;
	TextView subTitleView;
	ImageView arrowView;
	OnTipsViewClickListener clickListener;
	OnTipsClickListener tipsClickListener;

    public TabTitleViewWithTips(Context context) {
        this(context, null);
    }

    public TabTitleViewWithTips(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleViewWithTips(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

	private void initViews() {
		// Inflates with this row as the root, so the layout's views become children of this row.
		LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_hs_tab_title_with_tips, this);
		titleView = findViewById(R.id.tv_title);
		// The iv_tips view must be a LinearLayout; any other view type makes this assignment throw
		// ClassCastException.
		tipsView = findViewById(R.id.iv_tips);
		subTitleView = findViewById(R.id.tv_sub_title);
		arrowView = findViewById(R.id.iv_arrow);
		tipsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tipsClickListener != null) {
					tipsClickListener.onTipsClick();
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}


	/**
	 * Replaces the row click listener; passing null turns row clicks off and leaves the tips
	 * visibility untouched.
	 */
	public void setContent(@NonNull String title, @NonNull String subTitle, boolean arrowVisible, @Nullable OnTipsViewClickListener listener) {
		titleView.setText(title);
		subTitleView.setText(subTitle);
        // GONE instead of INVISIBLE, so a hidden arrow gives up its space.
        arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
		this.clickListener = listener;
	}

	/**
	 * Sets the tips visibility first, then hands the rest to the four-argument overload.
	 */
	public void setContent(@NonNull String title, @NonNull String subTitle, boolean tipsVisible, boolean arrowVisible, @Nullable OnTipsViewClickListener listener) {
		setIvTipsIsShow(tipsVisible);
		setContent(title, subTitle, arrowVisible, listener);
	}

	public void setIvTipsIsShow(boolean visible){
		tipsView.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnTipsClickListener(OnTipsClickListener listener) {
		this.tipsClickListener = listener;
	}

	public interface OnTipsViewClickListener {
		void onClick(View view);
	}

	public interface OnTipsClickListener{
		void onTipsClick();
	}
}
