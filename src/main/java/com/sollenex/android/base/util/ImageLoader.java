package com.sollenex.android.base.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loading user pictures into views, and the badge of a verified account: its icon and colour by
 * verification type.
 */
public final class ImageLoader {

    /**
     * Told whether the app may read the photos before the picker opens.
     */
    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /**
     * Told what the user answered about the watermark on posted pictures.
     */
    public interface WatermarkCallback {
        void onConfirm();

        void onCancel();
    }

    static final int COLOR_PERSONAL = Color.rgb(0xF5, 0xA6, 0x23);
    static final int COLOR_ORGANIZATION = Color.rgb(0x3D, 0x8B, 0xE0);

    private ImageLoader() {
    }

    // ---- pictures ----

    /**
     * A NetImageView loads the URL itself; another ImageView gets the decoded bitmap.
     */
    public static void load(ImageView view, String url) {
        if (view == null) {
            return;
        }
        if (view instanceof NetImageView) {
            ((NetImageView) view).loadImage(url);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setTag(R.id.base_image_url, null);
            view.setImageDrawable(null);
            return;
        }
        view.setTag(R.id.base_image_url, url);
        com.rensara.framework.image.ImageLoader.INSTANCE.load(new ImageRequest2().url(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // the view may have been given another picture meanwhile
                    if (url.equals(view.getTag(R.id.base_image_url))) {
                        view.setImageBitmap(bitmap);
                    }
                }, error -> {
                    Log.w("ImageLoader", "picture load failed: " + url, error);
                    if (url.equals(view.getTag(R.id.base_image_url))) {
                        view.setImageDrawable(null);
                    }
                });
    }

    public static void display(ImageView view, String url) {
        load(view, url);
    }

    public static void displayImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadProfile(ImageView view, String url) {
        load(view, url);
    }

    public static void loadAvatar(ImageView view, String url) {
        load(view, url);
    }

    public static void loadProfileImage(ImageView view, String url) {
        load(view, url);
    }

    /**
     * The user's large avatar; nothing for no user.
     */
    public static void loadAvatar(ImageView view, User user) {
        load(view, user == null ? null : user.getProfileLargeImageUrl());
    }

    public static void loadProfileImage(ImageView view, User user) {
        loadAvatar(view, user);
    }

    public static void loadUserAvatar(ImageView view, User user) {
        loadAvatar(view, user);
    }

    public static void loadAuthorProfile(ImageView view, User user) {
        loadAvatar(view, user);
    }

    // ---- users ----

    public static String getScreenName(User user) {
        return user == null || user.getScreenName() == null ? "" : user.getScreenName();
    }

    /**
     * A stock's discussion account (no user id) has the symbol in brackets at the end of its
     * name: "Name(SH600000)" gives "SH600000"; a name without brackets is taken whole.
     */
    public static String getSymbol(User user) {
        String name = getScreenName(user);
        int start = name.lastIndexOf('(');
        int end = name.lastIndexOf(')');
        return start >= 0 && end > start ? name.substring(start + 1, end) : name;
    }

    public static String getUserSymbol(User user) {
        return getSymbol(user);
    }

    public static String getSymbolFromUser(User user) {
        return getSymbol(user);
    }

    /**
     * Whether the user's name contains the keyword, ignoring case; an empty keyword matches all.
     */
    public static boolean matchesKeyword(User user, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return true;
        }
        return getScreenName(user).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    // ---- verification badge ----

    /**
     * Personal accounts (user, user media, expert) have the personal badge; organisations
     * (company, company media, staff, enterprise) the organisation badge; other types none (0).
     */
    public static int getVerifiedIconRes(int verifiedType) {
        switch (verifiedType) {
            case UserVerifiedType.VERIFIED_TYPE_USER:
            case UserVerifiedType.VERIFIED_TYPE_USER_MEDIA:
            case UserVerifiedType.VERIFIED_TYPE_EXPERT:
                return R.drawable.base_verified_personal;
            case UserVerifiedType.VERIFIED_TYPE_COMPANY:
            case UserVerifiedType.VERIFIED_TYPE_COMPANY_MEDIA:
            case UserVerifiedType.VERIFIED_TYPE_STAFF:
            case UserVerifiedType.VERIFIED_TYPE_ENTERPRISE:
                return R.drawable.base_verified_organization;
            default:
                return 0;
        }
    }

    public static int getVerifiedIconRes(UserVerifiedType type) {
        return type == null ? 0 : getVerifiedIconRes(type.getVerifiedType());
    }

    public static int getVerifiedIcon(UserVerifiedType type) {
        return getVerifiedIconRes(type);
    }

    /**
     * The colour of the badge; 0 for types without one.
     */
    public static int getVerifiedColor(UserVerifiedType type) {
        int res = getVerifiedIconRes(type);
        if (res == R.drawable.base_verified_personal) {
            return COLOR_PERSONAL;
        }
        return res == 0 ? 0 : COLOR_ORGANIZATION;
    }

    /**
     * Shows the badge at size dp square; false (and nothing shown) for a type without one.
     */
    public static boolean loadVerifiedIcon(NetImageView view, UserVerifiedType type, float sizeDp) {
        int res = getVerifiedIconRes(type);
        if (view == null || res == 0) {
            return false;
        }
        int size = (int) DensityUtils.dpToPx(view.getContext(), sizeDp);
        view.loadResource(res, size, size);
        return true;
    }

    public static boolean loadVerifiedType(NetImageView view, UserVerifiedType type, float sizeDp) {
        return loadVerifiedIcon(view, type, sizeDp);
    }

    public static boolean showVerifiedBadge(NetImageView view, UserVerifiedType type, float sizeDp) {
        return loadVerifiedIcon(view, type, sizeDp);
    }

    public static boolean setVerifiedIcon(NetImageView view, UserVerifiedType type, int sizeDp) {
        return loadVerifiedIcon(view, type, sizeDp);
    }

    // ---- before picking pictures ----

    /**
     * Asks for READ_EXTERNAL_STORAGE when it is missing; the picker opens either way, so the
     * callback is told the current state.
     */
    public static void checkPermission(Activity activity, Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            callback.onDenied();
        }
    }

    /**
     * Tells the user that posted pictures carry a watermark.
     */
    public static void showWatermarkDialog(Activity activity, WatermarkCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.base_watermark_notice)
                .setPositiveButton(R.string.confirm, (d, w) -> callback.onConfirm())
                .setNegativeButton(R.string.base_cancel, (d, w) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .show();
    }
}
