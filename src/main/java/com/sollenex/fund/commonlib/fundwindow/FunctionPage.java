/*
 * Base for pages shown inside a window managed by a WindowController, to which it delegates the
 * host activity, animation state and loading, empty and error views, passing the page itself. Each
 * time the page becomes visible it sets the container's swipe-back gesture from its title bar
 * config, then calls firstVisible on the first showing and reVisible on later ones. Subclasses
 * must supply the title bar config and may override the slide animations, which default to -1. Two
 * static helpers build the empty and background-loading placeholder views.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;

/**
 * 功能page的基类
 */
@Keep
public abstract class FunctionPage extends BasePage{

    /**
     * Returned by both slide animation getters unless a subclass overrides them, marking that the
     * page picked no animation resource of its own.
     */
    public static final int FUNCTIONPAGE_DEFAULT_ANIMATION = -1;

    /**
     * 是否是第一次visible
     */
    protected boolean isfirstShow = true;
    /**
     * Set once by the constructor; most delegating methods use it without a null check, while
     * visible tolerates null.
     */
    public WindowController mWindowController;
    /**
     * Set through setPageResultListener; a later call replaces the earlier listener.
     */
    public ResultListener mResultListener;

    public interface ResultListener{
        public void onResult(Bundle resultBundle);
    }

    public void setPageResultListener(ResultListener resultListener){
        this.mResultListener = resultListener;
    }

    @Keep
    public FunctionPage(WindowController mWindowController, Bundle bundle) {
        super(bundle);
        this.mWindowController = mWindowController;
    }

    /**
     * Swipe-back is on only when the config has at least one left item; a null config or null or
     * empty leftItems gives false.
     */
    protected boolean isEnableSwipeBack(){
        TitleBar.TitleBarConfig params = getTitlebarParams();
        if (params == null) {
            return false;
        } else {
            return params.leftItems != null && params.leftItems.size() != 0;
        }
    }

    @Override
    public AppCompatActivity getHostActivity(){
        return mWindowController.getHostActivity();
    }

    @Override
    public boolean isInAnimation() {
        return mWindowController.isInAnimation();
    }

    @Override
    public void visible() {
        super.visible();

        // The container may be absent, and any exception while setting the gesture is logged and
        // swallowed, so the first-or-later dispatch below still runs.
        if(mWindowController != null && mWindowController.mContainer != null) {
            try {
                mWindowController.mContainer.setFunctionWindowNeedGesture(isEnableSwipeBack());
            } catch (Exception err) {
                LogManager.INSTANCE.error(err.toString());
            }
        }

        // isfirstShow turns false after the first call, so the first visible() reaches
        // firstVisible and every later one reaches the no-argument reVisible.
        if(isfirstShow){
            firstVisible();
            isfirstShow = false;
        }else{
            reVisible();
        }
    }

    public void firstVisible(){};
    public void reVisible(){};
    /**
     * visible() does not call this overload; it calls the no-argument reVisible.
     */
    public void reVisible(Bundle args){};

    /**
     * Read on every visible() to decide swipe-back, so pages without a title bar may return null.
     */
    public abstract TitleBar.TitleBarConfig getTitlebarParams();

    public void prepareToShow(){}

    public int getSlideInAnimation(){
        return FUNCTIONPAGE_DEFAULT_ANIMATION;
    }

    public int getSlideOutAnimation(){
        return FUNCTIONPAGE_DEFAULT_ANIMATION;
    }

    public void onAnimationStart(){}

    public void showBgLoading(){
        mWindowController.showBgLoading(this);
    }

    protected void showEmptyView(){
        mWindowController.showEmptyView(this);
    }

    protected void showEmptyView(String des){
        mWindowController.showEmptyView(this, des);
    }

    /** show error view with retry listener */
    protected void showErroView(WindowController.RetryListener retryListener) {
        // Defaults both footer and toSelf to false.
        showErroView(retryListener, false, false);
    }

    /** show error view with retry listener */
    protected void showErroView(WindowController.RetryListener retryListener, boolean toSelf) {
        showErroView(retryListener, /*footer*/ false, toSelf);
    }

    /** show error view with retry listener */
    protected void showErroView(WindowController.RetryListener retryListener, boolean footer, boolean toSelf) {
        mWindowController.showErroView(this, retryListener, footer, toSelf);
    }

    /**
     * Same false defaults for footer and toSelf, with a custom title and subtitle.
     */
    protected void showErroView(String title, String subtitle, WindowController.RetryListener retryListener) {
        mWindowController.showErroView(this, title, subtitle, retryListener, false, false);
    }

    protected void showErroView(String title, String subtitle, WindowController.RetryListener retryListener, boolean footer, boolean toSelf) {
        mWindowController.showErroView(this, title, subtitle, retryListener, footer, toSelf);
    }

    public void dismissDefaultView(){
        mWindowController.dismissDefaultView(this);
    }

    /**
     * Inflated without a parent, so the caller attaches it, and the layout root must be a
     * ViewGroup for the cast on return. Only the image placeholder and title are set; the explain
     * text is hidden.
     */
    public static ViewGroup createEmptyView(String title, int imageResource) {
        View emptyView = ViewInflater.inflate(R.layout.default_view, null, false);
        SimpleDraweeView topImageView = emptyView.findViewById(R.id.top_image);
        topImageView.getHierarchy().setPlaceholderImage(imageResource);

        TextView contentView = emptyView.findViewById(R.id.content_text);
        contentView.setText(title);

        TextView explainView = emptyView.findViewById(R.id.explain_text);
        explainView.setVisibility(View.GONE);

        return (ViewGroup) emptyView;
    }

    /**
     * Same layout pattern, but the top image is hidden and the progress view shown instead,
     * leaving the title as the only visible text.
     */
    public static ViewGroup createBgLoading(String title, int imageResource) {
        ViewGroup emptyView = (ViewGroup)ViewInflater.inflate(R.layout.default_bg_loading_view, null, false);
        SimpleDraweeView topImageView = emptyView.findViewById(R.id.top_image);
        topImageView.setVisibility(View.GONE);

        topImageView.getHierarchy().setPlaceholderImage(imageResource);
        View progressView = emptyView.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        TextView contentView = emptyView.findViewById(R.id.content_text);
        contentView.setText(title);

        TextView explainView = emptyView.findViewById(R.id.explain_text);
        explainView.setVisibility(View.GONE);

        return emptyView;
    }

}
