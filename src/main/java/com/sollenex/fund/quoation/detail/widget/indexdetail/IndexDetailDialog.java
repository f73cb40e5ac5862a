/*
 * Shows a modal explanation dialog whose content scrolls; an extra image stays visible until the
 * scroll view reports that its bottom has been reached, and a close icon dismisses the dialog.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class IndexDetailDialog extends BaseDialog {


    private ImageView closeButton,noBottomImage;

    private ScrollBottomView scrollView;

    public IndexDetailDialog(Activity context) {
        super(context, R.style.NormalDialogTheme);
        setContentView(R.layout.dialog_index_detail_scroll);

        scrollView =  findViewById(R.id.scroll_explain_index_detail);
        noBottomImage = findViewById(R.id.no_bottom_image);
        // The listener toggles the image both ways, so scrolling back up away from the bottom
        // shows it again.
        scrollView.setScrollBottomEasyListener(new ScrollBottomView.OnScrollBottomListener() {
            @Override
            public void onBottomChanged(boolean isbottom) {
                if (isbottom){
                    noBottomImage.setVisibility(View.GONE);
                }else{
                    noBottomImage.setVisibility(View.VISIBLE);
                }
            }
        });

        closeButton = findViewById(R.id.image_view_index_detail_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touches outside the window don't cancel the dialog, which leaves the close icon as the
        // on-screen way out.
        setCanceledOnTouchOutside(false);
    }
}
