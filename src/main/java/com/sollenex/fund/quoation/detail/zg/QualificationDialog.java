/*
 * Shows a description in a scrolling dialog that only its confirm button closes, since onCreate
 * turns off cancelling. A tap on confirm calls the listener, if one is set, before the dialog
 * dismisses. The listener is read at tap time, so setConfirmListener works before or after the
 * dialog is shown. show and dismiss also apply and reset the dim around the dialog.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class QualificationDialog extends BaseDialog {

    protected TextView titleView;
    protected TextView descView;
    protected SBScrollView scrollView;
    protected View bottomShadow;
    protected Button confirmButton;

    private String description;

    ConfirmListener listener;
    public QualificationDialog(Activity context, String description) {
        super(context, R.style.NoBgDialogStyle);
        this.description=description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setCancelable(false);
    }

    private void initView() {
        // findViews must run after setContentView, since it looks the views up in this layout, and
        // the click and scroll listeners below need the views it finds.
        setContentView(R.layout.layout_qualification_dlg);
        findViews();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        // Hide the bottom shadow while scrolling down
        scrollView.scrollListener=new SBScrollView.OnScrollListener() {
            @Override
            public void onScrollPositionChanged(int x, int y, int oldx, int oldy) {
                Logger.log("",y);
                // For example, a move from y 0 to 40 hides the shadow. Any move back toward the
                // top, or one with no vertical change, shows it again.
                bottomShadow.setVisibility(oldy<y? View.GONE:View.VISIBLE);
            }
        };
    }

    public void setConfirmListener(ConfirmListener listener){
        this.listener=listener;
    }


    @Override
    public void show() {
        super.show();
        applyDim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        resetDim();
    }



    private void findViews(){
        descView=(TextView) findViewById(R.id.tv_desc);
        // An empty or null description leaves the layout's own text in place.
        if(!TextUtils.isEmpty(description)){
            descView.setText(description);
        }
        titleView=(TextView) findViewById(R.id.tv_title);
        scrollView=(SBScrollView) findViewById(R.id.sv_qualification);
        bottomShadow=findViewById(R.id.v_bottom_shadow);
        confirmButton=(Button) findViewById(R.id.btn_confirm);

    }


    public interface ConfirmListener{
        void onConfirm();
    }
}
