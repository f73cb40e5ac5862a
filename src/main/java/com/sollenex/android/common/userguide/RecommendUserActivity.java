/*
 * Screen reached after stocks are imported: it lists recommended users grouped by stock, lets the
 * user deselect some, and follows the rest. The imported stock ids arrive as a comma-separated
 * intent extra and are passed to the presenter; without them the screen closes at once. The
 * presenter delivers groups through showRecommendUsers, which preselects every user and expands
 * all groups. The adapter's select callback keeps selectedUserIds in step with taps. Done sends
 * those ids to followUsers, while any close button calls onFollowDone.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.common.userguide.contract.UserRecommendContract;
import com.sollenex.android.common.userguide.presenter.RecommendUserPresenter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐用户界面
 */
public class RecommendUserActivity extends MVPBaseActivity implements View.OnClickListener,
        UserRecommendContract.View2 {
    /**
     * Ids of users to follow. It is a plain list, so an id recommended under two stocks is held
     * twice, and each deselection removes one occurrence.
     */
    private List<Long> selectedUserIds = new ArrayList<Long>();
    private RecommendUserAdapter adapter;
    /**
     * Comma-separated stock ids from the stock_ids extra; newPresenter also hands them to the
     * presenter.
     */
    private String stockIds;
    private ExpandableListView listView;
    private TextView headerImportNotice;
    private TextView headerNotice;
    private TextView headerNotice2;
    private TextView doneView;
    private ImageButton headerCloseButton;
    private ImageButton closeButton;
    private RelativeLayout floatingBar;
    private LinearLayout noUserLayout;
    private ImageButton noUserCloseButton;
    private TextView noUserNotice;
    private View headerView;

    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        if (getIntent() != null) {
            this.stockIds = getIntent().getStringExtra("stock_ids");
        }
        // With no stock ids there is nothing to recommend. hideLoading finishes the activity, and
        // returning here skips setContentView and initViews.
        if (TextUtils.isEmpty(this.stockIds)) {
            hideLoading();
            return;
        }
        setContentView(R.layout.activity_recommend_user);
        initViews();
        // The count is the number of comma-separated parts: "a,b" gives 2, and "a,b," also gives 2
        // because split drops trailing empty strings.
        String[] stockIds = this.stockIds.split(",");
        int stockCount = (stockIds != null) ? stockIds.length : 0;
        showImportedCount(stockCount);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        noUserLayout = (LinearLayout) findViewById(R.id.ll_no_user_layout);
        noUserCloseButton = (ImageButton) findViewById(R.id.ib_no_user_close);
        noUserNotice = (TextView) findViewById(R.id.tv_no_user_import_stock_notice);

        noUserCloseButton.setOnClickListener(this);

        // The header is inflated without a parent and then added to the list, so it scrolls with
        // the list content and takes item position 0.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_recommend_user,
                null, false);
        headerCloseButton = (ImageButton) headerView.findViewById(R.id.ib_header_close);
        headerCloseButton.setOnClickListener(this);
        headerImportNotice = (TextView) headerView.findViewById(
                R.id.tv_import_stock_notice);
        headerNotice = (TextView) headerView.findViewById(R.id.tv_notice);
        headerNotice2 = (TextView) headerView.findViewById(R.id.tv_notice_2);
        doneView = (TextView) findViewById(R.id.tv_done);
        floatingBar = (RelativeLayout) findViewById(R.id.rl_floating_bar);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        listView = (ExpandableListView) findViewById(R.id.el_recommend_user);
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogManager.instance
                        .debug("initView onScrollStateChanged scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                LogManager.INSTANCE.debug(
                        "initView onScroll firstVisibleItem = " + firstVisibleItem +
                                " visibleItemCount = " + visibleItemCount);
                // Item 0 is the header, so the floating bar appears only once the header has
                // scrolled out of view: firstVisibleItem 0 hides it and 1 shows it.
                if (firstVisibleItem == 0) {
                    floatingBar.setVisibility(View.GONE);
                } else {
                    floatingBar.setVisibility(View.VISIBLE);
                }
            }
        });

        doneView.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The adapter starts with null groups and treats them as zero groups until
        // showRecommendUsers fills it.
        adapter = new RecommendUserAdapter(this, null);
        adapter.setOnUserSelectListener(new RecommendUserAdapter.OnUserSelectListener() {
            @Override
            public void onUserSelected(User user, boolean isSelect, int position) {
                LogManager.instance
                        .debug("initView selectUser userId = " + user.getUserId()
                                + " select = " + isSelect + " position = " + position);
                if (isSelect) {
                    selectedUserIds.add(user.getUserId());
                } else {
                    selectedUserIds.remove(user.getUserId());
                }
                LogManager.INSTANCE.debug(
                        "initView selectUser mUserIds = " + selectedUserIds.toString());
            }
        });

        listView.setAdapter(adapter);
    }

    public UserRecommendContract.Presenter newPresenter() {
        return new RecommendUserPresenter(this, this.stockIds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // Reports the tap, then asks the presenter to follow every id still selected; the
                // list is empty if all users were deselected.
                EventFacade.report(new TrackEvent(2601, 7));
                ((UserRecommendContract.Presenter) presenter).followUsers(selectedUserIds);
                break;
            // The three close buttons, from the layout, the header and the empty view, all end the
            // flow the same way through onFollowDone.
            case R.id.ib_close:
            case R.id.ib_header_close:
            case R.id.ib_no_user_close:
                ((UserRecommendContract.Presenter) presenter).onFollowDone();
                break;
            default:
                break;
        }
    }

    @Override
    public void showRecommendUsers(List<RecommendUserByStock> recommendUserByStocks) {
        // A null or empty list shows the empty view. Otherwise every user of every non-null group
        // is preselected, and the ids are appended to whatever selectedUserIds already holds.
        if (recommendUserByStocks != null &&
                (recommendUserByStocks == null ||
                        recommendUserByStocks.size() >= 1)) {
            // 默认选中全部推荐用户
            for (int i = 0; i < recommendUserByStocks.size(); i++) {
                if (recommendUserByStocks.get(i) == null ||
                        recommendUserByStocks.get(i).users == null
                        || recommendUserByStocks.get(i).users.size() <= 0) {
                    continue;
                }
                for (int j = 0; j < recommendUserByStocks.get(i).users.size(); j++) {
                    selectedUserIds.add(recommendUserByStocks.get(i).users.get(j)
                            .getUserId());
                }
            }
            adapter.setGroups(recommendUserByStocks);
            // Removing the group indicator and expanding every group turns the groups into fixed
            // section titles over their users.
            listView.setGroupIndicator(null);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * Returns false, so this screen opts out of swipe-back.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * 展示EmptyView
     */
    private void showEmptyView() {
        noUserLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 展示导入的股票数量
     *
     * @param importedCount 导入股票数
     */
    public void showImportedCount(int importedCount) {
        headerImportNotice.setText(String.format("已成功导入%d只股票",
                importedCount));
        noUserNotice.setText(String.format("已成功导入%d只股票",
                importedCount));
    }

    @Override
    public void hideLoading() {
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    protected void onInitData() {
    }
}
