/*
 * Shows a full-screen, swipeable preview of images and lets the user tick or untick each one
 * within a selection cap, then returns the chosen list to the caller. start launches it for result
 * with the initial selection, cap and start position in Intent extras, while the images to page
 * through are read as a JSON list from shared preferences. initViews loads that state, then
 * PreviewAdapter builds one ImagePreviewFragment per image path; paging re-syncs the checkbox, and
 * the checkbox edits selectedImages and refreshes the done button. Tapping an image calls
 * toggleBars, and back or done both finish through finishWithResult, with isDone telling them
 * apart.
 */
package me.nereo.fund_image_selector.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.nereo.fund_image_selector.R;
import me.nereo.fund_image_selector.bean.Image;
import me.nereo.multi_image_selector.widget.PreviewViewPager;

public class ImagePreviewActivity extends AppCompatActivity {

    public static final String INTENT_KEY_INPUT_LIST = "previewSelectList";
    public static final String INTENT_KEY_POSITION = "position";
    public static final String INTENT_KEY_MAX_NUM = "maxSelectNum";
    /**
     * Its value must be a JSON array of Image objects; this class only reads it, in
     * loadPreviewImages.
     */
    public static final String SP_KEY_PREVIEW_IMAGE = "key_preview_image";

    /** 预览图片列表 */
    private List<Image> images = new ArrayList<>();
    /** 选中图片列表 */
    private List<Image> selectedImages = new ArrayList<>();
    private LinearLayout topBar;
    private RelativeLayout selectBar;
    private RelativeLayout backLayout;
    private TextView doneText;
    private CheckBox selectCheckBox;
    private PreviewViewPager previewPager;

    private int currentPosition;
    private int maxSelectNum;

    /**
     * Read by toggleBars: true means the next call hides both bars and enters full screen, false
     * means it shows them again; it starts true, so the first tap hides the bars.
     */
    private boolean barsHidden = true;

    /**
     * @param activity 发起预览的页面
     * @param images 未使用，预览图片从本地缓存读取
     * @param selectedImages 初始选中的图片列表
     * @param maxSelectNum 最大可选数量
     * @param currentPosition 预览图片列表的起始位置
     */
    public static void start(Activity activity, List<Image> images, List<Image> selectedImages,int maxSelectNum,int currentPosition){
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        // Only the selection is sent; the images argument is ignored because pages come from
        // shared preferences. The cast requires selectedImages to be an ArrayList or null.
        intent.putExtra(INTENT_KEY_INPUT_LIST, (ArrayList<Image>) selectedImages);
        intent.putExtra(INTENT_KEY_POSITION, currentPosition);
        intent.putExtra(INTENT_KEY_MAX_NUM, maxSelectNum);
        //预览请求码
        activity.startActivityForResult(intent, 68);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window lay out under the system bars so the image can use the whole screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        setContentView(R.layout.dj_mis_activity_image_preview);

        // initViews must run first because setListeners attaches to the views it looks up.
        initViews();
        setListeners();
    }

    public void initViews() {
        // Pages come from the preference cache, not the Intent; a missing or empty value gives an
        // empty list.
        images = loadPreviewImages();
        // May be null when the caller passed no list; the click handler, updateDoneButton and
        // isSelected each check for that.
        selectedImages = (List<Image>) getIntent().getSerializableExtra(INTENT_KEY_INPUT_LIST);
        // When the extras are missing, the cap defaults to 1 and the start position to 1.
        maxSelectNum = getIntent().getIntExtra(INTENT_KEY_MAX_NUM,1);
        currentPosition = getIntent().getIntExtra(INTENT_KEY_POSITION,1);
        topBar = (LinearLayout) findViewById(R.id.bar_layout);
        selectBar = (RelativeLayout) findViewById(R.id.select_bar_layout);
        backLayout = (RelativeLayout) findViewById(R.id.rl_action_back);
        doneText = (TextView) findViewById(R.id.done_text);
        // Safe to call before the checkbox is looked up, as it touches only doneText.
        updateDoneButton();
        selectCheckBox = (CheckBox) findViewById(R.id.checkbox_select);
        // currentPosition must be a valid index into images, or this lookup throws.
        syncCheckBox(currentPosition);

        previewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
        PreviewAdapter adapter = new PreviewAdapter(getSupportFragmentManager());
        previewPager.setAdapter(adapter);
        previewPager.setCurrentItem(currentPosition);
    }

    /**
     * 从本地缓存获取预览图片
     */
    private List<Image> loadPreviewImages(){
        SharedPreferences sp = getSharedPreferences("pref_preview_image", MODE_PRIVATE);
        String imgs = sp.getString(SP_KEY_PREVIEW_IMAGE,"");
        // The anonymous TypeToken subclass keeps the List<Image> element type, so Gson builds
        // Image objects rather than generic maps.
        List<Image> result = new Gson().fromJson(imgs,new TypeToken<List<Image>>(){}.getType());
        return result == null ? new ArrayList<Image>() : result;
    }

    public void setListeners() {
        previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checkbox in step with whether the newly shown image is already
                // selected.
                syncCheckBox(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        
        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// By the time the click listener runs, isChecked already reports the new state.
            	boolean checkState = selectCheckBox.isChecked();
            	// Blocks adding at the cap: with a cap of 3 and 3 selected, ticking shows the
            	// toast and unticks the box. Unticking is never blocked here.
            	if(selectedImages != null && selectedImages.size() >= maxSelectNum && checkState){
            		 Toast.makeText(ImagePreviewActivity.this, getString(R.string.dj_mis_message_max_num, maxSelectNum+""), Toast.LENGTH_LONG).show();
            		 selectCheckBox.setChecked(false);
            		 return;
            	}
            	if(selectedImages == null){
            		selectedImages = new ArrayList<>();
            	}
            	// A full list reaches this point only when unticking, since ticking at the cap
            	// returned above; with a cap of 1 the list is emptied, and the removal loop below
            	// then finds nothing.
            	if(selectedImages.size() >= maxSelectNum && maxSelectNum == 1){
            		selectedImages.clear();
            	}
            	// Acts on the page currently on screen.
            	Image image = images.get(previewPager.getCurrentItem());
            	if(!checkState){
            		// Matches by path; the break right after remove stops the loop before it
            		// iterates the changed list.
            		for(Image img : selectedImages){
            			if(img.path.equals(image.path)){
            				selectedImages.remove(img);
            				break;
            			}
            		}
            	}else{
            		selectedImages.add(image);
            	}
            	updateDoneButton();
            }
        });
        
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
    }

    /**
     * Enables done only when something is selected and fills the label with count and cap, e.g. 2
     * selected of 9 passes "2" and "9"; with none selected it is disabled, dimmed and shows the
     * plain label. A null list returns early, leaving the button as inflated.
     */
    public void updateDoneButton(){
    	if(selectedImages == null){
    		return;
    	}
        boolean enable = selectedImages.size()!= 0;
        doneText.setEnabled(enable);
        //修改完成按钮的颜色
        if(enable){
            doneText.setTextColor(getResources().getColor(R.color.dj_mis_white));
        }else{
            doneText.setTextColor(getResources().getColor(R.color.dj_mis_opacity_white));
        }
        //修改完成按钮的文字提示
        if(enable){
            doneText.setText(getString(R.string.dj_mis_done_num,selectedImages.size()+"",maxSelectNum+""));
        }else{
            doneText.setText(R.string.dj_mis_done);
        }
    }

    /**
     * setChecked does not fire the click listener, so syncing the box never changes the selection.
     */
    public void syncCheckBox(int position){
    	Image image = images.get(position);
    	boolean isSelected = isSelected(image);
    	selectCheckBox.setChecked(isSelected);
    }
    
    /**
     * Linear search by path; false when no selection list was supplied.
     */
    public boolean isSelected(Image image){
    	if(selectedImages == null){
    		return false;
    	}
    	for(Image img : selectedImages){
    		if(img.path.equals(image.path)){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window's current attributes, which hides or shows the
     * status bar.
     */
    private void setFullscreen(){
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    private void clearFullscreen(){
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * Called by ImagePreviewFragment when the user taps an image.
     */
    public void toggleBars(){
        topBar.setVisibility(barsHidden ? View.GONE : View.VISIBLE);
        selectBar.setVisibility(barsHidden ? View.GONE: View.VISIBLE);
        if (barsHidden) {
            setFullscreen();
        } else {
            clearFullscreen();
        }
        barsHidden = !barsHidden;
    }

    /**
     * 返回选中的图片列表并结束预览
     * @param isDone 是否点击了完成
     */
    public void finishWithResult(boolean isDone){
    	Intent data = new Intent();
    	// Returns the live selection, possibly null, under outputList. Both back and done report
    	// RESULT_OK, so callers must read isDone to tell them apart.
    	data.putExtra("outputList", (ArrayList<Image>) selectedImages);
        data.putExtra("isDone",isDone);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * FragmentStatePagerAdapter destroys fragments that leave the screen and keeps only their
     * saved state, which keeps memory use low for long image lists.
     */
    public class PreviewAdapter extends FragmentStatePagerAdapter {

        public PreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives only the path and loads the file itself.
            String path = images.get(position).path;
            return ImagePreviewFragment.newInstance(path);
        }

        @Override
        public int getCount() {
            return images.size();
        }

    }

}
