/*
 * Renders a status body natively as a vertical stack with one child view per item: text items
 * become selectable text views, and image and GIF items become sized placeholders that load later.
 * Callers use render first, which attaches picture sizes and builds the children. After that,
 * loadVisibleImages starts loads for items that have come within reach, and updateFontSize fills
 * and restyles the text. Load callbacks and click handlers share each item's resource state (0
 * idle, 1 loading, 2 still image shown, 3 GIF loading, 4 GIF shown) and act only in the matching
 * state. Pending still-image loads live in one disposable set, which is cleared on re-render and
 * on detach.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.SizedTransformer;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.selectable.SelectableDecorator;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.android.community.model.SNBTextItem;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SNBStatusView extends LinearLayout {
    /**
     * Upper bound that computeScale compares against the scaled bitmap height; it is read once, at
     * construction.
     */
    private int maxImageHeight;
    /**
     * Items of the last non-empty render, in child order; index i here pairs with child view i,
     * and both updateFontSize and loadVisibleImages rely on that pairing.
     */
    private List<SNBTextItem> textItems;

    private int defaultLogoRes;
    private int failedLogoRes;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Sizes list from the last renderItems call, handed unchanged to the image browser as the
     * original sizes.
     */
    private List<PicSize> picSizes;
    /**
     * When true, images load as soon as they are added and GIFs skip the still thumbnail; set it
     * before render, because addImageItem reads it while building children.
     */
    private boolean news;
    /**
     * Raised once per still-image request and lowered on success or failure; reset to 0 whenever
     * pending loads are dropped.
     */
    private int loadingCount;

    /**
     * Holds every still-image subscription so that clear() stops their callbacks on re-render or
     * detach.
     */
    private CompositeDisposable disposables;

    public SNBStatusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textItems = new ArrayList<>();
        maxImageHeight = NetworkUtil.getMaxImageHeight();
        news = false;
        disposables = new CompositeDisposable();

        this.context = context;
        inflater = LayoutInflater.from(context);

        // Night mode is read only here, so a theme change needs a new view before these
        // placeholder drawables change.
        if (AppEngine.getInstance().isNightMode()) {
            defaultLogoRes = R.drawable.default_logo_night;
            failedLogoRes = R.drawable.status_image_failed_night;
        } else {
            defaultLogoRes = R.drawable.default_logo;
            failedLogoRes = R.drawable.status_image_failed;
        }
    }

    public SNBStatusView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing drops in-flight subscriptions, so their callbacks never run; items they had set
        // to 1 would stay stuck in loading without the reset loop below.
        disposables.clear();
        loadingCount = 0;
        // 未完成的加载恢复为 0, 以便再次调用 loadVisibleImages 时重新加载
        for (SNBTextItem item : textItems) {
            if (item.getResourseState() == 1) {
                item.setResourseState(0);
            }
        }
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    /**
     * Walks the items in order and appends one child per item. Image and GIF items take sizes from
     * the list in turn, and text items take none. For example, items [text, image, GIF] with sizes
     * [A, B] give the image A and the GIF B. Items past the end of the list keep the size they
     * already had.
     */
    public void renderItems(List<SNBTextItem> items, List<PicSize> picSizes) {
        this.picSizes = picSizes;
        int picIndex = 0;
        // 1002: 图片, 1003: GIF, 其他为文字
        for (SNBTextItem item : items) {
            if (item.getType() == 1002) {
                if (picSizes != null && picIndex < picSizes.size()) {
                    item.setPicSize(picSizes.get(picIndex));
                    picIndex++;
                }
                addImageItem(item);
            } else if (item.getType() == 1003) {
                if (picSizes != null && picIndex < picSizes.size()) {
                    item.setPicSize(picSizes.get(picIndex));
                    picIndex++;
                }
                addGifItem(item);
            } else {
                addTextItem(item);
            }
        }
    }

    public void render(List<SNBTextItem> items, List<PicSize> picSizes, String text) {
        // Views, subscriptions and the counter are reset first, so a second render replaces the
        // content rather than appending to it.
        removeAllViews();
        disposables.clear();
        loadingCount = 0;

        if (items == null || items.size() == 0) {
            return;
        }

        textItems.clear();
        // 为图片赋予尺寸
        assignPicSizes(items, picSizes);
        textItems.addAll(items);

        //渲染快讯
        renderItems(items, picSizes);
    }

    /**
     * 调整正文字号
     */
    public void updateFontSize(int fontSize) {
        // Child i is paired with textItems.get(i), and children without a text view (images and
        // GIFs) are skipped. The item's HTML is converted at the size for this level, then the
        // view's text size and extra line spacing are set, with the spacing converted from dp to
        // px.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).findViewById(R.id.status_text_item) == null) {
                continue;
            }

            SnowBallTextView textView = getChildAt(i).findViewById(R.id.status_text_item);
            textView.setText(SNBHtmlUtil.fromHtml(textItems.get(i).getText(), getContext(), true, TextSizeUtil.getTextSize(fontSize)));
            // 设置字体
            TextSizeUtil.applyTextSize(textView, fontSize);

            int lineSpaceExtra = (int) DensityUtils.dp2px(TextSizeUtil.getLineSpacing(fontSize));
            textView.setLineSpacing(lineSpaceExtra, 1);
        }
    }

    private void addTextItem(SNBTextItem item) {
        // Inflated without a parent, so the view has no layout params until addView supplies
        // LinearLayout defaults; its text is set only by updateFontSize.
        View view = inflater.inflate(R.layout.cmy_status_detail_text, null);
        SnowBallTextView textView = view.findViewById(R.id.status_text_item);

        // 支持长按选择文字
        new SelectableDecorator.Builder(textView)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color)).build();

        addView(view);
    }

    /**
     * Builds a GIF child with a still placeholder, an animated NetImageView and a reload button.
     * Tapping the placeholder starts the animated load only once the thumbnail is showing (state
     * 2). Tapping the animated view opens the browser only after the GIF has loaded (state 4).
     * Reload goes back through loadImage.
     */
    private void addGifItem(SNBTextItem item) {
        View gifView = inflater.inflate(R.layout.cmy_status_detail_gif, null);
        // addView must run before resizeView: the view was inflated without a parent, addView
        // gives it LinearLayout params, and resizeView casts and edits those params.
        addView(gifView);

        resizeView(gifView, item.getPicSize());

        ImageView placeholderView = (ImageView) gifView
                .findViewById(R.id.status_image_item);
        // 设置 placeholder, 判断图片尺寸
        setPlaceholder(placeholderView, item.getPicSize());
        View gifTagView = gifView
                .findViewById(R.id.status_gif_tag);

        // Small images hide the GIF tag; with a null size the tag stays visible.
        if (item.getPicSize() != null && item.getPicSize().isSmallImage() && gifTagView != null) {
            gifTagView.setVisibility(View.GONE);
        }

        //浏览大图
        gifView.findViewById(R.id.status_image_item_gif).setOnClickListener(v -> openImageBrowser(item, v));

        //点击加载
        placeholderView.setOnClickListener(v -> onImageClick(item, gifView, v));
        //重试加载
        gifView.findViewById(R.id.reload_image).setOnClickListener(v -> onReloadGifClick(placeholderView, gifView, item, v));
    }

    /**
     * Taps in any state other than 4 are ignored; the browser receives every image and GIF URL of
     * the status, with this item's URL as the current one.
     */
    private void openImageBrowser(SNBTextItem item, View v) {
        // 4: GIF 已加载
        if (item.getResourseState() == 4) {
            ImageBrowse.Companion.fromContext(getContext())
                    .builder()
                    .setUrl(getAllImageUrls())
                    .setCurrentUrl(item.getUrl())
                    .setOriginSizes(picSizes)
                    .start();

            // 统计
            EventFacade.report(new TrackEvent(1700, 34));
        }
    }

    /**
     * A tap while the item is loading, failed or idle does nothing, so an animated load never
     * starts without a thumbnail on screen.
     */
    private void onImageClick(SNBTextItem item, View gifView, View v1) {
        // 2: 静态图已加载
        if (item.getResourseState() == 2) {
            loadGif(gifView, item);
        }
    }

    /**
     * Shows the placeholder again and hides the tapped reload button; loadImage then reroutes to
     * loadGif in news mode.
     */
    private void onReloadGifClick(ImageView imageView, View gifView, SNBTextItem item, View reloadView) {
        imageView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        loadImage(gifView, item);
    }

    /**
     * Uses the same add-then-resize order as the GIF child; outside news mode nothing loads here,
     * and loading waits for loadVisibleImages.
     */
    private void addImageItem(SNBTextItem item) {
        View imageView = inflater.inflate(R.layout.cmy_status_detail_image, null);

        addView(imageView);

        resizeView(imageView, item.getPicSize());

        ImageView contentView = (ImageView) imageView
                .findViewById(R.id.status_image_item);

        // 设置 placeholder
        setPlaceholder(contentView, item.getPicSize());

        //浏览大图
        contentView.setOnClickListener(v -> onImageItemClick(contentView, item, v));

        //手动重试
        imageView.findViewById(R.id.reload_image).setOnClickListener(v -> onReloadImageClick(contentView, imageView, item, v));

        if (this.news) {
            loadImage(imageView, item);
        }
    }

    /**
     * Records the tapped view's on-screen rectangle in pixels for the browser; only the tapped
     * image gets a position.
     */
    private void onImageItemClick(ImageView contentView, SNBTextItem item, View v) {
        ArrayList<ImageViewPosition> imagePositions = new ArrayList<>();
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        imagePositions.add(new ImageViewPosition(item
                .getUrl(), location[0], location[1],
                contentView.getWidth(),
                contentView.getHeight()));

        ImageBrowse.Companion.fromContext(getContext())
                .builder()
                .setUrl(getAllImageUrls())
                .setCurrentUrl(item.getUrl())
                .setPositions(imagePositions)
                .setOriginSizes(picSizes)
                .start();
    }

    private void onReloadImageClick(ImageView contentView, View imageView, SNBTextItem item, View reloadView) {
        contentView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        loadImage(imageView, item);
    }

    /**
     * 加载当前屏幕显示图片
     *
     * @param scrollY 滚动距离
     */
    public void loadVisibleImages(int scrollY) {
        // A child is loaded when its top is at or above screen height plus scrollY; for example,
        // with a screen height of 2000 and scrollY 500, every idle picture child whose top is 2500
        // or less loads, including those above the viewport.
        int overY = DensityUtils.getScreenHeight(getContext()) + scrollY;
        for (int i = 0; i < textItems.size(); i++) {
            SNBTextItem item = textItems.get(i);
            if ((item.getType() == 1003
                    || item.getType() == 1002)
                    && item.getResourseState() == 0) {
                View view = getChildAt(i);
                if (view != null) {
                    // Posted so that getTop is read after pending layout; loadIfVisible checks the
                    // state again because another load may have started before the post runs.
                    view.post(() -> loadIfVisible(view, overY, item));
                }
            }
        }
    }

    private void loadIfVisible(View view, int overY, SNBTextItem item) {
        if (view.getTop() <= overY
                && item.getResourseState() == 0) {
            loadImage(view, item);
        }
    }

    // 加载图片
    private void loadImage(View contentView, SNBTextItem item) {
        // Fetches the still image, or for a GIF its thumbnail, into status_image_item; success
        // goes to onImageLoaded and failure to onImageLoadFailed.
        String url = item.getUrl();

        // 快讯模式下 GIF 直接加载动图
        if (news && StatusUtil.isGif(url)) {
            loadGif(contentView, item);
            return;
        }

        final View reloadLayout = contentView
                .findViewById(R.id.reload_image);
        final ImageView contentImageView = (ImageView) contentView
                .findViewById(R.id.status_image_item);

        // Paired with the decrement in onImageLoaded or onImageLoadFailed.
        loadingCount++;

        // 1: 加载中
        item.setResourseState(1);
        // GIF 使用 custom300 缩略图, 其他图片使用 custom660 尺寸
        if (StatusUtil.isGif(url)) {
            // For GIFs, everything from the last '!' is dropped and "!custom300.jpg" is appended:
            // "x.gif!a.jpg" and "x.gif" both become "x.gif!custom300.jpg".
            if(url.contains("!")){
                url = url.substring(0,url.lastIndexOf('!'));
            }
            url = String.format(Locale.CHINA, "%s%s", url,"!custom300.jpg");
        } else if (url.contains(".jpg!") || url.contains(".jpeg!") || url.contains(".png!")) {
            // Only JPEG or PNG URLs that already carry a '!' suffix are rewritten, for example
            // "x.png!b" to "x.png!custom660.jpg"; all other URLs load unchanged.
            url = url.substring(0, url.lastIndexOf('!'));
            url = String.format(Locale.CHINA, "%s!custom660.jpg", url);
        }

        contentImageView.setImageDrawable(ResourceUtil.getDrawable(defaultLogoRes));

        ImageRequest2 imageRequest = new ImageRequest2().url(url);
        // Without a known size the request is sent with no size hint.
        if (item.getPicSize() != null) {
            imageRequest.size((int) item.getPicSize().getWidth(),
                    (int) item.getPicSize().getHeight());
        }
        // Adding the request to the set lets render and onDetachedFromWindow cancel it before it
        // calls back into a removed view.
        disposables.add(
                ImageLoader.INSTANCE.load(imageRequest)
                        .subscribe(bitmap -> onImageLoaded(reloadLayout, contentImageView, item, contentView, bitmap), e -> onImageLoadFailed(contentImageView, reloadLayout, e)));

    }

    private void onImageLoaded(View reloadLayout, ImageView contentImageView, SNBTextItem item, View contentView, Bitmap bitmap) throws Exception {
        reloadLayout.setVisibility(View.GONE);
        contentImageView.setVisibility(View.VISIBLE);

        // State 2 is what enables the placeholder tap that starts the animated GIF load.
        item.setResourseState(2);

        setScaledBitmap(contentImageView, bitmap, item.getPicSize());

        // 尺寸为 2:1 时按实际图片尺寸重新计算
        boolean isV2 = item.getPicSize() != null && item.getPicSize().getWidth() == 2f && item.getPicSize().getHeight() == 1f;
        // With no size, resizeView had used the default height of width/2, so the view is resized
        // to the bitmap's own ratio.
        if (item.getPicSize() == null || isV2) {
            resizeView(contentView, new PicSize(bitmap.getWidth(), bitmap.getHeight()));
        }

        loadingCount--;
    }

    private void onImageLoadFailed(ImageView contentImageView, View reloadLayout, Throwable e) throws Exception {
        // The state stays 1, so loadVisibleImages skips this item until the reload button or a
        // detach resets it.
        contentImageView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
        loadingCount--;
    }

    /**
     * Assigns sizes only when the number of non-text items equals the number of sizes: 3 pictures
     * and 2 sizes assign nothing. When the counts match, the sizes pair with the pictures in
     * order. Any type other than 1001 counts as a picture here.
     */
    private void assignPicSizes(List<SNBTextItem> items, List<PicSize> picSizes) {
        if (items == null || picSizes == null) {
            return;
        }

        int count = 0;

        // 1001: 文字
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() != 1001) {
                count++;
            }
        }

        if (count != picSizes.size()) {
            return;
        }

        int j = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() != 1001 && j < picSizes.size()) {
                items.get(i).setPicSize(picSizes.get(j));
                j++;
            }
        }
    }

    private void setPlaceholder(ImageView placeholderView, PicSize picSize) {
        // The theme's logo placeholder is set first and is replaced by the logo-free one for small
        // images.
        placeholderView.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_default_logo, getContext().getTheme()));

        if (picSize != null && picSize.isSmallImage()) {
            placeholderView.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_default_without_logo, getContext().getTheme()));
        }
    }

    /**
     * The width is the screen width minus 32dp; the height keeps picSize's ratio, or is width/2
     * when there is no size. For example, a 1080px screen at density 3 gives width 984; an 800x600
     * size then gives height 738, and no size gives 492. A 20dp top margin separates the child
     * from the one above.
     */
    private void resizeView(View contentView, PicSize picSize) {
        if (contentView == null) {
            return;
        }
        int padding = (int) DensityUtils.dp2px(32f);
        int width = DensityUtils.getScreenWidth(getContext()) - padding;
        int height = width / 2;

        if (picSize != null) {
            height = (int) (width * picSize.getHeight() / picSize.getWidth());
        }

        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();

        layoutParam.width = width;
        layoutParam.height = height;

        layoutParam.setMargins(0, (int) DensityUtils.dp2px(20), 0, 0);

        contentView.setLayoutParams(layoutParam);
    }

    private void setScaledBitmap(ImageView informationImage, Bitmap bitmap,
                                 PicSize picSize) {
        try {
            Matrix matrix = new Matrix();
            float scaleFactor = computeScale(bitmap.getWidth(),
                    bitmap.getHeight());

            // Empty bitmaps and non-positive scales skip the matrix and show the bitmap as loaded;
            // the width check also keeps the infinite scale from a zero width out.
            if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0
                    && scaleFactor > 0) {
                matrix.postScale(scaleFactor, scaleFactor);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Minimum sizes are cleared so the view can shrink to the bitmap.
            informationImage.setMinimumHeight(0);
            informationImage.setMinimumWidth(0);

            informationImage.setImageBitmap(bitmap);

        } catch (Exception e) {
            // Any exception from scaling is logged, and the drawable set earlier stays in place.
            LogManager.instance.error(e);
        }
    }

    private void loadGif(View gifView, SNBTextItem item) {
        NetImageView netImageView = (NetImageView) gifView
                .findViewById(R.id.status_image_item_gif);
        ImageView placeholderView = (ImageView) gifView.findViewById(R.id.status_image_item);
        ImageView gifTagView = (ImageView) gifView.findViewById(R.id.status_gif_tag);
        ProgressBar loadingProgress = (ProgressBar) gifView.findViewById(R.id.progress);

        // State 3 blocks repeated taps while the animated GIF loads.
        String gifUrl = StatusUtil.getGifUrl(item.getUrl());
        // 3: GIF 加载中
        item.setResourseState(3);
        loadingProgress.setVisibility(View.VISIBLE);
        netImageView.setAutoPlay(true);
        netImageView.setTransformer(new SizedTransformer(0, 0));
        netImageView.setListener(new NetImageView.LoadListener() {
            @Override
            public void onLoaded(@Nullable Integer width, @Nullable Integer height, boolean isNow) {
                loadingProgress.setVisibility(View.GONE);
                gifTagView.setVisibility(View.GONE);
                item.setResourseState(4);
                // The placeholder is hidden 200ms later, leaving the animated view visible; in
                // news mode the child is also resized to the GIF's reported size.
                placeholderView.postDelayed(() -> hideView(placeholderView), 200);
                if (news) {
                    resizeView(gifView, new PicSize(width, height));
                }
            }

            private static void hideView(ImageView view) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(@Nullable Throwable e) {
                // The state goes back to 0 so a later loadVisibleImages pass can start over; only
                // the progress bar is hidden, and the placeholder stays visible.
                item.setResourseState(0);
                loadingProgress.setVisibility(View.GONE);
            }
        });
        netImageView.load(gifUrl);
    }

    // 等比例压缩，高度不超过 maxImageHeight
    private float computeScale(int imageWidth, int imageHeight) {

        // The available width is the screen width minus 32dp, so 984px gives a scale of 2.0 for a
        // 492x2000 bitmap and a height of 4000. If maxImageHeight were 3000, the scale would drop
        // to 1.5. Widths up to 48 use 3x, so 40x40 becomes 120x120 unless the height cap lowers
        // it.
        int padding = (int) DensityUtils.dp2px(32f);
        float scaleWidth = ((float) (DensityUtils.getScreenWidth(getContext()) - padding))
                / imageWidth;

        // 宽度不超过48px的小图,放大3倍显示
        if (imageWidth <= 48) {
            scaleWidth = 3f;
        }

        if (scaleWidth * imageHeight > maxImageHeight) {
            scaleWidth = (float) maxImageHeight / imageHeight;
        }

        return scaleWidth;
    }

    private String getAllImageUrls() {
        // Returns a comma-separated list with a trailing comma, such as "u1,u2,", or an empty
        // string when there are no pictures.
        String imageUrls = "";
        for (SNBTextItem item : textItems) {
            if (item.getType() == 1002
                    || item.getType() == 1003) {
                imageUrls = String.format(Locale.CHINA, "%s%s,", imageUrls, item.getUrl());
            }
        }

        return imageUrls;
    }
}
