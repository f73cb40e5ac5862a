/*
 * Header shown above search results, holding a grid of popular search terms and a list of past
 * searches. loadHotWords re-reads the stored history and asks the server for each entry's
 * watchlist status before listing it. The grid is filled from the cached hotWords, or from a
 * single network request when nothing is cached. Tapping a history row saves it and notifies the
 * listener. The like button adds or cancels the entry on the watchlist and updates storeStatus
 * only on success. The delete button confirms, clears the stored history and reloads it.
 */
package com.sollenex.fund.search;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.model.RequestResult;

import java.util.List;

import rx.Subscriber;

public class SearchHeaderView extends LinearLayout {

    LinearLayout historyContainer;
    LinearLayout gridContainer;
    private SearchResultAdapter historyAdapter;
    private GridView gridView;
    private SearchGridAdapter gridAdapter;
    /**
     * Subscriber for the hot-words request. Once it is set, loadHotWords never starts a second
     * hot-word request, even if the first one returned nothing.
     */
    private Subscriber subscriber;

    int dim20 = ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp);
    int dim10 = ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp);
    int dim6 = ResourceUtil.getDimensionPixelSize(R.dimen.common_6dp);
    int paintTextSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14);
    int margin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
    int dim8 = ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp);
    int titleTextSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14);
    int dim3 = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);

    Paint paint;
    /**
     * First hot-word response, cached so later loadHotWords calls refill the grid without a
     * request.
     */
    PagedGroup<SearchItemRsp> hotWords;
    boolean firstDraw = true;
    /**
     * Same object the grid adapter holds, used to turn a clicked grid position back into its item.
     */
    private PagedGroup<SearchItemRsp> hotWordItems = new PagedGroup<>();

    SearchItemListener listener;

    public SearchHeaderView(Context context, SearchItemListener listener) {
        super(context);
        this.listener = listener;
        initViews();
    }

    /**
     * Order matters: the grid container is added before the history container, so popular terms
     * appear above history. bindDeleteButton runs before the list is inflated, so the title row
     * with the delete button sits above the list.
     */
    void initViews() {
        setOrientation(VERTICAL);

        paint = new Paint();
        paint.setTextSize(paintTextSize);


        historyContainer = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) FundViewUtils.getFundDimension(8);
        historyContainer.setLayoutParams(layoutParams);
        historyContainer.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        historyContainer.setOrientation(VERTICAL);
        gridContainer = new LinearLayout(getContext());
        gridContainer.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        gridContainer.setOrientation(VERTICAL);

        {
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14));
            title.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
            title.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.activity_horizontal_margin), margin, 0, margin);
            title.setText("大家都在搜");
            gridContainer.addView(title);
        }
        {

            View container = ViewInflater.inflate(R.layout.dj_search_grid, null);
            gridView = container.findViewById(R.id.gridview);
            gridAdapter = new SearchGridAdapter(getContext());
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    SearchItemRsp searchItemRsp = hotWordItems.get(i);
                    // Cells without a code do nothing when tapped, including the filler cell that
                    // setHotWord may append.
                    if (listener != null && searchItemRsp != null && !FundStringUtil.isEmpty(searchItemRsp.scode)) {
                        listener.onGridItemClick(searchItemRsp);
                    }
                }
            });
            gridContainer.addView(container);
        }
        addView(gridContainer);

        {

            // The title row is inflated straight into historyContainer, so it becomes that
            // container's first child.
            bindDeleteButton();
            View container = ViewInflater.inflate(R.layout.dj_search_history_list, null);
            ListView listView = container.findViewById(R.id.lv_history);
            historyAdapter = new SearchResultAdapter();
            listView.setAdapter(historyAdapter);
            historyContainer.addView(container);
            historyAdapter.setItemListener(new SearchResultAdapter.SearchResultListener() {
                @Override
                public void onItemClick(SearchItemRsp rsp) {
                    if (listener != null && rsp != null && !FundStringUtil.isEmpty(rsp.scode)) {
                        // The tapped entry is saved to history before the listener is told, so the
                        // history is already updated when the host handles the click.
                        UserSettings.getInstance().saveSearchHistory(rsp);
                        listener.onHistoryItemClick(rsp);
                    }
                }

                @Override
                public void onLikeClick(SearchItemRsp rsp, boolean isLiked) {
                    handleLikeClick(rsp, isLiked);
                }
            });
        }

        addView(historyContainer);


    }

    /**
     * Joins the codes with commas and no trailing comma, for example codes A, B and C become
     * "A,B,C". The rows are only placed in the adapter once the store-status response reaches
     * mergeStoreStatus; an empty or null list just hides the section.
     */
    void setHistory(final List<SearchItemRsp> list) {
        if (list != null && list.size() > 0) {
            historyContainer.setVisibility(VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                SearchItemRsp snowballStockSearch = list.get(i);
                if (i < list.size() - 1) {
                    sb.append(snowballStockSearch.scode + ",");
                } else {
                    sb.append(snowballStockSearch.scode);
                }
            }
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((JsonObject) o);
                }

                public void handleResult(JsonObject rsp) {
                    mergeStoreStatus(list, rsp);
                }
            };
            FundHttpManager.getInstance().getSnsApi().loadStoreStatus(sb.toString(), LoginManager2.getInstance().getAccessToken(), subscriber);
        } else {
            historyContainer.setVisibility(GONE);
        }
    }

    /**
     * Modifies the group it is given: an odd count gets one empty item appended, for example 7
     * becomes 8. Because hotWords is that same object, the padding stays and later calls see an
     * even count and add nothing.
     */
    private void setHotWord(PagedGroup<SearchItemRsp> searchItemRsps) {
        // pad to an even count so the two-column grid stays aligned
        if (searchItemRsps.size() % 2 != 0) {
            searchItemRsps.add(new SearchItemRsp());
        }
        hotWordItems = searchItemRsps;
        gridAdapter.setItems(searchItemRsps);
    }

    /**
     * The response is read as a JSON object keyed by code with an integer status, for example
     * {"A":1} sets A's storeStatus to 1. Codes missing from the response keep their current
     * storeStatus, and the whole list then replaces the adapter's rows.
     */
    private void mergeStoreStatus(List<SearchItemRsp> list, JsonObject rsp) {
        for (SearchItemRsp rsp1 : list) {
            String scode = rsp1.scode;
            if (rsp.has(scode)) {
                JsonElement jsonElement = rsp.get(scode);
                int likeStatus = jsonElement.getAsInt();
                rsp1.storeStatus = likeStatus;
            }
        }
        historyAdapter.replaceItems(list);
    }

    /**
     * The analytics event is reported only when an item is being added, not when it is cancelled.
     */
    private void handleLikeClick(SearchItemRsp rsp, boolean isLiked) {
        if (!isLiked) {
            EventManager.getInstance().report(new DJEvent(10700, 11));
        }
        toggleLike(rsp, isLiked);
    }

    /**
     * Toast texts depend on whether AppConfig reports the Xq app. On success the item's
     * storeStatus is changed in place (0 after adding, 1 after cancelling) and the list is
     * redrawn. A result that is not a success changes nothing.
     */
    void toggleLike(final SearchItemRsp rsp, boolean isLiked) {
        final String likeSucc = ResourceUtil.getString(AppConfig.getInstance().isXqApp() ? R.string.xq_like_succ_toast : R.string.dj_like_succ_toast);
        final String cancelLikeSucc = ResourceUtil.getString(AppConfig.getInstance().isXqApp() ? R.string.xq_cancel_like_succ_toast : R.string.dj_cancel_like_succ_toast);
        if (!isLiked) {
            // 没有加入自选，点击触发加自选

            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((RequestResult) o);
                }

                public void handleResult(RequestResult result) {
                    if (result.isSuccess()) {
                        rsp.storeStatus = 0;
                        historyAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), likeSucc, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            FundHttpManager.getInstance().getSnsApi().addStore(rsp.scode, LoginManager2.getInstance().getAccessToken(), subscriber);
        } else {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((RequestResult) o);
                }

                public void handleResult(RequestResult result) {
                    if (result.isSuccess()) {
                        rsp.storeStatus = 1;
                        historyAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), cancelLikeSucc, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            FundHttpManager.getInstance().getSnsApi().cancelStore(rsp.scode, LoginManager2.getInstance().getAccessToken(), subscriber);
        }


    }

    /**
     * Shows the stored history directly without asking for store status. After the history is
     * cleared, this is what hides the section.
     */
    void loadHistory() {
        List<SearchItemRsp> historyList = UserSettings.getInstance().getSearchHistory();
        if (historyList != null && historyList.size() > 0) {
            historyAdapter.replaceItems(historyList);
            historyContainer.setVisibility(VISIBLE);
        } else {
            historyContainer.setVisibility(GONE);
        }
    }

    @SuppressWarnings("unchecked")
    void loadHotWords() {
        List<SearchItemRsp> history = UserSettings.getInstance().getSearchHistory();
        setHistory(history);
        if (hotWords != null && hotWords.size() > 0) {
            setHotWord(hotWords);
        } else {
            if (subscriber != null) {
                return;
            }


            subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((PagedGroup<SearchItemRsp>) o);
                }

                public void handleResult(PagedGroup<SearchItemRsp> rsp) {
                    // A response that arrives after hotWords is already set is ignored, so the
                    // grid keeps the first list.
                    if (hotWords == null) {
                        hotWords = rsp;
                        setHotWord(rsp);
                    }
                }
            };
            FundHttpManager.getInstance().getPushApi().loadHotSearch(subscriber);
        }
    }

    void bindDeleteButton() {
        // Passing historyContainer as the parent places the title row inside the history section.
        View container = ViewInflater.inflate(R.layout.history_item_title, historyContainer);
        View delete = container.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClearHistory();
            }
        });
    }

    void confirmClearHistory() {
        // The dialog is built on the activity returned by ActivityHandler, not on this view's own
        // context.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHandler.getInstance().getBaseActivity());
        builder.setMessage("确认删除全部历史记录？");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSettings.getInstance().saveSearchHistory((SearchItemRsp) null);
                // loadHistory re-reads the stored list and hides the section when it comes back
                // empty.
                loadHistory();
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (firstDraw) {
            firstDraw = false;
        }
    }

    /**
     * Implemented by the host. History clicks arrive only after the entry has been saved, and grid
     * clicks only for items that have a code.
     */
    public interface SearchItemListener {
        void onHistoryItemClick(SearchItemRsp item);

        void onGridItemClick(SearchItemRsp item);
    }
}
