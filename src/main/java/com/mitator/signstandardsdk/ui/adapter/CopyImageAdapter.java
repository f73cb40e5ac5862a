/*
 * Binds a list of strings to rows of adapter_copy_img, handing each string to ImageLoadUtil to
 * fill the row's image view. The row holding the last item also gets a footer view appended, and
 * that row is stretched to the screen height plus 100 px. The hasFooter flag limits this to one
 * footer at a time. A recycled row that still carries the footer has it removed, and its saved
 * height is restored. getSectionTitle turns a position into a 1-based page label.
 */
package com.mitator.signstandardsdk.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mitator.signstandardsdk.R;
import com.mitator.signstandardsdk.ui.listener.SectionTitleProvider;
import com.mitator.signstandardsdk.utils.ImageLoadUtil;
import com.mitator.signstandardsdk.utils.ScreenUtils;

import java.util.List;

/**
 * 多图Adapter
 */
public class CopyImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements SectionTitleProvider {
    /**
     * Set when a footer is attached and cleared when it is removed, so rebinding the last row does
     * not inflate a second footer.
     */
    private boolean hasFooter = false;
    /**
     * Optional tip text for the footer's TvTips; it is read only when the footer is built, so it
     * must be set before the last row binds.
     */
    public String showTips = null;

    public CopyImageAdapter(List<String> data) {
        super(R.layout.adapter_copy_img, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView photoView = helper.getView(R.id.PhotoView);
        ImageLoadUtil.loadImage(mContext, item, photoView);

        LinearLayout linearLayout = helper.getView(R.id.LlOut);
        // With 5 items, only the holder at adapter position 4 gets the footer.
        if (getItemCount() - 1 == helper.getAdapterPosition() && !hasFooter) {
            hasFooter = true;
            View footerView = LayoutInflater.from(mContext).inflate(R.layout.view_contract_footer, null);
            if (!TextUtils.isEmpty(showTips)) {
                TextView TvTips = footerView.findViewById(R.id.TvTips);
                TvTips.setVisibility(View.VISIBLE);
                TvTips.setText(showTips);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The 400 bottom margin is in raw pixels, as setMargins takes pixels.
            lp.setMargins(0, 0, 0, 400);
            footerView.setLayoutParams(lp);
            linearLayout.addView(footerView);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
            // The row's current height is saved under the R.id.LlOut tag before it is replaced,
            // because the else branch reads it back to undo the stretch.
            linearLayout.setTag(R.id.LlOut, layoutParams.height);
            layoutParams.height = ScreenUtils.getScreenHeight(mContext) + 100;
            linearLayout.setLayoutParams(layoutParams);
        } else {
            // A recycled holder that once showed the footer still has three children, so the
            // footer is removed here and its original height restored, unless it still shows the last item.
            if (linearLayout.getChildCount() == 3 && getItemCount() - 1 != helper.getAdapterPosition()) {
                linearLayout.removeViewAt(2);
                hasFooter = false;
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
                // Reads the height stored when the footer was added, and resets the flag so a
                // later bind of the last row can add the footer again.
                layoutParams.height = (Integer) linearLayout.getTag(R.id.LlOut);
                linearLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // Position 0 yields "1页", position 4 yields "5页".
        return String.valueOf(position + 1) + "页";
    }
}
