/*
 * Tests AlbumActivity against the content provider Media, registered under the media authority.
 * Each test writes three small files under DCIM/Camera and adds one row per file to Media's static
 * row list. The provider serves those rows for the external images URI, newest first. The first
 * test checks the all-photos grid and the folder view with its name and count. It also checks that
 * a third pick is refused at maxNum 2 and that OK returns the two picks newest first. The second
 * test checks that cancel returns the passed-in selection even after toggles changed it.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.AlbumActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** M9: the photo picker over the images of the device's media store: grid, at most maxNum picked, returned. */
public class M9PhotoPickerTest extends AppTestBase {

    /** The device's media store: three photos of the camera folder, newest last. */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can fill it before Robolectric creates the provider. Each test clears
         * it first. Rows are kept in insertion order, oldest first.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns. This only lines up if the
            // projection lists the five columns of the row arrays, in that order.
            MatrixCursor c = new MatrixCursor(projection);
            // Any other URI gets an empty cursor with the requested columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // Walking backwards yields the newest row first. For example, IMG_3 at 1700000003
                // comes before IMG_1 at 1700000001.
                for (int i = ROWS.size() - 1; i >= 0; i--) c.addRow(ROWS.get(i)); // DATE_MODIFIED DESC
            }
            return c;
        }

        /**
         * The provider is read-only: getType and insert return null, and delete and update report
         * 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksAtMostMaxNumAndReturnsThem() throws IOException {
        MainActivity main = signIn("13840000081", "阿兰");
        // The camera folder is created under the app's files directory; the rows point at these
        // real paths.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        Media.ROWS.clear();
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, "IMG_" + i + ".jpg");
            // Each picture file holds the same four bytes.
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            // _ID, BUCKET_ID, BUCKET_DISPLAY_NAME, DATA, DATE_MODIFIED (seconds)
            Media.ROWS.add(new Object[]{i, 7, "Camera", f.getAbsolutePath(), 1700000000L + i});
        }
        // MediaStore URIs use the "media" authority, so registering Media under it sends the
        // picker's queries here.
        Robolectric.setupContentProvider(Media.class, "media");

        // Request code 100, at most 2 picks, nothing picked at the start.
        AlbumActivity.startForResult(main, 100, 2, new ArrayList<ImageItem>());
        AlbumActivity album = follow(AlbumActivity.class);
        GridView all = (GridView) album.findViewById(R.id.myGrid);
        until(() -> all.getAdapter() != null && all.getChildCount() == 3);

        // the folders: the camera folder with its three photos; it opens their grid
        album.findViewById(R.id.back).performClick();
        idle(100);
        GridView folders = (GridView) album.findViewById(R.id.myGrid);
        // All three rows share bucket id 7 and the name "Camera", so a single folder is listed,
        // with a count of "3".
        until(() -> folders.getChildCount() == 1);
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.aifg_tv_name)).getText().toString());
        assertEquals("3", ((TextView) folders.getChildAt(0).findViewById(R.id.aifg_tv_count)).getText().toString());
        folders.getChildAt(0).performClick();
        idle(100);
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        until(() -> grid.getChildCount() == 3);
        // All three toggles are clicked in grid order. With maxNum 2, the third click on IMG_1
        // must be refused.
        for (int i = 0; i < 3; i++) grid.getChildAt(i).findViewById(R.id.toggle_button).performClick();
        assertEquals(false, ((ToggleButton) grid.getChildAt(2).findViewById(R.id.toggle_button)).isChecked());
        // The OK button reads finish_album formatted with 2 picked out of a maximum of 2.
        assertEquals(album.getString(R.string.finish_album, 2, 2), ((Button) album.findViewById(R.id.ok_button)).getText().toString());

        album.findViewById(R.id.ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        ArrayList<ImageItem> picked = shadowOf(album).getResultIntent()
                .getParcelableArrayListExtra(AlbumActivity.EXTRA_HAS_SELECTED_ALBUM);
        assertEquals(2, picked.size());
        // newest first
        assertEquals(new File(dir, "IMG_3.jpg").getAbsolutePath(), picked.get(0).imagePath);
    }

    @Test
    public void cancelReturnsTheSelectionPassedIn() throws IOException {
        MainActivity main = signIn("13840000081", "阿兰");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        Media.ROWS.clear();
        ArrayList<ImageItem> passed = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            Media.ROWS.add(new Object[]{i, 7, "Camera", f.getAbsolutePath(), 1700000000L + i});
            ImageItem item = new ImageItem();
            item.imagePath = f.getAbsolutePath();
            // Only IMG_1 and IMG_2 go into the selection passed in; IMG_3 starts unpicked.
            if (i < 3) passed.add(item);
        }
        Robolectric.setupContentProvider(Media.class, "media");

        // IMG_1 and IMG_2 come in picked; IMG_1 is dropped and IMG_3 picked, then cancel
        ArrayList<ImageItem> expected = new ArrayList<>(passed);
        // maxNum 3 leaves room for IMG_3 on top of the two passed-in picks.
        AlbumActivity.startForResult(main, 100, 3, passed);
        AlbumActivity album = follow(AlbumActivity.class);
        GridView all = (GridView) album.findViewById(R.id.myGrid);
        until(() -> all.getAdapter() != null && all.getChildCount() == 3);
        // The grid lists the newest first: child 2 is IMG_1, so this click drops it.
        all.getChildAt(2).findViewById(R.id.toggle_button).performClick();
        // Child 0 is IMG_3, so this click picks it before the cancel.
        all.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        album.findViewById(R.id.cancel).performClick();

        assertEquals(expected, shadowOf(album).getResultIntent()
                .getParcelableArrayListExtra(AlbumActivity.EXTRA_HAS_SELECTED_ALBUM));
    }
}
