package com.sollenex.fund.commonlib.model;

/**
 * Where an uploaded picture was stored: its path, its key and its address.
 */
public class ImageUploadRsp {
    public String file_path;
    public String file_key;
    public String url;
}
