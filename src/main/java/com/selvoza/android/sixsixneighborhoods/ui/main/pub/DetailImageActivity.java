/*
 * Shows a swipeable, zoomable full-screen gallery of image URLs passed in the launch Intent, with
 * a button that either saves the current image to the device gallery or, in delete mode, removes
 * it from the list. The static start helpers pack the index, URL list, quality type and flags into
 * a Bundle; exInitBundle reads them back, and exInitView builds the load options, pager, indicator
 * and button handler. ImageAdapter creates each page, tags its PhotoView with the URL and hands it
 * to display, where a preview image covers the wait for the larger one. mIndex and mUrls are
 * shared by the page listener, the button and the adapter, and the back key and photo tap both
 * close through finishWithResult so that removed URLs go back to the caller.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.indicator.CirclePageIndicator;
import com.torsano.lib.ext.widget.photoview.PhotoView;
import com.torsano.lib.ext.widget.photoview.PhotoViewAttacher;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DetailImageActivity extends SSBaseActivity {

    public final static String TAG = DetailImageActivity.class.getSimpleName();
    /**
     * Intent keys shared by the start helpers and exInitBundle; a caller that launches this screen
     * by hand must use the same keys.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_TYPE = TAG + "_extra.type";
    public static final String EXTRA_DELETE = TAG + "delete_type";
    public static final String EXTRA_DELETE_RESULT = TAG + "delete_result";
    private static final String EXTRA_THUMB_URLS = "thumb_urls";

    /**
     * Quality levels read by display and exInitView: TYPE_ORIGIN loads the URL as given, the other
     * types load the getImageBig variant behind a preview, and the type also picks the starting
     * scale of the fade-in.
     */
    public static final int TYPE_ORIGIN = 1;
    public static final int TYPE_BIG = 2;
    public static final int TYPE_SMALL = 3;
    //默认使用中
    public static final int TYPE_MIDDLE = 4;
    /**
     * Page currently shown; it is seeded from the Intent, updated on each page selection, and
     * clamped after a deletion.
     */
    private int mIndex;
    private int mType;
    private ArrayList<String> mUrls;
    /**
     * URLs removed in delete mode, typed as CharSequence so they can go straight into
     * putCharSequenceArrayListExtra when the screen finishes.
     */
    private ArrayList<CharSequence> mDeleteUrls = new ArrayList<>();
    /**
     * Optional preview URLs matched to mUrls by position; a shorter or missing list only means
     * that later pages get no thumb preview.
     */
    private ArrayList<String> mThumbUrls;
    private DisplayImageOptions mOptions;
    private ImageAdapter mImageAdapter;
    private boolean isDeleteType;

    @ViewInject(R.id.circle_indicator)
    private CirclePageIndicator mIndicator;

    @ViewInject(R.id.sava_file_btn)
    private ImageView mSaveFile;

    @ViewInject(R.id.adi_vp_content)
    private ViewPager mVpContent;

    public static void start(Activity activity, int index, ArrayList<String> urls) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, index);
        bundle.putStringArrayList(EXTRA_IMAGE_URLS, urls);
        ExActivity.getInstance(activity).start(DetailImageActivity.class, bundle);
    }

    /**
     * needOrigin true gives TYPE_ORIGIN, false gives TYPE_MIDDLE.
     */
    public static void start(Activity activity, int index, ArrayList<String> urls, boolean needOrigin) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, index);
        bundle.putStringArrayList(EXTRA_IMAGE_URLS, urls);
        bundle.putInt(EXTRA_TYPE, !needOrigin ? TYPE_MIDDLE : TYPE_ORIGIN);
        ExActivity.getInstance(activity).start(DetailImageActivity.class, bundle);
    }

    public static void start(Activity activity, int index, ArrayList<String> urls, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, index);
        bundle.putStringArrayList(EXTRA_IMAGE_URLS, urls);
        bundle.putInt(EXTRA_TYPE, type);
        ExActivity.getInstance(activity).start(DetailImageActivity.class, bundle);
    }

    /**
     * No EXTRA_TYPE is stored here, so exInitBundle falls back to TYPE_MIDDLE and the thumbs serve
     * as previews.
     */
    public static void start(Activity activity, int index, ArrayList<String> urls, ArrayList<String> thumbUrls) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, index);
        bundle.putStringArrayList(EXTRA_IMAGE_URLS, urls);
        bundle.putStringArrayList(EXTRA_THUMB_URLS, thumbUrls);
        ExActivity.getInstance(activity).start(DetailImageActivity.class, bundle);
    }

    /**
     * This is the only launcher that sets EXTRA_DELETE; the caller receives the removed URLs under
     * EXTRA_DELETE_RESULT with requestCode.
     */
    public static void startForResult(Activity activity, int index, ArrayList<String> urls, boolean needOrigin, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, index);
        bundle.putStringArrayList(EXTRA_IMAGE_URLS, urls);
        bundle.putInt(EXTRA_TYPE, needOrigin ? TYPE_ORIGIN : TYPE_MIDDLE);
        bundle.putBoolean(EXTRA_DELETE, true);
        ExActivity.getInstance(activity).startForResult(DetailImageActivity.class, bundle, requestCode);
    }

    private static void overAnim(Activity activity) {
        activity.overridePendingTransition(com.selvoza.android.sixsixneighborhoods.R.anim.image_zoom_in, 0);
    }

    @Override
    public void onBackPressed() {
        // The result is set and finish is called before the zoom-out exit transition is applied.
        finishWithResult();
        overridePendingTransition(0, R.anim.image_zoom_out);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_detail_image;
    }

    private void finishWithResult() {
        // A result is only set when something was deleted; otherwise the activity finishes with
        // the default result and no data.
        if (!ExIs.getInstance().isEmpty(mDeleteUrls)) {
            Intent it = new Intent();
            it.putCharSequenceArrayListExtra(EXTRA_DELETE_RESULT, mDeleteUrls);
            setResult(RESULT_OK, it);
        }
        finish();
    }

    @Override
    protected void exInitBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            mIndex = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
            mUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
            mThumbUrls = intent.getStringArrayListExtra(EXTRA_THUMB_URLS);
            // A missing type means TYPE_MIDDLE, matching the default noted above.
            mType = intent.getIntExtra(EXTRA_TYPE, TYPE_MIDDLE);
            isDeleteType = intent.getBooleanExtra(EXTRA_DELETE, false);
        }
    }

    @Override
    protected void exInitView() {
        // Starting scale for the fade-in: 0.45 for TYPE_MIDDLE, 0.1875 for TYPE_SMALL, and 0 for
        // the other types, so a TYPE_ORIGIN image grows from nothing to full size over the 300 ms
        // animation.
        float startF = 0;
        if (mType == TYPE_MIDDLE) {
            startF = 0.45f;
        } else if (TYPE_SMALL == mType) {
            startF = 0.1875f;
        }
        // RGB_565 stores 2 bytes per pixel instead of 4, and the memory and disk caches let pages
        // that are swiped back to reload without fetching again.
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new ScaleInDisplayer(300, startF))
                .build();

        mImageAdapter = new ImageAdapter();
        mVpContent.setAdapter(mImageAdapter);
        // The pager and the indicator are both given mIndex, so the first page shown and the
        // highlighted dot agree.
        mVpContent.setCurrentItem(mIndex);
        mIndicator.setViewPager(mVpContent, mIndex);
        // Delete mode swaps the icon and keeps the button visible for every type; without delete
        // mode the button is hidden only for TYPE_ORIGIN.
        if (isDeleteType) {
            mSaveFile.setImageResource(R.drawable.icon_delete);
        } else if (mType == TYPE_ORIGIN) {
            mSaveFile.setVisibility(View.GONE);
        }
        // The listener is registered on the indicator rather than the pager; the code relies on it
        // to keep mIndex on the visible page for the button handler.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mSaveFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In save mode the current page's view is found through its URL tag, and its
                // bitmap is written under a timestamp name such as 1700000000000.jpg.
                if (!isDeleteType) {
                    if (mUrls == null || mUrls.size() == 0) {
                        return;
                    }
                    String url = mUrls.get(mIndex);
                    // instantiateItem tags each PhotoView with its URL, so this only finds a view
                    // for a page the pager still holds; if two pages share a URL, the first match
                    // is used, which shows the same image.
                    ImageView pvImage = (ImageView) mVpContent.findViewWithTag(url);
                    if (pvImage != null) {
                        Drawable drawable = pvImage.getDrawable();
                        // Nothing is saved while the image is still loading or when the drawable
                        // is not a BitmapDrawable.
                        if (drawable != null && drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            Utility.saveImageToGallery(DetailImageActivity.this, bitmap, System.currentTimeMillis() + ".jpg");
                        }
                    }
                } else {
                    if (!ExIs.getInstance().isEmpty(mUrls)) {
                        // Example: with URLs [a, b, c] and mIndex 2, c is recorded and removed,
                        // size becomes 2, and mIndex is clamped to 1 so the pager lands on b.
                        mDeleteUrls.add(mUrls.get(mIndex));
                        mUrls.remove(mIndex);
                        if (mUrls.isEmpty()) {
                            finishWithResult();
                        } else {
                            if (mIndex >= mUrls.size()) {
                                mIndex = mUrls.size() - 1;
                            }
                            // Setting the adapter again makes the ViewPager drop and rebuild its
                            // pages; with the default getItemPosition, notifyDataSetChanged alone
                            // would keep the stale view of the removed image.
                            mVpContent.setAdapter(mImageAdapter);
                            mVpContent.setCurrentItem(mIndex);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    protected void exMessage(int what, final Message msg) {

    }

    private String getFileName(String url) {
        String name = "";
        if (StringUtils.isNull(url)) {
            return name;
        }
        name = url.substring(url.lastIndexOf("/"));
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (StringUtils.isNull(ext)) {
            name += ".jpg";
        }
        return name;
    }

    private void display(final PhotoView pvImage, String thumbUrl, final String originUrl, final ProgressBar bar, final ImageView loadingView) {
        // TYPE_ORIGIN loads the URL with no listener, so the progress bar and loading view are
        // never changed here.
        if (mType == TYPE_ORIGIN) {
            SSImageUtil.getInstance().displayImage(originUrl, pvImage, mOptions);
        } else {
            String url;
            // A non-empty thumb URL wins; otherwise TYPE_SMALL and TYPE_MIDDLE use the matching
            // SSImageUtil variant, and TYPE_BIG or an unknown type previews with the URL itself.
            if (!StringUtils.isNull(thumbUrl)) {
                url = thumbUrl;
            } else {
                switch (mType) {
                    case TYPE_SMALL:
                        url = SSImageUtil.getInstance().getImageSmall(originUrl);
                        break;
                    case TYPE_MIDDLE:
                        url = SSImageUtil.getInstance().getImageMiddle(originUrl);
                        break;
                    default:
                        url = originUrl;
                        break;
                }
            }

            // The PhotoView always receives the getImageBig variant, while loadingUrl only feeds
            // the loading view shown underneath during the wait.
            String bitUrl = SSImageUtil.getInstance().getImageBig(originUrl);
            final String loadingUrl = url;
            SSImageUtil.getInstance().displayImage(bitUrl, pvImage, mOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // The preview and the progress bar appear as soon as the main load begins, so
                    // the page is not blank while the larger image downloads.
                    SSImageUtil.getInstance().displayImageByNoMem(loadingUrl, loadingView);
                    bar.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    bar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    bar.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    bar.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Image displayer that sets the bitmap and then fades it in from alpha 0 while scaling it from
     * mStartF to full size about its centre, for each load source whose flag is set.
     */
    class ScaleInDisplayer implements BitmapDisplayer {
        private final int durationMillis;
        private final boolean animateFromNetwork;
        private final boolean animateFromDisk;
        private final boolean animateFromMemory;
        private final float mStartF;

        public ScaleInDisplayer(int durationMillis, float startF) {
            // The short constructor turns on all three sources, so even memory-cache hits are
            // animated.
            this(durationMillis, true, true, true, startF);
        }

        public ScaleInDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory, float startF) {
            this.durationMillis = durationMillis;
            this.animateFromNetwork = animateFromNetwork;
            this.animateFromDisk = animateFromDisk;
            this.animateFromMemory = animateFromMemory;
            mStartF = startF;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // The bitmap is set before animating, so the animation plays on the new image rather
            // than the old one.
            imageAware.setImageBitmap(bitmap);
            if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
                    || (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
                    || (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
                animate(imageAware.getWrappedView(), durationMillis);
            }
        }

        void animate(View imageView, int durationMillis) {
            if (imageView != null) {
                AnimationSet set = new AnimationSet(false);
                AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
                fadeImage.setDuration(durationMillis);
                fadeImage.setInterpolator(new DecelerateInterpolator());

                // The pivot is 0.5 of the view's own width and height, so the image grows out from
                // its centre.
                ScaleAnimation scaleAnimation = new ScaleAnimation(mStartF, 1, mStartF, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(durationMillis);
                scaleAnimation.setInterpolator(new DecelerateInterpolator());

                set.addAnimation(fadeImage);
                set.addAnimation(scaleAnimation);
                imageView.startAnimation(set);
            }
        }
    }

    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater mInfalter = LayoutInflater.from(mContext);

        @Override
        public int getCount() {
            // A null URL list gives an empty pager rather than an exception.
            return mUrls == null ? 0 : mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new page view is inflated on each call and removed in destroyItem, so no view is
            // reused across positions.
            View convertView = mInfalter.inflate(R.layout.item_adi_detail_image_framelayout, null);
            PhotoView pvImage = (PhotoView) convertView.findViewById(R.id.iadif_pv_image);
            ImageView loadingImage = (ImageView) convertView.findViewById(R.id.loading_img);
            ProgressBar loadingBar = (ProgressBar) convertView.findViewById(R.id.loading_bar);
            String url = mUrls.get(position);
            // The URL tag is how the save button finds this page's PhotoView later.
            pvImage.setTag(url);
            pvImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A tap on the photo closes the screen the same way as the back key, including
                    // returning any deleted URLs.
                    finishWithResult();
                    mActivity.overridePendingTransition(0, R.anim.image_zoom_out);
                }
            });
            String thumbUrl = null;
            // The size check stops a short thumb list from throwing; pages past its end fall back
            // to the type-based preview.
            if (mThumbUrls != null && mThumbUrls.size() > position) {
                thumbUrl = mThumbUrls.get(position);
            }
            display(pvImage, thumbUrl, url, loadingBar, loadingImage);
            container.addView(convertView, 0);
            return convertView;
        }
    }
}
