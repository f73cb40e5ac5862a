/*
 * Feeds a scrollable stock ranking table: one header row of column titles and one body row per
 * StockQuote. Column 0 shows the name and symbol, and every other column shows the quote field
 * whose key fieldKeys holds at that column index. The base table asks for counts and widths,
 * creates header and cell holders, and calls the bind methods; bindCell first resets a holder's
 * visibilities through setCellType, then bindQuote formats the field and colors it. Sort state
 * (sortedColumn, sortKey) is shared: toggleSort updates it and header binding draws the arrow from
 * it, so headers must be rebound after toggleSort for the arrow to change. Column widths come from
 * the shorter screen side, measured once in the constructor.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class StockRankTableAdapter extends com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter {
  /**
   * Placeholder for missing, empty or zero values and for turnover rates that fail to parse.
   */
  private final String emptyValue = "--";
  private List<com.sollenex.temp.stock.StockQuote> quotes;
  private List<String> headers;
  /**
   * Maps a column index to the quote field key that column renders; a body column with no key gets
   * no text or color set.
   */
  private SparseArray<String> fieldKeys;
  private PrivilegeConfig colorHelper;
  /**
   * Starts at -1 so the first plain-colored cell looks up the theme text color; bindQuote repeats
   * the lookup whenever the stored value is not positive.
   */
  private int textColor = -1;
  /**
   * A column listed here gets no sort arrow in its header, and toggleSort returns the current
   * order for it without changing anything.
   */
  private int[] sortableColumns;
  private int sortedColumn;
  /**
   * Current sort order: "desc" or "asc" draws the matching arrow on sortedColumn, and any other
   * value draws the neutral arrow.
   */
  private String sortKey = "";
  private final String defaultSortOrder = "desc";
  private int cellPadding;
  private int firstColumnWidth;
  /**
   * Taken once from PrivilegeConfig.isVersionChanged(); selects which arrow image set
   * bindIncrement uses.
   */
  private boolean isHk;

  /**
   * Null quotes or headers become empty lists, so getRowCount and getColumnCount return 0 instead
   * of failing. The other arguments are stored as given.
   */
  public StockRankTableAdapter(List<com.sollenex.temp.stock.StockQuote> quotes, List<String> headers, SparseArray<String> fieldKeys, int[] sortableColumns, int sortedColumn, String sortKey) {
    this.quotes = quotes;
    this.headers = headers;
    this.fieldKeys = fieldKeys;
    this.colorHelper = PrivilegeConfig.getInstance();
    this.sortableColumns = sortableColumns;
    this.sortedColumn = sortedColumn;
    this.sortKey = sortKey;
    this.isHk = colorHelper.isVersionChanged();
    if (this.headers == null)
      this.headers = new ArrayList<>();
    if (this.quotes == null)
      this.quotes = new ArrayList<>();
    // Uses the shorter screen side so widths do not change with rotation. Example: 1080 px gives a
    // first column of 1080 * 2 / 5 = 432 and data columns of (1080 - 432) / 2 = 324, so the name
    // column plus two data columns fill the short side.
    int screenMinLength = Math.min(
        DisplayUtils.getScreenWidthCompat(AppContext.AppContextHolder),
        DisplayUtils.getScreenHeightCompat(AppContext.AppContextHolder));
    firstColumnWidth = screenMinLength * 2 / 5;
    cellPadding = (screenMinLength - firstColumnWidth) / 2;
  }

  public HeaderHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
    View headerView = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.stock_rank_table_header, parent, false);
    return new HeaderHolder(headerView);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHeaderViewHolder((HeaderHolder) holder, position);
  }

  public BodyHolder createCellViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.stock_rank_table_item, parent, false);
    return new BodyHolder(view);
  }

  /**
   * Skips binding only when position is greater than the header count.
   */
  public void bindHeaderViewHolder(HeaderHolder holder, int position) {
    if (headers.size() < position) {
      return;
    }
    holder.text.setText(headers.get(position));
    // The first header is left-aligned and offset by the difference of the right and left item
    // padding dimensions; its layout params must be RelativeLayout params. Other headers are
    // right-aligned.
    if (position == getFirstColumn()) {
      holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
      layoutParams.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.stock_rank_table_item_right_padding) -
          ResourceUtil.getDimensionPixelSize(R.dimen.stock_rank_table_item_left_padding);
    } else {
      holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    // The loop stops at the first match, so the flag ends true only when position appears in
    // sortableColumns.
    boolean unSortable = false;
    if (sortableColumns != null) {
      for (int column : sortableColumns) {
        if (column == position) {
          unSortable = true;
        } else {
          unSortable = false;
        }
        if (unSortable) {
          break;
        }
      }
    }
    if (unSortable) {
      //不可排序，取消箭头
      clearSortArrow(holder.text);
    } else {
      // Only the column in sortedColumn shows the direction of sortKey; every other header gets
      // the neutral arrow.
      if (position == sortedColumn) {
        setSortArrow(sortKey, holder.text);
      } else {
        setSortArrow("", holder.text);
      }
    }
  }

  /**
   * Rows past the quote list are skipped. setCellType must run before bindQuote: it hides the
   * image, and bindIncrement then shows it again only for the increment column of a recycled
   * holder.
   */
  public void bindCell(BodyHolder holder, int row, int col) {
    if (quotes.size() <= row) {
      return;
    }
    holder.setCellType(col);
    bindQuote(holder, quotes.get(row), col);
  }

  /**
   * Exchange codes whose volume is divided by lot size in the volume column.
   */
  private boolean isAShare(String exchange) {
    return "CN".equals(exchange) || "SH".equals(exchange) || "SZ".equals(exchange);
  }

  private void bindQuote(BodyHolder holder, com.sollenex.temp.stock.StockQuote quote, int col) {
    if (holder.text == null) {
      return;
    }
    // The first column sets only the two name/symbol views and leaves text color untouched.
    if (col == 0) {
//		  股票名和代码
      holder.firstColumnText1.setText(quote.getName());
      holder.firstColumnText2.setText(quote.getSymbol());
      // The tag is cleared for other types so a recycled holder does not keep a US or HK badge.
      if (StockUtils.isUsStock(quote.getType())) {
        holder.firstColumnText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
      } else if (StockUtils.isHkStock(quote.getType())) {
        holder.firstColumnText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
      } else {
        holder.firstColumnText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
    } else {
      // A key is used only when fieldKeys holds one for col and its size exceeds getFirstColumn()
      // + col; unknown keys fall through the switch and only the color step runs.
      if (fieldKeys != null && fieldKeys.size() > getFirstColumn() + col && fieldKeys.get(col) != null) {
        String key = fieldKeys.get(col);
        switch (key) {
          case "current":
            holder.text.setText(StockUtils.formatPrice(quote.getTickSize(), quote.getCurrent()));
            break;
          case "percent":
            // 停牌
            if (quote.getStatus() == 2) {
              holder.text.setText(holder.text.getContext().getString(R.string.deal_status_suspension));
            } else {
              setPercentText(holder.text, quote.getPercent());
            }
            break;
          case "amount":
            setTextOrDefault(holder.text, ChartUtils.formatNumber(quote.getAmount()));
            break;
          case "increment":
            bindIncrement(holder, quote.getIncrement());
            break;
          case "amplitude":
            // Two decimals plus a percent sign, e.g. 1.234 becomes "1.23%".
            holder.text.setText(String.format("%.2f%%", quote.getAmplitude()));
            break;
          case "volume_ratio":
            holder.text.setText(NumberFormatUtils.formatNumber(quote.getVolumeRatio()));
            break;
          case "pe_ttm":
            // A negative trailing P/E shows the loss label; zero goes through setValueText and
            // shows "--".
            double peValue = quote.getPeTtm();
            if (peValue >= 0) {
              setValueText(holder.text, peValue);
            } else {
              holder.text.setText("亏损");
            }
            break;
          case "pb":
            setValueText(holder.text, quote.getPb());
            break;
          case "market_capital":
            setTextOrDefault(holder.text, ChartUtils.formatNumber(quote.getMarketCapital()));
            break;
          case "float_market_capital":
            setTextOrDefault(holder.text, ChartUtils.formatNumber(quote.getFloatMarketCapital()));
            break;
          case "percent5m":
            setPercentText(holder.text, quote.getPercent5m());
            break;
          case "name":
            setTextOrDefault(holder.text, quote.getName());
            break;
          case "turnover_rate":
            // Empty shows "--", text already containing "%" is shown as is, otherwise it is parsed
            // and formatted, e.g. "3.456" becomes "3.46%"; any parse exception falls back to "--".
            try {
              String rate = quote.getTurnoverRate();
              if (TextUtils.isEmpty(rate)) {
                holder.text.setText(emptyValue);
              } else if (rate.contains("%")) {
                holder.text.setText(rate);
              } else {
                double v = Double.parseDouble(rate);
                holder.text.setText(String.format("%.2f%%", v));
              }
            } catch (Exception e) {
              holder.text.setText(emptyValue);
            }
            break;
          case "volume":
            // Lot size applies only to CN, SH or SZ quotes with a positive lot size; e.g. volume
            // 12000 with lot size 100 is formatted from 120. Other quotes keep a divisor of 1.
            int lotSize = 1;
            if (isAShare(quote.getExchange()) && quote.getLotSize() > 0) {
              lotSize = quote.getLotSize();
            }
            holder.text.setText(ChartUtils.formatNumber(quote.getVolume() / lotSize));
            break;
        }

        // Price and percent are colored by the sign of the day's percent through
        // colorHelper.resolveCode, and percent5m by its own value.
        if ("current".equals(key) || "percent".equals(key)) {
          holder.text.setTextColor(colorHelper.resolveCode(quote.getPercent()));
        } else if ("percent5m".equals(key)) {
          holder.text.setTextColor(colorHelper.resolveCode(quote.getPercent5m()));
        } else {
          // All other keys use the theme's level-1 text color.
          if (textColor <= 0) {
            textColor = DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, holder.text.getContext());
          }
          holder.text.setTextColor(textColor);
        }
      }
    }
  }

  /**
   * Null or empty text shows "--".
   */
  private void setTextOrDefault(TextView tv, String text) {
    if (TextUtils.isEmpty(text)) {
      tv.setText(emptyValue);
    } else {
      tv.setText(text);
    }
  }

  /**
   * 显示'--'，还是显示数值
   */
  private void setValueText(TextView tv, double value) {
    // Zero is treated as missing: a pb of 0 shows "--", while 1.5 is shown through
    // NumberFormatUtils.
    if (value == 0) {
      tv.setText(emptyValue);
    } else {
      tv.setText(NumberFormatUtils.formatNumber(value));
    }
  }

  /**
   * 显示'0.00%'，还是显示百分比
   */
  private void setPercentText(TextView tv, double percent) {
    // Zero is unsigned "0.00%"; other values carry a sign, e.g. 1.234 gives "+1.23%" and -0.5
    // gives "-0.50%".
    if (percent == 0) {
      tv.setText(String.format("%.2f%%", percent));
    } else {
      tv.setText(String.format("%+.2f%%", percent));
    }
  }

  /**
   * The cell shows an image instead of text. When isHk is set, a rise is a red up arrow and a fall
   * a green down arrow; otherwise a rise is green and a fall red. Zero shows the flat icon.
   */
  private void bindIncrement(BodyHolder holder, int increment) {
    holder.text.setVisibility(View.GONE);
    holder.image.setVisibility(View.VISIBLE);
    if (isHk) {
      if (increment > 0) {
        holder.image.setImageResource(R.drawable.stock_red_up);
      } else if (increment < 0) {
        holder.image.setImageResource(R.drawable.stock_green_down);
      } else {
        holder.image.setImageResource(R.drawable.stock_smooth);
      }
    } else {
      if (increment > 0) {
        holder.image.setImageResource(R.drawable.stock_green_up);
      } else if (increment < 0) {
        holder.image.setImageResource(R.drawable.stock_red_down);
      } else {
        holder.image.setImageResource(R.drawable.stock_smooth);
      }
    }
  }

  /**
   * 返回排序方式
   */
  public String toggleSort(int column) {
    // Returns the new order and records column as sortedColumn. A column listed in sortableColumns
    // returns the current order unchanged.
    if (sortableColumns != null) {
      for (int sc : sortableColumns) {
        if (sc == column) {
          return sortKey;
        }
      }
    }
    // Repeating the sorted column flips the order, e.g. desc becomes asc and then desc again; any
    // other stored order, or a different column, resets to desc.
    if (sortedColumn == column) {
      if ("desc".equals(sortKey)) {
        sortKey = "asc";
      } else if ("asc".equals(sortKey)) {
        sortKey = "desc";
      } else {
        sortKey = defaultSortOrder;
      }
    } else {
      sortKey = defaultSortOrder;
    }
    sortedColumn = column;
    return sortKey;
  }

  /**
   * Places the arrow at the right end of the header text, in place of any existing compound
   * drawables.
   */
  private void setSortArrow(String sortKey, TextView textView) {
    int direction;
    switch (sortKey) {
      case "desc":
        direction = R.drawable.arrow_down_sort_new;
        break;
      case "asc":
        direction = R.drawable.arrow_up_sort_new;
        break;
      default:
        direction = R.drawable.arrow_no_sort_new;
    }
    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableUtil.getDrawable(ResourceUtil.getAppResources(), direction), null);
  }

  /**
   * Passing null for all four sides removes every compound drawable, including an arrow set
   * earlier on a recycled header.
   */
  private void clearSortArrow(TextView textView) {
    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
  }

  @Override
  public int getRowCount() {
    return quotes.size();
  }

  /**
   * The column count comes from headers, so fieldKeys must cover those indexes for body cells to
   * be bound.
   */
  @Override
  public int getColumnCount() {
    return headers.size();
  }

  @Override
  public void bindCellViewHolder(RecyclerView.ViewHolder holder, int position, int row) {
    bindCell((BodyHolder) holder, position, row);
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
    return createHeaderViewHolder(parent, viewType);
  }

  @Override
  public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
    return createCellViewHolder(parent, viewType);
  }
    
    @Override
    public int getColumnWidth(int row, int col) {
        String key = fieldKeys != null ? fieldKeys.get(col) : null;
        int width = cellPadding;
        if (col == 0) {
            width = firstColumnWidth;
        } else if ("pe_ttm".equals(key)) {
            width = cellPadding + (int)DisplayUtils.dipToPxFloat(10);
        }
        
        return width;
    }

  /**
   * Holds the auto-sizing title view of a header cell; the root view is tagged with that view.
   */
  public class HeaderHolder extends RecyclerView.ViewHolder {
    AutoAdjustSizeTextView text;

    public HeaderHolder(View v) {
      super(v);
      text = (AutoAdjustSizeTextView) v.findViewById(R.id.table_item_text);
      // Header text shrinks from 14 dp down to at least 13 dp to fit.
      text.setMaxTextSize(DisplayUtils.dipToPxFloat(14));
      text.setMinTextSize(DisplayUtils.dipToPxFloat(13));
      v.setTag(text);
    }
  }

  /**
   * Holds both cell layouts: the name/symbol block used by column 0 and the content frame with
   * text and image used by the other columns.
   */
  public class BodyHolder extends RecyclerView.ViewHolder {
    TextView firstColumnText1;
    TextView firstColumnText2;
    TextView text;
    LinearLayout firstColumn;
    FrameLayout content;
    ImageView image;

    public BodyHolder(View itemView) {
      super(itemView);
      firstColumnText1 = (TextView) itemView.findViewById(R.id.table_item_first_column_text1);
      firstColumnText2 = (TextView) itemView.findViewById(R.id.table_item_first_column_text2);
      firstColumn = (LinearLayout) itemView.findViewById(R.id.table_item_first_column);
      content = (FrameLayout) itemView.findViewById(R.id.table_item_content);
      text = (TextView) itemView.findViewById(R.id.table_item_text);
      image = (ImageView) itemView.findViewById(R.id.table_item_image);
    }

    /**
     * Column 0 shows only the name/symbol block; other columns show the content frame with text
     * and keep the image hidden.
     */
    public void setCellType(int col) {
      if (col == 0) {
        text.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        firstColumn.setVisibility(View.VISIBLE);
      } else {
        text.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        firstColumn.setVisibility(View.GONE);
      }
    }
  }
}
