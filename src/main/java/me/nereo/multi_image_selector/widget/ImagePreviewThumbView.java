/*
 * Shows the chosen paths as a row of square thumbs in a horizontal scroller and frames the one
 * whose tag equals currentPath. setData takes the listener, the chosen list and the starting
 * position; updateThumbs then rebuilds the row, while addThumb, removeThumb and setSelectedImage
 * change it one thumb at a time and mark the frame again. Thumbs made before setData get a null
 * listener, so setData has to come first.
 */
package me.nereo.multi_image_selector.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.R;
import me.nereo.multi_image_selector.bean.ImageItem;

/**
 * The strip of chosen pictures under the preview. Each thumb (id mis_thumb_image) carries its path
 * as tag and reports taps to the preview; the thumb of the picture shown is framed.
 */
public class ImagePreviewThumbView extends HorizontalScrollView {

    /**
     * The row is the scroll view's only child, because a HorizontalScrollView holds just one
     * direct child.
     */
    private final LinearLayout thumbs;
    private View.OnClickListener listener;
    /**
     * The list from setData is held, not copied, so changes made to it elsewhere appear at the
     * next updateThumbs.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private String currentPath;

    public ImagePreviewThumbView(Context context) {
        this(context, null);
    }

    public ImagePreviewThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbs = new LinearLayout(context);
        thumbs.setOrientation(LinearLayout.HORIZONTAL);
        addView(thumbs);
        setHorizontalScrollBarEnabled(false);
    }

    /** activity hears the taps; position is the pager's, into images or else into selectedPaths. */
    public void setData(Activity activity, ArrayList<String> selectedPaths, int maxSelectNum,
                        ArrayList<ImageItem> images, int position) {
        // An activity that is not a click listener leaves the listener as it was.
        if (activity instanceof View.OnClickListener) {
            listener = (View.OnClickListener) activity;
        }
        this.selectedPaths = selectedPaths != null ? selectedPaths : new ArrayList<String>();
        // When images is given, position indexes the whole grid; otherwise it indexes the chosen
        // paths. An out-of-range position leaves currentPath unchanged.
        if (images != null && position >= 0 && position < images.size()) {
            currentPath = images.get(position).path;
        } else if (position >= 0 && position < this.selectedPaths.size()) {
            currentPath = this.selectedPaths.get(position);
        }
    }

    /** Index of the framed thumb among the chosen paths (-1 when the shown picture is not chosen). */
    public int getCurrentPosition() {
        // indexOf compares with equals, so a null or unchosen currentPath gives -1.
        return selectedPaths.indexOf(currentPath);
    }

    public void updateThumbs() {
        thumbs.removeAllViews();
        for (String path : selectedPaths) {
            // Null paths are skipped, so a child's index can differ from its index in
            // selectedPaths.
            if (path != null) {
                thumbs.addView(makeThumb(path));
            }
        }
        markCurrent();
    }

    public void addThumb(ImageItem item) {
        // Only the row changes here; selectedPaths is left to the caller.
        thumbs.addView(makeThumb(item.path));
        currentPath = item.path;
        markCurrent();
    }

    public void removeThumb(ImageItem item) {
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            // Thumbs are matched by their path tag and only the first match is removed;
            // currentPath stays as it was, so removing the current thumb leaves none framed.
            if (item.path.equals(thumbs.getChildAt(i).getTag())) {
                thumbs.removeViewAt(i);
                break;
            }
        }
        markCurrent();
    }

    public void setSelectedImage(ImageItem item) {
        currentPath = item.path;
        markCurrent();
    }

    private View makeThumb(String path) {
        // Each thumb is 56 dp square, with size / 14, that is 4 dp, of margin on each side.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        ImageView thumb = new ImageView(getContext());
        thumb.setId(R.id.mis_thumb_image);
        thumb.setTag(path);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every thumb has the same id, so the listener can tell a thumb tap by its id and read the
        // path from the tag.
        thumb.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = lp.rightMargin = size / 14;
        thumb.setLayoutParams(lp);
        Glide.with(getContext()).load(new File(path)).centerCrop().into(thumb);
        return thumb;
    }

    private void markCurrent() {
        // With a 2 dp padding on a white background, the picture sits inside the padding and a 2
        // dp white frame shows around it.
        int pad = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            View thumb = thumbs.getChildAt(i);
            // Calling equals on the tag means a null currentPath matches no thumb.
            boolean current = thumb.getTag() != null && thumb.getTag().equals(currentPath);
            thumb.setBackgroundColor(current ? Color.WHITE : Color.TRANSPARENT);
            thumb.setPadding(current ? pad : 0, current ? pad : 0, current ? pad : 0, current ? pad : 0);
        }
    }
}
