package me.nereo.fund_image_selector.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import me.nereo.fund_image_selector.R;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends Fragment {
    /**
     * The path is kept in the arguments bundle rather than a field, so it survives when the system
     * recreates the fragment.
     */
    public static ImagePreviewFragment newInstance(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dj_mis_fragment_image_preview, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.preview_image);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(img);
        String path = getArguments().getString("path");
        ImageLoader.getInstance().displayImage("file://" + path, img, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The attacher must recompute its matrix after the drawable changes, or the loaded
                // image may be scaled against the empty view.
                attacher.update();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // Casts the host to ImagePreviewActivity, so this fragment works only inside that
        // activity.
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                ((ImagePreviewActivity) getActivity()).toggleBars();
            }
        });
        return view;
    }
}
