/*
 * Builds one page of the preview: newInstance stores the picture's path in the fragment's
 * arguments, onCreateView reads it back and has Glide load the file into a fitted ImageView, and a
 * tap on the page asks the hosting preview activity to toggle its bars.
 */
package me.nereo.multi_image_selector.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;

import me.nereo.multi_image_selector.ui.ImagePreviewActivity;

/** One page of the preview: the picture, fitted; a tap shows or hides the bars. */
public class PreviewImageFragment extends Fragment {

    /**
     * The path goes into the arguments rather than a field, so it is still there when the system
     * recreates the fragment from its Bundle.
     */
    static PreviewImageFragment newInstance(String path) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With no arguments or no path the page stays an empty ImageView.
        String path = getArguments() != null ? getArguments().getString("path") : null;
        if (path != null) {
            Glide.with(inflater.getContext()).load(new File(path)).fitCenter().into(image);
        }
        image.setOnClickListener(v -> {
            // This skips the toggle when the fragment is detached (getActivity is null) or is
            // hosted by another activity.
            if (getActivity() instanceof ImagePreviewActivity) {
                ((ImagePreviewActivity) getActivity()).toggleBars();
            }
        });
        return image;
    }
}
