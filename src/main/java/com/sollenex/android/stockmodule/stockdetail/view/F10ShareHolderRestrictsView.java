/*
 * Shows one or two lines about restricted-share releases, splits or repurchases for a stock, with
 * a separate bind method for each of the HS, HK and US markets. Each bind stores the quote, makes
 * the root visible and fills the text through a market-specific setter. The HS setter writes only
 * restrictInfoText from one restricts item. The HK setter fills a split row and a repurchase row
 * from the first entry of each list, hiding any row whose list is missing or empty. The US setter
 * always hides row two and handles only the split row.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HKF10ShareHolder;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderChange;
import com.sollenex.android.stockmodule.model.USF10ShareHolder;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

public class F10ShareHolderRestrictsView extends LinearLayout {
    private Context context;
    private View rootView;
    private AutoResizeTextView restrictInfoText;
    private View rowOneContainer;
    private ImageView rowOneImage;
    private AutoResizeTextView rowTwoText;
    private View rowTwoContainer;
    private ImageView rowTwoImage;
    private StockQuote stockQuote;

    public F10ShareHolderRestrictsView(Context context) {
        this(context, null);
    }

    public F10ShareHolderRestrictsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderRestrictsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    /**
     * Inflated through LayoutInflater with this as root, so the layout is attached to this view;
     * the typeface is applied once here to the paints of the two text views.
     */
    private void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_share_holder_restricts_hs, this);
        rootView = root.findViewById(R.id.share_restricts_root);
        restrictInfoText = root.findViewById(R.id.restrict_info);
        rowOneContainer = root.findViewById(R.id.row_one_container);
        rowTwoContainer = root.findViewById(R.id.row_two_container);
        rowOneImage = root.findViewById(R.id.row_one_image);
        rowTwoImage = root.findViewById(R.id.row_two_image);
        rowTwoText = root.findViewById(R.id.row_two_text);
        TypefaceUtil.applyToPaint(restrictInfoText.getPaint());
        TypefaceUtil.applyToPaint(rowTwoText.getPaint());
    }
    /**
     * The row containers are not touched on this path, so their visibility stays as the layout or
     * an earlier HK or US bind left it.
     */
    public void bindHSRestricts( HSF10ShareHolderChange.ShareHolderRestrictsItem restrictsItem, StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        rootView.setVisibility(VISIBLE);
        setRestrictInfoText( restrictsItem);
    }

    public void bindHKRestricts(HKF10ShareHolder item, StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        rootView.setVisibility(VISIBLE);
        setHKRestrictInfoText(item);
    }
    public void bindUSRestricts(USF10ShareHolder holder, StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        rootView.setVisibility(VISIBLE);
        setUSRestrictInfoText(holder);
    }
    /**
     * restrictsItem must be non-null; each null field shows as -- in the share_holder_restrict
     * string, which takes time, share count and percent in that order.
     */
    private void setRestrictInfoText( HSF10ShareHolderChange.ShareHolderRestrictsItem restrictsItem) {
        String timeInfo = restrictsItem.ftTime == null ? "--" :
                DateUtil.format(new Date(restrictsItem.ftTime), "yyyy-MM-dd");
        // ftNums is truncated to a long before formatting.
        String restrictNumber = restrictsItem.ftNums == null ? "--" :
                TextFormatter.formatLongCount(restrictsItem.ftNums.longValue());
        String percent = restrictsItem.ftRatio == null ? "--" :
                TextFormatter.formatPercentZero(restrictsItem.ftRatio, 2);
        String restrictInfo = String.format(context.getResources().getString(R.string.share_holder_restrict), timeInfo, restrictNumber, percent);
        restrictInfoText.setText(restrictInfo);
    }

    /**
     * A null item hides both rows, since each list check starts with item != null.
     */
    private void setHKRestrictInfoText(HKF10ShareHolder item) {
        if (item != null && item.splitItemList != null && item.splitItemList.size() > 0) {
            // Only the first split entry is shown, even when the list holds several.
            HKF10ShareHolder.SplitItem splitItem = item.splitItemList.get(0);
            rowOneContainer.setVisibility(VISIBLE);
            rowOneImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_split));
            String time = splitItem.frlsdateinfo == null ? "--" :
                    DateUtil.format(new Date(splitItem.frlsdateinfo), "yyyy-MM-dd");
            String proportion = splitItem.explain == null ? "--" : splitItem.explain;
            // The split text goes into restrictInfoText, the same view the HS path writes.
            String restrictInfo = String.format(context.getResources().getString(R.string.share_holder_restrict_split), time, proportion);
            restrictInfoText.setText(restrictInfo);
        } else {
            rowOneContainer.setVisibility(GONE);
        }

        if (item != null && item.repurchaseItemList != null && item.repurchaseItemList.size() > 0) {
            // Only the first repurchase entry is used; rpdate is epoch milliseconds shown as
            // yyyy-MM-dd, and numrpdsh is truncated to a long.
            HKF10ShareHolder.RepurchaseItem repurchaseItem = item.repurchaseItemList.get(0);
            rowTwoContainer.setVisibility(VISIBLE);
            rowTwoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_repurchase));
            String time = repurchaseItem.rpdate == null ? "--" :
                    DateUtil.format(new Date(repurchaseItem.rpdate), "yyyy-MM-dd");
            String share = repurchaseItem.numrpdsh == null ? "--" : TextFormatter.formatLongCount(repurchaseItem.numrpdsh.longValue());
            String restrictInfo = String.format(context.getResources().getString(R.string.share_holder_restrict_repurchase), time, share);
            rowTwoText.setText(restrictInfo);
        } else {
            rowTwoContainer.setVisibility(GONE);
        }
    }

    private void setUSRestrictInfoText(USF10ShareHolder item) {
        // Row two is hidden on every US bind, so a view that was first bound with HK data loses
        // its repurchase row.
        rowTwoContainer.setVisibility(GONE);
        if (item != null && item.splitItemList != null && item.splitItemList.size() > 0) {
            USF10ShareHolder.SplitItem splitItem = item.splitItemList.get(0);
            rowOneContainer.setVisibility(VISIBLE);
            rowOneImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_split));
            // The US split date comes from announcement_date in epoch milliseconds; a null date or
            // explain shows --.
            String time = splitItem.announcement_date == null ? "--" :
                    DateUtil.format(new Date(splitItem.announcement_date), "yyyy-MM-dd");
            String proportion = splitItem.explain == null ? "--" : splitItem.explain;
            String restrictInfo = String.format(context.getResources().getString(R.string.share_holder_restrict_split), time, proportion);
            restrictInfoText.setText(restrictInfo);
        } else {
            rowOneContainer.setVisibility(GONE);
        }
    }
}
