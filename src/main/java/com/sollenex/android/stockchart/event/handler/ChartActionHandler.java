package com.sollenex.android.stockchart.event.handler;

import android.view.View;

import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.view.pankou.PanKouClickViewEnum;
import com.sollenex.android.stockchart.view.stockpankou.StockPankouEnum;
import com.sollenex.temp.stock.Stock;

import org.jetbrains.annotations.NotNull;

/**
 * Every callback is a no-op and every getter returns null, so a subclass overrides only the events
 * it handles.
 */
public abstract class ChartActionHandler {

    /**
     * 盘口点击回调
     *
     * @param clickedView 点击的View
     * @param viewEnum    点击的盘口类型
     */
    public void onPanKouClick(View clickedView, PanKouClickViewEnum viewEnum){}


    /**
     * View点击回调
     *
     * @param clickedView 点击的View
     */
    public void onViewClick(View clickedView){}

    /**
     * 股票设置
     */
    public void onStockChanged(Stock symbol){}

    /**
     * k线周期设置
     */
    public void onPeriodChanged(String period){}

    /**
     * 获取分时设置
     */
    public KlineTimeSharingSetting getTimeSharingSetting(){
        // Null means no time-sharing setting is supplied, so callers must handle a null result.
        return null;
    }

    /**
     * 获取Kline设置
     *
     * @return Kline设置
     */
    public KlineSetting getKlineSetting(){
        // Null means no Kline setting is supplied, unless a subclass overrides this.
        return null;
    }

    /**
     * 十字星设置index
     *
     * @param index 选中的index
     */
    public void onIndexSelected(int index){}

    /**
     * View 卸载事件
     */
    public void onViewRelease(View clickedView){}

    /**
     * 重置图表所有状态
     */
    public void onReset(){}

    /**
     * 页面加载事件
     *
     * @param clickedView 加载View
     */
    public void onViewAttach(View clickedView){}

    /**
     * 盘口视图点击事件
     *
     * @param clickedView  点击的View
     * @param pankouEnum 盘口类型枚举
     */
    public void onStockPankouClick(@NotNull View clickedView, @NotNull StockPankouEnum pankouEnum) {
    }

    /**
     * 大单视图点击事件
     */
    public void onLargeOrderClick(View clickedView) {}

    /**
     * 分价视图点击事件
     */
    public void onPricePointsClick(View clickedView) {}

    /**
     * 盘口显示或隐藏
     *
     * @param visibility View.VISIBLE 或 View.GONE
     */
    public void onPankouVisibilityChanged(int visibility) {}

    /**
     * 浮动按钮的全屏/周期菜单点击事件
     */
    public void onPeriodMenuClick() {}
}
