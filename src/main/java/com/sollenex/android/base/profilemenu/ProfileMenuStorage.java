/*
 * Keeps the profile menu configuration strings (regular, creator and anonymous) as key-value
 * entries in a FileStorage file named snowball_common. Each static accessor gets a store from
 * checkNotMainThread and then puts or gets one fixed key; getters return an empty string when the
 * key is absent.
 */
package com.sollenex.android.base.profilemenu;

import android.content.Context;

import androidx.annotation.NonNull;

import com.rensara.framework.AppContext;
import com.sollenex.android.foundation.storage.kv.FileStorage;
import com.sollenex.android.foundation.storage.kv.KeyValueStore;

public class ProfileMenuStorage extends FileStorage {

    private ProfileMenuStorage(@NonNull Context context, @NonNull String fileName) {
        super(context, fileName);
    }

    /**
     * Builds a new ProfileMenuStorage on every call instead of caching one. All accessors pass the
     * same file name, snowball_common.
     */
    public static KeyValueStore checkNotMainThread() {
        return new ProfileMenuStorage(AppContext.AppContextHolder, "snowball_common");
    }

    public static void setProfileMenuConfig(String profileMenuConfig) {
        checkNotMainThread().put("profile_menu_config", profileMenuConfig);
    }

    public static String getProfileMenuConfig() {
        // The empty-string default means callers cannot tell an absent config from one saved as
        // "".
        return checkNotMainThread().get("profile_menu_config", "");
    }

    public static void setCreatorProfileMenuConfig(String creatorProfileMenuConfig){
        checkNotMainThread().put("creator_profile_menu_config", creatorProfileMenuConfig);
    }
    public static String getCreatorProfileMenuConfig(){
        return checkNotMainThread().get("creator_profile_menu_config", "");
    }
    public static void setAnonymousProfileMenuConfig(String creatorProfileMenuConfig){
        checkNotMainThread().put("profile_menu_config_anonymous", creatorProfileMenuConfig);
    }
    public static String getAnonymousProfileMenuConfig(){
        return checkNotMainThread().get("profile_menu_config_anonymous", "");
    }
}
