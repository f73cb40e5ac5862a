/*
 * Presents a full-screen dialog about the phone-state and storage permissions that back presses
 * cannot dismiss. It ends with a result code telling the launching screen which button was
 * pressed. A boolean intent extra picks one of two modes: a list of still-missing permissions, or
 * an image prompt that sends the user to the app's system settings. Views are bound in onCreate
 * before either mode is set up, and each exit goes through a button that sets a result and
 * finishes.
 */
package com.sollenex.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionDialogActivity extends Activity {

    @BindView(R.id.open_permission_tip)
    TextView openPermissionTip;

    @BindView(R.id.permission_list)
    LinearLayout permissionList;

    @BindView(R.id.phone_permission)
    RelativeLayout phonePermission;

    @BindView(R.id.storage_permission)
    RelativeLayout storagePermission;

    @BindView(R.id.open_permission_image)
    ImageView openPermissionImage;

    @BindView(R.id.open)
    TextView openView;

    @BindView(R.id.image_cancel)
    ImageView cancelView;

    /**
     * Index 0 is phone state and index 1 is storage; both setup methods read them by index, so
     * this order must stay.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Colour value 0 is fully transparent, so the window draws no background of its own behind
        // the dialog layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features and flags go before super.onCreate and setContentView, because
        // requesting a feature after content is added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        // Fills the @BindView fields; initView and both setup methods dereference them, so this
        // must come first.
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        //show open permission view
        if (intent.getBooleanExtra("extra_show_open", false)) {
            setupOpenPermissionView();
        } else {
            setupNormalView();
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_FIRST_USER marks a cancel, kept apart from the codes 2 and 3 set by the
                // open button in each mode.
                setResult(Activity.RESULT_FIRST_USER);
                PermissionDialogActivity.this.finish();
            }
        });
    }

    private void setupNormalView() {
        // Rows for permissions already granted are hidden, so only missing ones stay listed; if
        // both are granted, neither row shows.
        if (EasyPermissions.hasPermissions(this, permissions[0])) {
            phonePermission.setVisibility(View.GONE);
        }
        if (EasyPermissions.hasPermissions(this, permissions[1])) {
            storagePermission.setVisibility(View.GONE);
        }
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(2);
                PermissionDialogActivity.this.finish();
            }
        });
    }

    private void setupOpenPermissionView() {
        permissionList.setVisibility(View.GONE);
        openPermissionTip.setVisibility(View.VISIBLE);
        openPermissionImage.setVisibility(View.VISIBLE);
        // Shows the image for whichever permission is still missing: with phone granted the
        // storage image is used, with only storage granted the phone image, and with neither
        // granted the combined image.
        if (EasyPermissions.hasPermissions(this, permissions[0])) {
            openPermissionImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.open_storage_permission));
        } else if (EasyPermissions.hasPermissions(this, permissions[1])) {
            openPermissionImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.open_phone_permission));
        } else {
            openPermissionImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.open_phone_and_storage_permission));
        }
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                // Set after the settings screen is launched; the caller receives code 3 once this
                // activity finishes.
                setResult(3);
                PermissionDialogActivity.this.finish();
            }
        });

    }

    /**
     * Overriding without calling super leaves the cancel and open buttons as the only ways out.
     */
    @Override
    public void onBackPressed() {
        //disable back press
    }
}
