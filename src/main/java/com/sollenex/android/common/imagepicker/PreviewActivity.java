/*
 * Shows a swipeable full-screen preview of a list of image URIs and lets the user confirm it with
 * a send action. The activity reads the URI list from its launching intent and hands it to the
 * PreviewFragment declared in its layout. It also listens for page changes to keep the title in
 * the form current/total. PreviewFragment owns a pager whose adapter builds one
 * PreviewItemFragment per URI, and each item fragment loads its URI into a zoomable
 * SubsamplingScaleImageView. setImages calls the adapter built in PreviewFragment.onCreateView, so
 * it only works once that view exists, which is why onCreate looks the fragment up right after
 * setContentView.
 */
package com.sollenex.android.common.imagepicker;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.temp.classes.BaseFragment;
import com.sollenex.android.common.widget.SNBViewPager;

import java.util.ArrayList;

/**
 * 预览界面
 */
public class PreviewActivity extends BaseActivity {

  /**
   * Fragment from the activity layout that holds the pager; the title and translucency helpers
   * read its page index and count.
   */
  private PreviewFragment previewFragment;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_common_preview);
    previewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentById(
        R.id.preview);

    // URIs come from the "extra_images" intent extra; when the extra is absent the list is null
    // and the adapter's getCount reports zero pages.
    ArrayList<String> images = getIntent().getStringArrayListExtra("extra_images");
    previewFragment.setImages(images);
    // Ties the title refresh to each page selection so the counter follows swipes.
    previewFragment.setPageListener(new PreviewFragment.PreviewPageListener() {
      @Override public void onImagePageSelected(int position) {
        updatePageTitle();
      }
    });
    // Called once directly because no page-selected event fires for the page shown first, so with
    // three images the title starts as 1/3.
    updatePageTitle();
  }

  @Override protected boolean shouldSwipeBack() {
    return false;
  }

  /**
   * The item gets id 1, which onOptionsItemSelected matches to recognise a tap on send.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // 发送菜单
    MenuItem menuItem = menu.add(Menu.NONE, 1, 0, R.string.send).setIcon(R.drawable.icon_tool_send_now);
    // Always shown, so send stays in the action bar.
    MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int itemId = item.getItemId();
    // Send sets RESULT_OK with no data intent and closes the preview; the call still falls through
    // to super afterwards.
    if(itemId == 1) {
      setResult(RESULT_OK);
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * True only while the first page is the current item.
   */
  protected Boolean isTranslucentEnabled() {
    return previewFragment.getCurrentIndex() == 0;
  }

  private void updatePageTitle() {
    // The pager index is zero-based, so one is added: the second of five images reads 2/5.
    setTitle(String.format("%d/%d", previewFragment.getCurrentIndex() + 1, previewFragment.getCount()));
  }

  /**
   * One pager page. Its URI travels in the "arg_image" argument rather than a field, so a
   * recreated fragment still finds it in onCreateView.
   */
  public static class PreviewItemFragment extends BaseFragment {

    private String imageUrl;

    public static PreviewItemFragment newInstance(String data) {
      PreviewItemFragment previewItemFragment = new PreviewItemFragment();
      Bundle args = new Bundle();
      args.putString("arg_image", data);
      previewItemFragment.setArguments(args);

      return previewItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Bundle bundle = getArguments();
      if (bundle != null) {
        imageUrl = bundle.getString("arg_image");
      }
      // attachToRoot is false because the pager adds the returned view itself.
      View itemView = inflater.inflate(R.layout.common_image_view, container, false);
      SubsamplingScaleImageView picView = (SubsamplingScaleImageView) itemView.findViewById(R.id.pic);

      // When NumberFormatUtil.isEmpty reports the URI empty, no image is set and the page stays
      // blank.
      if (!NumberFormatUtil.isEmpty(imageUrl)) {
        picView.setImage(ImageSource.uri(imageUrl));
      }
      return itemView;
    }

  }


  /**
   * Pager host. The image list can come from the "arg_images" argument at view creation or later
   * from setImages. The adapter reads the field on every getItem and getCount call, so whichever
   * list was assigned last is the one shown.
   */
  public static class PreviewFragment extends BaseFragment {

    protected PreviewPageListener pageListener;
    protected SNBViewPager viewPager;
    protected FragmentPagerAdapter adapter;
    protected ArrayList<String> images;

    public void setImages(ArrayList<String> images) {
      this.images = images;
      adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Bundle bundle = this.getArguments();
      if (bundle != null) {
        images = bundle.getStringArrayList("arg_images");
      }

      // Pages are created lazily: getItem runs only for positions the fragment manager has not
      // already built a page for.
      adapter = new FragmentPagerAdapter(getFragmentManager()) {
        @Override public Fragment getItem(int i) {
          return PreviewItemFragment.newInstance(images.get(i));
        }

        @Override public int getCount() {
          if (images != null) {
            return images.size();
          } else {
            return 0;
          }
        }
      };

      View view = inflater.inflate(
          R.layout.fragment_common_preview, container, false);
      viewPager = (SNBViewPager) view.findViewById(R.id.pager);
      viewPager.setAdapter(adapter);

      // Forwards page selection to the listener; while none is set, the event is dropped.
      viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override public void onPageSelected(int position) {
          if (pageListener != null) {
            pageListener.onImagePageSelected(position);
          }
        }
      });

      return view;
    }

    public int getCurrentIndex() {
      return viewPager.getCurrentItem();
    }

    public int getCount() {
      return images.size();
    }

    public void setPageListener(PreviewPageListener pageListener) {
      this.pageListener = pageListener;
    }

    public interface PreviewPageListener {
      void onImagePageSelected(int position);
    }

  }
}
