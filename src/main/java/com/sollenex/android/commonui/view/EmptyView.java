/*
 * Inflates a layout into this RelativeLayout that holds two sections, one for network errors and
 * one for empty data, each with an icon and a text. The setters change those icons and texts in
 * place; nothing here switches which section is shown.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

public class EmptyView extends RelativeLayout {

    private Context context;
    private LinearLayout emptyDataLayout;
    private LinearLayout networkErrorLayout;//网络错误界面
    private TextView networkErrorText;
    private ImageView networkErrorIcon;
    private TextView emptyDataText;
    private ImageView emptyDataIcon;


    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs on every path.
     */
    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initViews();
    }

    private void initViews() {
        // With this view as root and attaching on, inflate adds the layout's children under this
        // view and returns this view itself, so the lookups below search its own children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_ui_widget_empty_view, this);
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.network_error_ll);
        networkErrorText = (TextView) rootView.findViewById(R.id.network_error_tv);
        networkErrorIcon = (ImageView) rootView.findViewById(R.id.network_error_iv);

        emptyDataLayout = (LinearLayout) rootView.findViewById(R.id.empty_data_ll);
        emptyDataIcon = (ImageView) rootView.findViewById(R.id.empty_data_iv);
        emptyDataText = (TextView) rootView.findViewById(R.id.empty_data_tv);
    }

    /**
     * Takes a drawable resource id, which replaces the current icon.
     */
    public void setEmptyDataIv(int emptyDataIv) {
        this.emptyDataIcon.setImageResource(emptyDataIv);
    }

    public void setEmptyDataTv(String emptyDataTv) {
        this.emptyDataText.setText(emptyDataTv);
    }

    public void setNetWorkErrorIv(int netWorkErrorIv) {
        this.networkErrorIcon.setImageResource(netWorkErrorIv);
    }

    public void setNetWorkErrorTv(String netWorkErrorTv) {
        this.networkErrorText.setText(netWorkErrorTv);
    }


}
