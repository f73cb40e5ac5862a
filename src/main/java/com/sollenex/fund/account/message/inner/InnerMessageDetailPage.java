/*
 * Shows a single in-site message on a detail page. The message arrives as a parcelable in the
 * constructor's arguments, and its title, body and time are written into a layout inflated from
 * inner_message_detail. getView then hands that layout to the window.
 */
package com.sollenex.fund.account.message.inner;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

@DJRouteNode(path = "/inner/msg/detail", pageId = 102, desc = "站内信详情")
public class InnerMessageDetailPage extends FunctionPage {
    public InnerMessageDetailPage(WindowController controller, Bundle args) {
        super(controller, args);

        // The message comes from the "key_data" argument. contentView is already inflated at this
        // point because field initializers run right after super returns, before the rest of this
        // body.
        message = args.getParcelable("key_data");

        ((TextView) contentView.findViewById(R.id.title)).setText(message.title);
        ((TextView) contentView.findViewById(R.id.text)).setText(message.description);

        // When ts is empty the time view keeps its layout text. Otherwise ts must hold a decimal
        // count of epoch milliseconds for Long.valueOf.
        if (!TextUtils.isEmpty(message.ts)) {
            ((TextView) contentView.findViewById(R.id.time)).setText(DateUtils
                    .formatDateTime(new Date(Long.valueOf(message.ts))));
        }
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("消息详情");
    }

    View contentView = ViewInflater.inflate(R.layout.inner_message_detail, null);
    InnerMsg message;

    @Override
    public View getView() {
        return contentView;
    }


    @Override
    public int getPageID() {
        // Same id as the pageId in the route annotation.
        return 102;
    }
}
