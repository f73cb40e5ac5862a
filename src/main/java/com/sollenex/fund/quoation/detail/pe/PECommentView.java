/*
 * Holds a PE detail response and hands the drawing of its comment list to the SNS service looked
 * up through ServiceRegistry. setDetail stores the response and loads the comments at once. This
 * view is passed to the service as both the container and the PeCommentCallback.
 */
package com.sollenex.fund.quoation.detail.pe;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.moduleService.sns.ISNSService;

class PECommentView extends LinearLayout implements ISNSService.PeCommentCallback {
    CommentListener listener;
    private PeDetailRsp peDetail;
    private RecyclerView recyclerView;

    public PECommentView(Context context) {
        super(context);
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public void setDetail(PeDetailRsp rsp) {
        this.peDetail = rsp;
        loadComments();
    }

    private void loadComments(){

        final ISNSService snsService = ServiceRegistry.getInstance().getSnsService();
        // When no SNS service is registered, nothing is rendered and recyclerView keeps its
        // previous value, which is null until a render succeeds.
        if (snsService != null){
            recyclerView = snsService.renderPeCommentView(this,peDetail,1,this);
        }
    }


    /**
     * Adds no methods; it gives the parent a listener type named for this view while keeping the
     * SNS callback contract.
     */
    interface CommentListener extends ISNSService.PeCommentCallback{
    }

}
