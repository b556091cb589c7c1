/*
 * Abstract callback reporting an image load result, with a status from the two constants below,
 * the image view and bitmap.
 */
package com.torsano.lib.core.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract class ExLoadImageCallback {

	public static final int LOAD_IMAGE_FAIL = -1;
	public static final int LOAD_IMAGE_SUCCESS = 0;

	public abstract void onPostExecute(int status, ImageView imgView, Bitmap bitmap);

}
