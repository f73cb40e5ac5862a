package com.sollenex.fund.commonlib.manager;

import android.content.Context;
import android.net.Uri;

import com.sollenex.gear.common.js.H5ModuleManager;

import java.io.File;
import java.io.IOException;

import rx.functions.Action1;

/**
 * H5 pages kept on the device: each module is a folder of files under files/h5modules named by
 * the host it serves. A link whose page is there opens from the device, any other link as it is.
 */
public class H5ModuleUpdater {
    private static final H5ModuleUpdater instance = new H5ModuleUpdater();
    private File moduleRoot;

    public static H5ModuleUpdater getInstance() {
        return instance;
    }

    /** Finds the folder of the installed modules. */
    public synchronized void load(Context context) {
        moduleRoot = new File(context.getFilesDir(), "h5modules");
    }

    /**
     * Asks for newer H5 modules now through the app's module upgrader (H5ModuleManager, whose
     * module list covers the fund site too); force upgrades even modules whose checksum is
     * unchanged. The installed folder is read again once the upgrade ends.
     */
    public void checkUpdate(final Context context, boolean force) {
        H5ModuleManager.getInstance().upgradeModules(force).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean upgraded) {
                load(context);
            }
        });
    }

    /**
     * "https://host/a/b.html?x=1" becomes "file:///.../h5modules/host/a/b.html?x=1" when that
     * file is installed; else the url comes back unchanged.
     */
    public String rewriteUrl(Context context, String url) {
        if (url == null) {
            return null;
        }
        if (moduleRoot == null) {
            load(context);
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (uri.getHost() == null || uri.getPath() == null
                || !("http".equals(scheme) || "https".equals(scheme))) {
            return url;
        }
        File hostDir = new File(moduleRoot, uri.getHost());
        File page = new File(hostDir, uri.getPath());
        if (!page.isFile() || !isWithin(moduleRoot, hostDir) || !isWithin(hostDir, page)) {
            return url;
        }
        String local = Uri.fromFile(page).toString();
        if (uri.getEncodedQuery() != null) {
            local += "?" + uri.getEncodedQuery();
        }
        if (uri.getEncodedFragment() != null) {
            local += "#" + uri.getEncodedFragment();
        }
        return local;
    }

    private static boolean isWithin(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
