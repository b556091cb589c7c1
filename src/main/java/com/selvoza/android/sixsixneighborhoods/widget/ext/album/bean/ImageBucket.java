/*
 * Groups images under a bucket name with a count and a last-modified time. The count is a separate
 * field and is not derived from imageList.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public long lastModified;
}
