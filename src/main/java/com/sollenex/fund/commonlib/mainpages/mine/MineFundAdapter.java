/*
 * Binds one held-fund row of the mine page. MineFundItem carries a fund's values copied from a
 * Summary.SummaryItem, createHolder inflates the row, MineFundViewHolder looks up its views, and
 * bindItem fills them. The product type, checked through ProductTypeManager, decides whether the
 * middle column shows net value or daily gain and whether the gain column shows total or holding
 * gain. It also decides whether the rate and the gain containers appear. A non-empty desc hides
 * all three value columns behind a single yield line, and every row is made clickable with a
 * position URL built from the item.
 */
package com.sollenex.fund.commonlib.mainpages.mine;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.adapter.UrlClickDelegate;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.Summary;
import com.sollenex.fund.commonlib.ui.widget.DINAutoResizeTextView;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.List;

/**
 * 我的基金列表体
 */
public class MineFundAdapter extends UrlClickDelegate {

  /**
   * Reused by every call to fitTextSize for measuring names; it is shared by all rows of this
   * adapter.
   */
  Paint textPaint = new Paint();
  /**
   * -1 means not yet computed; fitTextSize fills it once from the first bound view's screen width
   * and then keeps it.
   */
  float maxTextWidth = -1;

  @Override
  public void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
    bindItem((MineFundViewHolder)holder, (MineFundItem) data);
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return createHolder(parent);
  }

  /**
   * The url string is kept on the delegate and passed to bindUrlWithPageId for every row.
   */
  public MineFundAdapter(String url) {
    super(MineFundItem.class);
    this.url = url;
  }

  public MineFundViewHolder createHolder(ViewGroup parent) {
    return new MineFundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.page_mine_item, parent, false));
  }

  public void bindItem(MineFundViewHolder holder, MineFundItem item) {
    // Rows keep a divider unless the item clears showDivider, which defaults to true.
    holder.dividerView.setVisibility(item.showDivider ? View.VISIBLE : View.GONE);

    holder.nameView.setText(item.fdName);
    fitTextSize(holder.nameView, item.fdName);
    holder.totalAssetsView.setText(FundStringUtil.formatMoney(item.marketValue));

    // Net-value types label the middle column with the net-value date, other types with the
    // daily-gain date.
    if(ProductTypeManager.isNavType(item.type)) {
      holder.dailyGainTitleView.setText(item.navDate);
    } else {
      holder.dailyGainTitleView.setText(item.dailyGainDate);
    }

    // Only the first tag is shown; its color, if any, tints the whole row, otherwise the
    // background is reset to transparent so a recycled row loses an earlier tint.
    if(item.tags != null && item.tags.size() > 0) {
      holder.statusView.setVisibility(View.VISIBLE);
      holder.statusView.setText(item.tags.get(0).value);
      if(!TextUtils.isEmpty(item.tags.get(0).color)) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // tag color must be a valid color string.
        holder.itemView.setBackgroundColor(Color.parseColor(item.tags.get(0).color));
      } else {
        holder.itemView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
      }
    } else {
      holder.statusView.setVisibility(View.GONE);
      holder.itemView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
    }

    if(ProductTypeManager.isNavType(item.type)) {
      // 显示4位小数的净值
      if(Double.isNaN(item.nav)) {
        holder.dailyGainView.setText("--");
      } else {
        // Four decimals in the default locale, e.g. nav 1.23456 is shown as "1.2346".
        holder.dailyGainView.setText(String.format("%.4f",item.nav));
        holder.dailyGainView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
      }

    } else {
      FundStringUtil.setChangeText(item.dailyGain, holder.dailyGainView, "暂无收益");
    }

    // Total-gain types show the cumulative gain with no rate; other types show the holding gain
    // and colour the rate text from holdGainRate.
    if (ProductTypeManager.isTotalGainType(item.type) || ProductTypeManager.isTotalGainOnlyType(item.type)) {
      FundStringUtil.setChangeText(item.totalGain, holder.totalGainView, "暂无收益");
    } else {
      FundStringUtil.setChangeText(item.holdGain, holder.totalGainView, "暂无收益");
      holder.totalGainPercentView.setTextColor(RateFormatUtils.getRateColor(item.holdGainRate));
      holder.totalGainPercentView.setText(RateFormatUtils.formatRate(item.holdGainRate));
    }

    bindUrlWithPageId(holder.itemView, item.buildPositionUrl(), url);
    // The rate is shown only for types that are not total-gain, not no-rate and not
    // total-gain-only. In every other case the gain view is rewritten with totalGain. A no-rate
    // type that took the holding-gain branch above therefore ends up showing totalGain.
    if(!ProductTypeManager.isTotalGainType(item.type) && !ProductTypeManager.isNoRateType(item.type) && !ProductTypeManager.isTotalGainOnlyType(item.type) ) {
      holder.totalGainPercentView.setVisibility(View.VISIBLE);
    } else {
      holder.totalGainPercentView.setVisibility(View.GONE);
      FundStringUtil.setChangeText(item.totalGain, holder.totalGainView, "暂无收益");
    }

    // With no desc, all three columns are shown, except that assets-only types keep just the
    // assets column. Every container is set on each bind because holders are recycled.
    if (TextUtils.isEmpty(item.desc)) {
      holder.totalAssetsContainer.setVisibility(View.VISIBLE);
      holder.totalGainContainer.setVisibility(View.VISIBLE);
      holder.dailyGainContainer.setVisibility(View.VISIBLE);
      holder.descView.setVisibility(View.GONE);
      if (ProductTypeManager.isAssetsOnlyType(item.type)) {
        holder.dailyGainContainer.setVisibility(View.GONE);
        holder.totalGainContainer.setVisibility(View.GONE);
      }else {
        holder.dailyGainContainer.setVisibility(View.VISIBLE);
        holder.totalGainContainer.setVisibility(View.VISIBLE);
      }
    } else {
      holder.totalAssetsContainer.setVisibility(View.GONE);
      holder.totalGainContainer.setVisibility(View.GONE);
      holder.dailyGainContainer.setVisibility(View.GONE);
      holder.descView.setVisibility(View.VISIBLE);
      // A non-empty desc replaces the columns. For example, desc "2.5%" reads "近7日年化2.5%，点击查看".
      holder.descView.setText("近7日年化" + item.desc + "，点击查看");
    }
  }


  private void fitTextSize(TextView tv, String text) {
    if (FundStringUtil.isEmpty(text)) {
      return;
    }

    // The available width is screen width minus the common_180dp dimension, computed on first use.
    if (maxTextWidth == -1) {
      float screenWidth = com.sollenex.fund.djbasiclib.utils.FundViewUtils.getScreenWidth(tv.getContext());
      maxTextWidth = screenWidth - ResourceUtil.getDimensionPixelSize(R.dimen.common_180dp);
    }
    // 高于11个字时做字号自动调整
    if (text.length() > 11) {
      float textSize = FundViewUtils.fitTextSize(tv.getContext(), text, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16), textPaint, maxTextWidth);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    } else {
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16));
    }
  }

  /**
   * The row's data model; doubles other than dailyGain and nav default to 0.
   */
  public static class MineFundItem {
    public String fdCode;
    public String fdName;
    /**
     * NaN marks "no daily gain"; fromSummary overwrites it with the summary's value.
     */
    public double dailyGain = Double.NaN; // 日收益
    public double holdGain; // 持有收益
    public double marketValue; // 总资产(市值)
    public double totalGain; // 累计收益
    public double holdGainRate; // 持有收益率
    public double volume; // 份额
    public String type;
    public String navDate; // 净值日期
    public String dailyGainDate; // 日收益日期
    public long ts;   // 时间戳
    public String source;
    public List<Summary.TagItem> tags;
    public String desc; // 近7日年化收益
    public boolean showDivider = true;
    /**
     * NaN makes bindItem show "--" for net-value types.
     */
    public double nav = Double.NaN; // 净值
    public String dailyGainName = "";

    /**
     * Copies the summary's fields one to one, mapping nav_date to navDate. holdGainRate and
     * dailyGainName are not set from the summary.
     */
    public static MineFundItem fromSummary(Summary.SummaryItem summaryItem) {
      MineFundItem mineFundItem = new MineFundItem();
      mineFundItem.fdCode = summaryItem.fdCode;
      mineFundItem.fdName = summaryItem.fdName;
      mineFundItem.dailyGain = summaryItem.dailyGain;
      mineFundItem.holdGain = summaryItem.holdGain;
      mineFundItem.totalGain = summaryItem.totalGain;
      mineFundItem.marketValue = summaryItem.marketValue;
      mineFundItem.volume = summaryItem.volume;
      mineFundItem.type = summaryItem.type;
      mineFundItem.ts = summaryItem.ts;
      mineFundItem.desc = summaryItem.desc;
      mineFundItem.navDate = summaryItem.nav_date;
      mineFundItem.holdGainRate = summaryItem.holdGainRate;
      mineFundItem.nav = summaryItem.nav;
      mineFundItem.dailyGainDate=summaryItem.dailyGainDate;

      // A null tag list leaves tags null, which bindItem treats like an empty list.
      if(summaryItem.tags != null) {
        mineFundItem.tags = summaryItem.tags;
      }
      return mineFundItem;
    }

    /**
     * Appends each field as a query parameter in a fixed order, followed by a constant source
     * value.
     */
    public String buildPositionUrl() {
      String base = "https://funds.example/position";

      base = FundStringUtil.appendQueryParam(base,"fdCode", fdCode);
      base = FundStringUtil.appendQueryParam(base,"fdName", fdName);
      // String concatenation turns NaN into "NaN", and a null navDate or dailyGainDate below into
      // "null".
      base = FundStringUtil.appendQueryParam(base,"dailyGain", dailyGain + "");
      base = FundStringUtil.appendQueryParam(base,"holdGain", holdGain + "");
      base = FundStringUtil.appendQueryParam(base,"totalGain", totalGain + "");
      base = FundStringUtil.appendQueryParam(base, "marketValue", marketValue + "");
      base = FundStringUtil.appendQueryParam(base, "volume", volume + "");
      base = FundStringUtil.appendQueryParam(base, "type", type);
      base = FundStringUtil.appendQueryParam(base, "ts", ts + "");
      base = FundStringUtil.appendQueryParam(base, "navDate", navDate + "");
      base = FundStringUtil.appendQueryParam(base, "dailyGainDate", dailyGainDate + "");
      base = FundStringUtil.appendQueryParam(base, "source", "dj_android_ccxq");

      return base;
    }
  }


  /**
   * Caches the row's views once per inflated layout so bindItem does not look them up on every
   * bind.
   */
  public static class MineFundViewHolder extends RecyclerView.ViewHolder {
    protected TextView nameView;
    protected TextView statusView;
    protected DINTextView totalAssetsView; // 总资产
    protected LinearLayout totalAssetsContainer;
    protected DINAutoResizeTextView totalGainView; // 持有/累计收益值
    protected DINTextView totalGainPercentView; // 收益率
    protected LinearLayout totalGainContainer;
    protected DINAutoResizeTextView dailyGainView; // 日收益
    protected DINTextView dailyGainTitleView; // 日收益标题
    protected LinearLayout dailyGainContainer;
    protected TextView descView;
    protected View dividerView;

    public MineFundViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View view) {
      nameView = view.findViewById(R.id.name);
      statusView = view.findViewById(R.id.status);
      totalAssetsView = view.findViewById(R.id.tv_total_assets_value);
      totalAssetsContainer = view.findViewById(R.id.total_assets_container);
      totalGainView = view.findViewById(R.id.tv_total_gain);
      totalGainPercentView = view.findViewById(R.id.tv_total_gain_percent);
      totalGainContainer = view.findViewById(R.id.total_gain_container);
      dailyGainView = view.findViewById(R.id.tv_daily_gain);
      dailyGainTitleView = view.findViewById(R.id.tv_daily_gain_title);
      dailyGainContainer = view.findViewById(R.id.daily_gain_container);
      descView = view.findViewById(R.id.desc);
      dividerView = view.findViewById(R.id.line);
    }
  }
}
