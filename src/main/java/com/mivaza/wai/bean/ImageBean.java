/*
 * One album folder as built by WxImagesActivity: its name, its image count and the path of its
 * first image. That path serves as the cover and is also used to find the folder again; the fields
 * are set once in the constructor.
 */
package com.mivaza.wai.bean;

/**
 * 相册文件夹：名称、图片数和封面图片
 */
public class ImageBean {
    private String folderName;
    private int imageCounts;
    private String topImagePath;

    public ImageBean(String folderName, int imageCounts, String topImagePath) {
        this.folderName = folderName;
        this.imageCounts = imageCounts;
        this.topImagePath = topImagePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }
}
