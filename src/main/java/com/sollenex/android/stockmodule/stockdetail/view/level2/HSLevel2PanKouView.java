/*
 * Pairs two DetailLevel2View columns, fed the ask and bid sides of a Level2Pair, with a size
 * selector and two action buttons. The row count is kept in pankouSize, read from StorageHelper at
 * start-up with a default of 4, and applied to both columns as their max line count. setSizeByName
 * applies a newly picked size and writes it back to storage. Clicks on the size frame go to
 * SizeChooseListener, and clicks on the two buttons go to ViewClickListener.
 */
package com.sollenex.android.stockmodule.stockdetail.view.level2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.android.stockmodule.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HSLevel2PanKouView extends LinearLayout implements View.OnClickListener{

    private DetailLevel2View leftView;
    private DetailLevel2View rightView;

    private LinearLayout buttonLayout;
    private TextView fullPankouText;
    private TextView allTransactionText;

    /**
     * Maps display name to row count, kept in insertion order so getSizeConfigNames lists the 1, 4
     * and 8 row sizes in that order.
     */
    private LinkedHashMap<String, Integer> sizeConfigs = new LinkedHashMap<>();

    private ViewClickListener viewClickListener;

    // 盘口大小设置
    private FrameLayout pankouFrame;
    private TextView sizeText;
    private int pankouSize;
    private SizeChooseListener sizeChooseListener;

    public HSLevel2PanKouView(Context context) {
        this(context, null);
    }

    public HSLevel2PanKouView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HSLevel2PanKouView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }


    private void initViews() {

        // 可选的盘口大小
        sizeConfigs.put("1行", 1);
        sizeConfigs.put("4行", 4);
        sizeConfigs.put("8行", 8);

        View.inflate(getContext(), R.layout.hs_level2_pankou_view, this);
        leftView = findViewById(R.id.level2_left);
        rightView = findViewById(R.id.level2_right);

        buttonLayout = findViewById(R.id.ll_level2_button);
        fullPankouText = findViewById(R.id.tv_full_pankou);
        allTransactionText = findViewById(R.id.tv_all_transaction);
        pankouFrame = findViewById(R.id.fl_lv2_pankou);
        sizeText = findViewById(R.id.tv_lv2_pankou);

        fullPankouText.setOnClickListener(this);
        allTransactionText.setOnClickListener(this);
        pankouFrame.setOnClickListener(this);
        loadPankouSize();
    }

    public void setData(Level2Pair data, ChartStock stock) {
        if (data == null) {
            return;
        }

        // 左右刷新
        leftView.setData(data.askSide, stock);
        rightView.setData(data.bidSide, stock);
    }

    public void loadPankouSize() {
        // A stored value outside the configured sizes is still applied, but getSizeName then
        // returns an empty name for it.
        pankouSize = StorageHelper.getInstance(getContext()).getInt("key_hs_pankou_size", 4);
        sizeText.setText(String.valueOf(pankouSize));
        leftView.setMaxLine(pankouSize);
        rightView.setMaxLine(pankouSize);
    }

    public void updateForMarket(String stockSymbol, boolean allTransactionStatus) {
        // 按当前盘口大小设置行数
        leftView.setMaxLine(pankouSize);
        rightView.setMaxLine(pankouSize);

        // Symbols starting with "SZ" hide the button row; every other symbol, including null,
        // shows it.
        if (stockSymbol != null && stockSymbol.startsWith("SZ")) {
            //深交所，隐藏其他按钮（全量得分价行情和“所有成交”按钮）
            buttonLayout.setVisibility(View.GONE);
        } else {
            //其他交易所
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setPanKouSizeChooseListener(SizeChooseListener sizeChooseListener) {
        this.sizeChooseListener = sizeChooseListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_lv2_pankou) {
            if (sizeChooseListener != null) {
                // The listener receives the size TextView and the current size's name, for example
                // "4行" for size 4.
                sizeChooseListener.onSizeChosen(sizeText, getSizeName(pankouSize));
            }
        } else if (id == R.id.tv_full_pankou || id == R.id.tv_all_transaction) {
            if (viewClickListener != null) {
                viewClickListener.onViewClick(v);
            }
        }
    }

    /**
     * 设置盘口显示的大小
     */
    public void setSizeByName(String sizeName) {
        // Choosing the current size does nothing. sizeName must be one of the configured keys,
        // because an unknown name makes get return null, and unboxing that into pankouSize throws.
        if (getSizeName(pankouSize).equals(sizeName)) {
            return;
        }
        pankouSize = sizeConfigs.get(sizeName);
        sizeText.setText("" + pankouSize);
        leftView.setMaxLine(pankouSize);
        rightView.setMaxLine(pankouSize);

        // Saved under the same key that loadPankouSize reads, so the choice applies the next time
        // the view is created.
        StorageHelper.getInstance(getContext()).putInt("key_hs_pankou_size", pankouSize);
    }


    /**
     * 获取盘口大小列表
     */
    public String[] getSizeConfigNames() {
        List<String> names = new ArrayList<>();
        for (String key : sizeConfigs.keySet()) {
            names.add(key);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Searches the entries by value, so 8 gives "8行", and a size that is not configured gives "".
     */
    public String getSizeName(int size) {
        for (Map.Entry<String, Integer> entry : sizeConfigs.entrySet()) {
            if (entry.getValue() == size) {
                return entry.getKey();
            }
        }
        return "";
    }

    public void setOnViewClickListener(@Nullable ViewClickListener listener) {
        this.viewClickListener = listener;
    }

    public interface SizeChooseListener {
        void onSizeChosen(TextView textView, String sizeText);
    }

    public interface ViewClickListener {
        void onViewClick(View view);
    }

}
