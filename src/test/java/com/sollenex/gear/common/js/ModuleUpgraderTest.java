/*
 * Runs ModuleUpgrader.upgradeModules against a server config equal to the cached one, and checks
 * its result before and after a cached config and a module file exist.
 */
package com.sollenex.gear.common.js;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.gear.common.util.ConfigStorage;
import com.sollenex.gear.common.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ModuleUpgraderTest {

    /**
     * Serves as both the server answer and the cached text: one host entry with prefix app and
     * empty content.
     */
    private static final String CONFIG = "{\"app.example\":{\"prefix\":\"app\",\"content\":{}}}";

    @Test
    public void anUnchangedConfigNeedsNoDownload() {
        JsProcessorRegistry registry = new JsProcessorRegistry(H5ModuleManager.getModulesDir().getPath());
        JsonObject response = new JsonParser().parse(CONFIG).getAsJsonObject();

        // No cached config yet: nothing is touched.
        assertFalse(ModuleUpgrader.upgradeModules(registry, false, response));

        // Once the same config text is cached and a module page is on disk, the result turns true
        // without any download step in the test.
        assertTrue(ConfigStorage.writeFile(H5ModuleManager.getConfigFile(), CONFIG));
        assertTrue(FileUtils.createFile(new File(H5ModuleManager.getModulesDir(), "app.example/fund/index.html")));
        assertTrue(ModuleUpgrader.upgradeModules(registry, false, response));
    }
}
