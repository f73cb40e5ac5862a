/*
 * Combines a FundShareView chart, an EventView that captures gestures and a FundShareInfoView
 * popup. A press shows the popup for the column under the finger, and releasing hides it. A drag
 * scrolls the chart by whole columns and asks for more data near the end of what is loaded. While
 * a gesture is active, the parent is told not to intercept touches. setData passes the holdings
 * and quote to the chart and keeps them for showDetailAt and the drag checks.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.callback.ActionCallback;
import com.sollenex.android.stockmodule.model.ShareHoldingBean.ShareHolding;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * 基金持股的通栏
 */
public class FundShareHoldBusView extends FrameLayout {

    FundShareView shareView;
    FundShareInfoView infoView;
    EventView eventView;

    ArrayList<ShareHolding> shareHoldings;
    /**
     * Called repeatedly while dragging near the end of the loaded holdings; set through
     * setOnDragEndListener.
     */
    ActionCallback dragEndListener;

    /**
     * X position at which the last whole-column scroll was applied, so movement smaller than a
     * column can build up.
     */
    private float lastDragX;
    private StockQuote quote;

    public FundShareHoldBusView(Context context) {
        this(context, null);
    }

    public FundShareHoldBusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public void initViews() {
        inflate(getContext(), R.layout.view_share_hold_bus, this);
        shareView = (FundShareView) findViewById(R.id.fund_share_view);
        eventView = (EventView) findViewById(R.id.fund_share_event);
        infoView = (FundShareInfoView) findViewById(R.id.fund_share_info);

        bindTouchListeners();
        bindPressListener();
    }

    public void setData(ArrayList<ShareHolding> data, StockQuote quote) {
        this.shareHoldings = data;
        this.quote = quote;
        shareView.setData(data, quote);
        // Only the chart is invalidated; the popup keeps its state until the next press.
        shareView.invalidate();
    }

    public void bindPressListener() {
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressEnd() {
                infoView.hide();
            }

            @Override
            public void onPressStart(float downX, float downY) {
                showDetailAt(downX, downY);
            }

            @Override
            public void onPressMove(float withX, float withY) {
                showDetailAt(withX, withY);
            }

            @Override
            public void onPressPause(float endX, float endY) {

            }
        });
    }

    public void showDetailAt(float x, float y){
        // Returns silently when there is no data, since the index lookup needs at least one
        // holding.
        if(shareView == null || shareView.getData() == null || shareView.getData().size() <= 0) {
            return;
        }

        int i = shareView.indexAt(x);
        ShareHolding holding = shareView.getShareHolding(i);
        // The popup's vertical line is placed at the column's candle x rather than the raw touch
        // x, its horizontal line at the touch y, and its side labels come from the chart.
        infoView.show(quote, holding,
                shareView.getCandleX(i),
                y,
                shareView.getTextAt(x,y),
                shareView.getPriceLabel(y));
    }

    private void bindTouchListeners() {
        eventView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down stops the parent from stealing the gesture, and up or cancel gives
                // interception back; returning false lets EventView still see every event for its
                // press and drag detection.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        eventView.setOnDragEventListener(new DragEventListener() {
            @Override
            public void onDragStart(float downX, float downY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                lastDragX = downX;
            }

            @Override
            public void onDrag(float moveX, float moveY) {

                if (shareView == null || shareHoldings == null) {
                    return;
                }

                // Distance is converted to whole columns; for example, with candle width 8 and gap
                // 2, a 23px move rounds to 2 columns and a 4px move rounds to 0.
                int step = Math.round(((moveX - lastDragX) / (shareView.getCandleWidth() + shareView.getCandleGap())));
                shareView.scrollBy(step);

                // Within 20 columns of the end of the loaded data, the more-data callback fires on
                // every move.
                if (shareView.getEndIndex() > shareHoldings.size() - 20) {
                    if (dragEndListener != null) {
                        dragEndListener.run();
                    }
                }

                // The anchor only advances when a scroll was applied, so several small moves add
                // up until one of them reaches half a column.
                if (step != 0) {
                    lastDragX = moveX;
                }
            }

            @Override
            public void onDragEnd(float upX, float upY) {
                getParent().requestDisallowInterceptTouchEvent(false);
                lastDragX = upX;
            }
        });
    }

    //拖到底继续拉取数据
    public void setOnDragEndListener(ActionCallback listener) {
        this.dragEndListener = listener;
    }

}
