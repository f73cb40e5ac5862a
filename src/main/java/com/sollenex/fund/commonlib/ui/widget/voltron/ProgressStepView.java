/*
 * Fills an OrderStepView with one step row per ProgressStepModel item. init gives the view 12 dp
 * padding and match_parent params. setData clears all children and adds a new StepViewHolder row
 * per item, taking the items from JSON via Gson or from an array. Each row uses the superclass's
 * blue or grey icon and line colours depending on isHighLight.
 */
package com.sollenex.fund.commonlib.ui.widget.voltron;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.ProgressStepModel;
import com.sollenex.fund.commonlib.ui.widget.OrderStepView;
import com.sollenex.fund.djbasiclib.json.GsonHolder;

public class ProgressStepView extends OrderStepView {


    private void init() {
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = ResourceUtil.dpToPx(12);
        setPadding(padding,padding,padding,padding);
        setLayoutParams(params);
    }
    public ProgressStepView(Context context) {
        super(context);
        init();
    }

    public ProgressStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    public void setData(JsonElement json){

        ProgressStepModel model = GsonHolder.getGson().fromJson(json, ProgressStepModel.class);
        // The JSON must map to ProgressStepModel, and only its items array is used.
        setData(model.items);
    }

    public void setData(ProgressStepModel.Item[] items){
        // Children are cleared before the null check, so a null array leaves the view empty.
        // Unlike FormTable, visibility is never changed here.
        removeAllViews();

        if(items == null){
            return;
        }

        for (ProgressStepModel.Item item : items) {
            StepViewHolder stepViewHolder = new StepViewHolder();
            // Top and bottom connectors are toggled per item from the model flags, so each item
            // decides whether it links to its neighbours.
            stepViewHolder.topLine.setVisibility(item.needShowTop?VISIBLE:GONE);
            stepViewHolder.bottomLine.setVisibility(item.needShowBottom?VISIBLE:GONE);


            if(item.isHighLight){
                stepViewHolder.icon.setImageDrawable(blueIcon);
                stepViewHolder.topLine.setBackgroundColor(blueLineColor);
                stepViewHolder.bottomLine.setBackgroundColor(blueLineColor);
            }else{
                stepViewHolder.icon.setImageDrawable(greyIcon);
                stepViewHolder.topLine.setBackgroundColor(grayLineColor);
                stepViewHolder.bottomLine.setBackgroundColor(grayLineColor);
            }

            // A null image string passes null to setImageURI instead of being parsed.
            stepViewHolder.contentImage.setImageURI(item.image == null ? null : Uri.parse(item.image));
            stepViewHolder.descText.setText(item.title);
            stepViewHolder.subText.setText(item.desc);
            // Rows are appended in array order.
            addView(stepViewHolder.rootView);
        }
    }
}
