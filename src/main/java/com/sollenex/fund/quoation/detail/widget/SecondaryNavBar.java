/*
 * Navigation bar for second-level screens inside a page, made of a status-bar spacer, a back
 * button and a title. The spacer's height is set to FundViewUtils.getFundTopPadding(). The back
 * button asks the page's mWindowController to show the previous screen and does nothing until
 * setPage is called. Primary-theme colours are applied each time the bar is attached to a window.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.config.AppConfig;

/**
 * 页内二级页面的导航条
 */
public class SecondaryNavBar extends LinearLayout {
    private LinearLayout rootLayout;
    private View statusBarView;
    private ImageView backButton;
    private TextView titleText;

    private FunctionPage page;

    public SecondaryNavBar(Context context) {
        super(context);
        initView();
    }

    public SecondaryNavBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SecondaryNavBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflation must come before bindViews so the child views can be found.
     */
    public void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_secondary_navbar, this, true);

        bindViews();

        // This cast requires the spacer's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) statusBarView.getLayoutParams();
        layoutParams.height = FundViewUtils.getFundTopPadding();
        statusBarView.setLayoutParams(layoutParams);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(page != null){
                    page.mWindowController.showPrevious();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AppConfig.getInstance().isPrimaryTheme()) {
            titleText.setTextColor(getResources().getColor(R.color.text_level1_color));
            backButton.getDrawable().mutate().setTint(getResources().getColor(R.color.text_level1_color));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.background_white));
        }
    }

    private void bindViews(){
        rootLayout = (LinearLayout) findViewById(R.id.secondary_root_view);
        statusBarView = findViewById(R.id.secondary_status_bar);
        backButton = (ImageView) findViewById(R.id.secondary_back);
        titleText = (TextView) findViewById(R.id.secondary_title);
    }

    /**
     * Until this is called, back clicks are ignored.
     */
    public void setPage(FunctionPage page){
        this.page = page;
    }
}
