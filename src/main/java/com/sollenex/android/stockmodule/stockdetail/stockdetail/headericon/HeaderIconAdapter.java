/*
 * Backs an AdapterView with a list of StockHeaderIcon entries, one row per icon, all bound against
 * one shared stock quote. getView inflates item_header_icon only when no recycled view is given
 * and keeps a HeaderIconViewHolder in the view's tag. bind then fills in the icon, title and
 * content. Based on icon.type and the quote's market, it also decides whether the row shows an
 * arrow and what a tap does, usually opening an activity or URL and reporting a TrackEvent.
 * updateData only swaps the quote and list, so the caller must refresh the view afterwards. Tap
 * behavior for types 9 and 10 also depends on UserPrivilegeManager state read when the row is
 * bound.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.BaseUrlBuilder;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.option.OptionListActivity;
import com.sollenex.android.stockmodule.stockdetail.StockRemarkActivity;
import com.sollenex.android.stockmodule.stockdetail.fund.RongActivity;
import com.sollenex.android.stockmodule.stockdetail.fund.TongActivity;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.ArrayList;

public class HeaderIconAdapter extends BaseAdapter {

    /**
     * These fields are shared by all rows. icons must be non-null because getCount and getIcon use
     * it directly, and a position outside the list throws IndexOutOfBoundsException.
     */
    Context context;
    StockQuote stockQuote;
    ArrayList<StockHeaderIcon> icons;

    public HeaderIconAdapter(Context context, StockQuote stockQuote, ArrayList<StockHeaderIcon> icons) {
        this.context = context;
        this.stockQuote = stockQuote;
        this.icons = icons;
    }

    /**
     * Replaces both references without notifying observers. Rows already drawn keep their old
     * content until the caller calls notifyDataSetChanged or the list redraws.
     */
    public void updateData(StockQuote stockQuote, ArrayList<StockHeaderIcon> icons) {
        this.stockQuote = stockQuote;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return getIcon(position);
    }

    public StockHeaderIcon getIcon(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an icon when the list is
        // replaced through updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderIconViewHolder holder;
        // A null convertView means no recycled row is available. The row is inflated without
        // attaching it to the parent, and its holder is stored in the tag so later reuse skips the
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_header_icon, parent,
                    false);
            holder = new HeaderIconViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderIconViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike. bind resets every view it touches,
        // including visibility and the click listener, so nothing from the row's previous icon
        // carries over.
        holder.bind(context, stockQuote, getIcon(position));
        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row. It then turns an icon plus a quote
     * into the row's text, arrow and tap action.
     */
    public class HeaderIconViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView auxView;
        ImageView arrowView;
        View itemView;

        public HeaderIconViewHolder(View itemView) {
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            auxView = itemView.findViewById(R.id.tv_aux);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }

        public void bind(Context context, final StockQuote quote, final StockHeaderIcon icon) {
            // The image comes from StockHeaderIconHelper, which receives the quote as well as the
            // type, so the same icon type can draw differently for different quotes.
            iconView.setImageResource(StockHeaderIconHelper.getIconResId(context, icon.type, quote));
            titleView.setText(icon.title);

            // Content goes to exactly one of the two text views. Type 10 uses auxView and every
            // other type uses contentView; empty or null content hides both.
            if (!TextUtils.isEmpty(icon.content)) {
                // 交易权限类型的内容显示在辅助文本中
                if (icon.type == 10) {
                    auxView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    auxView.setText(icon.content);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    auxView.setVisibility(View.GONE);
                    contentView.setText(icon.content);
                }
            } else {
                contentView.setVisibility(View.GONE);
                auxView.setVisibility(View.GONE);
            }

            // These defaults apply to types with no case below, and to types 9 and 10 when none of
            // their conditions hold. They mean no arrow and a null listener, which also removes
            // any listener left on a recycled row.
            boolean arrowVisibility = false;
            DebouncedClickListener clickListener = null;
            // On tap, cases 1, 2, 5, 6, 7, 8 and 10 report TrackEvent(1600, 190) with the quote's
            // symbol and type and a name property that differs per case. Case 9 reports nothing.
            switch (icon.type) {
                case 1:
                    arrowVisibility = true;
                    clickListener = new DebouncedClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            // Opens the remark screen with an empty first argument and the quote
                            // converted by toOldQuote, then reports name "11".
                            StockRemarkActivity.start(context, "", quote.toOldQuote());

                            TrackEvent event1 = new TrackEvent(1600, 190);
                            event1.addProperty("symbol", quote.symbol);
                            event1.addProperty("type", quote.type + "");
                            event1.addProperty("name", "11");
                            EventFacade.report(event1);
                        }
                    };
                    break;
                case 2: // 股价预警
                    arrowVisibility = true;
                    clickListener = new DebouncedClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            // The path carries the symbol as a query parameter. BaseUrlBuilder
                            // turns the path into the URL that is opened, and name "1" is
                            // reported.
                            String portfolioAddUrl = "/stock/stockAlert?symbol=" + quote.symbol;
                            DefaultUrlOpener.INSTANCE.open(context, BaseUrlBuilder.buildUrl(portfolioAddUrl));

                            TrackEvent event1 = new TrackEvent(1600, 190);
                            event1.addProperty("symbol", quote.symbol);
                            event1.addProperty("type", quote.type + "");
                            event1.addProperty("name", "1");
                            EventFacade.report(event1);
                        }
                    };
                    break;
                case 6:
                case 7:
                    arrowVisibility = true;
                    clickListener = new DebouncedClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            // CN quotes open RongActivity for both types 6 and 7 and report name
                            // "3". Other markets open a financingQA page whose market comes from
                            // StockUtils.getMarket, reporting "4" for type 6 or "5" for type 7.
                            if (StockUtils.isCn(quote.type)) {
                                Intent toIntent = new Intent(context, RongActivity.class);
                                toIntent.putExtra("title", icon.title);
                                toIntent.putExtra("quote", quote);
                                context.startActivity(toIntent);

                                TrackEvent event = new TrackEvent(1600, 190);
                                event.addProperty("symbol", quote.symbol);
                                event.addProperty("type", quote.type + "");
                                event.addProperty("name", "3");
                                EventFacade.report(event);
                            } else {
                                String urlFormat = "/stock/financingQA?symbol=%s&market=%s";
                                if (icon.type == 7) {
                                    // Only type 7 adds the short parameter. For symbol AAPL this
                                    // gives "/stock/financingQA?symbol=AAPL&market=<getMarket
                                    // result>&type=short", while type 6 stops after the market
                                    // parameter.
                                    urlFormat += "&type=short";
                                }
                                String stockPagePath = String.format(urlFormat, quote.symbol, StockUtils.getMarket(quote.type));
                                DefaultUrlOpener.INSTANCE.open(context, BaseUrlBuilder.buildUrl(stockPagePath));

                                TrackEvent event = new TrackEvent(1600, 190);
                                event.addProperty("symbol", quote.symbol);
                                event.addProperty("type", quote.type + "");
                                event.addProperty("name", icon.type == 6 ? "4" : "5");
                                EventFacade.report(event);
                            }
                        }
                    };
                    break;
                case 8:
                    arrowVisibility = true;
                    clickListener = new DebouncedClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            // Opens TongActivity with the icon title and the quote as extras for
                            // every market, and reports name "2".
                            Intent toIntent = new Intent(context, TongActivity.class);
                            toIntent.putExtra("title", icon.title);
                            toIntent.putExtra("quote", quote);
                            context.startActivity(toIntent);

                            TrackEvent event = new TrackEvent(1600, 190);
                            event.addProperty("symbol", quote.symbol);
                            event.addProperty("type", quote.type + "");
                            event.addProperty("name", "2");
                            EventFacade.report(event);
                        }
                    };
                    break;
                case 5: // 牛熊证
                    arrowVisibility = true;
                    clickListener = new DebouncedClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            Bundle bundle = new Bundle();
                            // HK is tested before CN, and US is the fallback, so a quote that
                            // neither check accepts is sent as "US".
                            String market = "US";
                            if (StockUtils.isHk(quote.type)) {
                                market = "HK";
                            } else if (StockUtils.isCn(quote.type)) {
                                market = "CN";
                            }
                            bundle.putString("EXTRA_EXCHANGE_AREA", market);
                            // The warrant table opens for the underlying symbol when the quote has
                            // one, otherwise for the quote's own symbol.
                            bundle.putString("symbol", TextUtils.isEmpty(quote.underlyingSymbol) ? quote.symbol : quote.underlyingSymbol);
                            DefaultUrlOpener.INSTANCE.open(context, "/warrant_table_activity", bundle);

                            TrackEvent event1 = new TrackEvent(1600, 190);
                            event1.addProperty("symbol", quote.symbol);
                            event1.addProperty("type", quote.type + "");
                            event1.addProperty("name", "6");
                            EventFacade.report(event1);
                        }
                    };
                    break;
                case 9:
                    // The privilege is read once at bind time and captured, so a tap acts on the
                    // state from the last bind, not the current one. Only US quotes get an arrow
                    // and a listener; other markets fall through with neither.
                    final boolean isOpenOption = UserPrivilegeManager.getInstance().isMarketOpen();
                    if (StockUtils.isUs(quote.type)) {
                        arrowVisibility = true;
                        clickListener = new DebouncedClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                // With the privilege, the option list opens for this quote;
                                // without it, the level setting page opens. No event is reported
                                // in either branch.
                                if (isOpenOption) {
                                    Intent toIntent = new Intent(context, OptionListActivity.class);
                                    toIntent.putExtra("extra_stock", quote);
                                    context.startActivity(toIntent);
                                } else {
                                    DefaultUrlOpener.INSTANCE.open(context, "https://broker.example/activity/level/setting?action=qq_lv1");
                                }
                            }
                        };
                    }
                    break;
                case 10:
                    // The branches below are tried in order, and the first match wins. HK, US and
                    // futures quotes need status 0, while CN quotes need status 1 plus L2 support.
                    // Any other combination leaves the row with no arrow and no tap action.
                    int isLevel2Status = UserPrivilegeManager.getInstance().resolveTradeLevel(quote.type, quote.exchange, StockDataUtils.isL2Supported(quote, context));
                    if (StockUtils.isHk(quote.type) && isLevel2Status == 0) {
                        arrowVisibility = true;
                        clickListener = new DebouncedClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                // Both HK branches use the same URL. A banned HK user first sees
                                // the level dialog and reaches the URL only through its button.
                                // Name "8" is reported either way.
                                if (UserPrivilegeManager.getInstance().isHkBanned()) {
                                    showLevelDialog(context, "https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo", 0);
                                } else {
                                    String url = "https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo";
                                    DefaultUrlOpener.INSTANCE.open(context, url);
                                }
                                TrackEvent event = new TrackEvent(1600, 190);
                                event.addProperty("symbol", quote.symbol);
                                event.addProperty("type", quote.type + "");
                                event.addProperty("name", "8");
                                EventFacade.report(event);
                            }
                        };
                    } else if (StockUtils.isUs(quote.type) && isLevel2Status == 0) {
                        arrowVisibility = true;
                        clickListener = new DebouncedClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                // Option quotes open the option level page and other US quotes
                                // open the US level page. Name "9" is reported for both.
                                String url = StockUtils.isOption(quote.type) ?
                                        "https://broker.example/activity/level/setting?action=qq_lv1" :
                                        "https://broker.example/activity/level/setting?action=us_lv1&r=30005004&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=mggg-mfjihuo";
                                DefaultUrlOpener.INSTANCE.open(context, url);

                                TrackEvent event = new TrackEvent(1600, 190);
                                event.addProperty("symbol", quote.symbol);
                                event.addProperty("type", quote.type + "");
                                event.addProperty("name", "9");
                                EventFacade.report(event);
                            }
                        };
                    } else if (StockUtils.isCn(quote.type) && StockDataUtils.isL2Supported(quote, context) && isLevel2Status == 1) {
                        arrowVisibility = true;
                        clickListener = new DebouncedClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                // Without CN permission, the tap only shows the level dialog with
                                // status 1 and reports nothing here. With permission, the page
                                // opens at once and name "7" is reported.
                                if (!UserPrivilegeManager.getInstance().isCnPermittedLegacy()) {
                                    showLevelDialog(context, "https://broker.example/activity/level/setting?from=ggicon&action=hs_lv2", 1);
                                } else {
                                    String url = "https://broker.example/activity/level/setting?from=ggicon&action=hs_lv2";
                                    DefaultUrlOpener.INSTANCE.open(context, url);

                                    TrackEvent event = new TrackEvent(1600, 190);
                                    event.addProperty("symbol", quote.symbol);
                                    event.addProperty("type", quote.type + "");
                                    event.addProperty("name", "7");
                                    EventFacade.report(event);
                                }
                        }};
                    } else if (StockUtils.isFutures(quote.type) && isLevel2Status == 0) {//期货
                        arrowVisibility = true;
                        clickListener = new DebouncedClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                // Futures quotes open the futures level page and report name "10".
                                String url = "https://broker.example/activity/level/setting?from=ggicon&action=futures";
                                DefaultUrlOpener.INSTANCE.open(context, url);

                                TrackEvent event = new TrackEvent(1600, 190);
                                event.addProperty("symbol", quote.symbol);
                                event.addProperty("type", quote.type + "");
                                event.addProperty("name", "10");
                                EventFacade.report(event);
                            }
                        };
                    }
            }

            // Applied after the switch, so every bind sets the arrow and listener whichever branch
            // ran.
            arrowView.setVisibility(arrowVisibility ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(clickListener);
        }

        /**
         * Shows a confirm dialog whose message depends on status: 1 gives set_main_device_info, 0
         * gives tip_not_unauthorized_device, and any other value gives an empty message. Only the
         * positive button gets an action: it reports TrackEvent(1600, 53) with fixed name and
         * market properties, then opens url.
         */
        private void showLevelDialog(Context context, final String url, int status) {
            String content = "";
            if (status == 1) {
                content = context.getString(R.string.set_main_device_info);
            } else if (status == 0) {
                content = context.getString(R.string.tip_not_unauthorized_device);
            }

            AlertDialogBuilder.DialogBuilder.with(context).setTitle(context.getString(R.string.set_main_device))
                    .setMessage(content)
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setPositiveButton(context.getString(R.string.to_set), new OnViewClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackEvent event = new TrackEvent(1600, 53);
                            event.addProperty("name", "去设置");
                            event.addProperty("market", "hs");
                            EventFacade.report(event);
                            DefaultUrlOpener.INSTANCE.open(context, url);
                        }
                    }).show();
        }
    }
}
