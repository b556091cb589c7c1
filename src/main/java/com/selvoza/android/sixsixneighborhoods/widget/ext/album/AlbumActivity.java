/*
 * Lets the user pick up to a maximum number of images, starting from a preselected list passed in
 * at launch. A background AsyncTask loads image buckets through AlbumHelper and sorts the buckets
 * and the merged image list newest first. The fragment container switches between AlbumFragment,
 * which shows all images or one bucket's images, and AlbumFolderFragment, which shows the bucket
 * list; mCurrStatus records which one is on screen. mSelectedItems is shared with AlbumFragment,
 * and count changes come back through onNumChanged to relabel the finish button. Completing, going
 * back at the top level or cancelling returns the selection as the result.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.album;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageBucket;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.listener.OnImageNumChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.util.LogUtil;

public class AlbumActivity extends
		FragmentActivity implements OnImageNumChangedListener {

	/**
	 * The limit key is read only at launch.
	 */
	public static final String EXTRA_MAX_SHOW_ALBUM_NUM = "extra.max.num";
	/**
	 * The same key carries the preselection in and the final selection back in the result intent.
	 */
	public static final String EXTRA_HAS_SELECTED_ALBUM = "extra.has.selected.album";

	private static final String TAG = "AlbumActivity";

	private static final String TAG_ALBUM_FRAGMENT = "album_file";
	private static final String TAG_FOLDER_FRAGMENT = "album_folder";

	/**
	 * Screen states: all images, the folder list, or one bucket's images.
	 */
	private static final int STATUS_ALL_ALBUM = 0;
	private static final int STATUS_FOLDER = 1;
	private static final int STATUS_ALBUM = 2;

	private int mCurrStatus = STATUS_ALL_ALBUM;

	/**
	 * Read from the launch intent and set to 0 when the extra is absent.
	 */
	public int mMaxNum = 0;
	private List<ImageItem> mImageItems;
	private List<ImageBucket> mBuckets;
	private ArrayList<ImageItem> mSelectedItems;

	private AlbumFragment mAlbumFragment;
	private AlbumFolderFragment mAlbumFolderFragment;
	private AlbumHelper mAlbumHelper;
	private GetImageTask mGetImageTask;

	/**
	 * Newest first by lastModified, e.g. 200 sorts before 100; a null on either side compares as
	 * equal.
	 */
	private static final Comparator IMAGE_ITEM_COMPARATOR = new Comparator<ImageItem>() {

		@Override
		public int compare(ImageItem lhs, ImageItem rhs) {

			if (null == lhs || null == rhs) {
				return 0;
			}

			if (lhs.lastModified > rhs.lastModified) {
				return -1;
			} else if (lhs.lastModified < rhs.lastModified) {
				return 1;
			}

			return 0;
		}
	};

	/**
	 * Same newest-first order, applied to buckets by their own lastModified.
	 */
	private static final Comparator IMAGE_BUCKET_COMPARATOR = new Comparator<ImageBucket>() {

		@Override
		public int compare(ImageBucket lhs, ImageBucket rhs) {

			if (null == lhs || null == rhs) {
				return 0;
			}

			if (lhs.lastModified > rhs.lastModified) {
				return -1;
			} else if (lhs.lastModified < rhs.lastModified) {
				return 1;
			}

			return 0;
		}
	};

	private TextView mBackBtn;
	private TextView mPhotoTitle;
	private View mBottomLayout;
	private Button mCancleBtn;
	private Button mCompleteBtn;
	private Button mPreviewBtn;

	/**
	 * Size of the list passed in at start.
	 */
	private int mCurrSelectedNum = 0;

	/**
	 * Copy of the list passed in at start. Cancel restores the selection to it.
	 */
	private ArrayList<ImageItem> mInitialItems;

	/**
	 * Cancel still finishes with RESULT_OK, only with the list reset first.
	 */
	private View.OnClickListener mCancleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Restores the selection that was passed in at start.
			mSelectedItems.clear();
			mSelectedItems.addAll(mInitialItems);

			finishAlbum();
		}
	};

	private View.OnClickListener mBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			back();
		}
	};

	private View.OnClickListener mCompeleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finishAlbum();
		}
	};

    /**
     * The result reaches the caller's onActivityResult under requestCode with the selection at
     * EXTRA_HAS_SELECTED_ALBUM.
     */
    public static void startForResult(Activity activity, int requestCode,
                                      int maxNum, ArrayList<ImageItem> hasSelected) {

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MAX_SHOW_ALBUM_NUM, maxNum);
        bundle.putParcelableArrayList(EXTRA_HAS_SELECTED_ALBUM, hasSelected);

        ExActivity.getInstance(activity).startForResult(AlbumActivity.class, bundle, requestCode);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity_album);

		// A missing limit gives 0.
		mMaxNum = getIntent().getIntExtra(EXTRA_MAX_SHOW_ALBUM_NUM, 0);
		mSelectedItems = getIntent().getParcelableArrayListExtra(
				EXTRA_HAS_SELECTED_ALBUM);

		// Without a preselection an empty list is used, so later code can rely on mSelectedItems
		// being non-null.
		if (null == mSelectedItems) {
			mSelectedItems = new ArrayList<ImageItem>();
		}

		mCurrSelectedNum = mSelectedItems.size();
		// The copy holds the same ImageItem objects, but later adds and removes on mSelectedItems
		// leave it unchanged.
		mInitialItems = new ArrayList<ImageItem>(mSelectedItems);
		mAlbumFragment = new AlbumFragment();
		mAlbumFolderFragment = new AlbumFolderFragment();
		mAlbumHelper = AlbumHelper.getInstance();
		// The helper is set up before startTask, whose background work calls it.
		mAlbumHelper.init(this);

		mBottomLayout = findViewById(R.id.bottom_layout);
		mCancleBtn = (Button) this
				.findViewById(R.id.cancel);
		mCompleteBtn = (Button) this
				.findViewById(R.id.ok_button);
		mBackBtn = (TextView) this.findViewById(R.id.back);
		mPhotoTitle = (TextView) this
				.findViewById(R.id.showallphoto_headtitle);
		mPreviewBtn = (Button) this
				.findViewById(R.id.preview);

		mCancleBtn.setOnClickListener(mCancleClickListener);
		mBackBtn.setOnClickListener(mBackClickListener);
		mCompleteBtn.setOnClickListener(mCompeleteClickListener);

		setNum(mSelectedItems.size());
		// AlbumFragment is shown before any images load; it receives its data when the task
		// finishes.
		setFragment(mAlbumFragment, TAG_ALBUM_FRAGMENT);
		startTask();
	}

	private void startTask() {

		// Only one load runs at a time, because any earlier task is cancelled first.
		stopTask();

		mGetImageTask = new GetImageTask();
		mGetImageTask.execute();
	}

	private void stopTask() {

		if (null != mGetImageTask) {
			// For a cancelled AsyncTask, onCancelled runs instead of onPostExecute, so its results
			// never reach the activity.
			mGetImageTask.cancel(true);
			mGetImageTask = null;
		}
	}

	private void finishAlbum() {

		Intent intent = new Intent();
		// The live selection list is returned under the launch key.
		intent.putParcelableArrayListExtra(EXTRA_HAS_SELECTED_ALBUM, mSelectedItems);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setNum(int num) {

		// finish_album is formatted with the current count and the limit, e.g. 3 and 9.
		mCompleteBtn.setText(getResources().getString(R.string.finish_album,
				num, mMaxNum));
	}

	@Override
	public void onNumChanged(int num) {
		setNum(num);
	}

	@Override
	public void onBackPressed() {
		
		// From a single bucket, Back returns to the folder list; from any other state it finishes
		// with the current selection.
		if (STATUS_ALBUM == mCurrStatus) {
			switchFolderFragment();
		} else {
			finishAlbum();
		}
	}
	
	@Override
	protected void onDestroy() {
		stopTask();
		super.onDestroy();
		clearList(mBuckets);
		clearList(mImageItems);
		clearList(mSelectedItems);
	}
	
	private void clearList(List<?> list) {
		
		if (null != list) {
			list.clear();
		}
	}

	/**
	 * items must be non-null, as its size is logged at once.
	 */
	public void switchAlbumFragment(String bucketName, List<ImageItem> items) {

		mCurrStatus = STATUS_ALBUM;

		LogUtil.d(TAG, "bSize:" + items.size());

		mBottomLayout.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.VISIBLE);
		mPhotoTitle.setText(bucketName);

		setNum(mSelectedItems.size());
		setFragment(mAlbumFragment, TAG_ALBUM_FRAGMENT);
		// Passing the shared mSelectedItems lets picks made in any bucket count toward one total.
		mAlbumFragment.setDataAndListener(mMaxNum, items, mSelectedItems, this);
	}

	private void backToAllAlbum() {

		mCurrStatus = STATUS_ALL_ALBUM;

		mBottomLayout.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.VISIBLE);
		mPhotoTitle.setText(R.string.all_album);

		setNum(mSelectedItems.size());
		setFragment(mAlbumFragment, TAG_ALBUM_FRAGMENT);
		// mImageItems stays null until the load task finishes.
		mAlbumFragment.setDataAndListener(mMaxNum, mImageItems, mSelectedItems,
				this);
	}

	public void switchFolderFragment() {

		mCurrStatus = STATUS_FOLDER;

		mBackBtn.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		mPhotoTitle.setText(R.string.select_album_folder);

		setFragment(mAlbumFolderFragment, TAG_FOLDER_FRAGMENT);
		// mBuckets may still be null here; onPostExecute sends the buckets again if the folder
		// list is showing when they arrive.
		mAlbumFolderFragment.setData(mBuckets);
	}

	private void setFragment(Fragment fragment, String tag) {

		if (null != fragment) {

			Log.d(TAG, "switchFragment:");

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			transaction.replace(R.id.container_fragment, fragment, tag);

			// Each switch adds a back-stack entry, but onBackPressed is overridden and never pops
			// them.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	private void back() {

		// All images goes to the folders, the folders go to all images, and a single bucket goes
		// to the folders.
		switch (mCurrStatus) {

		case STATUS_ALL_ALBUM:
			switchFolderFragment();
			break;
		case STATUS_FOLDER:
			backToAllAlbum();
			break;
		case STATUS_ALBUM:
			switchFolderFragment();
			break;
		default:
			backToAllAlbum();
			break;
		}
	}

	/**
	 * Non-static inner task that writes the loaded lists into the activity's fields when it
	 * finishes.
	 */
	class GetImageTask extends AsyncTask<Void, Void, Void> {

		private List<ImageBucket> mLoadedBuckets;
		private List<ImageItem> mLoadedItems;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the main thread and fills the task's own lists, which onPostExecute hands
			// to the activity. Images from all buckets are merged and then re-sorted newest first.
			List<ImageBucket> buckets = mAlbumHelper.getImagesBucketList(true);
			Collections.sort(buckets, IMAGE_BUCKET_COMPARATOR);
			List<ImageItem> items = new ArrayList<ImageItem>();
			for (int i = 0; i < buckets.size(); i++) {
				items.addAll(buckets.get(i).imageList);
			}
			Collections.sort(items, IMAGE_ITEM_COMPARATOR);
			mLoadedBuckets = buckets;
			mLoadedItems = items;

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Results of a cancelled task are dropped.
			if (!isCancelled()) {

				mBuckets = mLoadedBuckets;
				mImageItems = mLoadedItems;
				mAlbumFragment.setDataAndListener(mMaxNum, mImageItems,
						mSelectedItems, AlbumActivity.this);
				// The folder list is fed at once only when it is on screen; otherwise
				// switchFolderFragment passes mBuckets when it opens.
				if (STATUS_FOLDER == mCurrStatus) {
					mAlbumFolderFragment.setData(mBuckets);
				}
			}
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}
	}
}
