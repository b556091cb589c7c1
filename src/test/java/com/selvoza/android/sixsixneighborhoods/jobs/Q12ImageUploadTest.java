/*
 * Publishes a question with one album picture from the circle tab's editor, then checks the stored
 * image key and that the image host returns exactly the bytes the store kept under it. The test
 * waits until the post exists and the draft box is empty, then reads the post and its upload in
 * one block synchronized on store(). Only after that does it fetch the URL, outside the lock.
 * mine, which other tests in the package also call, searches the posts under the same lock.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionPublicSendActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSDraftBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import backend.Store;

/** Q12: a post's picture is compressed, sent to the upload host with the Qiniu SDK, and its key comes back in the post. */
public class Q12ImageUploadTest extends CircleTestBase {

    @Test
    public void pictureOfAPostIsUploadedAndServedBack() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = resident("13870000312", "老吴");
        click(main, R.id.am_tv_tab_question);
        QuestionPublicSendActivity.start(main, "求助", "说说你的问题", "question");
        QuestionPublicSendActivity send = follow(QuestionPublicSendActivity.class);
        File photo = Q3PublishEventTest.picture(send.getCacheDir(), "sofa.png", Color.YELLOW);
        Q3PublishEventTest.pickFromAlbum(send, send.findViewById(R.id.photo_btn), photo);
        type(send, R.id.asqa_et_content, "旧沙发免费送，需要的邻居来搬");
        sendToMyCommunity(send);

        Store.User me = user("13870000312");
        until(() -> mine(me) != null);
        // The store is read only once the draft box has dropped its entry as well, not just once
        // the post appears.
        until(() -> SSDraftBox.getInstance().getmPublishInfos().isEmpty());
        String key;
        byte[] kept;
        synchronized (store()) {
            Store.Post p = mine(me);
            assertEquals(1, p.images.size());
            key = p.images.get(0);
            // A generated 36-character name under images/ ending in .webp, instead of the picked
            // sofa.png, shows the store received the upload under a new name.
            assertTrue(key.matches("images/[0-9a-f-]{36}\\.webp"));
            // If the store has no upload for this key, get returns null and the test fails here
            // instead of at the fetch.
            kept = store().uploads.get(key).bytes;
        }
        // the image host serves the uploaded file at imgHost/key
        try (InputStream in = new URL(SSApplication.getInstance().mServerHostImgUrl + "/" + key).openStream()) {
            assertArrayEquals(kept, in.readAllBytes());
        }
    }

    /**
     * Returns the user's first post in the store's iteration order, or null while there is none.
     */
    static Store.Post mine(Store.User me) {
        synchronized (store()) {
            for (Store.Post p : store().posts.values()) if (p.createdBy.equals(me.objId)) return p;
            return null;
        }
    }
}
