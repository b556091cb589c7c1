/*
 * Checks DetailImageActivity in two modes, signing in through CircleTestBase's resident(). In view
 * mode it pages to the second of two image urls on the image host and waits for its bitmap. It
 * then presses the save button and expects one non-empty .jpg in the public pictures directory. In
 * delete mode it picks two pictures in the question editor with Q3PublishEventTest's helpers, then
 * opens the viewer from the first tile. There the same button removes the picture. It goes back,
 * hands the result to the editor, and expects only the blue picture and the add tile.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionPublicSendActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Q10: the image viewer pages through a post's pictures and saves one; in delete mode it gives the picker back what is left. */
public class Q10ImageViewerTest extends CircleTestBase {

    @Test
    public void swipesToTheSecondPictureAndSavesItToTheGallery() {
        // Marks external storage mounted before saving into the public pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = resident("13870000310", "老孙");
        String host = SSApplication.getInstance().mServerHostImgUrl;
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(host + "/images/topic.png", host + "/images/banner.png"));
        // Index 0 opens the viewer on the first url; the pager is moved to the second one below.
        DetailImageActivity.start(main, 0, urls);
        DetailImageActivity viewer = follow(DetailImageActivity.class);

        ViewPager pager = viewer.findViewById(R.id.adi_vp_content);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Pages are tagged with their url. The wait ends once the second page holds a loaded
        // BitmapDrawable, so the save has an image to write.
        until(() -> {
            ImageView page = (ImageView) pager.findViewWithTag(urls.get(1));
            return page != null && page.getDrawable() instanceof BitmapDrawable;
        });
        click(viewer, R.id.sava_file_btn);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Expects exactly one file, so the pictures directory must start out empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void deletedPictureLeavesThePostEditor() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = resident("13870000311", "老周");
        QuestionPublicSendActivity.start(main, "求助", "说说你的问题", "question");
        QuestionPublicSendActivity send = follow(QuestionPublicSendActivity.class);
        File red = Q3PublishEventTest.picture(send.getCacheDir(), "red.png", Color.RED);
        File blue = Q3PublishEventTest.picture(send.getCacheDir(), "blue.png", Color.BLUE);
        ViewGroup tiles = send.findViewById(R.id.ll_selected_images);
        Q3PublishEventTest.pickFromAlbum(send, send.findViewById(R.id.photo_btn), red, blue);
        assertEquals(3, tiles.getChildCount()); // two pictures and the add tile

        // the first picture opens the viewer in delete mode; delete it and go back
        tiles.getChildAt(0).findViewById(R.id.item_grid_image).performClick();
        // The tile starts the viewer for a result. Robolectric only records it, so the viewer is
        // started here with the recorded intent.
        ShadowActivity.IntentForResult open = shadowOf(send).getNextStartedActivityForResult();
        DetailImageActivity viewer = start(DetailImageActivity.class, open.intent);
        // In delete mode the same button removes the current picture, so the pager drops from 2
        // pages to 1.
        click(viewer, R.id.sava_file_btn);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.adi_vp_content)).getAdapter().getCount());
        viewer.onBackPressed();
        // Going back is expected to finish the viewer with the remaining pictures as its result.
        assertTrue(viewer.isFinishing());
        // Robolectric does not deliver results between activities, so the viewer's code and intent
        // are passed to the editor here.
        shadowOf(send).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        assertEquals(2, tiles.getChildCount()); // the blue picture and the add tile
        // Each tile's image view carries its ImageItem as its tag, which is how the remaining
        // picture is identified.
        ImageItem left = (ImageItem) tiles.getChildAt(0).findViewById(R.id.item_grid_image).getTag();
        assertEquals(blue.getAbsolutePath(), left.imagePath);
    }
}
