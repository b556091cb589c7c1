/*
 * One album image, with a local path, a thumbnail path or a network URL, plus its modification
 * time. It can be sent in a Parcel. equals and hashCode use only imagePath and imageURL, so a copy
 * read back from a Parcel equals the item it was written from even if thumbnailPath or
 * lastModified differ.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张图片: 本地路径(imagePath)、缩略图路径(thumbnailPath)或网络地址(imageURL)
 * <p>
 * 两项的 imagePath 和 imageURL 都相同时视为同一张图片(经过Intent传递后仍可比较选中状态)
 */
public class ImageItem implements Parcelable {

    public String imagePath;
    public String thumbnailPath;
    public String imageURL;
    /**
     * 修改时间, 相册按此排序
     */
    public long lastModified;

    public ImageItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        // Two items that have the same imagePath and both have a null imageURL are equal, even
        // with different thumbnails.
        return same(imagePath, other.imagePath) && same(imageURL, other.imageURL);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = imagePath == null ? 0 : imagePath.hashCode();
        // The hash uses the same two fields as equals, with null counted as 0, so equal items
        // always have equal hashes.
        return 31 * h + (imageURL == null ? 0 : imageURL.hashCode());
    }

    /**
     * The fields must be read in the order writeToParcel writes them. Reordering only one side
     * would put strings into the wrong fields.
     */
    protected ImageItem(Parcel in) {
        this.imagePath = in.readString();
        this.thumbnailPath = in.readString();
        this.imageURL = in.readString();
        this.lastModified = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序与 Parcel 构造方法一致
        dest.writeString(this.imagePath);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.imageURL);
        dest.writeLong(this.lastModified);
    }

    /**
     * Parcelable needs this factory to rebuild items, and arrays of items, from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
