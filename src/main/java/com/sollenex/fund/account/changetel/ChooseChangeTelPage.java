/*
 * Entry page of the phone-change flow, registered as page 97. Choosing the original number creates
 * a fresh ChangeTelData with both verification flags false and opens page 98 with it. The other
 * two options open a help URL, or look up the "Fund" plugin through the router and initialize it.
 */
package com.sollenex.fund.account.changetel;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.methodProvider.AppService;

@DJRouteNode(pageId = 97, path = "/change/tel", desc = "")
public class ChooseChangeTelPage extends FunctionPage {
    View rootView;
    View originTelButton;
    View noTelButton;

    public ChooseChangeTelPage(WindowController windowController, Bundle pageArguments) {
        super(windowController, pageArguments);
        initViews();
    }

    void initViews(){
        rootView = ViewInflater.inflate(R.layout.choose_change_tel, null);
        originTelButton = rootView.findViewById(R.id.choose_orgin_tel);
        noTelButton = rootView.findViewById(R.id.choose_no_tel);
        noTelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed help page through RouteManager rather than a native page.
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/single/modify-number-help");
            }
        });

        originTelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags start false. VerifyOldTelPage and VerifyIDpage set them after
                // successful checks and use them to decide whether to remove themselves when
                // hidden.
                ChangeTelData data = new ChangeTelData();
                data.idVerified = false;
                data.oldTelVerified = false;
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_order", data);
                RouteManager.getInstance().openPage(mWindowController, 98, bundle);
            }
        });
        rootView.findViewById(R.id.contact_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plugin lookup can return null, and then the tap does nothing.
                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");

                if (appService != null){
                    appService.initialize();
                }
            }
        });

    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("修改绑定手机号");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        // BindNewTelPage removes this ID after a successful change.
        return 97;
    }
}
