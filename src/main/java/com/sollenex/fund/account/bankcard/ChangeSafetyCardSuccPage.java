/*
 * Final page of the safety-card change flow, opened by the upload page when the server answers
 * "true". It shows an explanation with one phrase colored orange. The title bar has no left items
 * and a single "done" item. That item removes pages 105, 109, 108 and 110 from the window
 * controller and then shows the previous page, leaving the user outside the whole flow.
 */
package com.sollenex.fund.account.bankcard;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;

@DJRouteNode(path = "/change/safecard/succ", pageId = 112, desc = "更换安全卡-结果页")
public class ChangeSafetyCardSuccPage extends FunctionPage {
    View rootView;

    public ChangeSafetyCardSuccPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        initView();
    }

    void initView() {
        rootView = ViewInflater.inflate(R.layout.change_safety_card_succ, null);
        TextView explain = (TextView) rootView.findViewById(R.id.explain);
        String origin = ResourceUtil.getString(R.string.change_safety_card_explain);
        String orange = ResourceUtil.getString(R.string.change_safety_card_explain_orange);
        SpannableString ss = new SpannableString(origin);
        // The orange span covers the first place the orange phrase appears in the explanation. For
        // example, with explanation "ABCDE" and phrase "CD", the span runs from 2 to 4. The orange
        // string resource must therefore occur inside the explanation text.
        ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange)), origin.indexOf(orange), origin.indexOf(orange) + orange.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        explain.setText(ss);
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("提交审核");
        TitleBar.TitleBarItem item = TitleBar.createTitleItem(ResourceUtil.getString(R.string.done));
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the flow's pages before showPrevious makes the page shown afterwards
                // the one that came before the flow, not an earlier step of it.
                mWindowController.removePage(105);
                mWindowController.removePage(109);
                mWindowController.removePage(108);
                mWindowController.removePage(110);
                mWindowController.showPrevious();
            }
        };
        config.rightItems.add(item);
        // Clearing the left items removes the default left entry, so "done" is the only way out
        // offered in the title bar.
        config.leftItems.clear();
        return config;

    }


    @Override
    public int getPageID() {
        return 112;
    }

    @Override
    public View getView() {
        return rootView;
    }
}
