package com.sollenex.android.data;

import android.content.Context;

import com.sollenex.android.model.Group;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

/**
 * What the app keeps of the user's data between starts, in its files folder.
 */
public class UserStore {
    private static UserStore instance;

    private final File dir;

    private UserStore(Context context) {
        this.dir = context.getFilesDir();
    }

    public static synchronized UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes the user's own group as a JSON array, replacing the one stored before.
     */
    public void saveGroup(Group group) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, "my_group.json"))) {
            out.write(new JSONArray(group).toString().getBytes("UTF-8"));
        } catch (IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
        }
    }
}
