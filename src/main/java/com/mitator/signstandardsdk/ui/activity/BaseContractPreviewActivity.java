/*
 * Shows a document's page images in a vertical list and lets the bottom button act only after the
 * reader has reached the last page. initView must run before initViewPaper. It finds the views,
 * creates the layout manager and adds the scroll listeners that call checkLastPage and hide or
 * show the button. initViewPaper fills the adapter and checks once after layout. Once
 * signBtnEnable has run, clicks reach the subclass's onClickBottomBtnEvent.
 */
package com.mitator.signstandardsdk.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.base.presenter.IBasePresenter;
import com.mitator.signstandardsdk.base.window.BaseMvpActivity;
import com.mitator.signstandardsdk.event.FinishAcitivtyEvent;
import com.mitator.signstandardsdk.http.bean.OssRemoteFile;
import com.mitator.signstandardsdk.ui.adapter.CopyImageAdapter;
import com.mitator.signstandardsdk.ui.listener.FabScrollListener;
import com.mitator.signstandardsdk.ui.listener.HideScrollListener;
import com.mitator.signstandardsdk.utils.Utils;

import java.util.ArrayList;

/**
 * A document shown as its page images, with a bottom button (setBtnTxt) that is enabled once the
 * last page has been reached (signBtnEnable) and hides while the pages scroll down.
 */
public abstract class BaseContractPreviewActivity<V, P extends IBasePresenter> extends BaseMvpActivity<V, P> {
    protected CopyImageAdapter mAdapter;
    /**
     * Set only by signBtnEnable and never cleared here, so once the last page has been shown the
     * button stays usable for the life of this screen.
     */
    protected boolean mSignBtnEnable = false;
    protected RecyclerView mRecyclerView;
    protected TextView mBottomBtn;
    private LinearLayoutManager mLayoutManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contract_preview;
    }

    @Override
    public void initView() {
        super.initView();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mBottomBtn = (TextView) findViewById(R.id.BtnSign);
        mBottomBtn.setText(setBtnTxt());
        Utils.setBtnDrawable(mBottomBtn, this);
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the last page has been reached are ignored, whatever enabled state
                // the button has.
                if (mSignBtnEnable) {
                    onClickBottomBtnEvent();
                }
            }
        });
        // Kept in a field so checkLastPage can ask for the last visible position.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new FabScrollListener(new HideScrollListener() {
            @Override
            public void onHide() {
                setButtonIsVisible(false);
            }

            @Override
            public void onShow() {
                setButtonIsVisible(true);
            }
        }));
        // Runs on every scroll step, so the button becomes usable as soon as the last page is in
        // view. A partly visible last page counts, because findLastVisibleItemPosition includes
        // partly shown items.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLastPage();
            }
        });
    }

    /** Shows the document's pages. */
    public void initViewPaper(OssRemoteFile file) {
        // A null file or a null image list gives an empty adapter, and checkLastPage never enables
        // the button for it.
        mAdapter = new CopyImageAdapter(file == null || file.getImages() == null ? new ArrayList<String>() : file.getImages());
        // Runs after mAdapter exists but before the list is given it, so an override can use the
        // adapter first.
        setFootTips();
        mRecyclerView.setAdapter(mAdapter);
        // Posted because positions are unknown until the list has been laid out. When all pages
        // fit on screen, for example a one-page document, no scroll ever happens and this check
        // alone enables the button.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                checkLastPage();
            }
        });
    }

    private void checkLastPage() {
        if (mAdapter != null && mAdapter.getItemCount() > 0
                && mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
            signBtnEnable();
        }
    }

    /** The last page has been reached: the bottom button works. */
    public void signBtnEnable() {
        mSignBtnEnable = true;
        mBottomBtn.setEnabled(true);
    }

    /** Shows or hides the bottom button. */
    public void setButtonIsVisible(boolean isAvailable) {
        mBottomBtn.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
    }

    /** The tip under the last page; none by default. */
    public void setFootTips() {
    }

    public abstract String setBtnTxt();

    public abstract void onClickBottomBtnEvent();

    /** Asks before leaving the signing of docName; confirming closes the whole flow. */
    public void showBackDialog(String docName) {
        new com.mitator.signstandardsdk.widget.dialog.CustomDialog.Builder(this).setTitle("温馨提示")
                .setMessage(getString(R.string.contract_back_dialog_tips, docName))
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts to the event bus rather than finishing this activity directly; the
                        // dialog is dismissed afterwards.
                        RxBus.get().post(new FinishAcitivtyEvent());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
