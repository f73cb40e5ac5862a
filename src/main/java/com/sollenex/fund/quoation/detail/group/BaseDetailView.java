/*
 * Builds a scrolling detail page shell: it inflates one fixed layout, binds its child views once,
 * and lets callers fill it through setters and the addContent and addBottomView containers. The
 * header image decides how the toolbar behaves. While the image is visible, scrolling fades the
 * toolbar background from transparent to the main color; otherwise the toolbar stays opaque.
 * setImgHeader re-runs the scroll setup, so the header choice made at construction is replaced
 * once a URL or an empty value arrives. Search and share taps go through listener fields that are
 * read at tap time, so they can be set at any point after construction.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.djbasiclib.utils.ImageUtils;
import com.sollenex.fund.quoation.detail.widget.IncomeCard;

public class BaseDetailView extends FrameLayout {

    /**
     * Read at tap time, so assigning it after construction still takes effect; while it is null,
     * search taps do nothing.
     */
    public ActionClickListener searchClickListener;
    /**
     * Set only through setOnShareButtonClickListener and checked for null on each share tap.
     */
    private ActionClickListener shareClickListener;
    protected SimpleDraweeView imgHeader;
    protected LinearLayout innerContainer;
    protected SBScrollView scrollView;
    protected FrameLayout bottomContainer;
    protected IncomeCard incomeCard;
    protected View statusBar;
    protected ImageView navBackButton;
    protected TextView actionTitle;
    protected DINTextView actionSubtitle;
    protected ImageView navTransmitButton;
    protected ImageView searchButton;
    protected LinearLayout toolbar;
    protected SimpleDraweeView couponImage;
    protected RelativeLayout container;

    protected RelativeLayout monoLayout;
    protected TextView monoContent;
    protected ImageView imgDot;
    protected View topMargin;
    protected ProgressBar loadingProgress;
    String flag = "1";

    public BaseDetailView(Context context) {
        super(context);
        initViews();
    }

    public BaseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors call this. Inflation must come before bindViews, and bindViews must
     * come before setupScrollListener and the click wiring, because those read the bound fields.
     */
    private void initViews() {
        if (isInEditMode()) { // 适配androidStudio的预览模式
            LayoutInflater.from(getContext()).inflate(R.layout.view_detail_page, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_detail_page, this, true);
        }
        bindViews(this);
        setupScrollListener();

        // The status bar spacer is sized to the platform status bar height; the cast requires its
        // parent in the layout to be a LinearLayout.
        View statusBar = findViewById(R.id.status_bar);
        LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        statusBarParams.height = FundViewUtils.getFundStatusBarHeight();
        statusBar.setLayoutParams(statusBarParams);
        // This runs after setupScrollListener, so the toolbar starts transparent even when that
        // method chose the opaque branch; setImgHeader recomputes it later.
        setToolbarAlpha(0);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchClickListener != null) {
                    searchClickListener.onClick(v);
                }
            }
        });
        navTransmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the share button for 1000 ms so rapid repeated taps reach the share
                // listener only once; the first tap still goes through below.
                navTransmitButton.setClickable(false);
                navTransmitButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navTransmitButton.setClickable(true);
                    }
                }, 1000);
                if (shareClickListener != null) {
                    shareClickListener.onClick(v);
                }

            }
        });

    }

    /**
     * Installs a back handler that returns to the previous window. It and
     * setOnBackButtonClickListener write the same button, so whichever is called last wins.
     */
    public void bindWindowBack(final WindowController windowController) {
        navBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                windowController.showPrevious();
            }
        });
    }

    /**
     * Stores the listener directly on the scroll view's field, replacing any earlier one.
     */
    public void setOnScrollBottom(SBScrollView.OnOverScrollListener listener) {
        this.scrollView.overScrollListener = listener;
    }

    /**
     * Chooses scroll behavior from the header image's current visibility. The fade distance is
     * display width divided by 2.34, minus the 48 dp toolbar and the status bar. Example: a 1080
     * px width, 48 dp as 144 px and a 72 px status bar give 461.5 − 144 − 72 = 245.5, truncated to
     * 245.
     */
    private void setupScrollListener() {
        if (imgHeader.getVisibility() == VISIBLE) {
            final int scrollRange = (int) (FundViewUtils.getDisplayWidth(getContext()) / 2.34f
                    - ResourceUtil.dpToPx(48) - FundViewUtils.getFundStatusBarHeight());
            scrollView.scrollListener = new SBScrollView.OnScrollListener() {
                @Override
                public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
                    // Maps the vertical offset linearly onto 0–255. With a range of 245, t = 122
                    // gives 122/245·255 ≈ 126.9, truncated to 126. The clamps handle offsets past
                    // the range and negative offsets.
                    int alpha = (int) (t * 1.0f / scrollRange * 255);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    setToolbarAlpha(alpha);
                }
            };
        } else {
            // With no visible header, scrolling leaves the toolbar untouched and the toolbar is
            // made fully opaque.
            scrollView.scrollListener = new SBScrollView.OnScrollListener() {
                @Override
                public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {

                }
            };
            setToolbarAlpha(255);
        }
    }

    /**
     * Forwards the request to the inner scroll view instead of handling it on this frame.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean allow) {
        scrollView.requestDisallowInterceptTouchEvent(allow);
    }

    /**
     * Blends from transparent toward the main color by alpha/255: 0 gives transparent, 255 gives
     * the full main color, and 128 gives a color about halfway between.
     */
    private void setToolbarAlpha(int alpha) {
        toolbar.setBackgroundColor(ResourceUtil.evaluateColor(alpha / 255.0f,
                ResourceUtil.getColor(R.color.transparent),
                ResourceUtil.getColor(R.color.common_main_color)
        ));
    }

    /**
     * Views are appended to the scrolling inner container in call order.
     */
    public void addContent(View view) {
        this.innerContainer.addView(view);
    }

    public void addBottomTips() {
        this.innerContainer.addView(new BottomTips(getContext()));
    }

    public IncomeCard getIncomeCard() {
        return incomeCard;
    }

    public void setTitle(String title) {
        this.actionTitle.setText(title);
    }

    /**
     * A null or empty subtitle hides the subtitle view entirely instead of showing blank text.
     */
    public void setSubTitle(String subTitle) {
        if (TextUtils.isEmpty(subTitle)) {
            this.actionSubtitle.setVisibility(GONE);
        } else {
            this.actionSubtitle.setVisibility(VISIBLE);
            this.actionSubtitle.setText(subTitle);
        }
    }

    public void setTopMarginVisibility(int gone) {
        this.topMargin.setVisibility(gone);
    }

    public void setOnBackButtonClickListener(OnClickListener listener) {
        this.navBackButton.setOnClickListener(listener);
    }

    public void setOnShareButtonClickListener(ActionClickListener listener) {
        this.shareClickListener = listener;
    }

    public void addBottomView(View view) {
        this.bottomContainer.addView(view);
    }

    /**
     * Null or empty text hides the whole section. Otherwise the text is parsed as HTML, so any
     * markup in the string is rendered rather than shown literally.
     */
    public void setMono(String string) {
        if (TextUtils.isEmpty(string)) {
            monoLayout.setVisibility(GONE);
        } else {
            monoLayout.setVisibility(VISIBLE);
            monoContent.setText(Html.fromHtml(string));
        }
    }

    /**
     * With a URL, the image is requested with a size suffix for the display width. Without one,
     * the header is made invisible but keeps its place in the layout, its height shrunk to 48 dp
     * plus the status bar height. In both cases the scroll listener is rebuilt, because the
     * header's visibility may have changed.
     */
    public void setImgHeader(String imgHeader) {
        if (!TextUtils.isEmpty(imgHeader)) {
            this.imgHeader.setImageURI(Uri.parse(ImageUtils.appendSizeSuffix(imgHeader, FundViewUtils.getDisplayWidth(getContext()))));
        } else {
            this.imgHeader.setVisibility(INVISIBLE);
            // The cast requires the header's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.imgHeader.getLayoutParams();
            params.height = ResourceUtil.dpToPx(48) + FundViewUtils.getFundStatusBarHeight();
            this.imgHeader.setLayoutParams(params);
        }
        setupScrollListener();
    }

    public SimpleDraweeView getImgHeader() {
        return imgHeader;
    }

    /**
     * Looks up every child once after inflation; an id missing from the layout leaves the matching
     * field null.
     */
    private void bindViews(View root) {
        loadingProgress = (ProgressBar) root.findViewById(R.id.loading_progress);
        bottomContainer = (FrameLayout) root.findViewById(R.id.bottom_container);
        imgHeader = (SimpleDraweeView) root.findViewById(R.id.img_header);
        imgDot = (ImageView) root.findViewById(R.id.img_dot);
        monoContent = (TextView) root.findViewById(R.id.tv_mono_content);
        monoLayout = (RelativeLayout) root.findViewById(R.id.vg_mono);
        topMargin = root.findViewById(R.id.top_margin);
        incomeCard = (IncomeCard) root.findViewById(R.id.income_card);
        innerContainer = (LinearLayout) root.findViewById(R.id.inner_container);
        scrollView = (SBScrollView) root.findViewById(R.id.scrollView);
        statusBar = root.findViewById(R.id.status_bar);
        navBackButton = (ImageView) root.findViewById(R.id.iv_nav_bak);
        actionTitle = (TextView) root.findViewById(R.id.tv_action_title);
        actionSubtitle = (DINTextView) root.findViewById(R.id.tv_action_subtitle);
        navTransmitButton = (ImageView) root.findViewById(R.id.iv_nav_transmit);
        searchButton = (ImageView) root.findViewById(R.id.search);
        toolbar = (LinearLayout) root.findViewById(R.id.toolbar);
        couponImage = (SimpleDraweeView) root.findViewById(R.id.coupon);
        container = (RelativeLayout) root.findViewById(R.id.container);
    }

    /**
     * Callback for toolbar actions; it receives the view that was tapped.
     */
    public interface ActionClickListener {
        void onClick(View view);
    }
}
