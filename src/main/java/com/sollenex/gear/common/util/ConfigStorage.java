package com.sollenex.gear.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes a config file as UTF-8 text.
 */
public final class ConfigStorage {

    private ConfigStorage() {
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(File file, String text) {
        if (!FileUtils.createFile(file)) {
            return false;
        }
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
