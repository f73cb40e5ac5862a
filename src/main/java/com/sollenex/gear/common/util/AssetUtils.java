package com.sollenex.gear.common.util;

import android.content.res.AssetManager;

import com.rensara.framework.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the app's assets.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * Copies the asset file, or the asset folder with all it holds, to destPath; false when the
     * asset is missing or a copy fails.
     */
    public static boolean copyAssets(String assetPath, String destPath) {
        AssetManager assets = AppContext.application.getAssets();
        try {
            String[] children = assets.list(assetPath);
            if (children != null && children.length > 0) {
                if (!FileUtils.mkdirs(new File(destPath))) {
                    return false;
                }
                boolean result = true;
                for (String child : children) {
                    result &= copyAssets(assetPath + File.separator + child, destPath + File.separator + child);
                }
                return result;
            }
            File dest = new File(destPath);
            if (!FileUtils.createFile(dest)) {
                return false;
            }
            try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
                FileUtils.copy(in, out);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Text (UTF-8) of the asset file, or null when it is missing or cannot be read.
     */
    public static String readAsset(String assetPath) {
        try (InputStream in = AppContext.application.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
