/*
 * Requests Android runtime permissions for a FragmentActivity by attaching a view-less
 * PermissionFragment under a fixed tag and routing each permission to a check. When storage or
 * phone-call permissions are missing, an explanatory PermissionDialog is shown before the system
 * request. Other permissions go straight to the system request. The system's answer arrives in
 * PermissionFragment, which reports each permission to PermissionCallback and offers the app
 * settings page when the system will not prompt again.
 */
package com.sollenex.fund.commonlib.fundutils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.fund.commonlib.ui.widget.dialog.PermissionDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * All work happens in the constructor. The instance keeps no state; all state lives on the shared
 * fragment.
 */
public class FundActivityCallbackRouter {
    public FundActivityCallbackRouter(@NonNull FragmentActivity activity, PermissionCallback callback, @PERMISSION_REQUEST_CODE int requestCode, String ... permissions) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Reusing the tagged fragment keeps one per activity. setup then replaces any earlier
        // callback and request code, so a newer router takes over the results of an older one.
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag("call_back_fragment");
        if (fragment == null) {
            fragment = new PermissionFragment();
            fragmentTransaction.add(fragment, "call_back_fragment");
        }
        fragment.setup(activity, requestCode, callback);
        // Committing synchronously attaches the fragment before the loop below calls
        // requestPermissions on it. Allowing state loss avoids an exception after the activity has
        // saved its state.
        fragmentTransaction.commitNowAllowingStateLoss();

        // Each permission is handled on its own, so the callback can fire once per permission; two
        // granted permissions give two onGranted calls.
        for (String permission : permissions){
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Both storage permissions go through the write check, which tests only
                // WRITE_EXTERNAL_STORAGE.
                checkWriteStorage(activity, fragment, callback);
            } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
                checkCallPhone(activity, fragment, callback);
            } else {
                requestPermission(activity, fragment, permission, callback);
            }
        }
    }

    /**
     * Uses request code 10, so the answer reaches the callback only when the constructor's request
     * code is also 10. An already granted permission reports onGranted at once.
     */
    private void requestPermission(Activity activity, PermissionFragment fragment, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{permission}, 10);
        } else {
            callback.onGranted();
        }
    }

    /**
     * 检查是否有权限写入SD卡
     *
     * @param callback 权限回调
     */
    private void checkWriteStorage(Activity activity, PermissionFragment fragment, PermissionCallback callback) {
        // The value -1 remains only if the check returns neither GRANTED nor DENIED; that case
        // shows the settings dialog instead of a request.
        int result = -1;
        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.e("READ_PHONE_STATE:", String.valueOf(permissionState));
        switch (permissionState) {
            case PackageManager.PERMISSION_GRANTED:
                result = 1;
                break;
            case PackageManager.PERMISSION_DENIED:
                result = 0;
                break;
        }
        switch (result) {
            case -1:
                showSettingsForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 0:
                // The system request with code 11 fires only when the user confirms the
                // message-type-1 dialog.
                showPermissionDialog(activity, fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, 11);
                break;
            case 1:
                callback.onGranted();
                break;
        }
    }

    /**
     * 检查打电话
     *
     * @param callback 权限回调
     */
    private void checkCallPhone(Activity activity, PermissionFragment fragment, PermissionCallback callback) {
        int result = -1;
        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        Log.e("READ_PHONE_STATE:", String.valueOf(permissionState));
        switch (permissionState) {
            case PackageManager.PERMISSION_GRANTED:
                result = 1;
                break;
            case PackageManager.PERMISSION_DENIED:
                result = 0;
                break;
        }
        switch (result) {
            case -1:
                showSettingsForPermission(activity, Manifest.permission.CALL_PHONE);
                break;
            case 0:
                // Same flow as storage, using message type 2 and request code 12.
                showPermissionDialog(activity, fragment, new String[]{Manifest.permission.CALL_PHONE}, 2, 12);
                break;
            case 1:
                callback.onGranted();
                break;
        }
    }

    /**
     * 展示权限申请弹框
     */
    public void showPermissionDialog(Activity activity, PermissionFragment fragment, String[] permissions, int messageType, int requestCode) {
        PermissionDialog dialog = new PermissionDialog(activity, messageType);
        dialog.setListener(new PermissionDialog.OnPermissionDialogListener() {
            @Override
            public void onConfirm() {
                // Confirm routes the request through the fragment so its
                // onRequestPermissionsResult gets the answer. Cancel only dismisses, so neither
                // onGranted nor onDenied is called.
                fragment.requestPermissions(permissions, requestCode);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 展示引导用户进入 设置页开启权限弹框
     */
    private static void showSettingsDialog(Activity activity, int messageType) {
        PermissionDialog dialog = new PermissionDialog(activity, messageType);
        dialog.setListener(new PermissionDialog.OnPermissionDialogListener() {
            @Override
            public void onConfirm() {
                // Opens this app's details page in system settings, where the user can grant the
                // permission by hand; the data URI has the form package:<package name>.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 展示引导用户进入 设置页开启权限弹框
     */
    public void showSettingsForPermission(Activity activity, String permission) {
        // Storage maps to message type 4 and phone calls to 3; any other permission shows nothing.
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSettingsDialog(activity, 4);
        } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
            showSettingsDialog(activity, 3);
        }
    }

    /**
     * No call is made when a rationale or settings dialog is cancelled.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }



    /**
     * A fragment restored by the system without a later setup call has a null callback, so the
     * guard below drops its results.
     */
    public static class PermissionFragment extends Fragment {
        @PERMISSION_REQUEST_CODE
        private int requestCode;
        private Activity activity;
        private PermissionCallback callback;

        public void setup(FragmentActivity activity, int requestCode, PermissionCallback callback) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Results are ignored unless their code matches the one given to setup. An empty
            // grantResults array produces no call.
            if (this.requestCode == requestCode && callback != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // A false rationale flag after a denial means the system will not prompt
                        // again, so the user is pointed to settings. READ_EXTERNAL_STORAGE has no
                        // mapping here. onDenied is reported in both cases.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showSettingsDialog(activity, 4);
                            } else if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                                showSettingsDialog(activity, 3);
                            }
                        }
                        callback.onDenied();
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callback.onGranted();
                    }
                }
            }
        }
    }



    /**
     * A source-only marker for request-code parameters; it defines no allowed values and is
     * dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PERMISSION_REQUEST_CODE {
    }


}
