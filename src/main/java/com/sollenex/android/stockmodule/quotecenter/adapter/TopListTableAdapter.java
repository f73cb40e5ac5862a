/*
 * Feeds a scrollable top-list table of TopListQuote rows. Column 0 shows the name and symbol;
 * every other column looks up its key in fieldKeys by column index and passes value text, color
 * and trend icon to QuoteTextFormatter. tableType "FUND" inflates a separate header layout and
 * suppresses sort arrows. sortedColumn and sortKey are changed by toggleSort and read when headers
 * are bound, so headers must be rebound to show a new order. Widths come from a name-width
 * dimension and the shorter screen side.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.TopListQuote;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class TopListTableAdapter extends ScrollableTableAdapter {
  /**
   * Shown for missing or empty values.
   */
  private final String emptyValue = "--";
  private List<TopListQuote> quotes;
  private List<String> headers;
  /**
   * Holds the field key for each column, by index; the constructor requires at least three
   * entries.
   */
  private List<String> fieldKeys;
  private PrivilegeConfig colorHelper;
  /**
   * A column listed here gets no sort arrow, and toggleSort leaves the order unchanged for it.
   */
  private int[] sortableColumns;
  private int sortedColumn;
  private String sortKey = "";
  private final String defaultSortOrder = "desc";
  /**
   * "FUND" selects the fund header layout and hides all sort arrows; any other value uses the
   * standard header.
   */
  private final String tableType;
  private int nameColumnWidth;
  private int columnWidth;
  private boolean isHk;
  private boolean showPercent5m = false;
  private int paddingPx;
  /**
   * Starts at -1; no method here reads or changes it.
   */
  private int defaultSortIndex = -1;

  /**
   * Null quotes or headers become empty lists so the counts return 0. fieldKeys must be non-null
   * with at least three entries, because index 2 is read at the end.
   */
  public TopListTableAdapter(List<TopListQuote> quotes, ArrayList<String> headers, List<String> fieldKeys, int[] sortableColumns, int sortedColumn, String sortKey, String type) {
    this.quotes = quotes;
    this.headers = headers;
    this.fieldKeys = fieldKeys;
    this.colorHelper = PrivilegeConfig.getInstance();
    this.sortableColumns = sortableColumns;
    this.sortedColumn = sortedColumn;
    this.sortKey = sortKey;
    this.tableType = type;
    this.isHk = colorHelper.isVersionChanged();
    if (this.headers == null)
      this.headers = new ArrayList<>();
    if (this.quotes == null)
      this.quotes = new ArrayList<>();
    // Data columns split what the name column leaves of the shorter screen side into thirds.
    // Example: 1080 px with a 300 px name width gives (1080 - 300) / 3 = 260 px per column.
    int screenMinLength = Math.min(
        DisplayUtils.getScreenWidthCompat(AppContext.AppContextHolder),
        DisplayUtils.getScreenHeightCompat(AppContext.AppContextHolder));
    nameColumnWidth = DisplayUtils.getAppDimenPixelSize(R.dimen.quote_center_top_list_item_name_width);
    columnWidth = (screenMinLength - nameColumnWidth) / 3;
    paddingPx = (int) DisplayUtils.dipToPxFloat(16);

    // Sets showPercent5m when the key at index 2 is percent5m.
    String chartField = fieldKeys.get(2);
    if ("percent5m".equals(chartField)) {
      showPercent5m = true;
    }
  }

  public HeaderHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
    View headerView;
    // The fund table has its own header layout; both layouts must contain table_item_text for
    // HeaderHolder.
    if (TextUtils.equals(tableType, "FUND")) {
      headerView = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.all_top_list_table_header_fund, parent, false);
      return new HeaderHolder(headerView);
    }
    headerView = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.all_top_list_table_header, parent, false);

    return new HeaderHolder(headerView);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHeaderViewHolder((HeaderHolder) holder, position);
  }

  public BodyHolder createCellViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.all_top_list_table_item, parent, false);
    return new BodyHolder(view);
  }

  public void bindHeaderViewHolder(HeaderHolder holder, int col) {
    // Skips binding only when col is greater than the header count.
    if (headers.size() < col) {
      return;
    }
    holder.text.setText(headers.get(col));
    // The first header is left-aligned with 16 dp on the left; the others are right-aligned with
    // 16 dp on the right, and each call replaces all four paddings.
    if (col == getFirstColumn()) {
      holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      holder.text.setPadding(paddingPx, 0, 0, 0);
    } else {
      holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      holder.text.setPadding(0, 0, paddingPx, 0);
    }

    // The loop stops at the first match, so the flag ends true only when col appears in
    // sortableColumns.
    boolean unSortable = false;
    if (sortableColumns != null) {
      for (int column : sortableColumns) {
        if (column == col) {
          unSortable = true;
        } else {
          unSortable = false;
        }
        if (unSortable) {
          break;
        }
      }
    }
    if (TextUtils.equals(tableType, "FUND") || unSortable) {
      // 基金表和不可排序的列不显示箭头
      clearSortArrow(holder.text);
    } else {
      // Outside fund tables, only sortedColumn shows the sortKey direction; other headers get the
      // neutral arrow.
      if (col == sortedColumn) {
        setSortArrow(sortKey, holder.text);
      } else {
        setSortArrow("", holder.text);
      }
    }
  }

  public void bindCell(BodyHolder holder, int row, int col) {
    // Rows past the quote list are skipped; setCellType resets visibilities before bindQuote picks
    // text or image.
    if (quotes.size() <= row) {
      return;
    }
    holder.setCellType(col);
    bindQuote(holder, quotes.get(row), col);
  }

  private void bindQuote(BodyHolder holder, TopListQuote quote, int col) {
    if (holder.text == null) {
      return;
    }
    if (col == 0) {
//		  股票名和代码
      holder.firstColumnText1.setText(quote.getName());
      holder.firstColumnText2.setText(quote.getSymbol());
      // Clearing the tag for other types keeps a recycled holder from showing an old US or HK
      // badge.
      if (StockUtils.isUsStock(quote.getType())) {
        holder.firstColumnText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
      } else if (StockUtils.isHkStock(quote.getType())) {
        holder.firstColumnText2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
      } else {
        holder.firstColumnText2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
    } else {
      // Binding happens only when fieldKeys has more entries than getFirstColumn() + col.
      if (fieldKeys != null && fieldKeys.size() > getFirstColumn() + col) {
        TextView tv = holder.text;
        String key = fieldKeys.get(col);
        // The increment column swaps text for a trend icon; the other branch restores the text
        // view, since a recycled holder may still be showing the icon.
        if ("increment".equals(key)) {
          holder.text.setVisibility(View.GONE);
          holder.image.setVisibility(View.VISIBLE);
          QuoteTextFormatter.Companion.setTrendIcon(holder.image, quote.getIncrement(), colorHelper.isVersionChanged());
        } else {
          holder.text.setVisibility(View.VISIBLE);
          holder.image.setVisibility(View.GONE);
          QuoteTextFormatter.Companion.bindTopListValue(tv, quote, key);
          QuoteTextFormatter.Companion.bindTopListColor(tv, colorHelper, quote, key);
        }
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
    // Tapping the sorted column again flips desc and asc; any other stored order, or a new column,
    // starts at desc.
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
   * "desc" and "asc" pick the down and up arrows, and anything else picks the neutral arrow,
   * placed at the right end of the header text.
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
   * Removes all compound drawables, clearing an arrow left on a recycled header.
   */
  private void clearSortArrow(TextView textView) {
    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
  }

  @Override
  public int getRowCount() {
    return quotes.size();
  }

  @Override
  public int getColumnCount() {
    // The column count comes from headers, so fieldKeys needs an entry at every body column index.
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
        int width = columnWidth;
        if (col == 0) {
            width = nameColumnWidth;
        }
        return width;
    }

  /**
   * Holds the header title view and tags the root view with it; unlike the ranking header, no text
   * size limits are set here.
   */
  public class HeaderHolder extends RecyclerView.ViewHolder {
    AutoAdjustSizeTextView text;

    public HeaderHolder(View v) {
      super(v);
      text = (AutoAdjustSizeTextView) v.findViewById(R.id.table_item_text);
      v.setTag(text);
    }
  }

  /**
   * Holds the name/symbol block used by column 0 and the content frame with text and image used by
   * the other columns.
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
     * Column 0 shows only the name/symbol block and left-aligns it. Other columns show the content
     * frame with text, keep the image hidden until bindQuote needs it, and set right gravity on
     * the hidden name block.
     */
    public void setCellType(int col) {
      if (col == 0) {
        text.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        firstColumn.setVisibility(View.VISIBLE);
        firstColumn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        firstColumnText1.setGravity(Gravity.LEFT); //第一行的名字左对齐
      } else {
        text.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        firstColumn.setVisibility(View.GONE);
        firstColumn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        firstColumnText1.setGravity(Gravity.RIGHT); //第一行的名字右对齐
      }
    }
  }
}
