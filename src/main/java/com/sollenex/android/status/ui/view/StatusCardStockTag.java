/*
 * Shows up to two stock tags under a status, each with a name and a percent change. `bind` parses
 * the card's JSON "quotes" array and keeps at most the first two entries. It hides the view when
 * there are none, and otherwise fills one or two tag rows. Each row's view tag holds a `Stock`,
 * which the shared debounced listener reads to open the stock page and then to send message 113
 * with that stock and `statusId` through `msgDispatcher`. `setMsgDispatcher` must therefore be
 * called before any tag is clicked.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ComeFromIntents;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.TextEllipsisUtils;
import com.sollenex.android.common.listener.DebouncedClickListener;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.model.StockQuoteItem;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class StatusCardStockTag extends FrameLayout {

    private View rootView;

    private MessageDispatcher msgDispatcher;
    /**
     * Set only by a `bind` that finds quotes, and sent along with the click message. An empty
     * `bind` leaves the earlier value in place.
     */
    private long statusId;

    @BindView(R.id.stock_tag_layout_1)
    LinearLayout stockTagLayout1;
    @BindView(R.id.stock_tag_layout_2)
    LinearLayout stockTagLayout2;
    @BindView(R.id.stock_tag_name_1)
    TextView stockTagName1;
    @BindView(R.id.stock_tag_name_2)
    TextView stockTagName2;
    @BindView(R.id.stock_price_change_1)
    TextView stockPriceChange1;
    @BindView(R.id.stock_price_change_2)
    TextView stockPriceChange2;

    private View.OnClickListener tagClickListener = new DebouncedClickListener() {
        @Override
        public void onSafeClick(View v) {
            // The tag was set by `bindTag`, so only a row that has been bound carries a `Stock`.
            Stock stock = (Stock) v.getTag();
            Intent intent = IntentFactory.createStockIntent(getContext(), stock);
            // Passes on where the user came from, as taken from the current context.
            intent.putExtra("extra_come_from_type", ComeFromIntents.getComeFromType(getContext()));
            getContext().startActivity(intent);

            Bundle bundle = new Bundle();
            bundle.putParcelable("stock", stock);
            bundle.putLong("status_id", statusId);
            // The click message carries the stock and the status id in its bundle, with `what` set
            // to 113.
            Message msg = new Message();
            msg.what = 113;
            msg.setData(bundle);

            msgDispatcher.sendMessage(msg);
        }
    };

    public StatusCardStockTag(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardStockTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardStockTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_stock_tag, null);

        this.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ButterKnife.bind(this);
    }

    /**
     * Delegates with the status's card and id.
     */
    public void bind(ChartScaler clickHandler, Status status) {
        bind(clickHandler, status.card, status.getStatusId());
    }

    /** As bind(ChartScaler, Status), for a card shown apart from its status (the timeline footer). */
    public void bind(ChartScaler clickHandler, Card card, long statusId) {
        // The root's layout params are reset on every `bind`: wrap-content width, a 24dp height
        // and a 5dp top margin. This happens before the empty check, so it applies even when the
        // view ends up hidden.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(24.0F));
        lp.setMargins(0, (int) DisplayUtil.dpToPx(5.0F), 0, 0);
        rootView.setLayoutParams(lp);

        List<StockQuoteItem> quotes = parseQuotes(card);
        if (quotes.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        this.statusId = statusId;

        setVisibility(View.VISIBLE);
        // `parseQuotes` returns at most two items and the empty case returned above, so cases 1
        // and 2 cover every size that reaches here.
        switch (quotes.size()) {
            case 2:
                stockTagLayout1.setVisibility(View.VISIBLE);
                stockTagLayout2.setVisibility(View.VISIBLE);
                bindTag(clickHandler, quotes.get(0), stockTagLayout1, stockTagName1, stockPriceChange1);
                bindTag(clickHandler, quotes.get(1), stockTagLayout2, stockTagName2, stockPriceChange2);
                break;
            case 1:
                stockTagLayout1.setVisibility(View.VISIBLE);
                // The second row is hidden rather than cleared, so it keeps the text and tag from
                // an earlier `bind` until it is shown again.
                stockTagLayout2.setVisibility(View.GONE);
                bindTag(clickHandler, quotes.get(0), stockTagLayout1, stockTagName1, stockPriceChange1);
                break;
        }

        // Both rows get the same listener every time. A hidden row (`GONE`) receives no clicks.
        stockTagLayout1.setOnClickListener(tagClickListener);
        stockTagLayout2.setOnClickListener(tagClickListener);
    }


    private void bindTag(ChartScaler clickHandler, StockQuoteItem item, LinearLayout tagLayout, TextView stockName, TextView stockChange) {
        stockName.setText(abbreviate(item.name));

        // The percent is parsed as a float, and a value of zero hides the change text. For
        // example, "1.5" shows "+1.5%" and "-2.3" shows "-2.3%", colored by `clickHandler`.
        float changePercent = Float.valueOf(item.percent);
        if (changePercent == 0) {
            stockChange.setVisibility(View.GONE);
        } else {
            stockChange.setVisibility(View.VISIBLE);
            String plainValue = changePercent > 0 ? "+" + item.percent : item.percent;
            String changeTxt = String.format("%s%%", plainValue, item.percent);
            stockChange.setText(changeTxt);
            int color = clickHandler.getChangeColor(changePercent);
            stockChange.setTextColor(color);
        }

        // This `Stock` is what `tagClickListener` reads when the row is clicked.
        tagLayout.setTag(new Stock(item.name, item.symbol));
    }

    /**
     * Names of up to 7 chars pass unchanged. Longer ones are cut to 7 chars if
     * TextEllipsisUtils.containsCjk(name, 14) holds, else to 14. For example, a 20-char name with
     * the check false becomes its first 14 chars plus "...". The name must not be null.
     */
    private String abbreviate(String stockName) {
        if (stockName.length() <= 7) {
            return stockName;
        }
        int n = TextEllipsisUtils.containsCjk(stockName, 14) ? 7 : 14;
        // When n is 14, names of 8 to 14 chars fail this test and are returned whole. For example,
        // a 10-char name with the check false stays unchanged.
        if (stockName.length() > n) {
            return stockName.substring(0, n) + "...";
        }
        return stockName;
    }

    private List<StockQuoteItem> parseQuotes(Card card) {
        List<StockQuoteItem> quotes = new ArrayList<>();
        // A null card or empty data gives an empty list, which makes `bind` hide the view.
        if (card == null || TextUtils.isEmpty(card.data)) {
            return quotes;
        }
        // A missing "quotes" key or a JSON null value also yields an empty list.
        JsonObject dataJson = GsonHolder.getGson().fromJson(card.data, JsonObject.class);
        if (dataJson.has("quotes")) {
            JsonArray arr = dataJson.get("quotes").isJsonNull() ? null : dataJson.get("quotes").getAsJsonArray();
            if (arr == null || arr.size() <= 0) {
                return quotes;
            }

            // Only the first two quotes are kept. An array of 5 gives 2 items.
            int count = Math.min(2, arr.size());
            for (int i = 0; i < count; i++) {
                // Each kept element must be a JSON object, or Gson throws here.
                JsonObject quote = arr.get(i).getAsJsonObject();
                quotes.add(new StockQuoteItem(quote));
            }
        }
        return quotes;
    }


    public void setMsgDispatcher(MessageDispatcher dispatcher) {
        this.msgDispatcher = dispatcher;
    }
}
