/*
 * Displays one fund notice passed as the "key_html_data" parcelable: its title, declare date and
 * content text. When the notice has an attachment URL, a button opens it through RouteManager
 * after reporting an event. contentView is inflated by a field initializer, which runs before the
 * constructor's statements, so the constructor can read it.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.fund.FundNotice;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

@DJRouteNode(path = "/fund/notice",desc = "基金公告页",pageId = 80)
public class NoticeViewPage extends FunctionPage {
    public NoticeViewPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        // contentView is non-null here: field initializers run after super returns and before the
        // rest of this body.
        contentView.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        contentText = contentView.findViewById(R.id.content);
        pdfButton = contentView.findViewById(R.id.pdf);
        notice = data.getParcelable("key_html_data");
        // Without a notice, the inflated layout is shown unchanged.
        if (notice != null) {
            contentText.setText(notice.disc_content);
            TextView title = (TextView) contentView.findViewById(R.id.title);
            title.setText(notice.disc_title);
            TextView time = (TextView) contentView.findViewById(R.id.time);
            // declare_date goes through new Date(long), so it is epoch milliseconds.
            time.setText(DateUtils.formatDate(new Date(notice.declare_date), DateUtils.datePattern));
            // The button is made visible and clickable only when acce_url is non-empty.
            if (!TextUtils.isEmpty(notice.acce_url)) {
                pdfButton.setVisibility(View.VISIBLE);
                pdfButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /*打开公告pdf*/
                        EventManager.getInstance().report(new DJEvent(10702, 1));
                        // The notice field is read at click time, after the event is reported.
                        RouteManager.getInstance().openUrlSimple(mWindowController, notice.acce_url);
                    }
                });
            }
        }
    }

    FundNotice notice;

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig titleBarConfig = TitleBar.createTitleConfig("公告");
        return titleBarConfig;
    }

    /**
     * This initializer runs before the constructor's statements, which depend on it.
     */
    View contentView = ViewInflater.inflate(R.layout.text_view, null, false);
    TextView contentText;
    View pdfButton;

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        return 80;
    }
}
