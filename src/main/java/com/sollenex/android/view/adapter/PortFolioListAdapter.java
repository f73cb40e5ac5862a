/*
 * Shows portfolio stocks as rows with name, symbol, current price and change, colouring price and
 * change by the sign of the change and by the user's red/green preference. Tapping any change
 * label flips one adapter-wide flag between percentage and absolute change and redraws every row.
 * When the delete icon is enabled, tapping it opens a confirmation dialog. Confirming runs an
 * AsyncTask that calls deletePortfolio with the row's symbol, then, on the UI thread, removes the
 * item from the group or reports failure. setStockShowColor reads the colour preference at
 * construction and must be called again to pick up a later change.
 */
package com.sollenex.android.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.util.ErrorHandler;

import java.text.DecimalFormat;

/**
 * 自选
 * 
 */
public class PortFolioListAdapter extends BaseGroupAdapter<PortFolio> {
    /**
     * Holds the stored colour preference; it is compared with the xq_setting_stock_red string to
     * decide which colour means a rise.
     */
    private String stockShowColor;
    private boolean isShowDeleteAttentionIcon = false;
    /**
     * One flag for the whole adapter, so a tap on any row switches the change column of all rows
     * at once.
     */
    boolean isShowChangeRate = true;
    

    public PortFolioListAdapter(Context context) {
        super(context, R.layout.inc_user_favorite_stock_item);
        setStockShowColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        PortFolioViewHolder holder = null;
        if (view.getTag() == null) {
            holder = new PortFolioViewHolder();
            holder.stockName = (TextView) view.findViewById(R.id.inc_stock_name);
            holder.stockCode = (TextView) view.findViewById(R.id.inc_stock_code);
            holder.currentPrice = (TextView) view.findViewById(R.id.inc_stock_current_price);
            holder.change = (TextView) view.findViewById(R.id.inc_stock_change);
            holder.deleteAttention = (ImageView) view.findViewById(R.id.inc_delete_attention);
            // Bound once per new view, because the handler does not depend on the row's position;
            // it only toggles the shared flag.
            holder.change.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isShowChangeRate = !isShowChangeRate;
                    notifyDataSetChanged();
                }
            });
            view.setTag(holder);
        } else {
            holder = (PortFolioViewHolder) view.getTag();
        }
        // Final so the dialog and AsyncTask callbacks below can capture the stock this row was
        // bound to.
        final PortFolio item = (PortFolio) getItem(position);
        // A null name clears whatever text a recycled row showed before.
        if (item.getName() != null) {
            holder.stockName.setText(Html.fromHtml(item.getName()));
        } else {
            holder.stockName.setText("");
        }
        holder.stockCode.setText("(" + item.getSymbol() + ")");
        double change = item.getChange();
        Resources resources = getContext().getResources();
        // 涨跌为零时的颜色
        int color = resources.getColor(R.color.stock_black);
        int upColor;
        int downColor;
        // When the preference equals the red setting, rises are red and falls green; any other
        // value reverses them. The preference defaults to red, so with nothing stored rises show
        // red.
        if (stockShowColor.equals(getContext().getString(R.string.xq_setting_stock_red))) {
            upColor = resources.getColor(R.color.stock_red);
            downColor = resources.getColor(R.color.stock_green);
        } else {
            upColor = resources.getColor(R.color.stock_green);
            downColor = resources.getColor(R.color.stock_red);
        }
        // A change of 1.25 paints the change background and price text in upColor, -0.5 in
        // downColor, and exactly 0 in black.
        if (change > 0) {
            holder.change.setBackgroundColor(upColor);
            holder.currentPrice.setTextColor(upColor);
        } else if (change < 0) {
            holder.change.setBackgroundColor(downColor);
            holder.currentPrice.setTextColor(downColor);
        } else {
            holder.change.setBackgroundColor(color);
            holder.currentPrice.setTextColor(color);
        }
        // Pattern "0.00" always prints two decimals: a price of 12.3456 shows as "12.35", a
        // percentage of 3.1 as "3.10%", and a change of -0.5 as "-0.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        holder.currentPrice.setText(decimalFormat.format(item.getCurrent()));
        if (isShowChangeRate) {
            holder.change.setText(decimalFormat.format(item.getPercentage()) + "%");
        } else {
            holder.change.setText(decimalFormat.format(change));
        }
        if (isShowDeleteAttentionIcon) {
            holder.deleteAttention.setVisibility(View.VISIBLE);
            // The listener is reassigned on every bind because it captures this row's item;
            // otherwise a recycled view would keep a handler for the stock it showed before.
            holder.deleteAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = getContext().getString(R.string.xq_cancel_attention_message);
                    new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.xq_cancel_attention))
                            .setNegativeButton(getContext().getString(R.string.button_cancel), null)
                            .setPositiveButton(getContext().getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The adapter's context must be an Activity, and its layout
                                    // must contain progress_large_layout, for these lookups to
                                    // work.
                                    final Activity activity = ((Activity) getContext());
                                    final View progressView = ((Activity) getContext()).findViewById(R.id.progress_large_layout);
                                    AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
                                        // Records an exception thrown on the background thread so
                                        // onPostExecute, on the UI thread, can hand it to
                                        // ErrorHandler.
                                        private Exception mReason = null;

                                        @Override
                                        protected Boolean doInBackground(Integer... arg0) {
                                            boolean result = false;
                                            SnowBallClient client = ((SnowBallApplication) activity
                                                    .getApplication()).getRequestManager();
                                            try {
                                                // The result stays false if the call throws, so a
                                                // thrown exception and a false return are then told
                                                // apart only by mReason.
                                                result = client.deletePortfolio(item.getSymbol());
                                            } catch (Exception e) {
                                                mReason = e;
                                            }
                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            progressView.setVisibility(View.INVISIBLE);
                                            // Three outcomes: an exception goes to ErrorHandler;
                                            // true shows a success toast, removes the item from
                                            // the group and redraws; false shows a failure toast
                                            // and keeps the row.
                                            if (mReason == null) {
                                                if (result) {
                                                    Toast.makeText(getContext(),
                                                            getContext().getString(R.string.xq_delete_attention_success),
                                                            Toast.LENGTH_SHORT).show();
                                                    (getGroup()).remove(item);
                                                    notifyDataSetChanged();
                                                } else {
                                                    Toast.makeText(getContext(),
                                                            getContext().getString(R.string.xq_delete_attention_fail),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                ErrorHandler.handle(getContext(), mReason);
                                            }
                                            progressView.setVisibility(View.INVISIBLE);
                                        }
                                    };
                                    // onPostExecute is posted to the main thread, which is busy
                                    // running this handler, so the spinner shown next is always
                                    // visible before it gets hidden.
                                    task.execute();
                                    progressView.setVisibility(View.VISIBLE);
                                }
                            }).setMessage(message).create().show();

                }
            });
        } else {
            // GONE rather than INVISIBLE, so a recycled row hides an icon it showed before and
            // gives up its space.
            holder.deleteAttention.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Only stores the flag. The caller must call notifyDataSetChanged for the rows already on
     * screen to add or drop the icon.
     */
    public void setShowDeleteAttentionIcon(boolean isShowDeleteAttentionIcon) {
        this.isShowDeleteAttentionIcon = isShowDeleteAttentionIcon;
    }

    public boolean isShowDeleteAttentionIcon() {
        return isShowDeleteAttentionIcon;
    }
    
    public boolean isShowChangeRate() {
        return isShowChangeRate;
    }

    /**
     * With no stored value, the red setting string is used as the default.
     */
    public void setStockShowColor() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        stockShowColor = sp.getString(getContext().getString(R.string.xq_setting_stock_color),
                getContext().getString(R.string.xq_setting_stock_red));
    }
}
