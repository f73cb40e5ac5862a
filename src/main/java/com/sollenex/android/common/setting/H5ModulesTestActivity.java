package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.gear.util.FileSystemHelper;
import com.sollenex.temp.AppBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class H5ModulesTestActivity extends AppBaseActivity {
    private SmartRefreshLayout refreshLayout;
    private UrlListAdapter adapter;
    private View emptyView;
    private final List<String> urlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_module_test);
        initViews();
        initRefreshListeners();
        loadUrls(true);
    }

    /**
     * Only sets the title and wires the views and adapter. It must run
     * before initRefreshListeners and loadUrls, which use refreshLayout and adapter.
     */
    private void initViews() {
        setTitle(this.getString(R.string.h5_modules_config));
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.emptyView);
        adapter = new UrlListAdapter();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initRefreshListeners() {
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        this.refreshLayout.resetNoMoreData();
        // resetNoMoreData re-enables load more first; the reload runs 500 ms later through the
        // layout's handler, and loadUrls may switch load more off again.
        this.refreshLayout.getHandler().postDelayed(this::reloadUrls, 500);
    }

    private void reloadUrls() {
        loadUrls(false);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadMore();
    }

    private void loadUrls(boolean needShowRefresh) {
        if (needShowRefresh) {
            refreshLayout.autoRefresh();
        }

        if (urlList.isEmpty()) {
            List<File> module = FileSystemHelper.listFiles(new File(H5ModuleManager.getH5DirPath()), true);
            if (module == null) {
                module = new ArrayList<>();
            }

            for (File file : module) {
                String fileName = file.getName();
                StringBuilder builder = new StringBuilder();
                if (fileName.contains(".html")) {
                    fileName = fileName.substring(0, fileName.indexOf(".html"));
                    File pageDirFile = file.getParentFile();
                    File moduleDirFile = pageDirFile.getParentFile();
                    String pageUrl = builder.append("http://").append(moduleDirFile.getName()).append(File.separator).append(pageDirFile.getName()).append(File.separator).append(fileName).toString();
                    urlList.add(pageUrl);
                }
            }
        }

        if (urlList.isEmpty()) {
            refreshLayout.finishRefresh();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        List<String> pages = null;
        int PAGE_SIZE = 20;
        // size / 20 > 0 means at least 20 URLs: the first 20 show and load more stays on. With 1
        // to 19 URLs all of them show and no more data is flagged.
        if (urlList.size() / PAGE_SIZE > 0) {
            pages = urlList.subList(0, PAGE_SIZE);
            adapter.setItems(pages);
        } else {
            adapter.setItems(urlList);
            refreshLayout.setNoMoreData(true);
        }
        refreshLayout.finishRefresh();
    }

    private void loadMore() {
        refreshLayout.finishLoadMore();
        int PAGE_SIZE = 20;
        int itemCount = adapter.getItems().size();
        int size = urlList.size();
        // Example with 45 URLs: itemCount 20, and 20 + 20 < 45, so 20 more; then itemCount 40, and
        // 40 + 20 >= 45, so 5, reaching 45 and setting no more data.
        int listSize = itemCount + PAGE_SIZE >= size ? size - itemCount : PAGE_SIZE;
        List<String> pages = urlList.subList(itemCount, itemCount + listSize);
        adapter.addItems(pages);
        refreshLayout.finishLoadMore(500);
        if (adapter.getItems().size() == size) {
            refreshLayout.setNoMoreData(true);
        }
    }

}
