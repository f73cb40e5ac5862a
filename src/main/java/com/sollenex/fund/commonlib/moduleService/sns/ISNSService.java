/*
 * Declares the social module's hooks: a main page built from a MainWindowController and Bundle, a
 * comment view rendered into a container for a FundDetail, and an image viewer opened from a
 * Context.
 */
package com.sollenex.fund.commonlib.moduleService.sns;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.mainwindow.BaseMainPage;
import com.sollenex.fund.commonlib.mainwindow.MainWindowController;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;

@Keep
public interface ISNSService {
    @Keep
    BaseMainPage getSNSMainPage(MainWindowController mainWindowController, Bundle bundle);
    
    @Keep
    void renderDetailCommentView(ViewGroup containerView, FundDetail fundDetail, String config, WindowController windowController);
    
    @Keep
    void openImageActivity(Context context,String current,String image);

    /**
     * Unlike renderDetailCommentView, this takes a PeDetailRsp and a position, returns the
     * RecyclerView it produces, and takes a PeCommentCallback, which declares no methods.
     */
    RecyclerView renderPeCommentView(LinearLayout containerView, PeDetailRsp fundDetail, int position, PeCommentCallback callback);

    public static interface PeCommentCallback {

    }
}
