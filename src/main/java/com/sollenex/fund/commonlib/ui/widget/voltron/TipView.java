/*
 * Shows one line of tip text in itemview_tip's tv_tips view. The text comes either from a JSON
 * object's description member or from a plain string. Only the string form hides the view when the
 * text is empty.
 */
package com.sollenex.fund.commonlib.ui.widget.voltron;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;

public class TipView extends FrameLayout {

    private TextView tipText;

    public TipView(Context context) {
        super(context);
        init();
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        ViewInflater.inflate(R.layout.itemview_tip, this, true);
        tipText = (TextView) findViewById(R.id.tv_tips);
    }

    public void setData(JsonElement json) {
        // Requires a JSON object with a string description member. Visibility is left unchanged
        // here, even for an empty value.
        JsonObject jso = json.getAsJsonObject();
        String tip = jso.get("description").getAsString();
        tipText.setText(tip);
    }

    public void setData(String tip) {
        // Null and empty strings hide the view, and any other text shows it again.
        if (TextUtils.isEmpty(tip)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            tipText.setText(tip);
        }
    }
}
