/*
 * Builds a vertical search panel with a grid of hot search words on top and the user's search
 * history list below, and passes taps on either to a HotViewListener. loadData fills both parts.
 * History comes from SearchHistoryManager and is sent to the store API as one comma-joined code
 * string to learn each entry's store status. Hot words are requested once through the push API and
 * cached in hotWords. The like icon on a history row calls the store API's add or remove method
 * and, on success, updates that row's storeStatus and redraws the list, while the header's delete
 * button clears all history after a confirmation dialog.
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

import com.google.gson.JsonObject;
import com.sollenex.android.base.EventTracker;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.history.SearchHistoryManager;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.UserManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.model.RequestResult;

import java.util.List;

import rx.e_2;

public class HotViewNew extends LinearLayout {

    /**
     * Pixel sizes read once in the constructor, before initViews runs, since initViews uses
     * textSize14 and commonMargin.
     */
    int margin20dp;
    int margin10dp;
    int margin6dp;
    int textSize14;
    int commonMargin;
    int margin8dp;
    int textSize14Small;
    int margin3dp;

    LinearLayout historyContainer;
    LinearLayout hotContainer;
    private GridView gridView;
    /**
     * Cached hot-word response; when non-empty, loadData reuses it instead of issuing a request,
     * and setHotWord may append a blank padding item to this same group.
     */
    PagedGroup<SearchItemRsp> hotWords;
    Paint paint;

    /**
     * Starts true and is set to false by the first dispatchDraw pass.
     */
    boolean firstDraw = true;

    private SearchHistoryAdapter historyAdapter;
    private SearchGridAdapter gridAdapter;

    /**
     * Non-null once a hot-word request has been started; nothing here resets it, so loadData
     * starts that request at most once per view.
     */
    private e_2 hotWordCallback;

    /**
     * The group the grid adapter was last given, so a click position indexes the same items the
     * grid shows; starts empty, so nothing is forwarded before data arrives.
     */
    private PagedGroup<SearchItemRsp> hotWordItems = new PagedGroup<>();

    HotViewListener listener;

    /**
     * Callbacks for taps on the grid and the history list; each is only called for an item with a
     * non-empty scode.
     */
    public interface HotViewListener {
        void onHotItemClick(SearchItemRsp item);
        void onHistoryItemClick(SearchItemRsp item);
    }

    /**
     * The listener is stored but may be null; the click handlers check it before each call.
     */
    public HotViewNew(Context context, HotViewListener listener) {
        super(context);

        margin20dp = ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp);
        margin10dp = ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp);
        margin6dp = ResourceUtil.getDimensionPixelSize(R.dimen.common_6dp);
        textSize14 = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14);
        commonMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
        margin8dp = ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp);
        textSize14Small = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14);
        margin3dp = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
        this.listener = listener;
        initViews();
    }

    void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        paint = new Paint();
        paint.setTextSize(textSize14);

        historyContainer = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Separates the history block from the hot-word block above it by 8dp.
        params.topMargin = (int) DensityUtil.dp2px(8);
        historyContainer.setLayoutParams(params);
        historyContainer.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        historyContainer.setOrientation(LinearLayout.VERTICAL);

        hotContainer = new LinearLayout(getContext());
        hotContainer.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        hotContainer.setOrientation(LinearLayout.VERTICAL);

        TextView hotWordTitle = new TextView(getContext());
        hotWordTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14));
        hotWordTitle.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
        hotWordTitle.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.activity_horizontal_margin), commonMargin, 0, commonMargin);
        hotWordTitle.setText("大家都在搜");

        hotContainer.addView(hotWordTitle);
        View hot = ViewInflater.inflate(R.layout.dj_search_grid, null);
        gridView = hot.findViewById(R.id.gridview);

        gridAdapter = new SearchGridAdapter(getContext());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The position maps straight into hotWordItems. A blank padding item added by
                // setHotWord has no scode, so the check below drops taps on it.
                SearchItemRsp item = hotWordItems.get(position);
                if (listener != null && item != null && !FundStringUtil.isEmpty(item.scode)) {
                    listener.onHotItemClick(item);
                }
            }
        });
        hotContainer.addView(hot);

        addView(hotContainer);

        // The header goes into historyContainer before the list is added, which keeps the title
        // above the rows.
        bindHistoryHeader();

        View history = ViewInflater.inflate(R.layout.dj_search_history_list, null);

        ListView lv = history.findViewById(R.id.lv_history);

        historyAdapter = new SearchHistoryAdapter();
        lv.setAdapter(historyAdapter);

        historyContainer.addView(history);

        historyAdapter.setListener(new SearchHistoryAdapter.HistoryItemListener() {
            @Override
            public void onItemClick(SearchItemRsp item) {
                if (listener != null && item != null && !FundStringUtil.isEmpty(item.scode)) {
                    // The tapped entry is saved into history again before the listener is told, so
                    // the stored history reflects the tap.
                    SearchHistoryManager.getInstance().saveHistory(item);
                    listener.onHistoryItemClick(item);
                }

            }

            @Override
            public void onLikeClick(SearchItemRsp item, boolean isLike) {
                // Like toggles go through handleLikeChange so that the tracking event is sent
                // before the request.
                handleLikeChange(item, isLike);
            }
        });

        // Added after hotContainer, so history always appears below the hot words.
        addView(historyContainer);
    }

    /**
     * Hides the history block for a null or empty list. Otherwise it shows the block and only
     * fills the adapter once the store-status reply arrives.
     */
    void setHistory(List<SearchItemRsp> history) {
        if (history != null && history.size() > 0) {
            historyContainer.setVisibility(VISIBLE);
            StringBuilder sb = new StringBuilder();
            // Joins the codes with commas and no trailing comma, e.g. codes A, B, C give "A,B,C".
            for (int i = 0; i < history.size(); i++) {
                SearchItemRsp item = history.get(i);
                if (i < history.size()-1) {
                    sb.append(item.scode + ",");
                } else {
                    sb.append(item.scode);
                }
            }
            HttpSubscriber callback = new HttpSubscriber() {
                @Override
                public void onNext(Object object) {
                    handleStoreStatus((JsonObject) object);
                }

                private void handleStoreStatus(JsonObject jo) {
                    updateStoreStatus(history, jo);
                }
            };

            // The status lookup is made for the current user's uid, and the reply handler writes
            // into the same history list passed in here.
            FundHttpManager.getInstance().getStoreApi().getStoreStatus(sb.toString(), UserManager.getInstance().getUid(), callback);
        } else {
            historyContainer.setVisibility(GONE);
        }
    }

    /**
     * Pads to an even count, e.g. 5 items become 6 with one empty SearchItemRsp. The group is
     * changed in place, so a cached hotWords that is passed again is already even and is not
     * padded twice.
     */
    private void setHotWord(PagedGroup<SearchItemRsp> data) {
        // Keep an even number of items for the grid
        if (data.size() % 2 != 0) {
            data.add(new SearchItemRsp());
        }
        hotWordItems = data;
        gridAdapter.setData(data);

    }

    private void updateStoreStatus(List<SearchItemRsp> history, JsonObject jo) {
        for(SearchItemRsp item : history) {
            String code = item.scode;
            // Codes missing from the reply keep whatever storeStatus the item already had.
            if(jo.has(code)) {
                item.storeStatus = jo.get(code).getAsInt();
            }
        }
        // The adapter receives the list only after the statuses are merged in.
        historyAdapter.setItems(history);
    }

    private void handleLikeChange(SearchItemRsp item, boolean like) {
        if (!like) {
            // The event is tracked only when like is false; toggleLike runs in both cases.
            EventTracker.getInstance().track(new DJEvent(10700, 11));
        }
        toggleLike(item, like);
    }

    void toggleLike(final SearchItemRsp item, final boolean isLike) {
        // The success toast texts differ by app flavour; both strings are resolved up front so the
        // callbacks can use them later.
        final int successTips = com.sollenex.fund.commonlib.config.AppConfig.getInstance().isXqApp() ? R.string.xq_like_succ_toast : R.string.dj_like_succ_toast;
        final int cancelSuccTips = com.sollenex.fund.commonlib.config.AppConfig.getInstance().isXqApp() ? R.string.xq_cancel_like_succ_toast : R.string.dj_cancel_like_succ_toast;
        final String like = ResourceUtil.getString(successTips);
        final String cancelLike = ResourceUtil.getString(cancelSuccTips);
        // When isLike is false, the item is added to the store; otherwise it is removed.
        if (!isLike) {
            HttpSubscriber addlikeCallback = new HttpSubscriber() {
                @Override
                public void onNext(Object object) {
                    handleLikeResult((RequestResult) object);
                }


                private void handleLikeResult(RequestResult rr) {
                    if (rr.isSuccess()) {
                        // Only a successful result changes the row. This branch sets storeStatus
                        // to 0 and redraws the history list in place.
                        item.storeStatus = 0;
                        historyAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), like, Toast.LENGTH_SHORT).show();
                    }

                }
            };

            FundHttpManager.getInstance().getStoreApi().addStore(item.scode, UserManager.getInstance().getUid(), addlikeCallback);
        } else {
            HttpSubscriber deleteLikeCallback = new HttpSubscriber() {
                @Override
                public void onNext(Object object) {
                    handleLikeResult((RequestResult) object);
                }


                private void handleLikeResult(RequestResult rr) {
                    if (rr.isSuccess()) {
                        // After a successful removal, storeStatus becomes 1 and the list is
                        // redrawn.
                        item.storeStatus = 1;
                        historyAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), cancelLike, Toast.LENGTH_SHORT).show();
                    }

                }
            };
            FundHttpManager.getInstance().getStoreApi().removeStore(item.scode, UserManager.getInstance().getUid(), deleteLikeCallback);
        }
    }

    /**
     * Re-reads the stored history without asking the store API, so rows keep whatever storeStatus
     * the stored items carry.
     */
    void refreshHistory() {
        List<SearchItemRsp> history = SearchHistoryManager.getInstance().getHistory();
        if (history != null && history.size() > 0) {
            historyAdapter.setItems(history);
            historyContainer.setVisibility(VISIBLE);
        } else {
            historyContainer.setVisibility(GONE);
        }
    }

    /**
     * History is reloaded on every call, but hot words are fetched only when no cached result
     * exists.
     */
    void loadData() {
        List<SearchItemRsp> history = SearchHistoryManager.getInstance().getHistory();
        setHistory(history);

        if (hotWords != null && hotWords.size() > 0) {
            setHotWord(hotWords);
        } else {
            // A request is already in flight or finished, so a second one is not started.
            if (hotWordCallback != null) {
                return;
            }
            hotWordCallback = new HttpSubscriber() {
                @Override
                public void onNext(Object object) {
                    handleHotWords((PagedGroup<SearchItemRsp>) object);
                }

                private void handleHotWords(PagedGroup<SearchItemRsp> items) {
                    // Only the first response is kept; a later one leaves the cached hot words
                    // untouched.
                    if (hotWords == null) {
                        hotWords = items;
                        setHotWord(hotWords);
                    }
                }
            };
            FundHttpManager.getInstance().getPushApi().loadHotSearch(hotWordCallback);
        }
    }

    /**
     * The delete button inside the inflated header opens the clear-history confirmation.
     */
    void bindHistoryHeader() {
        View lv = ViewInflater.inflate(R.layout.history_item_title, historyContainer);


        lv.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearHistoryDialog();
            }
        });
    }

    void showClearHistoryDialog() {
        // The dialog is built on the current top activity rather than on this view's context.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityHandler.getInstance().getTopActivity());
        dialogBuilder.b("确认删除全部历史记录？");
        dialogBuilder.b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        dialogBuilder.a(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Passing null clears the whole history
                SearchHistoryManager.getInstance().saveHistory((SearchItemRsp) null);
                // Re-reads the now cleared history, which hides the history block when it comes
                // back empty.
                refreshHistory();
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.c();
    }

    /**
     * Draws the children as usual and clears firstDraw on the first pass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (firstDraw) {
            firstDraw = false;
        }
    }

    /**
     * Only delegates to the default drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}
