/*
 * Shows a fund manager's comments by handing this view to the SNS module service for rendering.
 * setDetail stores the detail and, if ServiceRegistry returns a service, asks it to draw the
 * comments into this view with itself as callback. It keeps the RecyclerView the service returns.
 * Without a service nothing is drawn.
 */
package com.sollenex.fund.quoation.detail.pe;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.moduleService.sns.ISNSService;

class PEManagerCommentView extends LinearLayout implements ISNSService.PeCommentCallback {
    CommentListener listener;
    RecyclerView recyclerView;

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    private PeDetailRsp detail;

    public PEManagerCommentView(Context context) {
        super(context);
    }

    public void setDetail(PeDetailRsp detail) {
        this.detail = detail;
        renderComments();
    }

    private void renderComments() {
        ISNSService snsService = ServiceRegistry.getInstance().getSnsService();
        if (snsService != null) {
            recyclerView = snsService.renderPeCommentView(this, detail, 0, this);
        }
    }

    interface CommentListener extends ISNSService.PeCommentCallback {
    }
}
