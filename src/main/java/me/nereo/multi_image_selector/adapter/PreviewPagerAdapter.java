package me.nereo.multi_image_selector.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import me.nereo.multi_image_selector.bean.ImageItem;

/**
 * The preview's pages: in choosing (model 0) every picture of the grid, in showing (model 1) the
 * chosen ones. After setRefreshType and notifyDataSetChanged the pages are made again, so a removed
 * or edited picture shows at once.
 */
public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    private final int selectModel;
    private final ArrayList<ImageItem> images;
    private final ArrayList<String> selectedPaths;
    private int refreshType = -1;

    public PreviewPagerAdapter(FragmentManager fm, int selectModel, ArrayList<ImageItem> images,
                               ArrayList<String> selectedPaths) {
        super(fm);
        this.selectModel = selectModel;
        this.images = images;
        this.selectedPaths = selectedPaths;
    }

    /** 0 after a picture was edited, 1 after one was removed. */
    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    @Override
    public int getCount() {
        return selectModel == 0 ? images.size() : selectedPaths.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        String path = selectModel == 0 ? images.get(position).path : selectedPaths.get(position);
        return PreviewImageFragment.newInstance(path);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return refreshType >= 0 ? POSITION_NONE : super.getItemPosition(object);
    }
}
