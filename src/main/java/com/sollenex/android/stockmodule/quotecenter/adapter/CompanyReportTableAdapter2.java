/*
 * Renders a horizontally scrollable company report table on top of ScrollableTableAdapter. The
 * first column holds a two-line name and symbol cell, and the other columns show the date and
 * figures as right-aligned text. The constructor derives pixel widths from the screen once,
 * getColumnWidth maps each column to one of them, and both bind methods force each cell's layout
 * width to that value. Header cells show a sort arrow chosen from the sortColumn and sortOrder
 * state, which setSortState replaces. Cell rows are read by index from the report list passed in.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CompanyReportDetailBean;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2.HeaderHolder;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.List;

/**
 * Report table with a fixed column of name and symbol, followed by the report date and eight
 * figure columns. Columns are identified by offsets from getFirstColumn(), while getColumnWidth
 * uses absolute indexes.
 */
public class CompanyReportTableAdapter2 extends ScrollableTableAdapter {
  /**
   * Shown in any figure cell whose value is null.
   */
  private final String emptyValue = "--";
  /**
   * Nine titles; their count is the column count, and the header reads its title directly by the
   * column index it is given.
   */
  private final String[] columnTitles = {
    "名称", "公告日期", "营业收入", "营收同比", "净利润", "净利润同比", "每股收益", "每股净资产", "净资产收益率"
  };
  /**
   * Base pixel widths: the name column, the date column, a narrow figure width (90% of the date
   * width) and a wide figure width (110% of the date width).
   */
  private final int[] columnWidths = new int[4];
  private final int titleColumnIndex = 0;
  private final int dateColumnIndex = 1;
  /**
   * 16dp in pixels, used as left padding on the name column and as right padding on the last
   * column and the revenue growth column.
   */
  private final int paddingPx;
  private List<CompanyReportDetailBean> reports;
  /**
   * Column whose header shows the asc or desc arrow; every other header shows the neutral arrow.
   */
  private int sortColumn;
  private String sortOrder;
  /**
   * Maps a signed growth value to a text color for the two growth columns.
   */
  private PrivilegeConfig colorMapper;

  public CompanyReportTableAdapter2(List<CompanyReportDetailBean> reports, int sortColumn, String sortOrder) {
    this.reports = reports;
    this.sortColumn = sortColumn;
    this.sortOrder = sortOrder;
    paddingPx = (int) DisplayUtils.dipToPxFloat(16F);

    // 名称列固定宽度为 70dp
    columnWidths[0] = (int) DisplayUtils.dipToPxFloat(70F);
    int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.context);
    // 公告日期列宽度为剩余空间的 100/280
    columnWidths[1] = (screenWidth - columnWidths[0] - paddingPx * 2) * 100 / 280;
    // Worked example at 3x density on a 1080px screen: the name column is 210px and the padding is
    // 48px, so the date width is (1080 - 210 - 96) * 100 / 280 = 276, the narrow width 248 and the
    // wide width 303.
    columnWidths[2] = columnWidths[1] * 90 / 100;
    columnWidths[3] = columnWidths[1] * 110 / 100;
    // The left padding is added only after the other widths are derived, so they are based on the
    // bare 70dp name width (258 in the example).
    columnWidths[0] += paddingPx;
    colorMapper = PrivilegeConfig.getInstance();
  }

  @Override
  public int getColumnWidth(int row, int column) {
    // Absolute columns 0 to 2 use their own base widths, so column 2 gets the narrow width. The
    // last column gets the wide width plus padding, column 3 the narrow width plus padding, and
    // the rest the narrow width: 351 and 296 in the example.
    if (column <= titleColumnIndex + 2) {
      return columnWidths[column];
    } else {
      if (column == columnTitles.length - 1) {
        return columnWidths[3] + paddingPx;
      }
      if (column == 3) {
        return columnWidths[2] + paddingPx;
      }
      return columnWidths[2];
    }
  }

  /**
   * Only stores the state; headers show it when they are next bound, so the caller has to refresh
   * them.
   */
  public void setSortState(int sortCol, String sortOr) {
    this.sortColumn = sortCol;
    this.sortOrder = sortOr;
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
    final View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.company_report_calendar_header_item, parent, false);
    return new HeaderHolder(view);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int column) {
    TextView itemView = (TextView) holder.itemView;
    // The name header is left-aligned with no arrow, which also clears any drawable a recycled
    // header cell carried.
    if (column == getFirstColumn()) {
      itemView.setText(columnTitles[column]);
      itemView.setGravity(Gravity.CENTER_VERTICAL);
      itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    } else {
      itemView.setText(columnTitles[column]);
      itemView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      if (column == sortColumn) {
        applySortIcon(sortOrder, itemView);
      } else {
        applySortIcon("", itemView);
      }
    }
    // Padding matches the cells below: left padding for the name column, right padding for the
    // last and revenue growth columns, and zero elsewhere so recycled views lose old padding.
    if (column == getFirstColumn()) {
      itemView.setPadding(paddingPx, 0, 0, 0);
    } else if (column == getColumnCount() - 1 || column == getFirstColumn() + 3) {
      itemView.setPadding(0, 0, paddingPx, 0);
    } else {
      itemView.setPadding(0, 0, 0, 0);
    }
    // The width is written into the layout params only when it differs from the current width.
    if (holder.itemView.getWidth() != getColumnWidth(getHeaderRow(), column)) {
      holder.itemView.getLayoutParams().width = getColumnWidth(getHeaderRow(), column);
    }
  }

  /**
   * "desc" gives a down arrow, "asc" an up arrow and any other string the neutral arrow. Switching
   * on a null String throws, so sortOrder has to be non-null whenever the sorted column's header
   * binds.
   */
  private void applySortIcon(String orderDirection, TextView toTransform) {
    int arrowRes;
    switch (orderDirection) {
      case "desc":
        arrowRes = R.drawable.arrow_down_sort_new;
        break;
      case "asc":
        arrowRes = R.drawable.arrow_up_sort_new;
        break;
      default:
        arrowRes = R.drawable.arrow_no_sort_new;
        break;
    }
    toTransform.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowRes, 0);
  }

  @Override
  public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
    // Type 0, used for every figure column, inflates a single text cell held by HeaderHolder; any
    // other type gets the two-text name cell. getCellViewType returns 1 only for the first column.
    if (viewType == 0) {
      final View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.company_report_forecast_item, parent, false);
      return new HeaderHolder(view);
    } else {
      final View view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.company_report_calendar_item, parent, false);
      return new CalendarItemHolder(view);
    }
  }

  @Override
  public void bindCellViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
    // Rows past the end of the list and null entries leave the cell showing whatever it was bound
    // to before.
    if (reports.size() <= row) {
      return;
    }
    CompanyReportDetailBean rowData = this.reports.get(row);
    if (rowData == null) {
      return;
    }

    // The name cell is filled only when the holder is a CalendarItemHolder, and it gets no padding
    // or color change.
    if (column == getFirstColumn()) {
      if (holder instanceof CalendarItemHolder) {
        CalendarItemHolder viewHolder = (CalendarItemHolder) holder;
        viewHolder.nameText.setText(rowData.getName());
        viewHolder.symbolText.setText(rowData.getSymbol());
      }
    } else {
      TextView itemView = (TextView) holder.itemView;
      if (column == getFirstColumn() + 1) {
        // The report date is formatted as year-month-day.
        itemView.setText(DateUtil.format(rowData.getReportDate(), "yyyy-MM-dd"));
      } else if (column == getFirstColumn() + 2) {
        if (rowData.getRevenue() == null) {
          itemView.setText(emptyValue);
        } else {
          // Revenue and profit go through formatAmount with two decimals. Growth, earnings per
          // share, net assets per share and ROE go through formatNumber, with a percent sign for
          // the growth and ROE columns.
          itemView.setText(StockUtils.formatAmount((Number) rowData.getRevenue(), 2));
        }
      } else if (column == getFirstColumn() + 3) {
        if (rowData.getRevenueYoy() == null) {
          itemView.setText(emptyValue);
        } else {
          itemView.setText(
              NumberFormatUtils.formatNumber(rowData.getRevenueYoy()) + "%");
        }
      } else if (column == getFirstColumn() + 4) {
        if (rowData.getProfit() == null) {
          itemView.setText(emptyValue);
        } else {
          itemView.setText(StockUtils.formatAmount((Number) rowData.getProfit(), 2));
        }
      } else if (column == getFirstColumn() + 5) {
        if (rowData.getProfitYoy() == null) {
          itemView.setText(emptyValue);
        } else {
          itemView.setText(
              NumberFormatUtils.formatNumber(rowData.getProfitYoy()) + "%");
        }
      } else if (column == getFirstColumn() + 6) {
        if (rowData.getEps() == null) {
          itemView.setText(emptyValue);
        } else {
          itemView.setText(
              NumberFormatUtils.formatNumber(rowData.getEps()));
        }
      } else if (column == getFirstColumn() + 7) {
        if (rowData.getAssetPs() == null) {
          itemView.setText(emptyValue);
        } else {
          itemView.setText(
              NumberFormatUtils.formatNumber(rowData.getAssetPs()));
        }
      } else if (column == getFirstColumn() + 8) {
        if (rowData.getRoe() == null) {
          itemView.setText(emptyValue);
        } else {
          itemView.setText(
              NumberFormatUtils.formatNumber(rowData.getRoe()) + "%");
        }
      }
      if (column == getColumnCount() - 1 || column == getFirstColumn() + 3) {
        itemView.setPadding(0, 0, paddingPx, 0);
      } else {
        itemView.setPadding(0, 0, 0, 0);
      }
      // Only the two growth columns are colored by sign through resolveCode, and a null growth is
      // colored as 0. Every other figure cell is reset to the level-1 theme text color, which
      // recycled views need.
      if (column == getFirstColumn() + 3) {
        Double value = rowData.getRevenueYoy();
        if (value == null) value = 0D;
        itemView.setTextColor(colorMapper.resolveCode(value));
      } else if (column == getFirstColumn() + 5) {
        Double value = rowData.getProfitYoy();
        if (value == null) value = 0D;
        itemView.setTextColor(colorMapper.resolveCode(value));
      } else {
        itemView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, itemView.getContext()));
      }
    }

    if (holder.itemView.getWidth() != getColumnWidth(getHeaderRow(), column)) {
      holder.itemView.getLayoutParams().width = getColumnWidth(getHeaderRow(), column);
    }
  }

  @Override
  public int getCellViewType(int row, int column) {
    if (column == getFirstColumn()) {
      return 1;
    }
    return 0;
  }

  @Override
  public int getRowCount() {
    // A null list counts as empty.
    if (reports == null) {
      return 0;
    }
    return reports.size();
  }

  @Override
  public int getColumnCount() {
    return columnTitles.length;
  }

  /**
   * Holds the name and symbol text views of the first-column cell, looked up once per inflated
   * view.
   */
  class CalendarItemHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    TextView symbolText;

    public CalendarItemHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.item_text1);
      symbolText = itemView.findViewById(R.id.item_text2);
    }
  }
}
