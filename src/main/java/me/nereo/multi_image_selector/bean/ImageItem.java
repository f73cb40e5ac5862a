package me.nereo.multi_image_selector.bean;

/** A picture on the device: its path, file name, time taken and folder. */
public class ImageItem {
    public String path;
    public String name;
    public long time;
    public String folder;

    public ImageItem(String path, String name, long time, String folder) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.folder = folder;
    }
}
