/*
 * Full-screen image pager with two modes, chosen by the "extra_model" extra. In mode 0, the
 * selection mode, it pages over every image stored as JSON in shared preferences, and a checkbox
 * adds or removes the shown image from the selected list, mirrored in a thumbnail strip. In mode
 * 1, the preview mode, it pages only the passed list, shows a page counter and deletes images
 * after a dialog. The selected list arrives in "previewSelectList" and goes back to the caller in
 * "outputList" with an "isDone" flag. Page changes all pass through showPage, which refreshes the
 * checkbox or the counter.
 */
package me.nereo.multi_image_selector.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.ResourceIds;
import me.nereo.multi_image_selector.utils.DisplayUtils;
import me.nereo.multi_image_selector.bean.Image;
import me.nereo.multi_image_selector.widget.PreviewViewPager;

public class ImagePreviewActivity extends AppCompatActivity {

    private LinearLayout barLayout;
    private RelativeLayout backAction;
    private LinearLayout selectBarLayout;
    private HorizontalScrollView thumbContainer;
    private LinearLayout thumbList;
    private ImageView checkBox;
    private TextView doneText;
    private TextView deleteButton;
    private TextView folderCountText;

    private int previewModel = 0; // 1: preview only the passed list, else all images

    /**
     * Pager content in selection mode, so there a pager index also indexes this list.
     */
    private List<Image> allImages = new ArrayList<>();
    /**
     * Selected images in the order they were picked; that order sets the number drawn on the
     * checkbox. In preview mode this is also the paged list.
     */
    private List<Image> selectedImages = new ArrayList<>();

    /**
     * Keyed by image path, filled for each selected image and pruned on delete; getItem builds
     * fresh fragments instead of reading it.
     */
    private HashMap<String, PreviewFragment> fragmentCache = new HashMap<>();

    /**
     * The adapter reads previewModel and both lists at call time, so it follows changes once
     * notifyDataSetChanged runs.
     */
    private PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
    private PreviewViewPager previewPager;

    private int currentPosition;
    /**
     * A value of 1 turns on single-choice behavior: no thumbnail strip, no number on the checkbox,
     * and a new pick replaces the old one.
     */
    private int maxSelectNum;

    /**
     * When true, the next toggleBars call hides the bars and the status bar; when false it shows
     * them. It starts true, so the first call hides.
     */
    private boolean barHidden = true;

    /**
     * Opens selection mode with request code 68, since "extra_model" is left out and reads as 0.
     * The selected list must be an ArrayList, or the cast throws.
     */
    public static void startWithSelection(Activity activity, List<Image> items, List<Image> selectedList, int maxCount, int position) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("previewSelectList", (ArrayList) selectedList);
        intent.putExtra("position", position);
        intent.putExtra("maxSelectNum", maxCount);
        activity.startActivityForResult(intent, 68);
    }

    /**
     * Opens preview mode, where the pager shows previewList itself and the caller picks the
     * request code.
     */
    public static void startPreview(Activity activity, List<Image> previewList, int position, int requestCode) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("previewSelectList", (ArrayList) previewList);
        intent.putExtra("position", position);
        intent.putExtra("extra_model", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Thumbnail options: memory and disk caching, EXIF orientation applied, and RGB_565 at 2 bytes
     * per pixel instead of 4 for ARGB_8888. An error drawable shows when loading fails.
     */
    DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(ResourceIds.drawable.mis_default_error)
            .build();

    /**
     * The content view must be set before initViews looks up views, and initViews must run before
     * bindListeners, whose listeners attach to the views found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend under the status bar for a full-screen look.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        setContentView(ResourceIds.layout.mis_activity_image_preview);

        initViews();
        bindListeners();
    }

    public void initViews() {

        if(previewModel == 0){
            // A missing key yields an empty string, for which Gson returns null, so the check
            // below puts in an empty list.
            SharedPreferences sharedPreferences = getSharedPreferences("pref_preview_image", MODE_PRIVATE);
            allImages = new Gson().fromJson(sharedPreferences.getString("key_preview_image", ""),
                    new TypeToken<List<Image>>(){}.getType());
            if(allImages == null){
                allImages = new ArrayList<>();
            }
        }

        selectedImages = (List<Image>)getIntent().getSerializableExtra("previewSelectList");
        createFragments();

        // Defaults apply when an extra is absent: at most 9 selections, starting page 1.
        maxSelectNum = getIntent().getIntExtra("maxSelectNum", 9);
        currentPosition = getIntent().getIntExtra("position", 1);
        previewModel = getIntent().getIntExtra("extra_model", 0);

        barLayout = (LinearLayout)findViewById(ResourceIds.id.bar_layout);
        backAction = (RelativeLayout)findViewById(ResourceIds.id.rl_action_back);

        selectBarLayout = (LinearLayout)findViewById(ResourceIds.id.select_bar_layout);
        doneText = (TextView)findViewById(ResourceIds.id.done_text);
        thumbContainer = (HorizontalScrollView)findViewById(ResourceIds.id.thumb_container);
        thumbList = (LinearLayout)findViewById(ResourceIds.id.thumb_list);
        deleteButton = (TextView)findViewById(ResourceIds.id.delete_image);
        folderCountText = (TextView)findViewById(ResourceIds.id.tv_item_in_folder);
        checkBox = (ImageView)findViewById(ResourceIds.id.checkbox_select);

        // Selection mode builds the strip, the done label and the checkbox state for the starting
        // page. Preview mode hides the selection UI and shows delete and the counter.
        if(previewModel == 0){
            initThumbnails();
            updateDoneButton();
            showPage(currentPosition); //to update selected state
        } else {
            selectBarLayout.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            folderCountText.setVisibility(View.VISIBLE);
            updateCounter(currentPosition);
        }

        previewPager = (PreviewViewPager)findViewById(ResourceIds.id.preview_pager);
        previewPager.setAdapter(pagerAdapter);
        // The adapter is attached only after the lists are loaded, then the pager jumps to the
        // requested page.
        previewPager.setCurrentItem(currentPosition);
    }

    private void createFragments() {
        for(Image image : selectedImages){
            fragmentCache.put(image.path,
                    PreviewFragment.newInstance(image.path));
        }
    }

    public void bindListeners() {
        previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                showPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        backAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });

        // The checkbox is visible only in selection mode, where the pager index indexes allImages.
        // The wanted state is the inverse of the current one.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isSelected = !checkBox.isSelected();

                // Selecting past the limit shows a toast and stops, except when the limit is 1.
                // Then the old pick is cleared and replaced: with one image selected, tapping
                // another leaves only the new one.
                if((selectedImages.size() >= maxSelectNum) && isSelected
                        && maxSelectNum != 1){
                    Toast toast = Toast.makeText(ImagePreviewActivity.this, getString(ResourceIds.string.mis_message_max_num, maxSelectNum), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                if(selectedImages == null){
                    selectedImages = new ArrayList<>();
                }
                if(selectedImages.size() >= maxSelectNum && maxSelectNum == 1){
                    selectedImages.clear();
                }

                Image currentImage = allImages.get(previewPager.getCurrentItem());
                boolean isExists = false;
                // Deselect removes the first entry with the same path. The break right after
                // remove keeps the for-each iterator from throwing
                // ConcurrentModificationException.
                if(!isSelected) { // 反选？
                    for(Image selectedImage : selectedImages){
                        if(selectedImage.path.equals(currentImage.path)){
                            selectedImages.remove(selectedImage);
                            isExists = true;
                            break;
                        }
                    }
                    // Thumbnails exist only when more than one selection is allowed.
                    if(isExists && maxSelectNum > 1){
                        removeThumb(currentImage);
                    }
                } else {
                    selectedImages.add(currentImage);
                    if(maxSelectNum > 1){
                        addThumb(currentImage);
                    }
                }
                updateDoneButton();
                // Animated, since this is a user toggle rather than a page change.
                updateSelectState(isSelected, currentImage, true);
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirm();
            }
        });
    }

    /**
     * Enabled only with at least one selection. With a limit above 1 the label carries the count,
     * so 3 selected formats mis_done_num with 3; single choice shows plain mis_done.
     */
    public void updateDoneButton() {
        if(selectedImages == null){
            return;
        }
        boolean show = selectedImages.size() != 0;
        doneText.setEnabled(show);

        if(show){
            doneText.setTextColor(getResources().getColor(ResourceIds.color.mis_white));
        } else {
            doneText.setTextColor(getResources().getColor(ResourceIds.color.mis_opacity_white));
        }

        if(show && maxSelectNum > 1){
            doneText.setText(getString(ResourceIds.string.mis_done_num, selectedImages.size()));
        } else {
            doneText.setText(ResourceIds.string.mis_done);
        }
    }

    /**
     * In selection mode the checkbox is re-derived from whether the page's image path is in
     * selectedImages, without animation.
     */
    public void showPage(int page) {
        currentPosition = page;
        if(previewModel == 0){
            Image image = allImages.get(page);
            updateSelectState(isSelected(image), image, false);
        } else {
            updateCounter(page);
        }
    }

    /**
     * Shows a 1-based page over the total under a fixed locale: page 0 of 5 shows "1/5".
     */
    private void updateCounter(int page) {
        folderCountText.setText(String.format(Locale.CHINA, "%d/%d", page + 1, selectedImages.size()));
    }

    private void deleteCurrentImage() {
        // Computed before removal, while the size still counts the deleted image.
        boolean isLastOne = currentPosition == (selectedImages.size() - 1);
        Image item = selectedImages.get(currentPosition);
        fragmentCache.remove(item.path);
        selectedImages.remove(currentPosition);

        // Shifting the ids keeps FragmentPagerAdapter from reusing the fragment cached for the old
        // id. With POSITION_NONE this makes every page rebuild.
        pagerAdapter.advanceItemIds(1);
        pagerAdapter.notifyDataSetChanged();
        // Deleting the last image closes the screen with isDone false.
        if(selectedImages.isEmpty()){
            finishWithResult(false);
            return;
        }
        // For any position above 0 this condition holds, so the view steps back one image. With 5
        // images, deleting index 2 shows index 1 of the remaining 4. At 0 it stays and shows the
        // image that moved into slot 0.
        if(currentPosition > 0 && (isLastOne || currentPosition < selectedImages.size())){
            currentPosition --;
        }
        previewPager.setCurrentItem(currentPosition);
        updateCounter(currentPosition);
    }

    /**
     * The callback passed to the builder runs deleteCurrentImage.
     */
    private void showDeleteConfirm(){
        new MaterialDialog.Builder(ImagePreviewActivity.this)
                .a("提示")
                .b("要删除这张图片吗？")
                .c("确定")
                .e("取消")
                .a(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteCurrentImage();
            }
        }).c();
    }

    /**
     * The strip is rebuilt from the selected list, with a border on the thumb of the current page.
     * The scroll is deferred because freshly added children are not laid out yet and report no
     * positions.
     */
    private void initThumbnails() {
        if(selectedImages.size() > 0 && this.maxSelectNum > 1){
            thumbContainer.setVisibility(View.VISIBLE);
            thumbList.removeAllViews();
            Image currentImage = allImages.get(currentPosition);
            for(Image image : selectedImages){
                View thumbView = createThumbView(image, currentImage);
                thumbList.addView(thumbView);
            }
            scheduleScroll(currentImage);
        } else {
            thumbContainer.setVisibility(View.GONE);
        }
    }

    private ViewGroup createThumbView(Image image, Image currentImage) {
        // Inflated with attachToRoot false so the caller does the adding. The Image tag is how
        // click, highlight, remove and scroll match a thumb to its image.
        ViewGroup thumbView = (ViewGroup) LayoutInflater.from(this).inflate(ResourceIds.layout.mis_thumb_image, thumbList, false);
        ImageView thumnbImage = (ImageView)thumbView.findViewById(ResourceIds.id.thumb_image);

        ImageLoader.getInstance().displayImage("file://" + image.path, thumnbImage, mDisplayImageOptions);

        if(currentImage != null &&
                currentImage.path.equals(image.path)){
            View thumbBorder = thumbView.findViewById(ResourceIds.id.selected_border);
            thumbBorder.setVisibility(View.VISIBLE);
        }
        thumbView.setTag(image);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A thumb tap moves the pager to that image's index in allImages and highlights
                // it.
                Image currentImage = (Image)v.getTag();
                int imagePosition = allImages.indexOf(currentImage);
                previewPager.setCurrentItem(imagePosition);
                highlightThumb(currentImage);
            }
        });
        return thumbView;
    }

    /**
     * Every border is cleared, then only thumbs whose path matches the image are shown, then the
     * strip scrolls to it.
     */
    private void highlightThumb(Image currentImage) {
        for(int i=0; i<thumbList.getChildCount(); i++){
            ViewGroup viewGroup = (ViewGroup) thumbList.getChildAt(i);
            View borderView = viewGroup.findViewById(ResourceIds.id.selected_border);
            borderView.setVisibility(View.GONE);
            Image thumb = (Image)viewGroup.getTag();
            if(thumb.path.equals(currentImage.path)){
                borderView.setVisibility(View.VISIBLE);
            }
        }
        scrollToThumb(currentImage);
    }

    /**
     * Removes the first thumb whose path matches; an empty strip is hidden.
     */
    private void removeThumb(Image currentImage){
        for(int i=0; i<thumbList.getChildCount(); i++){
            ViewGroup viewGroup = (ViewGroup) thumbList.getChildAt(i);
            Image thumb = (Image)viewGroup.getTag();
            if(thumb.path.equals(currentImage.path)){
                thumbList.removeViewAt(i);
                break;
            }
        }
        if(thumbList.getChildCount() == 0){
            thumbContainer.setVisibility(View.GONE);
        }
    }

    private void addThumb(Image currentImage) {
        thumbContainer.setVisibility(View.VISIBLE);
        // The new thumb is the current image, so it is bordered. It is appended, matching its
        // place at the end of selectedImages.
        View thumbView = createThumbView(currentImage, currentImage);
        thumbList.addView(thumbView);
        scheduleScroll(currentImage);
    }

    private void scheduleScroll(final Image currentImage) {
        // Handler created on the UI thread, so the scroll runs there after 100 ms, once layout has
        // placed the new views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToThumb(currentImage);
            }
        }, 100);
    }

    /**
     * Brings the matching thumb into view with a 6dp margin each side, using screen width as the
     * visible width. With a 1080px screen, scrollX 0, a thumb at left 1000 and width 200, and 6dp
     * as 18px, the right target is 1218, beyond 1080, so the strip scrolls to 138.
     */
    private void scrollToThumb(Image currentImage) {
        ViewGroup targetView = null;
        for(int i=0; i<thumbList.getChildCount(); i++){
            ViewGroup childView = (ViewGroup) thumbList.getChildAt(i);
            if(((Image)childView.getTag()).path.equals(currentImage.path)){
                targetView = childView;
                break;
            }
        }
        if(targetView == null){
            return;
        }
        final int scrollToLong = (int)(targetView.getLeft() - DisplayUtils.dpToPx(this, 6.0F));
        int scrollToRight = (int)(targetView.getLeft() + targetView.getWidth() + DisplayUtils.dpToPx(this, 6.0F));
        int screenWidth = DisplayUtils.getScreenSize(this).x;
        int currentScrollLeft = thumbContainer.getScrollX();
        if((scrollToLong - currentScrollLeft) < 0){
            thumbContainer.smoothScrollTo(scrollToLong, 0);
        }
        if(currentScrollLeft + screenWidth < scrollToRight){
            thumbContainer.smoothScrollTo(scrollToRight - screenWidth, 0);
        }
    }

    /**
     * Single choice uses one selected drawable. Otherwise the drawable is found by name from the
     * 1-based pick order, so the third pick loads "mis_checkbox_selected_large_3". Drawables must
     * exist for every number up to maxSelectNum.
     */
    private void updateSelectState(boolean isSelected, Image currentImage, boolean isAnim) {
        checkBox.setSelected(isSelected);

        if(isSelected){
            if(maxSelectNum == 1){
                checkBox.setImageResource(ResourceIds.drawable.mis_checkbox_selected_large);
            } else {
                int position = selectedImages.indexOf(currentImage);
                String resourceName = String.format(Locale.CHINA, "mis_checkbox_selected_large_%d", position+1);
                int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                checkBox.setImageResource(resourceId);

                if(isAnim){
                    animateView(checkBox);
                }

            }
        } else {
            checkBox.setImageResource(ResourceIds.drawable.mis_checkbox_large);
        }
        if(maxSelectNum > 1){
            highlightThumb(currentImage);
        }
    }

    private void animateView(View button) {
        Animation anim = AnimationUtils.loadAnimation(this, ResourceIds.anim.mis_zoom_out);
        // A repeat count of 1 plays the animation twice.
        anim.setRepeatCount(1);
        button.startAnimation(anim);
    }

    /**
     * Matches by path, not object identity; a null list counts as nothing selected.
     */
    public boolean isSelected(Image item) {
        if (selectedImages != null) {
            for (Image image : selectedImages) {
                if (image.path.equals(item.path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Setting the FLAG_FULLSCREEN bit hides the status bar. setAttributes is needed for the change
     * to apply.
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    private void showStatusBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    public void toggleBars() {
        barLayout.setVisibility(barHidden ? View.GONE : View.VISIBLE);
        if(previewModel == 0){
            // The selection bar exists only in selection mode.
            selectBarLayout.setVisibility(barHidden ? View.GONE : View.VISIBLE);
        }
        if(barHidden){
            hideStatusBar();
        } else {
            showStatusBar();
        }
        barHidden = !barHidden;
    }

    /**
     * Returns RESULT_OK either way. The caller tells done (true) from back (false) by "isDone" and
     * always gets the current selection.
     */
    public void finishWithResult(boolean isDone) {
        Intent intent = new Intent();
        intent.putExtra("outputList", (ArrayList)selectedImages);
        intent.putExtra("isDone", isDone);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In preview mode the result is set before default back handling finishes the activity, so
        // deletions reach the caller.
        if(previewModel == 1){
            finishWithResult(false);
        }
        super.onBackPressed();
    }

    public class PreviewPagerAdapter extends FragmentPagerAdapter {

        private long itemIdOffset = 0;

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Preview mode pages selectedImages and selection mode pages allImages, matching
            // getCount.
            String path = previewModel == 1 ? selectedImages.get(position).path : allImages.get(position).path;
            return PreviewFragment.newInstance(path);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which deletion needs.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return previewModel == 1 ? selectedImages.size() : allImages.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags cached fragments with this id, so changing the offset
            // forces new fragments.
            return itemIdOffset + position;
        }

        // shifts item ids so existing fragments are not reused after a change
        public void advanceItemIds(int offset){
            // With 5 images before a delete, ids ran offset to offset+4. After it, getCount is 4
            // and the offset grows by 5, so the new ids start past all earlier ones.
            itemIdOffset += (getCount() + offset);
        }

    }



}
