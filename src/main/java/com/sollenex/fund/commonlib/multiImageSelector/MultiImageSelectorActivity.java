/*
 * Hosts the image-picking grid: onCreate reads limits and preselected paths from the launching
 * Intent and hands them to a MultiImageSelectorFragment, which reports picks back through the
 * OnImageSelectListener callbacks. A single pick finishes at once, returning "select_result";
 * checks and unchecks keep bindProvider as the running selection. A result for request code 68
 * either finishes with its image paths or pushes its images back into the grid's adapter. Home
 * cancels with RESULT_CANCELED.
 */
package com.sollenex.fund.commonlib.multiImageSelector;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.R;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.List;

import me.nereo.fund_image_selector.bean.Image;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements MultiImageSelectorFragment.OnImageSelectListener {

    /**
     * Looked up by the "Fund" plugin name in onCreate and may be null; registerWithFund checks for
     * that.
     */
    private AppService fundProvider;

    /**
     * Starts empty, is replaced by the caller's "default_list" when present, and is the list
     * onSingleImageSelected returns.
     */
    private ArrayList<String> bindProvider = new ArrayList<>();  //结果数据
    private MultiImageSelectorFragment gridFragment;             //图片

    private int maxSelectCount = 1;  //每次最大可选取图片数量

    /**
     * Order matters: fundProvider must be set before registerWithFund uses it, and both run before
     * super.onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        fundProvider= (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        registerWithFund();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        //最大数量，选择模式，是否显示相机，初始化已选数据
        Intent intent = getIntent();
        // Missing extras fall back to one image, mode 1, camera shown and no custom camera.
        maxSelectCount = intent.getIntExtra("max_select_count", 1);
        int selectedMode = intent.getIntExtra("select_count_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        boolean showCustomCameraInMulti = intent.getBooleanExtra("show_custom_camera", false);

        // Replaced only when the extra exists, so a fresh pick keeps the empty list.
        if (intent.hasExtra("default_list")) {
            bindProvider = intent.getStringArrayListExtra("default_list");
        }

        //新建图片展位
        if (savedInstanceState == null) {
            // After a restore the FragmentManager has already re-added the fragment, so the else
            // branch looks it up by container id instead of adding a second one.
            Bundle bundle = new Bundle();
            bundle.putInt("max_select_count", maxSelectCount);
            bundle.putInt("select_count_mode", selectedMode);
            bundle.putBoolean("show_camera", showCamera);
            // The custom-camera flag is forwarded only together with the camera; otherwise the key
            // is absent from the fragment's arguments.
            if (showCamera && showCustomCameraInMulti) {
                bundle.putBoolean("show_custom_camera", showCustomCameraInMulti);
            }
            bundle.putStringArrayList("default_list", bindProvider);

            gridFragment = (MultiImageSelectorFragment) Fragment.instantiate(MultiImageSelectorActivity.this,
                    MultiImageSelectorFragment.class.getName(), bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.image_grid, gridFragment)
                    .commit();
        } else {
            gridFragment = (MultiImageSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.image_grid);
        }
    }

    private void registerWithFund() {
        if (fundProvider != null) {
            // The fund screens' theme, before super.onCreate (openMainOnMessages opens the main screen).
            fundProvider.attachToActivity(this);
        }
    }

    /**
     * Only Home/Up is handled here: it cancels, finishes and returns true; other items go to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results do nothing beyond the superclass call.
        if (requestCode == 68 && resultCode == RESULT_OK) {
            boolean done = data.getBooleanExtra("isDone", false);
            List<Image> result = (List<Image>) data.getSerializableExtra("outputList");
            // With "isDone" true, each Image is reduced to its path and the activity finishes,
            // e.g. two images give a two-path "select_result"; otherwise the list replaces the
            // adapter's images and the screen stays open. bindProvider is left untouched in both
            // cases.
            if (done) {
                ArrayList<String> mResultList = new ArrayList<>();
                for (Image image : result) {
                    mResultList.add(image.path);
                }
                Intent resultData = new Intent();
                resultData.putStringArrayListExtra("select_result", mResultList);
                this.setResult(RESULT_OK, resultData);
                this.finish();
            } else {
                gridFragment.getImageAdapter().setImages(result);
            }
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        // Appends rather than replaces, so preselected paths come back first: default ["a"] plus
        // pick "b" returns ["a", "b"].
        bindProvider.add(path);
        data.putStringArrayListExtra("select_result", bindProvider);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageChecked(String path) {
        // The contains check keeps a path from being listed twice when checked again.
        if (!bindProvider.contains(path)) {
            bindProvider.add(path);
        }
        refreshSelection(bindProvider);
    }


    @Override
    public void onImageUnchecked(String path) {
        // ArrayList.remove drops the first matching path; an absent path leaves the list
        // unchanged.
        bindProvider.remove(path);
        refreshSelection(bindProvider);
    }

    private void refreshSelection(ArrayList<String> bindProvider) {
    }
}
