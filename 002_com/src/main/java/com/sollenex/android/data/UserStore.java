package com.sollenex.android.data;

import android.content.Context;
import android.os.Parcel;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;

import java.io.File;
import java.io.FileInputStream;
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

    /**
     * Keeps the user (as its parcel) under its id, replacing the one kept before.
     */
    public void saveUser(User user) {
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(userFile(user.getUserId()))) {
            user.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The user kept under this id, or null when none is kept.
     */
    public User getUserById(long userId) {
        File file = userFile(userId);
        if (!file.exists()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(data, 0, read);
            parcel.setDataPosition(0);
            return User.CREATOR.createFromParcel(parcel);
        } catch (IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private File userFile(long userId) {
        File users = new File(dir, "users");
        users.mkdirs();
        return new File(users, userId + ".user");
    }
}
