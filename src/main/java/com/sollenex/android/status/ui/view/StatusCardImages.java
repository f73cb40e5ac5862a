/*
 * Shows the pictures of one status in a feed card, using one of three arrangements: a single sized
 * image, a row of up to three fixed slots, or a grid. bind() reads the status's comma-separated
 * picture list, picks the arrangement, rebuilds the urls list of thumbnail URLs and tags each
 * clicked container with its own URL. A click then turns the urls list, the tag and the on-screen
 * positions of the visible views into a request for the full-screen image browser. The browser is
 * opened either directly or through a dispatcher message. bind() must run before
 * setPublicTimeline() or any click, because each of these reads the status and urls that bind()
 * stores.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rensara.framework.image.view.NetImageView;
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.adapter.StatusImageGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class StatusCardImages extends FrameLayout {
    private View rootView;

    @BindView(R.id.status_image_layout_1)
    FrameLayout statusImageLayout1;
    @BindView(R.id.status_image_1)
    NetImageView statusImage1;
    @BindView(R.id.status_image_gif_1)
    ImageView statusImageGif1;
    @BindView(R.id.status_image_layout_2)
    FrameLayout statusImageLayout2;
    @BindView(R.id.status_image_2)
    NetImageView statusImage2;
    @BindView(R.id.status_image_gif_2)
    ImageView statusImageGif2;

    @BindView(R.id.status_image_layout_3)
    FrameLayout statusImageLayout3;
    @BindView(R.id.status_image_3)
    NetImageView statusImage3;
    @BindView(R.id.status_image_gif_3)
    ImageView statusImageGif3;
    @BindView(R.id.gv_images)
    NoScrollNoTouchGridView gvImages;
    @BindView(R.id.view_placeholder)
    View viewPlaceholder;
    @BindView(R.id.status_single_image_layout)
    FrameLayout statusSingleImageLayout;
    @BindView(R.id.status_single_image)
    NetImageView statusSingleImage;
    @BindView(R.id.status_single_image_gif)
    ImageView statusSingleImageGif;

    private Status status;

    private Context context;
    private MessageDispatcher msgDispatcher;
    /**
     * Thumbnail URLs in display order, later handed to the image browser; recreated on every
     * bind() and appended to by bindImageLayout, showImageGrid and the click listener.
     */
    private ArrayList<String> urls;

    public StatusCardImages(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardImages(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardImages(@NonNull Context context, @Nullable AttributeSet attrs,
                            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated without a parent and then added below, so it fills this
        // FrameLayout whatever layout params its XML root declares.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_image_layout, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Fills the @BindView fields from this view's hierarchy; they stay null until this has
        // run.
        ButterKnife.bind(this);
    }

    public void bind(Status status) {
        // A fresh list is made before anything else so URLs from a previously bound status do not
        // leak into this one.
        urls = new ArrayList<>();
        try {
            this.status = status;
            String[] cardShowURLs = getCardShowURLs();
            if (cardShowURLs == null || cardShowURLs.length == 0) {
                this.setVisibility(GONE);
                return;
            } else {
                this.setVisibility(VISIBLE);
            }
            // One URL goes to the single-image layout only when the helper reports a size for it;
            // otherwise it falls through to the multi-picture check.
            if (cardShowURLs.length == 1 && CommentImageUtil.getSingleImageSize(status) != null) {
                showSingleImage(cardShowURLs[0]);
            } else {
                // A multi-picture status always uses the grid, whatever its count. Any other
                // status, with one to three URLs here, uses the fixed slots.
                if (status.getSsMultiPic()) {
                    showImageGrid(cardShowURLs);
                } else if (cardShowURLs.length >= 1) {
                    showMultiImageLayouts(cardShowURLs);
                } else {
                    this.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            // Any exception while binding is only logged, so the card may stay partly bound rather
            // than crash the list.
            Logger.logError(e);
        }
    }

    public void showImageGrid(String[] urlList) {
        statusSingleImageLayout.setVisibility(GONE);
        statusImageLayout3.setVisibility(GONE);
        statusImageLayout1.setVisibility(GONE);
        statusImageLayout2.setVisibility(GONE);
        gvImages.setVisibility(VISIBLE);
        gvImages.setFocusable(false);
        // Example: 4 pictures give a 2x2 grid and 2 pictures a single row of two, both with the
        // placeholder shown; 3, 5 or 9 pictures use three columns with no placeholder.
        if (urlList.length == 4 || urlList.length == 2) {
            viewPlaceholder.setVisibility(VISIBLE);
            gvImages.setNumColumns(2);
        } else {
            viewPlaceholder.setVisibility(GONE);
            gvImages.setNumColumns(3);
        }
        // The adapter calls back into adapterCallback for each cell, so every grid cell is bound
        // by bindImageLayout with its own position.
        adapter = new StatusImageGridAdapter(context, urlList, adapterCallback);

        gvImages.setAdapter(adapter);
        // The browser URL list is built here in full for the grid; bindImageLayout skips its own
        // insert for multi-picture statuses, so grid cells add no duplicates.
        for (int i = 0; i < urlList.length; i++) {
            String u;
            if (CommentImageUtil.isLongImage(status, i)) {
                u = buildGridUrl(urlList[i]);
            } else {
                u = buildDefaultUrl(urlList[i]);
            }
            urls.add(u);
        }
    }

    /**
     * Hides every other arrangement first so only the single-image container remains visible.
     */
    private void showSingleImage(String imageUrl) {
        gvImages.setVisibility(GONE);
        statusImageLayout3.setVisibility(GONE);
        statusImageLayout1.setVisibility(GONE);
        statusImageLayout2.setVisibility(GONE);
        statusSingleImageLayout.setVisibility(VISIBLE);
        viewPlaceholder.setVisibility(GONE);
        bindSingleImageLayout(statusSingleImageLayout, statusSingleImage, statusSingleImageGif, imageUrl, true);
    }

    private void showMultiImageLayouts(String[] urlList) {
        statusSingleImageLayout.setVisibility(GONE);
        gvImages.setVisibility(GONE);
        viewPlaceholder.setVisibility(View.GONE);
        // Unused slots are made INVISIBLE rather than GONE so they keep their space and the
        // visible slots keep the same width as in a three-picture row. Each slot's index is passed
        // on so the long-image check uses that picture's size entry.
        switch (urlList.length) {
            case 3:
                statusImageLayout1.setVisibility(VISIBLE);
                statusImageLayout2.setVisibility(VISIBLE);
                statusImageLayout3.setVisibility(VISIBLE);
                bindImageLayout(statusImageLayout1, statusImage1, statusImageGif1, urlList[0], false, 0);
                bindImageLayout(statusImageLayout2, statusImage2, statusImageGif2, urlList[1], false, 1);
                bindImageLayout(statusImageLayout3, statusImage3, statusImageGif3, urlList[2], false, 2);
                break;
            case 2:
                statusImageLayout3.setVisibility(View.INVISIBLE);
                statusImageLayout1.setVisibility(VISIBLE);
                statusImageLayout2.setVisibility(VISIBLE);
                bindImageLayout(statusImageLayout1, statusImage1, statusImageGif1, urlList[0], false, 0);
                bindImageLayout(statusImageLayout2, statusImage2, statusImageGif2, urlList[1], false, 1);
                break;
            case 1:
                statusImageLayout1.setVisibility(VISIBLE);
                statusImageLayout2.setVisibility(View.INVISIBLE);
                statusImageLayout3.setVisibility(View.INVISIBLE);
                bindImageLayout(statusImageLayout1, statusImage1, statusImageGif1, urlList[0], false, 0);
                break;
        }
    }

    /**
     * Splits the comma-separated picture field. Multi-picture statuses keep every entry; others
     * are cut to the first three. Example: "a,b,c,d,e" on a non-multi status gives [a, b, c].
     */
    private String[] getCardShowURLs() {
        String[] urlList = new String[0];
        if (status != null && !TextUtils.isEmpty(status.getPic())) {
            urlList = status.getPic().split(",");
        }
        if (status.getSsMultiPic()) {
            return urlList;
        }
        if (urlList.length > 3) {
            String[] urls = new String[3];
            for (int i = 0; i < 3; i++) {
                urls[i] = urlList[i];
            }
            return urls;
        }


        return urlList;
    }

    private void bindSingleImageLayout(FrameLayout layoutImage, NetImageView opImage, ImageView opGif, String opPic, boolean isSmallZoomIn) {
        bindImageLayout(layoutImage, opImage, opGif, opPic, isSmallZoomIn, 0);
    }

    /**
     * Picks the thumbnail URL, loads it into the image view and sets the badge overlay. The chosen
     * URL is stored as the container's tag for the click listener. For a non-multi status it is
     * also inserted into urls at this index.
     */
    private void bindImageLayout(FrameLayout layoutImage, NetImageView opImage, ImageView opGif, String opPic, boolean isSingle, int index) {
        boolean isGif = CommentImageUtil.isGif(opPic);
        boolean isLony = CommentImageUtil.isLongImage(status, index);
        layoutImage.setOnClickListener(clickListener);
        String url;
        // Default URL, replaced below when a long image or a multi-picture layout needs a
        // different thumbnail size.
        url = buildSingleUrl(opPic, isGif, isSingle);
        if (isSingle) {
            // With no stored size string, the long-image check uses the per-index size from the
            // helper. A normal image is sized from the first picSizes entry and is not loaded at
            // all when that list is empty.
            if (status.getPicSize() == null || TextUtils.isEmpty(status.getPicSize().toString())) {
                if (isLony) {
                    url = buildSizedUrl(opPic, CommentImageUtil.isWideImage(status, 0));
                    bindSingleImageGif(url, CommentImageUtil.isGif(opPic), statusSingleImage);
                } else {
                    if (status.getPicSizes() != null && status.getPicSizes().size() > 0) {
                        PicSize picSize = status.getPicSizes().get(0);
                        applyPicSize(opImage, picSize);
                        opImage.displayImage(url);
                    }
                }
            } else {
                // The stored size string is parsed as JSON into a PicSize, and that parsed size
                // decides again whether the image is long.
                PicSize picSize = new Gson().fromJson(status.getPicSize(), PicSize.class);
                isLony = CommentImageUtil.isLongPicSize(picSize);
                if (isLony) {
                    // A long picture wider than tall gets the w450x300 thumbnail; one that is
                    // taller or square gets h300x450.
                    boolean isW = picSize.getWidth() > picSize.getHeight();
                    url = buildSizedUrl(opPic, isW);
                    bindSingleImageGif(url, CommentImageUtil.isGif(opPic), statusSingleImage);
                } else {
                    applyPicSize(opImage, picSize);
                    opImage.displayImage(url);
                }
            }
        } else {
            opImage.setImageScaleType(2);
            if (status.getSsMultiPic()) {
                if (isLony) {
                    url = buildGridUrl(opPic);
                } else {
                    url = buildDefaultUrl(opPic);
                }
            } else {
                if (isLony) {
                    boolean isLonyHeight = CommentImageUtil.isWideImage(status, index);
                    url = buildSizedUrl(opPic, isLonyHeight);
                } else {
                    url = buildSingleUrl(opPic, isGif, false);
                }
            }
            opImage.setImageScaleType(0);
            // The image is requested at the view's current measured width and height.
            opImage.displayImageWithSize(url, opImage.getMeasuredWidth(), opImage.getMeasuredHeight());
        }

        // The click listener reads this tag back as the URL to open first in the browser.
        layoutImage.setTag(url);
        // index <= urls.size() keeps List.add(index, ...) within bounds. Example: after bind()
        // empties urls, the slots of a three-picture row add at 0, 1 and 2 in turn. Grid statuses
        // are skipped because showImageGrid has already filled urls.
        if (!status.getSsMultiPic() && !urls.contains(url) && index <= urls.size()) {
            urls.add(index, url);
        }
        // A GIF badge takes priority over the long-image badge when both apply.
        if (isGif) {//显示gif图
            opGif.setVisibility(VISIBLE);
            opGif.setImageResource(R.drawable.tag_review_gif);
        } else if (isLony) {
            opGif.setVisibility(VISIBLE);
            opGif.setImageResource(R.drawable.tag_long_img);
        } else {
            opGif.setVisibility(GONE);
        }
    }

    private void applyPicSize(NetImageView opImage, PicSize picSize) {
        // Replaces the view's layout params with ones sized from the picture's reported
        // dimensions.
        opImage.setLayoutParams(CommentImageUtil.applyPicSize(opImage.getLayoutParams(), picSize));
        opImage.setImageScaleType(2);
    }

    /**
     * 长图展示，需要根据返回的picSize大小来区分长短图
     */
    private void bindSingleImageGif(String url, boolean isGif, NetImageView opImage) {
        // Also sets the click tag and listener on the single container itself, since the caller's
        // tag is applied only after this returns.
        statusSingleImageLayout.setTag(url);
        statusSingleImageLayout.setOnClickListener(clickListener);
        ViewGroup.LayoutParams lp = opImage.getLayoutParams();
        PicSize picSize;
        // The size comes from the first picSizes entry if there is one, else from the JSON size
        // string. With neither, it returns before loading the image.
        if (status.getPicSizes() != null && status.getPicSizes().size() != 0) {
            picSize = status.getPicSizes().get(0);
        } else if (status.getPicSize() != null) {
            picSize = new Gson().fromJson(status.getPicSize(),
                    PicSize.class);
        } else {
            return;
        }

        if (picSize == null) {
            return;
        }
        // Tall or square pictures get a 100x150 dp box and wide ones a 150x100 dp box, each
        // converted to pixels.
        if (picSize.getHeight() >= picSize.getWidth()) {
            lp.width = (int) DisplayUtil.dpToPx((float) 100);
            lp.height = (int) DisplayUtil.dpToPx((float) 150);
        } else {
            lp.width = (int) DisplayUtil.dpToPx((float) 150);
            lp.height = (int) DisplayUtil.dpToPx((float) 100);
        }
        opImage.setLayoutParams(lp);
        opImage.setImageScaleType(2);
        opImage.displayImage(url);
        statusSingleImageGif.setVisibility(VISIBLE);
        if (isGif) {
            statusSingleImageGif.setImageResource(R.drawable.tag_review_gif);
        } else {
            statusSingleImageGif.setImageResource(R.drawable.tag_long_img);
        }
    }

    /**
     * @return 通用图片占位图id，兼容默认和夜间
     */
    private int getDefaultResId() {
        return ThemeManager.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
    }

    /**
     * 方图占位图，兼容夜间和默认
     */
    private int getSquareResId() {
        return ThemeManager.getInstance().isNightMode() ? R.drawable.album_default_img_night : R.drawable.album_default_img;
    }

    /**
     * An empty input, or a URL with no thumbnail prefix, comes back unchanged. Otherwise it
     * returns prefix + "!custom300.jpg", except prefix + "!345x210.jpg" for a GIF when isSingle is
     * false.
     */
    private String buildSingleUrl(String abUrl, boolean isGif, boolean isSingle) {
        if (TextUtils.isEmpty(abUrl)) {
            return abUrl;
        }
        String thumbnail = CommentImageUtil.getThumbnailPrefix(abUrl);
        if (TextUtils.isEmpty(thumbnail)) {
            return abUrl;
        } else {
            if (isSingle) {
                return thumbnail + "!custom300.jpg";
            }

            if (isGif) {
                return thumbnail + "!345x210.jpg";
            } else {
                return thumbnail + "!custom300.jpg";
            }
        }
    }

    /**
     * Grid thumbnails: GIFs use the 345x210 suffix and all other images the larger custom660
     * suffix.
     */
    private String buildGridUrl(String abUrl) {
        if (TextUtils.isEmpty(abUrl)) {
            return abUrl;
        }
        String thumbnail = CommentImageUtil.getThumbnailPrefix(abUrl);
        boolean isGif = CommentImageUtil.isGif(abUrl);
        if (isGif) {
            return thumbnail + "!345x210.jpg";
        } else {
            return thumbnail + "!custom660.jpg";
        }
    }

    /**
     * 根据图片大图大小构建显示的小图路径
     */
    private String buildSizedUrl(String abUrl, boolean isW) {
        if (TextUtils.isEmpty(abUrl)) {
            return abUrl;
        }
        String thumbnail = CommentImageUtil.getThumbnailPrefix(abUrl);
        if (isW) {
            return thumbnail + "!w450x300.jpg";
        } else {
            return thumbnail + "!h300x450.jpg";
        }
    }

    private String buildDefaultUrl(String abUrl) {
        if (TextUtils.isEmpty(abUrl)) {
            return abUrl;
        }
        String thumbnail = CommentImageUtil.getThumbnailPrefix(abUrl);
        return thumbnail + "!custom300.jpg";
    }


    /**
     * Subscriptions owned by this view; disposed when it leaves the window.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private StatusImageGridAdapter adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap records a tracking event before the browser opens.
            EventTracker.track(new TrackEvent(1000, 43));
            if (status != null && !TextUtils.isEmpty(status.getPic())) {
                String fullPics[] = status.getPic().split(",");
                // Appends the full picture entries that have no thumbnail yet. Example: urls holds
                // 3 thumbnails and the picture field has 5 entries, so entries 3 and 4 are added
                // and the browser can page to all 5. When urls is already longer, nothing is
                // added.
                if (fullPics.length >= urls.size()) {
                    urls.addAll(Arrays.asList(fullPics).subList(urls.size(), fullPics.length));
                }
            }
            String currentUrl = ((String) v.getTag());
            // With no dispatcher set, the browser is started directly from this view's context.
            // Otherwise the same data is sent as message 108 so the dispatcher's handler decides
            // how to show it.
            if (msgDispatcher == null) {
                ImageBrowse.Companion.fromContext(context)
                        .builder()
                        .setCurrentUrl(currentUrl)
                        .setUrl(TextFormatter.join(urls, ","))
                        .setPositions(getImagePositions())
                        .setOriginSizes(status.getPicSizes())
                        .setAnimResIds(R.anim.default_fade_in, 0)
                        .start();
            } else {
                // 108: show the large status image
                Message msg = new Message();
                msg.what = 108;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("extra_image_position", getImagePositions());
                bundle.putString("extra_current_url", currentUrl);
                bundle.putString("extra_urls", TextFormatter.join(urls, ","));
                msg.setData(bundle);
                msgDispatcher.sendMessage(msg);
            }
        }
    };

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Builds one screen rectangle per shown picture so the browser can animate from it, matching
     * the arrangement bind() chose.
     */
    private ArrayList<ImageViewPosition> getImagePositions() {
        ArrayList<ImageViewPosition> builders = new ArrayList<>();
        String[] urls = getCardShowURLs();

        if (urls.length == 0) {
            return builders;
        } else if (urls.length == 1) {
            // A single URL may be shown in the single-image container or in the first slot, so
            // whichever container is visible is measured.
            View singleView = statusSingleImageLayout.getVisibility() == VISIBLE
                    ? statusSingleImageLayout : statusImageLayout1;
            builders.add(createImagePosition(urls[0], singleView));
            return builders;
        }
        Status mStatus = status;
        if (mStatus.getSsMultiPic()) {
            for (int i = 0; i < urls.length; i++) {
                // Grid cells that do not exist as child views are skipped, so the list can be
                // shorter than the URL list.
                if (gvImages.getChildAt(i) != null) {
                    builders.add(createImagePosition(urls[i], gvImages.getChildAt(i)));
                }
            }
        } else {
            // The fixed-slot arrangement always has at least two URLs here, since the one-URL case
            // returned above.
            builders.add(createImagePosition(urls[0], statusImageLayout1));
            builders.add(createImagePosition(urls[1], statusImageLayout2));
            if (urls.length >= 3) {
                builders.add(createImagePosition(urls[2], statusImageLayout3));
            }
        }

        return builders;
    }

    @NonNull
    private ImageViewPosition createImagePosition(String url, View view) {
        int[] screenLocation = new int[2];
        // Positions are absolute screen coordinates, paired with the view's current size.
        view.getLocationOnScreen(screenLocation);
        return new ImageViewPosition(url, screenLocation[0], screenLocation[1],
                view.getWidth(), view.getHeight());
    }

    private StatusImageGridAdapter.ImageBinder adapterCallback = (flImg, ivImage, ivGif, url, position1)
            -> bindGridImageLayout(flImg, ivImage, ivGif, url, position1);

    private void bindGridImageLayout(FrameLayout flImg, NetImageView ivImage, ImageView ivGif, String url, int position) {
        bindImageLayout(flImg, ivImage, ivGif, url, false, position);
    }

    /**
     * Requires an earlier bind(), since the URL list comes from the stored status. It re-shows a
     * single URL in the single layout and forces the grid to three columns with no placeholder,
     * overriding the 2-column choice that showImageGrid made. The timeline is then passed to the
     * adapter, if one exists.
     */
    public void setPublicTimeline(PublicTimeline publicTimeline) {
        String[] urls = getCardShowURLs();

        if (urls.length == 1) {
            showSingleImage(urls[0]);
        }

        viewPlaceholder.setVisibility(View.GONE);
        gvImages.setNumColumns(3);

        if (adapter != null) {
            adapter.setPublicTimeline(publicTimeline);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing twice is avoided by checking first; after this, the composite drops any
        // subscription added to it later.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
