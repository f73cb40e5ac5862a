/*
 * Builds the native chrome around a hosted H5 page and hands its views to the host through
 * ContentViewProvider: an action bar, a web container, an error view, a loading view and a
 * floating menu. createContentView must run first, because every other member reads rootView or
 * the action bar fields it sets, and setRightActionEnabled only takes effect if called before it.
 * The web view is created lazily on the first getWebView call. Title, subtitle, share data and a
 * right button are pushed in later by setters, and share clicks are forwarded to the
 * H5NativeHandler callback.
 */
package com.sollenex.xueying.trade.h5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.JsonObject;
import com.rensara.design.util.ResourceUtils;
import com.rensara.design.web.SnowballWebView;
import com.rensara.framework.image.BitmapObserver;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.gear.common.js.ContentViewProvider;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.xueying.trade.R;

import org.jetbrains.annotations.NotNull;

public class TradeWebFragment implements ContentViewProvider {
    private View rootView;
    private SnowballWebView webView;
    private RelativeLayout actionBar;
    private AutoResizeTextView titleView;
    private ImageView backButton;
    private ImageView closeButton;

    /**
     * Receives share requests from the right action; while null, a share click builds the payload
     * but sends nothing.
     */
    private H5NativeHandler callback;
    /**
     * Payload sent on share; set by setShareData, or built from the current title at the first
     * click if still null.
     */
    private JsonObject shareData;

    /**
     * Set from outside; together with showRightAction it decides whether createContentView sets up
     * the more/share icon.
     */
    private boolean rightActionEnabled;
    private boolean showRightAction;
    private boolean hideActionBar;

    /**
     * Every URL not ending in the deposit-guide path turns the right action on; url must be
     * non-null since endsWith is called on it.
     */
    TradeWebFragment(String url, boolean hideActionBar) {
        if (!isDepositGuideUrl(url)) {
            showRightAction = true;
        }
        this.hideActionBar = hideActionBar;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater layoutInflater) {
        // Inflated with a null parent, so the host is responsible for attaching the returned view.
        rootView = layoutInflater.inflate(R.layout.xy_common_fragment_snowball_webview, null);

        // Must precede setupRightAction and bindActionBarClicks, which use the action bar and
        // button fields set here.
        initActionBar();
        if (rightActionEnabled && showRightAction) {
            setupRightAction();
        }
        bindActionBarClicks();
        return rootView;
    }

    @Override
    @RequiresApi(api = 17)
    public SnowballWebView getWebView() {
        // Repeated calls return the same instance because initWebView builds only while webView is
        // null.
        initWebView();
        return webView;
    }

    @RequiresApi(api = 17)
    void initWebView() {
        if (webView == null) {
            webView = new SnowballWebView(rootView.getContext());
            // View.generateViewId needs API 17, which is why these methods carry @RequiresApi(17).
            int webViewId = View.generateViewId();
            webView.setId(webViewId);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout parent = rootView.findViewById(R.id.web_container);
            parent.removeView(webView);
            // Index 0 puts the web view beneath any siblings already in web_container, so they
            // draw above it.
            parent.addView(webView, 0, layoutParams);

            int color = ResourceUtil.getThemeColor(R.attr.attr_bg_color,
                    rootView.getContext().getTheme());
            webView.setBackgroundColor(color);

            // The App plugin may be missing; a null result is treated as day mode here and in
            // getErrorLayout.
            CoreMethodProvider app = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
            int progressColor = app != null && app.isNightMode()
                    ? rootView.getResources().getColor(R.color.blk_level5)
                    : rootView.getResources().getColor(R.color.blue);
            webView.setProgressColor(progressColor);
        }
    }

    @Override
    public View getErrorLayout() {
        SNBEmptyView errorLayout = rootView.findViewById(R.id.emptyView);

        CoreMethodProvider app = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        int icon = app != null && app.isNightMode()
                ? R.drawable.empty_network_error_night
                : R.drawable.empty_network_error;
        // The icon is drawn at 100 dp converted to pixels for this context.
        errorLayout.setIcon(icon, ResourceUtils.dpToPx(rootView.getContext(), 100.0F));

        errorLayout.setText(rootView.getResources().getString(R.string.common_network_error_retry));
        return errorLayout;
    }

    @Override
    public View getLoadingView() {
        return rootView.findViewById(R.id.loading_view);
    }

    @Override
    public View getTopView() {
        return rootView.findViewById(R.id.floating_action_menu);
    }

    public void setRightActionEnabled(boolean rightActionEnabled) {
        this.rightActionEnabled = rightActionEnabled;
    }

    /**
     * getActivity casts the root view's context, so the inflater must carry an Activity context
     * for this to work.
     */
    private void initActionBar() {
        actionBar = rootView.findViewById(R.id.action_bar_container);
        titleView = actionBar.findViewById(R.id.action_bar_title);
        backButton = actionBar.findViewById(R.id.action_bar_back);
        closeButton = actionBar.findViewById(R.id.action_bar_close);
        closeButton.setImageDrawable(ResourceUtil.getAttrDrawable(
                R.attr.attr_common_close_image, getActivity().getTheme()));

        // The bar is only hidden, not removed, so later setters still update its views.
        if (hideActionBar) {
            actionBar.setVisibility(View.GONE);
        }
    }

    private void setupRightAction() {
        if (actionBar != null) {
            View actionView = actionBar.findViewById(R.id.action_bar_right);
            actionView.setVisibility(View.VISIBLE);
            actionBar.findViewById(R.id.common_action_bar_right_icon).setVisibility(View.VISIBLE);
            actionBar.findViewById(R.id.common_action_bar_right_text).setVisibility(View.GONE);
            actionBar.findViewById(R.id.action_bar_right).setOnClickListener(view -> onShareClicked(view));
            ImageView shareIcon = actionBar.findViewById(R.id.common_action_bar_right_icon);
            shareIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_more,
                    getActivity()));
        }
    }

    private void onShareClicked(View view) {
        // The fallback payload repeats the title as the description and has no url key, unlike the
        // one setShareData builds.
        if (shareData == null) {
            shareData = new JsonObject();
            shareData.addProperty("title", titleView.getText().toString());
            shareData.addProperty("description", (titleView).getText().toString());
        }
        if (callback != null) {
            callback.share(shareData, null);
        }
    }

    private void bindActionBarClicks() {
        backButton.setOnClickListener(view -> onBackClicked(view));
        closeButton.setOnClickListener(view -> onCloseClicked(view));
    }

    private void onBackClicked(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.onBackPressed();
    }

    private void onCloseClicked(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Once the page has finished loading, shows the close button only if the inner web view can go back.
     */
    public void updateCloseButton(int progress) {
        // Only a finished load (progress 100) updates the button; intermediate progress leaves it
        // as it was.
        if (progress == 100) {
            WebView webview = null;
            // SnowballWebView is searched as a container: the first direct child that is a WebView
            // is used, and if none exists the button stays unchanged. getWebView must already have
            // run or webView is null.
            for (int i = 0; i < webView.getChildCount(); i++) {
                View child = webView.getChildAt(i);
                if (child instanceof WebView) {
                    webview = (WebView) child;
                    break;
                }
            }

            if (webview == null) {
                return;
            }

            if (webview.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(CharSequence title) {
        // The minimum is 16 sp converted to pixels, so auto-resizing never shrinks a long title
        // below that size.
        titleView.setMinTextSize(ChartUtils.spToPx(getActivity(), 16.0F));
        titleView.setText(title);
    }

    public void setCallback(H5NativeHandler callback) {
        this.callback = callback;
    }

    public void setShareData(JsonObject shareData) {
        // A null argument keeps any previous payload instead of clearing it.
        if (shareData == null) {
            return;
        }

        // A new object is built, renaming the page's keys: link becomes url and desc becomes
        // description.
        this.shareData = new JsonObject();
        this.shareData.addProperty("title", JsonFieldReader.getStringOrEmpty(shareData,"title"));
        this.shareData.addProperty("url", JsonFieldReader.getStringOrEmpty(shareData, "link"));
        this.shareData.addProperty("description", JsonFieldReader.getStringOrEmpty(shareData, "desc"));
    }

    /**
     * Replaces any share listener on the right action with one that loads the id through the
     * bridge host, and shows the action text; nothing happens before createContentView has set
     * actionBar.
     */
    public void setRightButton(JsBridgeHost jsBridgeHost, String moduleName, String action, String icon, String id) {
        if (actionBar != null) {
            View actionView = actionBar.findViewById(R.id.action_bar_right);
            actionView.setVisibility(View.VISIBLE);
            actionBar.findViewById(R.id.common_action_bar_right_text).setVisibility(View.VISIBLE);
            actionBar.findViewById(R.id.action_bar_right).setOnClickListener(view -> onRightButtonClicked(jsBridgeHost, id, view));
            TextView shareIcon = actionBar.findViewById(R.id.common_action_bar_right_text);
            shareIcon.setText(action);

            String localIconPath;
            // A non-empty icon not starting with http is taken as a path under the module's bridge
            // name; with bridge name base, both img/a.png and /img/a.png give base/img/a.png,
            // since the slash is added only when missing.
            if (icon != null && icon.length() > 0 && !icon.startsWith("http")) {
                // Local icon paths are resolved against the module's directory
                ImageView imageView = actionBar.findViewById(R.id.common_action_bar_right_icon);
                localIconPath = String.format("%s%s%s",
                        H5ModuleManager.getInstance().getUpgrader().findProcessor(moduleName).getBridgeName(),
                        icon.startsWith("/") ? "" : "/", icon);
                imageView.setImageDrawable(
                        new BitmapDrawable(getActivity().getResources(), localIconPath));
            } else {
                // Empty or http icons hide the icon view, leaving only the text.
                actionBar.findViewById(R.id.common_action_bar_right_icon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static and independent of instance state; it simply loads the string setRightButton passed
     * as id.
     */
    private static void onRightButtonClicked(JsBridgeHost jsBridgeHost, String url, View view) {
        jsBridgeHost.loadUrl(url);
    }

    public void setSubtitle(String subtitle, String subtitleIcon) {
        if (actionBar != null) {
            // Same view as the titleView field; the title is set to 18 dp while a subtitle is
            // shown.
            TextView titleView = actionBar.findViewById(R.id.action_bar_title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            actionBar.findViewById(R.id.action_bar_subtitle_container).setVisibility(View.VISIBLE);
            TextView subTitleView = actionBar.findViewById(R.id.action_bar_subtitle);
            subTitleView.setText(subtitle);

            // Only http URLs are fetched; an empty or local icon string leaves the icon view
            // untouched.
            if (!TextUtils.isEmpty(subtitleIcon) && subtitleIcon.startsWith("http")) {
                ImageView subtitleIconView =
                        actionBar.findViewById(R.id.action_bar_subtitle_icon);
                actionBar.findViewById(R.id.action_bar_subtitle_icon).setVisibility(View.VISIBLE);

                ImageLoader.INSTANCE.load(new ImageRequest2().url(subtitleIcon)).subscribeWith(new BitmapObserver() {
                    @Override
                    public void onBitmap(@NotNull Bitmap bitmap) {
                        // A recycled bitmap can no longer be drawn, so it is ignored rather than
                        // set on the view.
                        if (!bitmap.isRecycled()) {
                            if (subtitleIconView != null) {
                                subtitleIconView.setImageBitmap(bitmap);
                            }
                        }
                    }
                }).reset();
            }
        }
    }

    private Activity getActivity() {
        return (Activity) rootView.getContext();
    }

    /**
     * A plain suffix match, so query strings or a trailing slash make it fail.
     */
    private boolean isDepositGuideUrl(String url) {
        return url.endsWith("/trade/deposit-guide");
    }
}
