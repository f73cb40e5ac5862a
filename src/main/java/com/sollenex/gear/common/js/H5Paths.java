/*
 * Relative H5 modules directory path, joined with the platform's file separator.
 */
package com.sollenex.gear.common.js;

import java.io.File;

public class H5Paths {
    public static final String MODULES_DIR = "h5" + File.separator + "modules_new";
}
