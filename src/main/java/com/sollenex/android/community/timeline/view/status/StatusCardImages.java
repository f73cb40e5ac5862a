/*
 * Shows a status's pictures inside a timeline card. bindStatus splits the comma-separated pic
 * field into picUrls and picks one of three layouts: a single sized image, up to three fixed
 * slots, or a grid filled by ImageGridAdapter. Each slot or cell goes through bindImageItem, which
 * rewrites the URL to a resized or thumbnail form, stores it in the slot's tag and back into
 * picUrls, and sets a GIF, long-image or "N+" label. The shared click listener reports a tracking
 * event and opens the image browser with the rewritten picUrls and the on-screen positions of the
 * shown slots. setRetweet has to be called before bindStatus, because the retweet flag chooses the
 * single-image path.
 */
package com.sollenex.android.community.timeline.view.status;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppConstants;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.adapter.ImageGridAdapter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.util.TextFormatter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 时间线页面,帖子卡片里的,转发卡片里的图片都用这个类
 */
public class StatusCardImages extends FrameLayout {

    /**
     * Kept for inflating, theme lookups and starting the image browser from the click listener.
     */
    private Context context;
    private View contentView;

    /**
     * Disposed in onDetachedFromWindow.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The status last accepted by bindStatus; the binders and the click listener read it, so they
     * rely on bindStatus having run with a non-empty pic field.
     */
    private Status status;
    /**
     * Chooses showSingleImageWithSize over showSingleImage, and adds is_retweet to the click
     * event.
     */
    private boolean retweet = false;
    @BindView(R.id.status_single_image_layout)
    FrameLayout statusSingleImageLayout;
    @BindView(R.id.status_single_image)
    NetImageView statusSingleImage;
    @BindView(R.id.status_single_image_tag)
    TextView statusSingleImageTag;
    @BindView(R.id.status_image_layout_1)
    FrameLayout statusImageLayout1;
    @BindView(R.id.status_image_1)
    NetImageView statusImage1;
    @BindView(R.id.status_image_tag_1)
    TextView statusImageTag1;
    @BindView(R.id.status_image_layout_2)
    FrameLayout statusImageLayout2;
    @BindView(R.id.status_image_2)
    NetImageView statusImage2;
    @BindView(R.id.status_image_tag_2)
    TextView statusImageTag2;
    @BindView(R.id.status_image_layout_3)
    FrameLayout statusImageLayout3;
    @BindView(R.id.status_image_3)
    NetImageView statusImage3;
    @BindView(R.id.status_image_tag_3)
    TextView statusImageTag3;
    @BindView(R.id.gv_images)
    NoScrollNoTouchGridView gvImages;
    @BindView(R.id.view_placeholder)
    View viewPlaceholder;
    /**
     * Lets ImageGridAdapter bind each grid cell through the same bindImageItem as the fixed slots,
     * so cells get the same URL rewriting, labels and click handling.
     */
    private ImageGridAdapter.OnImageShowListener imageCallback = (frameLayout, imageView, textView, image, position) -> StatusCardImages.this.bindImageItem(frameLayout, imageView, textView, image, position);

    /**
     * Split from the pic field; bindImageItem overwrites each bound index with its rewritten URL,
     * and the click listener passes the whole array to the image browser.
     */
    private String[] picUrls;

    public StatusCardImages(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardImages(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The content is added before ButterKnife.bind because the binding looks up ids inside the
     * added layout.
     */
    public StatusCardImages(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated without a parent so the MATCH_PARENT params given to addView are the ones used.
        contentView = LayoutInflater.from(context).inflate(R.layout.card_images_view, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * Read by bindStatus, so it must be set first for a reused card.
     */
    public void setRetweet(boolean isRetweet) {
        this.retweet = isRetweet;
    }

    /**
     * Order of checks: one URL with a single-image size goes to the single-image path; otherwise a
     * multi-pic status goes to the grid; otherwise two or more URLs fill the fixed slots; a lone
     * URL without size is hidden. Null status or empty pic also hides the view. Example: "a,b,c,d"
     * without the multi-pic flag shows a, b, c and puts "1+" on the third slot.
     */
    public void bindStatus(final Status status) {
        if (status != null && !TextUtils.isEmpty(status.getPic())) {
            this.setVisibility(VISIBLE);
            this.status = status;

            // Any exception is logged and dropped, leaving the child views as far as binding got.
            try {
                picUrls = status.getPic().split(",");

                if (picUrls.length == 1 && StatusUtil.getSingleImageSize(status) != null) {
                    // 只有单张图片存在pic_size字段这个时候需要按照pic_size指定的大小调整ui
                    if (retweet) {
                        showSingleImageWithSize(picUrls);
                    } else {
                        showSingleImage(picUrls[0]);
                    }
                } else if (status.getIsSsMultiPic()) {
                    // 显示不规则矩阵
                    showGridImages(picUrls);
                } else if (picUrls.length > 1) {
                    // 9宫格的不做大小处理
                    showImageLayouts(picUrls);
                } else {
                    this.setVisibility(GONE);
                }
            } catch (Exception e) {
                LogManager.INSTANCE.error(e);
            }
        } else {
            this.setVisibility(GONE);
        }
    }

    /**
     * Retweet single image. The size comes from the JSON pic_size string when present, else the
     * first picSizes entry. Only a portrait size (width below height) is laid out here; a
     * landscape, square or missing size falls back to showImageLayouts, which puts the one URL in
     * slot 1.
     */
    private void showSingleImageWithSize(String[] picUrls) {
        statusImageLayout1.setVisibility(GONE);
        statusImageLayout2.setVisibility(GONE);
        statusImageLayout3.setVisibility(GONE);
        gvImages.setVisibility(View.GONE);

        statusSingleImageLayout.setVisibility(VISIBLE);
        viewPlaceholder.setVisibility(GONE);

        PicSize picSize = null;
        if (status.getPicSize() != null && !TextUtils.isEmpty(status.getPicSize().toString())) {
            Gson gson = new Gson();

            picSize = gson.fromJson(status.getPicSize(), PicSize.class);
        } else if (status.getPicSizes() != null && status.getPicSizes().size() != 0) {
            picSize = status.getPicSizes().get(0);
        }

        if (picSize != null && picSize.getWidth() < picSize.getHeight()) {
            ViewGroup.LayoutParams layoutParams = statusSingleImage.getLayoutParams();
            layoutParams = StatusUtil.applyPicSize(layoutParams, picSize);
            statusSingleImage.setLayoutParams(layoutParams);
            statusSingleImage.setImageScaleType(2);

            String realPic = picUrls[0];
            // Here the tag keeps the original URL and picUrls is left unchanged, unlike
            // bindImageItem.
            statusSingleImageLayout.setTag(realPic);
            boolean gif = StatusUtil.isGifUrl(realPic);
            // A long image gets the portrait thumbnail (wide is false); any other picture gets the
            // custom-size URL.
            boolean longImage = StatusUtil.isLongImage(status, 0);
            statusSingleImageLayout.setOnClickListener(clickListener);

            String newUrl = longImage ? buildThumbUrl(realPic, false) : buildCustomUrl(realPic, gif, true);
            statusSingleImage.loadImage(newUrl);

            // The label shows GIF first, then the long-image text, and is hidden otherwise.
            statusSingleImageTag.setVisibility(VISIBLE);
            if (gif) {
                statusSingleImageTag.setText(AppConstants.gifFormat);

            } else if (longImage) {
                statusSingleImageTag.setText(AppConstants.longImageLabel);

            } else {
                statusSingleImageTag.setVisibility(GONE);

            }
        } else {
            // 不支持的单图大小细节直接按照规则矩阵或者9宫格处理
            showImageLayouts(picUrls);
        }
    }

    /**
     * Non-retweet single image; passing true sends bindImageItem into its pic_size branch.
     */
    private void showSingleImage(String url) {
        statusImageLayout1.setVisibility(GONE);
        statusImageLayout2.setVisibility(GONE);
        statusImageLayout3.setVisibility(GONE);
        gvImages.setVisibility(View.GONE);

        statusSingleImageLayout.setVisibility(VISIBLE);
        viewPlaceholder.setVisibility(GONE);

        bindSingleImageItem(statusSingleImageLayout, statusSingleImage, statusSingleImageTag, url, true);
    }

    /**
     * Unused slots become INVISIBLE rather than GONE, so the shown slots keep their places in the
     * row. With more than three URLs only the first three are bound.
     */
    private void showImageLayouts(String[] pics) {
        statusSingleImageLayout.setVisibility(GONE);
        gvImages.setVisibility(View.GONE);

        viewPlaceholder.setVisibility(View.GONE);

        if (pics.length == 1) {
            statusImageLayout1.setVisibility(VISIBLE);
            statusImageLayout2.setVisibility(View.INVISIBLE);
            statusImageLayout3.setVisibility(View.INVISIBLE);
            bindImageItem(statusImageLayout1, statusImage1, statusImageTag1, pics[0], 0);

        } else if (pics.length == 2) {
            statusImageLayout3.setVisibility(View.INVISIBLE);
            statusImageLayout1.setVisibility(View.VISIBLE);
            statusImageLayout2.setVisibility(View.VISIBLE);
            bindImageItem(statusImageLayout1, statusImage1, statusImageTag1, pics[0], 0);
            bindImageItem(statusImageLayout2, statusImage2, statusImageTag2, pics[1], 1);

        } else if (pics.length >= 3) {
            statusImageLayout1.setVisibility(VISIBLE);
            statusImageLayout2.setVisibility(VISIBLE);
            statusImageLayout3.setVisibility(VISIBLE);
            bindImageItem(statusImageLayout1, statusImage1, statusImageTag1, pics[0], 0);
            bindImageItem(statusImageLayout2, statusImage2, statusImageTag2, pics[1], 1);
            bindImageItem(statusImageLayout3, statusImage3, statusImageTag3, pics[2], 2);

        }
    }

    /**
     * Passes false so the full bindImageItem takes its multi-image branch.
     */
    private void bindImageItem(FrameLayout frameLayout, NetImageView netImageView, TextView tags, String
            image, int index) {
        bindImageItem(frameLayout, netImageView, tags, image, false, index);
    }

    /**
     * Two or four pictures get two columns and the placeholder is shown; any other count gets
     * three columns. Cells are bound through imageCallback as the adapter creates them.
     */
    public void showGridImages(String[] pics) {
        statusSingleImageLayout.setVisibility(GONE);
        statusImageLayout1.setVisibility(GONE);
        statusImageLayout2.setVisibility(GONE);
        statusImageLayout3.setVisibility(GONE);
        gvImages.setVisibility(View.VISIBLE);
        gvImages.setFocusable(false);

        // 保持宫格对齐
        if (pics.length == 4 || pics.length == 2) {
            viewPlaceholder.setVisibility(View.VISIBLE);
            gvImages.setNumColumns(2);

        } else {
            viewPlaceholder.setVisibility(View.GONE);
            gvImages.setNumColumns(3);
        }

        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, pics, imageCallback);
        gvImages.setAdapter(imageGridAdapter);

    }

    /**
     * The single image always uses index 0.
     */
    private void bindSingleImageItem(FrameLayout layout, NetImageView imageView, TextView tags, String
            url, boolean displayLowQulityImage) {
        bindImageItem(layout, imageView, tags, url, displayLowQulityImage, 0);
    }

    /**
     * Computes the GIF flag from the URL and the long-image flag from the status at this index,
     * then rewrites the URL according to the single or multi mode before loading and labeling.
     */
    private void bindImageItem(FrameLayout layout, NetImageView imageView, TextView tags, String
            url, boolean displayLowQulityImage, int index) {
        //普通图片
        boolean gif = StatusUtil.isGifUrl(url);
        boolean longImage = StatusUtil.isLongImage(status, index);

        layout.setOnClickListener(clickListener);

        String newUrl = buildCustomUrl(url, gif, displayLowQulityImage);
        // Single image with a JSON pic_size: a long picture gets a thumbnail oriented by width
        // over height and a fixed box from bindSingleImageView; any other picture is sized to
        // pic_size and loaded behind the default logo.
        if (displayLowQulityImage) {
            // 单图
            if (status.getPicSize() != null && !TextUtils.isEmpty(status.getPicSize().toString())) {
                Gson gson = new Gson();

                PicSize picSize = gson.fromJson(status.getPicSize(), PicSize.class);
                // 按照pic_size的宽高来显示
                longImage = StatusUtil.isLongPic(picSize);
                if (longImage) {
                    newUrl = buildThumbUrl(url, picSize.getWidth() > picSize.getHeight());
                    boolean isGif = StatusUtil.isGifUrl(url);
                    bindSingleImageView(newUrl, isGif, statusSingleImage);
                } else {
                    applyPicSize(imageView, picSize);
                    loadImage(imageView, newUrl);
                }
            } else {
                // 处理没有pic_size字段的时候
                if (longImage) {
                    // 长图
                    newUrl = buildThumbUrl(url, StatusUtil.isWide(status, 0));
                    boolean isGif = StatusUtil.isGifUrl(url);
                    bindSingleImageView(newUrl, isGif, statusSingleImage);
                } else if (status.getPicSizes() != null && status.getPicSizes().size() > 0) {
                    // 此情况存在9宫格多图片的pic_size，所以这里要区分判断
                    applyPicSize(imageView, status.getPicSizes().get(0));
                    loadImage(imageView, newUrl);
                }
            }
        } else {
            // 多图(9宫格)
            imageView.setImageScaleType(2);
            // In the slots and grid, a long picture gets a thumbnail oriented by isWide for its
            // own index.
            if (longImage) {
                newUrl = buildThumbUrl(url, StatusUtil.isWide(status, index));
            }
            imageView.setImageScaleType(0);
            // Requests the image at the view's size from its last measure pass.
            imageView.loadImageWithSize(newUrl, imageView
                    .getMeasuredWidth(), imageView.getMeasuredHeight());
        }
        // The tag and the picUrls entry get the same URL, so the current URL the click listener
        // reads appears in the list it passes. Only in-range indices are written.
        layout.setTag(newUrl);
        if (index < picUrls.length) {
            picUrls[index] = newUrl;
        }

        // 图片标签
        tags.setVisibility(View.VISIBLE);
        // "N+" on the third fixed slot counts pictures not shown and wins over the GIF and long
        // labels; five URLs give "2+". The grid never shows it.
        if (picUrls.length > 3 && index == 2 && !status.getIsSsMultiPic()) {
            tags.setText(String.format(Locale.CHINA, "%d+", picUrls.length - 3));

        } else if (gif) {
            tags.setText(AppConstants.gifFormat);

        } else if (longImage) {
            tags.setText(AppConstants.longImageLabel);

        } else {
            tags.setVisibility(GONE);

        }
    }

    /**
     * Shows the theme's default logo at the view's current size first, then starts loading the
     * real URL over it.
     */
    private void loadImage(NetImageView imageView, String url) {
        imageView.loadResource(ResourceUtil.getThemeResourceId(R.attr
                .attr_default_logo, context.getTheme()), imageView.getWidth(), imageView.getHeight());
        imageView.loadImage(url);
    }

    /**
     * Resizes the view by StatusUtil.applyPicSize before loading.
     */
    private void applyPicSize(NetImageView imageView, PicSize picSize) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams = StatusUtil.applyPicSize(layoutParams, picSize);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageScaleType(2);
    }

    /**
     * Fixed box for long single images. The size source is the first picSizes entry, else the JSON
     * pic_size; with neither, it returns after setting only the tag and click listener. A portrait
     * or square size gives 135x180 dp, a landscape one 180x120 dp.
     */
    private void bindSingleImageView(String newUrl, boolean isGif, NetImageView imageView) {
        statusSingleImageLayout.setTag(newUrl);

        statusSingleImageLayout.setOnClickListener(clickListener);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        PicSize picSize;
        if (status.getPicSizes() != null && status.getPicSizes().size() != 0) {
            picSize = status.getPicSizes().get(0);
        } else if (status.getPicSize() == null) {
            return;
        } else {
            Gson gson = new Gson();

            picSize = gson.fromJson(status.getPicSize(), PicSize.class);
        }

        if (picSize != null) {
            if (picSize.getHeight() >= picSize.getWidth()) {
                layoutParams.width = (int) DensityUtils.dpToPx(135);
                layoutParams.height = (int) DensityUtils.dpToPx(180);

            } else {
                layoutParams.width = (int) DensityUtils.dpToPx(180);
                layoutParams.height = (int) DensityUtils.dpToPx(120);
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setImageScaleType(2);
            imageView.loadImage(newUrl);

            statusSingleImageTag.setVisibility(VISIBLE);
            // Only GIF or long-image text is used here, since this is called just for long
            // pictures.
            if (isGif) {
                statusSingleImageTag.setText(AppConstants.gifFormat);
            } else {
                statusSingleImageTag.setText(AppConstants.longImageLabel);

            }
        }
    }

    /**
     * Returns the input when it or its base form from StatusUtil.toBaseUrl is empty; otherwise
     * appends the fixed custom-size suffix.
     */
    private String buildCustomUrl(String url, boolean gif, boolean displayLowQulityImage) {
        // 加载自定义大小
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String newUrl = StatusUtil.toBaseUrl(url);
        if (TextUtils.isEmpty(newUrl)) {
            return url;
        }
        newUrl += "!custom660.jpg";

        return newUrl;
    }

    /**
     * Appends the 450x300 suffix when wide and 300x450 otherwise; an empty input is returned
     * unchanged.
     */
    private String buildThumbUrl(String url, boolean wide) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String newUrl = StatusUtil.toBaseUrl(url);
        // 加载缩略图
        if (wide) {
            newUrl += "!w450x300.jpg";
        } else {
            newUrl += "!h300x450.jpg";
        }

        return newUrl;
    }

    /**
     * Shared by every slot and cell. It reports the status id, source and, for retweets,
     * is_retweet, then opens the browser at the clicked view's tag URL with all of picUrls, the
     * original sizes and the slot positions.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackEvent eventData = new TrackEvent(1000, 43);
            eventData.addProperty("id", String.valueOf(status.getStatusId()));
            eventData.addProperty("source", status.getFrom());
            if (retweet) {
                eventData.addProperty("is_retweet", "true");
            }
            EventFacade.report(eventData);
            String current_url = (String) v.getTag();
            ImageBrowse.Companion.fromContext(context)
                    .builder()
                    .setCurrentUrl(current_url)
                    .setUrl(TextFormatter.join(picUrls, ","))
                    .setPositions(getImagePositions())
                    .setOriginSizes(status.getPicSizes())
                    .setAnimResIds(R.anim.default_fade_in, 0)
                    .start();
        }
    };

    /**
     * Gives one position for the visible single frame, one per existing grid child for multi-pic,
     * or the first up to three slots otherwise. Five URLs in slots give three positions. No URLs
     * give an empty list.
     */
    private ArrayList<ImageViewPosition> getImagePositions() {
        ArrayList<ImageViewPosition> imagePositions = new ArrayList<>();

        if (picUrls.length == 0) {
            return imagePositions;
        }

        // 根据不同的布局给予控件位置
        if (picUrls.length == 1 && statusSingleImageLayout.getVisibility() == VISIBLE) {
            imagePositions.add(getImagePosition(picUrls[0], statusSingleImageLayout));
        } else if (status.getSsMultiPic()) {
            for (int i = 0; i < picUrls.length; i++) {
                // gridview里的子控件可能为空
                if (gvImages.getChildAt(i) != null) {
                    imagePositions.add(getImagePosition(picUrls[i], gvImages.getChildAt(i)));
                }
            }
        } else {
            imagePositions.add(getImagePosition(picUrls[0], statusImageLayout1));
            if (picUrls.length >= 2) {
                imagePositions.add(getImagePosition(picUrls[1], statusImageLayout2));
            }
            if (picUrls.length >= 3) {
                imagePositions.add(getImagePosition(picUrls[2], statusImageLayout3));
            }
        }

        return imagePositions;
    }

    /**
     * Screen coordinates plus the view's current size.
     */
    private ImageViewPosition getImagePosition(String url, View targetView) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        return new ImageViewPosition(url, location[0], location[1], targetView.getWidth(), targetView
                .getHeight());
    }

    /**
     * Releases the composite's subscriptions when the card leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
