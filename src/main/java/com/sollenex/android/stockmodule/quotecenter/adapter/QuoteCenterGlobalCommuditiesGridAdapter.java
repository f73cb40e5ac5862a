/*
 * Feeds a RecyclerView grid of quotes for three screens that share one adapter, chosen by the type
 * string: market indices, foreign currency, and a default layout for every other type. setType
 * must run before views are created, because both onCreateViewHolder and onBindViewHolder switch
 * on it; setItems copies the given list and redraws. GlobalItemViewHolder.bind formats price,
 * change and percentage for every holder. The foreign-currency holder overrides only how the name
 * is split, and the index holder adds a flag icon and a click that opens stock detail or shows a
 * toast, then reports a tracking event.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.OldPortFolio;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class QuoteCenterGlobalCommuditiesGridAdapter extends RecyclerView.Adapter {

  /**
   * Used by the index click to open stock detail.
   */
  private Context context;
  /**
   * Screen key such as "FOREIGNCURRENCY", "TYPE_GLOBALMARKETINDEX" or "COMMODITIES"; a switch on
   * it throws NullPointerException while it is null.
   */
  private String type;
  /**
   * Owned copy that starts empty and is only refilled through setItems.
   */
  private ArrayList<OldPortFolio> items = new ArrayList<>();

  public QuoteCenterGlobalCommuditiesGridAdapter(Context context) {
    this.context = context;
  }

  public void setType(@Nullable String type) {
    this.type = type;
  }

  public void setItems(ArrayList<OldPortFolio> items) {
    // Copies rather than keeps the caller's list, so later changes to that list show only after
    // the next setItems; passing null throws from addAll.
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    /**
     * 全球、商品、外汇三个界面合并为一个，区分不同的界面
     */
    switch (type) {
      // Any type not listed below, including "COMMODITIES", gets the plain item holder.
      default:
        View commodityCurrencyItemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.quote_center_commodity_currency_item, parent, false);
        GlobalItemViewHolder commodityCurrencyViewHolder = new GlobalItemViewHolder(commodityCurrencyItemView);
        return commodityCurrencyViewHolder;
      case "FOREIGNCURRENCY":
        View foreignCurrencyItemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.quote_center_global_foreign_currency, parent, false);
        ForeignCurrencyViewHolder foreignCurrencyViewHolder = new ForeignCurrencyViewHolder(foreignCurrencyItemView);
        return foreignCurrencyViewHolder;
      case "TYPE_GLOBALMARKETINDEX":
        View marketIndexItemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.quote_center_global_market_index_item, parent, false);
        MarketIndexViewHolder marketIndexViewHolder = new MarketIndexViewHolder(marketIndexItemView);
        return marketIndexViewHolder;

    }

  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Positions past the end are skipped, leaving the holder's previous contents in place.
    if (items == null || position >= items.size()) {
      return;
    }

    //正常加载数据
    switch (type) {
      case "TYPE_GLOBALMARKETINDEX":
        ((MarketIndexViewHolder) holder).bind(items, position);
        break;
      // Foreign-currency holders also land here; because ForeignCurrencyViewHolder overrides
      // bindName, the call still splits the name.
      default:
        ((GlobalItemViewHolder) holder).bind(items, position);
        break;
    }

  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  class GlobalItemViewHolder extends RecyclerView.ViewHolder {

    TextView nameText;
    TextView currentText;
    TextView changePercentText;

    public GlobalItemViewHolder(View view) {
      super(view);
      this.nameText = view.findViewById(R.id.global_name);
      this.currentText = view.findViewById(R.id.global_current);
      this.changePercentText = view.findViewById(R.id.global_change_percent);
    }

    public void bind(List<OldPortFolio> list, int position) {
      final OldPortFolio folio = list.get(position);
      bindName(folio, position);

      String current;
      // Commodity and index prices use two decimals and all others four; e.g. 7.12345 shows as
      // 7.1235 with Formatter's half-up rounding, and Locale.CHINA keeps "." as the decimal point.
      if (TextUtils.equals(type, "COMMODITIES") || TextUtils.equals(type, "TYPE_GLOBALMARKETINDEX")) {
        current = String.format(Locale.CHINA, "%.2f", folio.getCurrent());
      } else {
        current = String.format(Locale.CHINA, "%.4f", folio.getCurrent());
      }
      currentText.setText(current);

      // A positive value gets a leading "+"; a negative value already carries "-" from formatting,
      // and zero gets no sign.
      String percentage = String.format(Locale.CHINA, "%.2f%%", folio.getPercentage());
      if (folio.getPercentage() > 0) {
        percentage = "+" + percentage;
      }

      // Change uses four decimals only for foreign currency; e.g. a change of 0.0123 with a
      // percentage of 0.5 there reads "+0.0123 +0.50%".
      String change = TextUtils.equals(type, "FOREIGNCURRENCY") ? "%.4f" : "%.2f";
      String changeText = String.format(Locale.CHINA, change, folio.getChange());
      if (folio.getChange() > 0) {
        changeText = "+" + changeText;
      }

      String changePercentStr = String.format(Locale.CHINA, "%s %s", changeText, percentage);
      changePercentText.setText(changePercentStr);

      // Both texts take their colour from the change, not from the percentage.
      currentText.setTextColor(PrivilegeConfig.getInstance().resolveCode(folio.getChange()));
      changePercentText.setTextColor(PrivilegeConfig.getInstance().resolveCode(folio.getChange()));

    }

    public void bindName(OldPortFolio folio, int position) {
      String name = folio.getName();
      if (nameText != null) {
        nameText.setText(name);
      }

    }
  }


  class ForeignCurrencyViewHolder extends GlobalItemViewHolder {

    TextView currencyTwoText;

    public ForeignCurrencyViewHolder(View view) {
      super(view);
      this.currencyTwoText = view.findViewById(R.id.global_currency_two);
    }

    @Override
    public void bindName(OldPortFolio folio, int position) {
      String name = folio.getName();
      // Splits only for foreign currency: the first two characters go to nameText and the rest to
      // currencyTwoText, e.g. "ABCDE" gives "AB" and "CDE". A name shorter than two characters
      // throws from substring.
      if (TextUtils.equals(type, "FOREIGNCURRENCY")) {
        if (nameText != null && currencyTwoText != null) {
          String currencyOne = name.substring(0, 2);
          String currencyTwo = name.substring(2);
          nameText.setText(currencyOne);
          currencyTwoText.setText(currencyTwo);
        }
      }
    }
  }

  /**
   * 全球市场-指数
   */
  class MarketIndexViewHolder extends GlobalItemViewHolder {

    ImageView marketTagView;

    public MarketIndexViewHolder(@NonNull View view) {
      super(view);
      this.marketTagView = view.findViewById(R.id.market_tag);
    }

    @Override
    public void bind(List<OldPortFolio> list, int position) {
      // Runs the shared formatting first, then sets the flag; the listener is replaced on every
      // bind, so it captures this position's folio.
      super.bind(list, position);
      final OldPortFolio folio = list.get(position);
      int flagRes = getFlagResource(folio.getSymbol());
      marketTagView.setImageResource(flagRes);

      itemView.setOnClickListener(new DebouncedClickListener() {
        @Override
        protected void onSingleClick(View v) {

          String symbol = folio.getSymbol();
          // The four listed indices have no detail page and only show a toast; every other symbol
          // opens stock detail in the GLOBAL market. The tracking event after the switch is
          // reported in both cases.
          switch (symbol) {
            case "IDX_UKX":
            //英国
            case "IDX_NKY":
            //日本
            case "IDX_CAC":
            //法国-巴黎CAC40
            case "IDX_DAX":
              //徳国-法兰克福DAX
              ErrorNotifier.showToast("暂无该指数详情，敬请期待");
              break;
            default:
              StockDetailNavigator.openStockDetail(context,
                  new Stock(folio.getName(), folio.getSymbol()),
                  "extra_come_from_type",
                  StockCodeMapper.getMarketCode("GLOBAL"),
                  null);
              break;
          }

          TrackEvent event = new TrackEvent(2800, 26);
          event.addProperty("symbol", folio.getSymbol());
          event.addProperty("tab", "全球");
          EventFacade.report(event);
        }
      });
    }

    /**
     * Maps known index symbols to a flag, and the three US symbols share one flag. Any other
     * symbol gets default_logo_night when AppRouter.isAppReady() returns true, otherwise
     * default_logo.
     */
    private int getFlagResource(String symbol) {
      switch (symbol) {
        case "HKHSI":
          return R.drawable.flag_global_hk;
        case "IDX_UKX":
          return R.drawable.flag_global_en;
        case ".DJI":
        case ".INX":
        case ".IXIC":
          return R.drawable.flag_global_us;
        case "IDX_NKY":
          return R.drawable.flag_global_jp;
        case "IDX_CAC":
          return R.drawable.flag_global_fr;
        case "SH000001":
          return R.drawable.flag_global_cn;
        case "IDX_DAX":
          return R.drawable.flag_global_de;
        default:
          boolean isNightMode = AppRouter.isAppReady();
          return isNightMode ? R.drawable.default_logo_night : R.drawable.default_logo;
      }
    }
  }


}
