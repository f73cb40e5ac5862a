/*
 * Lists the likes the user has received in a pull-to-refresh list paged 20 at a time. onCreate
 * sets the layout and pushes 0 to the like count subject; onStart builds the views only on a first
 * start, wiring a PagedListController that pulls pages from the base class's presenter cast to
 * PagedListController.DataSource. Tapping an entry opens either the comment dialog for a child
 * comment or the status detail, then reports a tracking event. The settings icon and the settings
 * menu item both open LikeRemindSetting, and both return-to-top buttons scroll the list back to
 * its start.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.MenuItemCompat;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.format.TimeUtils;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.LikeListAdapter;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.community.presenter.LikeReceivePresenter;
import com.sollenex.android.community.profile.ActionCallbacks;
import com.sollenex.android.community.status.commentdetail.CommentDetailDialogActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.classes.Presenter;

import com.rensara.framework.log.debug.LogManager;

/**
 * 赞（点赞）
 */
public class LikeActivity extends MVPBaseActivity implements ActionCallbacks.ActionCallback {
    
    /**
     * Owns paging, refresh and empty-state display for the list; it is created in initViews, so
     * every handler that uses it relies on initViews having run.
     */
    private PagedListController listPresenter;
    private LinearLayout mEmptyView;
    private LikeListAdapter adapter;
    
    // 操作按钮
    private RelativeLayout backView;
    private RelativeLayout returnToTopLeft, returnToTopRight;
    private ImageView settingView;
    
    /**
     * 创建Presenter
     */
    public Presenter providePresenter() {
        // The presenter type is decided in createPresenter; initViews casts the base class's
        // presenter to PagedListController.DataSource, so the object created there has to
        // implement that interface.
        return createPresenter();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.tips_like_me);
        
        getSupportActionBar().hide();
        
        setContentView(R.layout.activity_like);
        
        //消除红点
        MessageSubjects.likeCountSubject.onNext(0);
        
        resetActionBarBackground();
        
    }
    
    @Override
    protected void onStart() {
        
        super.onStart();
        
        // When isRestarted() reports true, initViews is skipped, so coming back from the stopped
        // state keeps the existing controller, listeners and loaded pages instead of building them
        // again and issuing a new refresh.
        if (!isRestarted()) {
            initViews();
        }
    }
    
    private void initViews() {
        
        LogManager.instance.debug("initViews mPresenter = " + presenter);
        
        SNBPullToRefreshListView pullView = (SNBPullToRefreshListView) findViewById(R.id.list_view);
        
        backView = (RelativeLayout) findViewById(R.id.action_back);
        returnToTopLeft = (RelativeLayout) findViewById(R.id.return_to_top_left);
        returnToTopRight = (RelativeLayout) findViewById(R.id.return_to_top_right);
        settingView = (ImageView) findViewById(R.id.action_setting);
        
        backView.setOnClickListener(this::onBackClick);
        
        // The controller loads through the presenter as its DataSource; the adapter, click
        // listener and page size of 20 are set before refresh() is called.
        listPresenter = new PagedListController(pullView, (PagedListController.DataSource) presenter);
        adapter = new LikeListAdapter(this);
        listPresenter.setAdapter(adapter);
        listPresenter.setItemClickListener(this::onItemClick);
        listPresenter.setPageSize(20);
        listPresenter.refresh();
        
        listPresenter.setEmptyViewDesc(getString(R.string.empty_desc_like_recieve));
        // The empty-state image follows the night-mode flag as read at this moment.
        listPresenter.setEmptyViewImage(AppEngine.getInstance().isNightMode() ? R.drawable.empty_no_notice_night : R.drawable.empty_no_notice);
        
        returnToTopLeft.setOnClickListener(returnToTopClickListener);
        returnToTopRight.setOnClickListener(returnToTopClickListener);
        settingView.setOnClickListener(this::onSettingClick);
    }
    
    View.OnClickListener returnToTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Scrolling happens only when TimeUtils.shouldThrottle() returns true.
            if (TimeUtils.shouldThrottle()) {
                listPresenter.scrollToTop();
            }
        }
    };
    
    /* ==================页面事件响应================== */
    
    /**
     * 返回按钮
     *
     * @param v View
     */
    private void onBackClick(View v) {
        this.finish();
    }
    
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // Click positions count the list's header views while the adapter's items do not, so the
        // header count is subtracted; with one header, position 1 maps to item 0.
        LikeReceive receive = (LikeReceive) adapter.getItems().get(position - listPresenter.getListView().getHeaderViewsCount());
        if (receive == null) {
            return;
        }
        // Entries without a status do nothing and report no event.
        if (receive.getStatus() != null) {
            // A like on a child comment opens the comment dialog at that child; anything else
            // opens the status detail, passing the comment id when there is a comment.
            if (receive.getComment() != null && receive.getComment().isChildComment()) {
                // 楼中楼点赞跳转至楼中楼页面
                Intent intent = new Intent(this, CommentDetailDialogActivity.class);
                intent.putExtra("extra_status_id", receive.getStatus().getStatusId());
                intent.putExtra("extra_child_comment_id", receive.getComment().getId());
                this.startActivity(intent);
            } else {
                // 否则跳转至帖子详情
                Intent intent = new Intent(this, StatusDetailActivity.class);
                intent.putExtra("extra_long_id", receive.getStatus().getStatusId());
                intent.putExtra("extra_source", "fatl");
                if (receive.getComment() != null) {
                    intent.putExtra("extra_comment_id", receive.getComment().getId());
                }
                this.startActivity(intent);
            }
            
            TrackEvent event = new TrackEvent(1803, 0);
            // The tracked type is "status" only when the entry's type is exactly "STATUS"; any
            // other value, including null, reports "comment".
            event.addProperty("type", "STATUS".equals(receive.getType()) ? "status" : "comment");
            EventFacade.report(event);
        }
        
    }
    
    private void onSettingClick(View v) {
        Intent intent = new Intent(this, LikeRemindSetting.class);
        startActivity(intent);
        
        EventFacade.report(new TrackEvent(1803, 1));
    }
    
    public LikeReceivePresenter createPresenter() {
        return new LikeReceivePresenter(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Resolves the theme's settings icon attribute to a drawable id, falling back to 0 when it
        // is unset, and recycles the TypedArray once read; 2 is the platform's
        // always-show-as-action flag.
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_icon_tool_setting_linear
        });
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.action_setting, 0, R.string.setting).setIcon(ta.getResourceId(0, 0)), 2);
        ta.recycle();
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the same action_setting id as the settings icon, opening the same screen and
        // reporting the same event before the base class sees the item.
        if (item.getItemId() == R.id.action_setting) {
            LogManager.instance.debug("onOptionItemSelected item = " + item);
            Intent intent = new Intent(this, LikeRemindSetting.class);
            startActivity(intent);
    
            EventFacade.report(new TrackEvent(1803, 1));
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDone() {
        listPresenter.getListView().setEmptyView(mEmptyView);
    }
    
    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
