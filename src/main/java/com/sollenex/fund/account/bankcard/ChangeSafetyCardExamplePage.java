/*
 * Displays a fixed example image from the app's assets under the title "星河员工示例", as page 111. The
 * view is inflated in the constructor and getView returns that root.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;

@DJRouteNode(desc = "更换安全卡-星河员工示例", path = "/change/safecard/example", pageId = 111)


public class ChangeSafetyCardExamplePage extends FunctionPage {
    View rootView;

    public ChangeSafetyCardExamplePage(WindowController mWindowController, Bundle bundle) {
        super(mWindowController, bundle);
        initView();
    }

    void initView() {
        rootView = ViewInflater.inflate(R.layout.page_change_safety_card_example, null);
        SimpleDraweeView imageView = (SimpleDraweeView) rootView.findViewById(R.id.image);
        imageView.setImageURI("asset:///image/image_example.webp");
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("星河员工示例");
        return config;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        // Same id as the pageId in the route annotation.
        return 111;
    }
}
