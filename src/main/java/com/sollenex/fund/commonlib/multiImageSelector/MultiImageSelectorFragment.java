/*
 * Shares two lists between the fragment and its inner ImageAdapter: images, filled from the media
 * store once storage permission is held, and selected, the ticked pictures in tick order. onCreate
 * reads the launch options and default ticks, onViewCreated wires the done and back buttons and
 * the grid and then loads, and each tap goes through onImageClick, which updates selected, tells
 * the host and redraws. A camera cell, when shown, shifts every picture's grid position by one.
 * The host hands the preview's ticks back through ImageAdapter.setImages.
 */
package com.sollenex.fund.commonlib.multiImageSelector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sollenex.fund.commonlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.fund_image_selector.bean.Image;
import me.nereo.fund_image_selector.view.ImagePreviewActivity;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fund picker's grid (written from its host, MultiImageSelectorActivity): the device's pictures, newest
 * first, after a camera cell when show_camera is set. In mode 1 a tap ticks or unticks a picture (at most
 * max_select_count) and "done" previews the ticked ones (ImagePreviewActivity, request 68, whose done ends the
 * pick in the host); in any other mode a tap picks that picture. The host hears each pick.
 */
public class MultiImageSelectorFragment extends Fragment {

    /**
     * Callbacks to the host; set only when the attached context implements it, otherwise taps
     * change the grid but no one is told.
     */
    public interface OnImageSelectListener {
        void onSingleImageSelected(String path);

        void onImageChecked(String path);

        void onImageUnchecked(String path);
    }

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_STORAGE = 110;
    private static final int REQUEST_CAMERA = 111;

    /**
     * Defaults here are replaced in onCreate by the arguments or the same defaults.
     */
    private int maxSelectCount = 1;
    private int selectCountMode = 1;
    private boolean showCamera = true;
    private final List<Image> images = new ArrayList<>();
    /**
     * Order is tick order; a cell's number is its index here plus one.
     */
    private final List<Image> selected = new ArrayList<>();
    private final ImageAdapter imageAdapter = new ImageAdapter();
    private OnImageSelectListener listener;
    private TextView doneText;
    /**
     * Kept between openCamera and onActivityResult so the result can find the photo.
     */
    private File cameraFile;

    public ImageAdapter getImageAdapter() {
        return imageAdapter;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnImageSelectListener) {
            listener = (OnImageSelectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to an empty bundle, so each option takes its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        maxSelectCount = args.getInt("max_select_count", 1);
        selectCountMode = args.getInt("select_count_mode", 1);
        showCamera = args.getBoolean("show_camera", true);
        ArrayList<String> defaults = args.getStringArrayList("default_list");
        // Default ticks enter selected before any picture loads and count toward maxSelectCount; a
        // missing file gets lastModified 0.
        if (defaults != null) {
            for (String path : defaults) {
                File file = new File(path);
                selected.add(new Image(path, file.getName(), file.lastModified(), null));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mis_image_grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneText = view.findViewById(R.id.mis_grid_done);
        // The done button exists only in mode 1, where ticks accumulate.
        doneText.setVisibility(selectCountMode == 1 ? View.VISIBLE : View.GONE);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    // Opens the preview on the first ticked picture; indexOf gives -1 when it
                    // isn't found in images, and Math.max turns that into page 0.
                    ImagePreviewActivity.start(getActivity(), images, selected, maxSelectCount, Math.max(0, images.indexOf(selected.get(0))));
                }
            }
        });
        view.findViewById(R.id.mis_grid_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back ends the host as cancelled, dropping any ticks.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        GridView grid = view.findViewById(R.id.mis_grid);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onImageClick(position);
            }
        });
        // Labels done from the default ticks before the grid fills; doneText must already be set
        // here.
        updateDone();
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages();
        } else {
            // Loading waits for the permission reply below.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permission itself instead of reading grantResults; a denial leaves the
        // grid empty.
        if (requestCode == REQUEST_STORAGE && EasyPermissions.hasPermissions(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadImages();
        }
    }

    private void loadImages() {
        // Cleared first so a second load doesn't duplicate entries.
        images.clear();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or whose file no longer exists are skipped.
                if (path != null && new File(path).exists()) {
                    images.add(new Image(path, cursor.getString(1), cursor.getLong(2), cursor.getString(3)));
                }
            }
            cursor.close();
        }
        // The preview pages through the same list, which it reads from here.
        requireContext().getSharedPreferences("pref_preview_image", Context.MODE_PRIVATE).edit()
                .putString(ImagePreviewActivity.SP_KEY_PREVIEW_IMAGE, new Gson().toJson(images)).apply();
        imageAdapter.notifyDataSetChanged();
    }

    private void onImageClick(int position) {
        // Position 0 is the camera cell only when showCamera is set.
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // getItem removes the camera offset: with the camera shown, position 3 is images[2].
        Image image = imageAdapter.getItem(position);
        // Outside mode 1 the tap reports that picture and leaves selected untouched.
        if (selectCountMode != 1) {
            if (listener != null) {
                listener.onSingleImageSelected(image.path);
            }
            return;
        }
        // A ticked picture is unticked whatever the count.
        if (selected.contains(image)) {
            selected.remove(image);
            if (listener != null) {
                listener.onImageUnchecked(image.path);
            }
        } else if (selected.size() >= maxSelectCount) {
            Toast.makeText(getContext(), getString(R.string.dj_mis_message_max_num, String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(image);
            if (listener != null) {
                listener.onImageChecked(image.path);
            }
        }
        // Redraws so the done label and every cell's number follow the change.
        updateDone();
        imageAdapter.notifyDataSetChanged();
    }

    private void openCamera() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The current time in the name gives each shot its own file.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful shot whose file exists is reported, and always as a single pick, even
        // in mode 1; it joins neither images nor selected.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && cameraFile != null
                && cameraFile.exists() && listener != null) {
            listener.onSingleImageSelected(cameraFile.getAbsolutePath());
        }
    }

    /**
     * Done is disabled while nothing is ticked.
     */
    private void updateDone() {
        if (selected.isEmpty()) {
            doneText.setText(R.string.dj_mis_done);
        } else {
            doneText.setText(getString(R.string.dj_mis_done_num, String.valueOf(selected.size()), String.valueOf(maxSelectCount)));
        }
        doneText.setEnabled(!selected.isEmpty());
    }

    /**
     * Inner class, so it reads and changes the fragment's own lists.
     */
    public class ImageAdapter extends BaseAdapter {

        /** The ticked pictures, as the preview left them. */
        public void setImages(List<Image> ticked) {
            // Must run after onViewCreated, since updateDone uses doneText; a null list clears all
            // ticks.
            selected.clear();
            if (ticked != null) {
                selected.addAll(ticked);
            }
            updateDone();
            notifyDataSetChanged();
        }

        /**
         * 1 when the camera cell takes position 0, else 0.
         */
        private int offset() {
            return showCamera ? 1 : 0;
        }

        @Override
        public int getCount() {
            return images.size() + offset();
        }

        @Override
        public Image getItem(int position) {
            // Callers must pass a position at or past the offset; the camera cell is handled
            // before this is reached.
            return images.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when there is one.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.mis_image_grid_item, parent, false);
            ImageView imageView = view.findViewById(R.id.mis_grid_image);
            TextView check = view.findViewById(R.id.mis_grid_check);
            if (showCamera && position == 0) {
                // Cancels any picture load still bound to a recycled view so it can't replace the
                // camera icon.
                Glide.clear(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                imageView.setContentDescription(getString(R.string.mis_grid_camera));
                check.setText("");
                check.setBackgroundColor(0);
                return view;
            }
            Image image = getItem(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(parent.getContext()).load(new File(image.path)).centerCrop().into(imageView);
            // Ticked cells show their tick order, so the second ticked picture shows 2; others
            // stay blank.
            int index = selected.indexOf(image);
            check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // Ticked and unticked cells get different backgrounds.
            check.setBackgroundColor(index >= 0 ? 0xFF1D8EFF : 0x66000000);
            return view;
        }
    }
}
