/*
 * Shows the user's saved stock-screening strategies in a list and lets them create, open, edit,
 * rename or delete them. Each onResume fetches the favorites from the stock module API into the
 * shared favItems list, and updateEmptyState then refreshes the adapter and switches between the
 * list layout and the empty layout. Each row's holder binds a bean, opens the result screen on tap
 * and opens a popup menu from its more icon. Rename and delete send their own API requests and
 * call loadFavorites again, so the list is refreshed by re-fetching it.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.stockselector.StockSelectorFavItemBean;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class StockSelectorListActivity extends StockModuleBaseActivity {

    ListView listView;
    /**
     * The adapter reads this list directly. loadFavorites refills the same instance in place and
     * never replaces it, so the adapter always sees the current contents.
     */
    ArrayList<StockSelectorFavItemBean> favItems = new ArrayList<>();
    StockSelectorListAdapter adapter;
    TextView createButton;
    TextView createNoneButton;
    RelativeLayout contentLayout;
    RelativeLayout noneLayout;
    /**
     * Read from the intent extra in initViews, so it is null when the screen was opened through
     * launch(). It is passed unchanged to the creation and result screens.
     */
    public String category = "";

    /**
     * The context must be an Activity because of the cast. Passing 0, 0 turns off the enter and
     * exit animations for this transition.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, StockSelectorListActivity.class));
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Unlike launch(), this accepts any Context and keeps the default transition animation.
     */
    public static void launchWithCategory(Context context, String category) {
        Intent intent = new Intent(context, StockSelectorListActivity.class);
        // The key is read back in initViews and must stay identical.
        intent.putExtra("categoty", category);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_selector_list);
        resetActionBarBackground();
        setTitle("选股策略");
        // Runs in onCreate, before the first onResume, so the adapter and layouts already exist
        // when loadFavorites calls updateEmptyState.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching here means that after returning from the create, edit or result screens the
        // list shows the server's current favorites.
        loadFavorites();
    }


    private void initViews() {
        category = getIntent().getStringExtra("categoty");
        contentLayout = findViewById(R.id.rl_content);
        noneLayout = findViewById(R.id.rl_content_none);
        listView = findViewById(R.id.list_view);
        createButton = findViewById(R.id.tv_create);
        createNoneButton = findViewById(R.id.tv_create_none);
        // Both create buttons pass the current category and report the same tracking event. The
        // empty-state button calls startWithNoCategoryCreate with true instead of
        // startWithCategory.
        createButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                CreatStrategyActivity.startWithCategory(StockSelectorListActivity.this, category);
                EventFacade.report(new TrackEvent(2800, 48));
            }
        });
        createNoneButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                CreatStrategyActivity.startWithNoCategoryCreate(StockSelectorListActivity.this, category, true);
                EventFacade.report(new TrackEvent(2800, 48));
            }
        });

        adapter = new StockSelectorListAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadFavorites() {

        // The listener casts the response to the bean list, so the API must deliver an
        // already-parsed ArrayList of StockSelectorFavItemBean.
        StockModuleManager.getInstance().getBasicApi().getScreenerFavorites(new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleFavorites((ArrayList<StockSelectorFavItemBean>) response);
            }

            public void handleFavorites(ArrayList<StockSelectorFavItemBean> favList) {
                // The list is cleared and refilled rather than reassigned, because the adapter has
                // no reference of its own to swap.
                favItems.clear();
                favItems.addAll(favList);
                updateEmptyState();
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ex.printStackTrace();
                updateEmptyState();
            }
        });
    }

    private void updateEmptyState() {
        // The adapter is notified before the visibility switch so the list is current whenever
        // contentLayout becomes visible.
        adapter.notifyDataSetChanged();
        // With one or more favorites the list layout is shown and the empty layout is gone. With
        // zero favorites it is the other way round.
        if (favItems.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            noneLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * This is an inner class so it can read the activity's favItems without holding its own copy.
     */
    public class StockSelectorListAdapter extends BaseAdapter {
        Context context;

        @Override
        public Object getItem(int position) {
            return getFavItem(position);
        }

        public StockSelectorListAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return favItems.size();
        }

        public StockSelectorFavItemBean getFavItem(int index) {
            return favItems.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id does not stay with a strategy after the list is
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewItem = convertView;
            // A recycled row already carries its holder in the tag. Only a newly inflated row
            // needs the view lookups.
            if (convertView == null) {
                viewItem = LayoutInflater.from(context).inflate(R.layout.item_view_stock_selector, parent, false);
                viewItem.setTag(new StockSelectorListActivity.StockSelectorItemHolder(viewItem));
            }

            StockSelectorListActivity.StockSelectorItemHolder holder = (StockSelectorListActivity.StockSelectorItemHolder) viewItem.getTag();
            // Binding runs for every call because a recycled row may still show a different
            // strategy.
            holder.bind(getFavItem(position));
            return viewItem;
        }
    }

    /**
     * Caches the row's child views and wires the row's click actions. It is an inner class so its
     * listeners can start screens and call loadFavorites on the activity.
     */
    public class StockSelectorItemHolder {
        ImageView markImage;
        TextView nameText;
        ImageView moreImage;
        TextView filterText;
        View itemView;

        public StockSelectorItemHolder(View view) {
            itemView = view;
            markImage = view.findViewById(R.id.iv_mark);
            nameText = view.findViewById(R.id.tv_name);
            moreImage = view.findViewById(R.id.iv_more);
            filterText = view.findViewById(R.id.tv_filter);
        }

        public void bind(StockSelectorFavItemBean item) {
            // Only the categories cn, hk and us set a flag, compared without regard to case. Any
            // other category leaves the image as it is.
            if ("cn".equalsIgnoreCase(item.category)) {
                markImage.setImageResource(R.drawable.flag_cn);
            } else if ("hk".equalsIgnoreCase(item.category)) {
                markImage.setImageResource(R.drawable.flag_hk);
            } else if ("us".equalsIgnoreCase(item.category)) {
                markImage.setImageResource(R.drawable.flag_us);
            }

            nameText.setText(item.fav_name);
            filterText.setText(StockSelectorHelper.buildStrategySummary(item));
            // New listeners are set on each bind so that they capture the item currently shown in
            // this row, not the one the recycled view showed before.
            moreImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    showMenu(moreImage, item);
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    // Opens the result screen from cached data using the item's category, id, ext
                    // and name, plus the category this screen was launched with.
                    StockSelectorResultActivity.launchFromCache(StockSelectorListActivity.this, item.category,
                            item.id, item.ext, item.fav_name, category);

                }
            });
        }

        /**
         * Builds a popup menu from R.layout.stock_selector_menu, attaches one handler to each menu
         * entry, and places the popup centred on the anchor, below it when it fits and above it
         * otherwise.
         */
        public void showMenu(final View view, final StockSelectorFavItemBean item) {
            View popView = LayoutInflater.from(view.getContext()).inflate(R.layout.stock_selector_menu, null);

            final PopupWindowWithMask mPopupWindow = new PopupWindowWithMask(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A fully transparent background, together with focusable and outside-touchable, lets
            // a touch outside the popup dismiss it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false passes every touch on to the popup's normal handling.
                    return false;
                }
            });
            // Every TextView child of the container gets the same handler, and its tag selects the
            // action: "0" edit, "1" rename, "2" delete. Other tags do nothing.
            ViewGroup viewGroup = popView.findViewById(R.id.period_container);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof TextView) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The popup is dismissed before the action runs, so a dialog or new
                            // screen never opens on top of it.
                            mPopupWindow.dismiss();
                            switch (v.getTag().toString()) {
                                case "0":
                                    //编辑
                                    CreatStrategyActivity.start(StockSelectorListActivity.this, item.category, item.id, item.fav_name, item.ext);
                                    EventFacade.report(new TrackEvent(2800, 58));
                                    break;
                                case "1":
                                    // Rename asks for a new name in a dialog pre-filled with the
                                    // current name. It then saves it under the same id and
                                    // category.
                                    StockSelectorHelper.showStrategyNameDialog((AppBaseActivity) view.getContext(), item.fav_name, null, new StockSelectorHelper.StrategyNameCallback() {
                                        @Override
                                        public void onNameChosen(String name) {
                                            HashMap<String, String> query = new HashMap<String, String>();
                                            query.put("id", item.id);
                                            query.put("category", item.category);
                                            query.put("fav_name", name);

                                            // The map sends id, category and the chosen fav_name.
                                            // A failed request is only logged and the list is left
                                            // unchanged.
                                            StockModuleManager.getInstance().getBasicApi().saveScreenerFavorite(query, new ResponseListener() {

                                                public void onResponse(Object responseObj) {
                                                    JsonObject responseJson = (JsonObject) responseObj;
                                                    onSaved(responseJson);
                                                }

                                                public void onErrorResponse(SNBFClientException e) {
                                                    LogManager.INSTANCE.error(e);
                                                }

                                                public void onSaved(JsonObject responseJson) {

                                                    // The list is reloaded only when the response's data
                                                    // field is true. If data is false or missing the
                                                    // default false applies, so no toast appears and
                                                    // nothing is reloaded.
                                                    if (JsonFieldReader.getBoolean(responseJson, "data", false)) {
                                                        ErrorNotifier.showToast("保存成功");
                                                        loadFavorites();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // This event is reported when the name dialog opens, before
                                    // the user has chosen a name or saved.
                                    EventFacade.report(new TrackEvent(2800, 59));
                                    break;
                                // Delete asks for confirmation first. Both buttons report the same
                                // event with a different alert property.
                                case "2":
                                    // 删除
                                    AlertDialogBuilder.DialogBuilder.with(StockSelectorListActivity.this)
                                            .setMessage("确认删除该策略？")
                                            .setNegativeButton("取消", new OnViewClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    TrackEvent event = new TrackEvent(2800, 60);
                                                    event.addProperty("alert", "取消");
                                                    EventFacade.report(event);
                                                }
                                            })
                                            .setPositiveButton("删除", R.color.red, new OnViewClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The list is reloaded on success and on error
                                                    // alike, so the screen matches the server either
                                                    // way. The response body is not checked.
                                                    StockModuleManager.getInstance().getBasicApi().deleteScreenerFavorite(item.id, new ResponseListener() {

                                                        public void onResponse(Object responseObj) {
                                                            JsonObject responseJson = (JsonObject) responseObj;
                                                            onDeleted(responseJson);
                                                        }

                                                        public void onErrorResponse(SNBFClientException e) {
                                                            loadFavorites();
                                                            e.printStackTrace();
                                                        }

                                                        public void onDeleted(JsonObject responseJson) {
                                                            loadFavorites();
                                                        }
                                                    });
                                                    // Reported as soon as the request is sent, not after
                                                    // it finishes.
                                                    TrackEvent event = new TrackEvent(2800, 60);
                                                    event.addProperty("alert", "删除");
                                                    EventFacade.report(event);
                                                }
                                            });

                                    break;
                            }
                        }
                    });
                }
            }

            // If the popup has no content view there is nothing to measure, so it falls back to a
            // plain drop-down under the anchor.
            if (mPopupWindow.getContentView() != null){
                // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED. The view therefore
                // measures at its wrap-content size before it is shown, so its width and height
                // are known for positioning.
                mPopupWindow.getContentView().measure(0, 0);
                int width  = mPopupWindow.getContentView().getMeasuredWidth();
                int h  =mPopupWindow.getContentView().getMeasuredHeight();
                View upView =  mPopupWindow.getContentView().findViewById(R.id.iv_up);
                View downView =  mPopupWindow.getContentView().findViewById(R.id.iv_down);
                int[] locations = new int[2];
                view.getLocationOnScreen(locations);
                int screenHeight = DisplayUtils.getScreenHeightCompat(StockSelectorListActivity.this);
                // Show the menu above the anchor when it does not fit below it
                if(locations[1] +  view.getHeight() + h > screenHeight){
                    // Example: the anchor is at x 900, y 1800, size 40×40, the menu is 200×200 and
                    // the screen is 1920 high. Since 1800+40+200 = 2040 is more than 1920, the
                    // menu goes at x 900+20−100 = 820, y 1800−200 = 1600, and the down arrow is
                    // shown.
                    mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, locations[0] +  view.getWidth()/2 - width /2 , locations[1]  - h);
                    upView.setVisibility(View.GONE);
                    downView.setVisibility(View.VISIBLE);
                }else{
                    // If it fits, the menu sits directly under the anchor, centred the same way,
                    // with the up arrow shown. For example, an anchor at y 400 with height 40 puts
                    // the menu's top at 440.
                    mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, locations[0] +  view.getWidth()/2 - width /2 , locations[1] + view.getHeight() );
                    upView.setVisibility(View.VISIBLE);
                    downView.setVisibility(View.GONE);
                }
            }else {
                // showAsDropDown uses the popup's own default placement under the anchor, and
                // neither arrow view is changed.
                mPopupWindow.showAsDropDown(view);
            }
        }
    }
}
