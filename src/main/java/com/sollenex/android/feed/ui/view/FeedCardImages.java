/*
 * Shows a status's comma-separated picture list inside a feed card as one of three layouts: one
 * large image, a row of up to three fixed cells, or a grid. bindStatus picks the layout from the
 * URL count, the multi-pic flag, the retweet flag and any stored size data. Each layout path hides
 * the other containers and routes every cell through bindImageItem, which builds a thumbnail URL,
 * loads it and sets the corner tag. bindImageItem also writes the URL it loaded back into
 * imageUrls. The shared click listener later hands those URLs and the on-screen cell positions
 * either to ImageBrowse or, when a MessageDispatcher is set, to that dispatcher. Call setRetweet
 * before bindStatus, and setMsgDispatcher before any click, for them to take effect.
 */
package com.sollenex.android.feed.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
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
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.AppConstants;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.android.base.util.CommentImageUtil;
import com.sollenex.android.base.util.DisplayUtil;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.common.imagebrowse.ImageBrowse;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;
import com.sollenex.business.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class FeedCardImages extends FrameLayout {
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
     * Split from status.getPic() in bindStatus. bindImageItem replaces entry index with the URL it
     * actually loaded, so later clicks browse those URLs. Its length also drives the "N+" overflow
     * label and getImagePositions.
     */
    private String[] imageUrls;

    private MessageDispatcher msgDispatcher;
    /**
     * Last status passed to bindStatus with a non-empty picture string. Every bind path and the
     * click listener read it, so none of them may run before a successful bind.
     */
    private Status status;
    private Context context;
    private String source;
    private View rootView;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Read only in bindStatus, for a single URL with a known single-image size: true routes to
     * showSingleImageWithSize, false to showSingleImage.
     */
    private boolean retweet = false;

    public FeedCardImages(@NonNull Context context) {
        this(context, null);
    }

    public FeedCardImages(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardImages(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated with no parent, so the explicit MATCH_PARENT params in addView apply.
        // ButterKnife.bind then resolves the annotated fields inside this added child.
        rootView = LayoutInflater.from(context).inflate(R.layout.card_images_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }


    public void setRetweet(boolean retweet) {
        this.retweet = retweet;
    }

    public void bindStatus(Status status, String source) {
        // A null status or an empty picture string hides the whole view and leaves the earlier
        // fields untouched.
        if (status == null || TextUtils.isEmpty(status.getPic())) {
            setVisibility(View.GONE);
        } else {
            this.source = source;
            setVisibility(View.VISIBLE);
            this.status = status;
            try {
                // Example: "a,b,c,d" gives four URLs. With the multi-pic flag set they go to the
                // grid; without it the row shows the first three and labels the third "1+". A lone
                // URL with no single-image size and no multi-pic flag hides the view.
                imageUrls = status.getPic().split(",");
                if (imageUrls.length == 1 && CommentImageUtil.getSingleImageSize(status) != null) {
                    if (retweet) {
                        showSingleImageWithSize(imageUrls);
                    } else {
                        showSingleImage(imageUrls[0]);
                    }
                } else if (status.getIsSsMultiPic()) {
                    showImageGrid(imageUrls);
                } else {
                    if (imageUrls.length > 1) {
                        showImageLayouts(imageUrls);
                    } else {
                        setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Exceptions from any layout step are logged and swallowed, so the view stays
                // VISIBLE with whatever was bound before the failure.
                Logger.logException(e);
            }
        }
    }

    /**
     * Shows the single container for a retweet. When there is no size, or width >= height, it
     * falls back to the one-cell row through showImageLayouts, which hides the single container
     * again. Only a portrait size keeps the resized single layout.
     */
    private void showSingleImageWithSize(String[] urls) {
        statusImageLayout1.setVisibility(View.GONE);
        statusImageLayout2.setVisibility(View.GONE);
        statusImageLayout3.setVisibility(View.GONE);
        gvImages.setVisibility(View.GONE);
        statusSingleImageLayout.setVisibility(View.VISIBLE);
        viewPlaceholder.setVisibility(View.GONE);
        PicSize picSize = null;
        // The JSON in getPicSize takes priority. The first getPicSizes entry is used only when
        // that JSON is absent or empty.
        if (status.getPicSize() != null && !TextUtils.isEmpty(status.getPicSize().toString())) {
            picSize = new Gson().fromJson(status.getPicSize(), PicSize.class);
        } else if (status.getPicSizes() != null && status.getPicSizes().size() != 0) {
            picSize = status.getPicSizes().get(0);
        }
        if (picSize == null || picSize.getWidth() >= picSize.getHeight()) {
            showImageLayouts(urls);
        } else {
            ViewGroup.LayoutParams layoutParams = statusSingleImage.getLayoutParams();
            layoutParams = CommentImageUtil.applyPicSize(layoutParams, picSize);
            statusSingleImage.setLayoutParams(layoutParams);
            statusSingleImage.setImageScaleType(2);
            String url = urls[0];
            statusSingleImageLayout.setTag(url);
            /** 是否 GIF 图片 */
            boolean isLongImage = CommentImageUtil.isGifUrl(url);
            /** 是否定制图标记 */
            boolean isSpecialTag = CommentImageUtil.hasSpecialTag(status, 0);
            statusSingleImageLayout.setOnClickListener(clickListener);
            // Special-tagged images get the portrait suffix !h300x450.jpg, because buildSizedUrl
            // is called with isWide false. Other images use the single-image suffix, which depends
            // on the network.
            String singleUrl = isSpecialTag ? buildSizedUrl(url, false) : buildImageUrl(url, isLongImage, true);
            statusSingleImage.loadImage(singleUrl);

            statusSingleImageTag.setVisibility(VISIBLE);
            // The GIF tag wins over the long-picture tag.
            if (isLongImage) {
                statusSingleImageTag.setText(AppConstants.gifFormat);
            } else if (isSpecialTag) {
                statusSingleImageTag.setText(AppConstants.longImageLabel);
            } else {
                statusSingleImageTag.setVisibility(GONE);
            }
        }
    }


    /**
     * Only the single container is visible here. Its sizing and tag are decided by bindImageItem's
     * single-image branch at index 0.
     */
    private void showSingleImage(String url) {
        statusImageLayout1.setVisibility(View.GONE);
        statusImageLayout2.setVisibility(View.GONE);
        statusImageLayout3.setVisibility(View.GONE);
        gvImages.setVisibility(View.GONE);
        statusSingleImageLayout.setVisibility(View.VISIBLE);
        viewPlaceholder.setVisibility(View.GONE);
        bindImageItem(statusSingleImageLayout, statusSingleImage, statusSingleImageTag, url, true);
    }

    /**
     * Fills one cell per URL, up to three. Unused cells are INVISIBLE rather than GONE, so they
     * keep their space and the filled cells keep their width. More than three URLs still fill only
     * three cells, and an empty array fills none.
     */
    private void showImageLayouts(String[] urls) {
        statusSingleImageLayout.setVisibility(View.GONE);
        gvImages.setVisibility(View.GONE);
        viewPlaceholder.setVisibility(View.GONE);
        if (urls.length == 1) {
            statusImageLayout1.setVisibility(View.VISIBLE);
            statusImageLayout2.setVisibility(View.INVISIBLE);
            statusImageLayout3.setVisibility(View.INVISIBLE);
            bindImageItem(statusImageLayout1, statusImage1, statusImageTag1, urls[0], false, 0);
        } else if (urls.length == 2) {
            statusImageLayout3.setVisibility(View.INVISIBLE);
            statusImageLayout1.setVisibility(View.VISIBLE);
            statusImageLayout2.setVisibility(View.VISIBLE);
            bindImageItem(statusImageLayout1, statusImage1, statusImageTag1, urls[0], false, 0);
            bindImageItem(statusImageLayout2, statusImage2, statusImageTag2, urls[1], false, 1);
        } else if (urls.length >= 3) {
            statusImageLayout1.setVisibility(View.VISIBLE);
            statusImageLayout2.setVisibility(View.VISIBLE);
            statusImageLayout3.setVisibility(View.VISIBLE);
            bindImageItem(statusImageLayout1, statusImage1, statusImageTag1, urls[0], false, 0);
            bindImageItem(statusImageLayout2, statusImage2, statusImageTag2, urls[1], false, 1);
            bindImageItem(statusImageLayout3, statusImage3, statusImageTag3, urls[2], false, 2);
        }

    }

    private void bindImageItem(FrameLayout frameLayout, NetImageView imageView, TextView textView, String url, int index) {
        bindImageItem(frameLayout, imageView, textView, url, false, index);
    }

    /**
     * Two or four URLs use two columns and show the placeholder; any other count uses three
     * columns. The adapter receives imageBinder, which sends each cell back into bindImageItem
     * with its position.
     */
    public void showImageGrid(String[] urls) {
        statusSingleImageLayout.setVisibility(View.GONE);
        statusImageLayout3.setVisibility(View.GONE);
        statusImageLayout1.setVisibility(View.GONE);
        statusImageLayout2.setVisibility(View.GONE);
        gvImages.setVisibility(View.VISIBLE);
        gvImages.setFocusable(false);
        if (urls.length == 4 || urls.length == 2) {
            viewPlaceholder.setVisibility(View.VISIBLE);
            gvImages.setNumColumns(2);
        } else {
            viewPlaceholder.setVisibility(View.GONE);
            gvImages.setNumColumns(3);
        }
        ImageGridAdapter adapter = new ImageGridAdapter(context, urls, imageBinder);
        gvImages.setAdapter(adapter);
    }

    /**
     * Single-image overload. It uses index 0, which is also the index used for the special-tag
     * check and the imageUrls write-back.
     */
    private void bindImageItem(FrameLayout item, NetImageView netImageView, TextView textView, String url, boolean isSingleImage) {
        bindImageItem(item, netImageView, textView, url, isSingleImage, 0);
    }

    /**
     * Starts with the GIF flag from the URL, the special-tag flag for this index and the default
     * thumbnail URL, then may swap in a sized URL depending on the mode. The final URL becomes the
     * click tag and replaces imageUrls[index], so index must lie within that array. Tag precedence
     * is: overflow count, then GIF, then long-picture label, otherwise hidden.
     */
    private void bindImageItem(FrameLayout item, NetImageView netImageView, TextView textView, String url, boolean isSingleImage, int index) {
        /** 是否 GIF 图片 */
        boolean isLongImage = CommentImageUtil.isGifUrl(url);
        /** 是否定制图标记 */
        boolean isSpecialTag = CommentImageUtil.hasSpecialTag(status, index);
        item.setOnClickListener(clickListener);
        String imageUrl = buildImageUrl(url, isLongImage, isSingleImage);
        //单张图片时根据图片尺寸信息设置布局
        if (isSingleImage) {
            if (status.getPicSize() != null && !TextUtils.isEmpty(status.getPicSize().toString())) {
                PicSize picSize = new Gson().fromJson(status.getPicSize(), PicSize.class);
                // When picSize JSON exists, isSpecialTag is replaced by whether that size is a long picture.
                // That result also decides the tag text further down.
                isSpecialTag = CommentImageUtil.isLongPic(picSize);
                if (isSpecialTag) {
                    // Example: an 800x400 size is wide and gets !w450x300.jpg, while 400x800 gets
                    // !h300x450.jpg. bindSingleImageView then sizes and loads statusSingleImage.
                    imageUrl = buildSizedUrl(url, picSize.getWidth() > picSize.getHeight());
                    bindSingleImageView(imageUrl, CommentImageUtil.isGifUrl(url), statusSingleImage);
                } else {
                    applyPicSize(netImageView, picSize);
                    netImageView.loadImage(imageUrl);
                }
            } else if (isSpecialTag) {
                imageUrl = buildSizedUrl(url, CommentImageUtil.isWide(status, 0));
                bindSingleImageView(imageUrl, CommentImageUtil.isGifUrl(url), statusSingleImage);

            } else if (status.getPicSizes() != null && status.getPicSizes().size() > 0) {
                applyPicSize(netImageView, status.getPicSizes().get(0));
                netImageView.loadImage(imageUrl);
            }
        } else {
            netImageView.setImageScaleType(2);
            if (isSpecialTag) {
                imageUrl = buildSizedUrl(url, CommentImageUtil.isWide(status, index));
            }
            netImageView.setImageScaleType(0);
            // The load uses the view's current measured size and ends with scale type 0.
            netImageView.loadImageWithSize(imageUrl, netImageView.getMeasuredWidth(), netImageView.getMeasuredHeight());
        }
        item.setTag(imageUrl);
        imageUrls[index] = imageUrl;
        textView.setVisibility(VISIBLE);

        //超过三张图片时，第三张显示剩余图片数量
        if (imageUrls.length > 3 && index == 2 && !status.getIsSsMultiPic()) {
            textView.setText(String.format(Locale.CHINA, "%d+", (imageUrls.length - 3)));
        } else if (isLongImage) {
            textView.setText(AppConstants.gifFormat);
        } else if (isSpecialTag) {
            textView.setText(AppConstants.longImageLabel);
        } else {
            textView.setVisibility(GONE);
        }


    }

    /**
     * Replaces the view's layout params with those CommentImageUtil derives from the picture size.
     */
    private void applyPicSize(NetImageView view, PicSize picSize) {
        view.setLayoutParams(CommentImageUtil.applyPicSize(view.getLayoutParams(), picSize));
        view.setImageScaleType(2);
    }

    /**
     * Callback handed to ImageGridAdapter. It binds each grid cell as a non-single image, using
     * its adapter position as the index.
     */
    private ImageGridAdapter.OnImageShowListener imageBinder = (view, netImageView, statusImageTag, url, position) -> {
        bindImageItem(view, netImageView, statusImageTag, url, false, position);
    };


    /**
     * Unlike the other paths, this prefers getPicSizes over the JSON size. Portrait or square
     * sizes get 150x225 dp and landscape sizes 225x150 dp. With no size data it returns after
     * setting only the tag and the click listener. Otherwise the tag always shows, either the GIF
     * text or the long-picture label.
     */
    private void bindSingleImageView(String url, boolean isLongImage, final NetImageView netImageView) {
        statusSingleImageLayout.setTag(url);
        statusSingleImageLayout.setOnClickListener(clickListener);
        ViewGroup.LayoutParams vLayoutParams = netImageView.getLayoutParams();
        PicSize picSize;
        if (status.getPicSizes() != null && status.getPicSizes().size() != 0) {
            picSize = status.getPicSizes().get(0);

        } else {
            if (status.getPicSize() == null) {
                return;
            }
            picSize = new Gson().fromJson(status.getPicSize(), PicSize.class);
        }
        if (picSize == null) {
            return;
        }
        int width;
        int height;
        if (picSize.getHeight() >= picSize.getWidth()) {
            width = (int) DisplayUtil.dpToPx(150.0F);
            height = (int) DisplayUtil.dpToPx(225.0F);
        } else {
            width = (int) DisplayUtil.dpToPx(225.0F);
            height = (int) DisplayUtil.dpToPx(150.0F);
        }
        vLayoutParams.width = width;
        vLayoutParams.height = height;
        netImageView.setLayoutParams(vLayoutParams);
        netImageView.setImageScaleType(2);
        netImageView.loadImage(url);

        statusSingleImageTag.setVisibility(VISIBLE);
        if (isLongImage) {
            statusSingleImageTag.setText(AppConstants.gifFormat);
        } else {
            statusSingleImageTag.setText(AppConstants.longImageLabel);
        }

    }


    /**
     * Returns the input unchanged when it, or its thumbnail prefix, is empty. Single images get
     * !custom660.jpg on Wi-Fi and !custom300.jpg otherwise; row and grid cells always get
     * !custom300.jpg.
     */
    private String buildImageUrl(String url, boolean isLongImage, boolean isSingleImage) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String orgUrl = CommentImageUtil.getThumbnailPrefix(url);
        if (TextUtils.isEmpty(orgUrl)) {
            return url;
        }

        if (isSingleImage) {
            return orgUrl + (NetworkUtil.isWifiConnected() ? "!custom660.jpg" : "!custom300.jpg");
        }
        return orgUrl + "!custom300.jpg";
    }

    private String buildSizedUrl(String url, boolean isWide) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String orgUrl = CommentImageUtil.getThumbnailPrefix(url);
        // The suffix is appended to the thumbnail prefix: !w450x300.jpg for wide images,
        // !h300x450.jpg otherwise.
        if (isWide) {
            return orgUrl + "!w450x300.jpg";
        } else {
            return orgUrl + "!h300x450.jpg";
        }
    }

    /**
     * When set, clicks post a Message to this dispatcher instead of starting ImageBrowse directly.
     */
    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click first records a tracking event carrying the status id and the bound
            // source.
            TrackEvent event = new TrackEvent(1000, 43);
            event.addProperty("id", String.valueOf(status.getStatusId()));
            event.addProperty("source", source);
            EventTracker.track(event);

            // The clicked view's tag is the URL set during binding, and it marks which image the
            // browser opens on.
            String tag = (String) view.getTag();
            if (msgDispatcher == null) {
                ImageBrowse.Companion.fromContext(context).builder()
                        .setCurrentUrl(tag).setUrl(TextFormatter.join(imageUrls, ","))
                        .setPositions(getImagePositions()).setOriginSizes(status.getPicSizes())
                        .setAnimResIds(R.anim.default_fade_in, 0).start();
            } else {
                Message msg = new Message();
                msg.what = 108;
                Bundle b = new Bundle();
                b.putParcelableArrayList("extra_image_position", getImagePositions());
                b.putString("extra_current_url", tag);
                b.putString("extra_urls", TextFormatter.join(imageUrls, ","));
                msg.setData(b);
                msgDispatcher.sendMessage(msg);
            }
        }
    };

    /**
     * Returns screen rectangles in URL order. One URL outside the grid measures whichever is
     * visible, the single container or the first cell. Multi-pic statuses measure each grid child
     * that is present, skipping nulls, so the list can be shorter than imageUrls. Otherwise the
     * first two or three row cells are measured.
     */
    private ArrayList<ImageViewPosition> getImagePositions() {
        ArrayList<ImageViewPosition> imagePositions = new ArrayList<>();
        if (imageUrls.length == 0) {
            return imagePositions;
        } else if (imageUrls.length == 1 && gvImages.getVisibility() != View.VISIBLE) {
            imagePositions.add(getImagePosition(imageUrls[0],
                    statusSingleImageLayout.getVisibility() == View.VISIBLE ? statusSingleImageLayout : statusImageLayout1));
            return imagePositions;
        } else if (status.getSsMultiPic()) {
            //GridView的子View可能为null，跳过
            for (int i = 0; i < imageUrls.length; i++) {
                if (gvImages.getChildAt(i) != null) {
                    imagePositions.add(getImagePosition(imageUrls[i], gvImages.getChildAt(i)));
                }
            }
            return imagePositions;
        } else {
            imagePositions.add(getImagePosition(imageUrls[0], statusImageLayout1));
            imagePositions.add(getImagePosition(imageUrls[1], statusImageLayout2));
            if (imageUrls.length >= 3) {
                imagePositions.add(getImagePosition(imageUrls[2], statusImageLayout3));
            }
            return imagePositions;
        }
    }

    /**
     * Pairs the URL with the view's screen x and y from getLocationOnScreen and its current width
     * and height.
     */
    private ImageViewPosition getImagePosition(String url, View view) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        return new ImageViewPosition(url, locations[0], locations[1], view.getWidth(), view.getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposes the shared CompositeDisposable when the view leaves the window; RxJava then
        // disposes anything added afterwards immediately.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
