/*
 * Page indicator for a banner. It shows one image resource on the selected page's ImageView and
 * another on all the rest, then passes every scroll and selection event to an optional second
 * listener. Scroll callbacks only pass through.
 */
package com.sollenex.fund.commonlib.ui.widget.banner.d;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ImageIndicator implements PageScrollListener {

    private ArrayList<android.widget.ImageView> indicatorViews;
    /**
     * Needs at least two entries, because onPageSelected reads indexes 0 and 1.
     */
    private int[] resIds;
    /**
     * Optional. When it is null, events stop at this indicator.
     */
    private PageScrollListener listener;


    public ImageIndicator(ArrayList<ImageView> indicatorViews, int[] resIds) {
        this.indicatorViews = indicatorViews;
        this.resIds = resIds;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(listener != null){
            listener.onScrollStateChanged(recyclerView,newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(listener != null){
            listener.onScrolled(recyclerView,dx,dy);
        }
    }

    @Override
    public void onPageSelected(int index) {
        // resIds[1] marks the selected page, resIds[0] all others
        for (int i = 0; i < indicatorViews.size();i++){
            // index must be a valid position in indicatorViews, or get throws. The selected view
            // is set on each pass, and the check below never resets it.
            indicatorViews.get(index).setImageResource(resIds[1]);
            if(index != i){
                indicatorViews.get(i).setImageResource(resIds[0]);
            }
        }

        if(listener != null){
            listener.onPageSelected(index);
        }
    }

    public void setListener(PageScrollListener listener){
        this.listener = listener;
    }
}
