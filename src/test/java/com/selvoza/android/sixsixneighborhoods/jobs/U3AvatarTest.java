/*
 * Runs the avatar flow by answering the photo screen's two outgoing requests from the test. The
 * album pick is answered with a 640-pixel PNG file, and the crop request with a 400-pixel PNG
 * written to the path the crop intent asks for. When the screen finishes, the store must hold two
 * profile images, with the first being the user's avatar and present as a key in the uploads.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PhotoGetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Store;

/** U3: a picture from the album, cropped, is uploaded to the stand-in and becomes the user's avatar. */
public class U3AvatarTest extends AppTestBase {

    @Test
    public void albumPictureBecomesAvatar() throws IOException {
        // External storage is marked mounted before the photo screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13850000301", "老王");
        PhotoGetActivity photo = start(PhotoGetActivity.class, new Intent());
        // The chooser dialog's get-photo entry starts the album request.
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_get_photo).performClick();

        ShadowActivity shadow = shadowOf(photo);
        // Takes the request the photo screen started for a result, so that it can be answered
        // below.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        File picture = png(new File(photo.getCacheDir(), "album.png"), 640);
        // The pick result carries the picture as a file URI in its data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The second request must be the crop action.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped image is written where the crop intent's output extra points.
        png(new File(out.getPath()), 400);
        // The crop result carries no data, so the app can only use the file already written at the
        // output path.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        until(photo::isFinishing);
        Store.User u = store().userByPhone("13850000301");
        Store.Profile p = store().profile(u);
        assertEquals(2, p.images.size());
        assertEquals(p.images.get(0), u.image);
        assertTrue(store().uploads.containsKey(u.image));
    }

    /**
     * Writes a size-by-size solid blue PNG at quality 100 to f, creating missing parent folders
     * first, and returns f; size 640 gives a 640 × 640 image.
     */
    static File png(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
