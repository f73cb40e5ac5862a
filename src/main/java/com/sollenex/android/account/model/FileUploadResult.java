package com.sollenex.android.account.model;

import com.google.gson.annotations.Expose;

/**
 * Answer of an image upload: the host URL the file is served from, and in message the file's path
 * under it ("url/message" is the image). name and exist describe an upload the server already had.
 */
public class FileUploadResult {

    @Expose
    private String url;

    @Expose
    private String message;

    @Expose
    private String name;

    @Expose
    private boolean exist;

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public boolean isExist() {
        return exist;
    }
}
