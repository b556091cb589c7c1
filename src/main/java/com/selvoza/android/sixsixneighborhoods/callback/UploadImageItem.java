/*
 * Holds one image URL; the no-argument constructor leaves imageURL null.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

public class UploadImageItem{
    public UploadImageItem() {
    }

    public String imageURL;

    public UploadImageItem(String imageURL) {
        this.imageURL = imageURL;
    }


}
