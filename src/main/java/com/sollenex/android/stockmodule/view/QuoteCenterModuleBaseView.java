/*
 * Base class for quote-page modules. The constructor wraps the context in the stock theme, clones
 * a LayoutInflater against that theme and passes it to the subclass's createView, which is
 * expected to fill contentView; setup then runs. The two-argument constructor skips both steps
 * when showTheme is false, so contentView stays null until a subclass calls initInflater itself.
 * refresh only reruns setup.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.android.stockmodule.StockThemeProvider;

/**
 * @description 行情页功能模块等基类
 */
public abstract class QuoteCenterModuleBaseView {
    protected View contentView;

    /**
     * createView runs before setup, so setup can use the view; both run inside the super
     * constructor, before any subclass field initializers.
     */
    public QuoteCenterModuleBaseView(Context context) {
        initInflater(context);
        setup();
    }

    // 为 false 时不在构造中创建视图
    public QuoteCenterModuleBaseView(Context context, boolean showTheme) {
        if (showTheme) {
            initInflater(context);
            setup();
        }
    }

    protected void initInflater(Context context) {
        // 带主题
        Context contextThemeWrapper = new ContextThemeWrapper(context, StockThemeProvider.getInstance().getThemeColor());
        // Cloning the inflater makes inflated views resolve theme attributes from the stock theme
        // rather than the caller's theme.
        LayoutInflater localInflater = LayoutInflater.from(context).cloneInContext(contextThemeWrapper);

        createView(localInflater, context);
    }

    /**
     * 配置
     */
    protected void setup() {
    }

    public void attachFragment(androidx.fragment.app.FragmentManager manager) {
    }

    /**
     * 刷新
     */
    public void refresh() {
        setup();
    }

    /**
     * 返回contentView
     */
    public View getContentView() {
        return contentView;
    }

    /***
     * 创建View
     */
    protected abstract void createView(LayoutInflater inflater, Context context);

    /** the module's view under the name the modules written in Kotlin use */
    protected View getRootView() {
        return contentView;
    }

    /**
     * Same field as contentView, so getContentView returns whatever is set here.
     */
    protected void setRootView(View view) {
        contentView = view;
    }
}
