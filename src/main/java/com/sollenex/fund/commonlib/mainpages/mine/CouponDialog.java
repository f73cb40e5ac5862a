/*
 * Shows a promotional image dialog that stays invisible until its image has loaded. Fresco loads
 * imageUrl into the header view; on success the dim is applied and the root layout is shown, and
 * on failure the dialog dismisses itself. Tapping the image opens routeUrl through RouteManager
 * and dismisses; the close button only dismisses.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.FundMainActivity;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;

public class CouponDialog extends BaseDialog {
    private String  imageUrl;
    private String routeUrl;


    private LinearLayout rootLayout;
    private TextView submitButton;
    private ImageView closeButton;
    private SimpleDraweeView headerImage;

    /**
     * The urls must be assigned before initWindow, because the image load and the click handler
     * read them there.
     */
    public CouponDialog(Activity activity, String routeUrl,String imageUrl) {
        super(activity, R.style.NoBgDialogStyle);
        this.routeUrl = routeUrl;
        this.imageUrl = imageUrl;
        initWindow();
    }

    private void initWindow(){
        setContentView(R.layout.dialog_coupon);
        rootLayout = findViewById(R.id.ll_root);
        submitButton = findViewById(R.id.btn_submit);
        closeButton = findViewById(R.id.image_cancel);
        headerImage = findViewById(R.id.iv_header);

        //蒙层效果
        com.facebook.drawee.controller.BaseControllerListener listener = new com.facebook.drawee.controller.BaseControllerListener(){

            @Override
            public void onIntermediateImageFailed(String s, Throwable throwable) {
                super.onIntermediateImageFailed(s, throwable);
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                super.onFailure(s, throwable);
                //加载错误时dismiss掉dialog
                dismiss();
            }

            @Override
            public void onIntermediateImageSet(String s, Object o) {
                super.onIntermediateImageSet(s, o);
            }

            @Override
            public void onFinalImageSet(String s, Object o, Animatable animatable) {
                // The dim and the root layout appear only once the final image is set, so nothing
                // shows while loading.
                super.onFinalImageSet(s, o, animatable);
                //加载成功再应用蒙层效果
                applyDim();
                rootLayout.setVisibility(View.VISIBLE);
            }
        };
        // Builds a controller for the image address with the listener above; the dialog's
        // visibility depends on its callbacks.
        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(Uri.parse(imageUrl)).setControllerListener(listener).build();
        headerImage.setController(controller);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The routing call takes the host activity's window controller, so the dialog
                // relies on being created from a FundMainActivity.
                RouteManager.getInstance().openUrlSimple(((FundMainActivity)activity).getWindowController(),routeUrl);
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }



    @Override
    public void dismiss() {
        // Every dismissal path, whether load failure, image tap or close, goes through here, so
        // the dim is reset each time.
        super.dismiss();
        resetDim();
    }
}
