package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCategory;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketPubActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MarketPhotoGetActivity;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

import backend.Store;

/** H5: photos picked for the market open the publish form; its checks, then the goods are published. */
public class H5PublishGoodsTest extends AppTestBase {

    @Test
    public void goodsArePublishedAfterTheFormChecks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13810000501", "小王");
        MarketPubActivity pub = openFormWithAPhoto();

        // an empty title, then an empty price, then no category: nothing is sent
        pub.findViewById(R.id.et_market_pub_desc).requestFocus();
        type(pub, R.id.et_market_pub_desc, "只用过一次");
        // "send" does nothing until the photo is compressed; then the empty title is asked for
        until(() -> {
            click(pub, R.id.pub_send_click_view);
            return pub.findViewById(R.id.et_market_pub_title).isFocused();
        });
        type(pub, R.id.et_market_pub_title, "电饭煲");
        click(pub, R.id.pub_send_click_view);
        assertTrue(pub.findViewById(R.id.et_market_pub_price).isFocused());
        type(pub, R.id.et_market_pub_price, "80");
        click(pub, R.id.pub_send_click_view);
        idle(1000);
        H1HomeTabTest.sleep(500);
        idle(1000);
        assertTrue(store().goods.isEmpty());

        selectCategory(pub);
        click(pub, R.id.pub_send_click_view);
        until(() -> {
            synchronized (store()) {
                return !store().goods.isEmpty();
            }
        });
        Store.Goods g = store().goods.values().iterator().next();
        assertEquals("电饭煲", g.title);
        assertEquals(80, g.presentPrice);
        assertEquals("gc1", g.categoryId);
        assertEquals(1, g.images.size());
        assertTrue(store().uploads.containsKey(g.images.get(0))); // uploaded to the image host
        until(pub::isFinishing);
    }

    @Test
    public void refusedPublishClosesTheProgressAndCanBeSentAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13810000502", "小陈");
        MarketPubActivity pub = openFormWithAPhoto();
        type(pub, R.id.et_market_pub_desc, "九成新");
        // "send" does nothing until the photo is compressed; then the empty title is asked for
        until(() -> {
            click(pub, R.id.pub_send_click_view);
            return pub.findViewById(R.id.et_market_pub_title).isFocused();
        });
        type(pub, R.id.et_market_pub_title, "台灯");
        type(pub, R.id.et_market_pub_price, "0");
        selectCategory(pub);
        click(pub, R.id.pub_send_click_view);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // the server refuses a zero price: its message is shown and the progress closes
        until(() -> ATestBase.shows(pub, "请填写价格"));
        assertFalse(progress.isShowing());
        // with a price the user sends again, and the goods are published
        type(pub, R.id.et_market_pub_price, "20");
        click(pub, R.id.pub_send_click_view);
        until(() -> {
            synchronized (store()) {
                return !store().goods.isEmpty();
            }
        });
        assertEquals(20, store().goods.values().iterator().next().presentPrice);
    }

    /** The album hands over a photo of the device, and the publish form opens with it. */
    private static MarketPubActivity openFormWithAPhoto() throws Exception {
        // the upload token the app asked for as it started, before this test's server ran, may come from
        // another run's server: the upload asks this one for its own
        SSApplication.getInstance().qiniuToken = null;
        MarketPhotoGetActivity photos = start(MarketPhotoGetActivity.class, new Intent());
        ImageItem image = new ImageItem();
        image.imagePath = Q3PublishEventTest.picture(photos.getCacheDir(), "cooker.png", Color.RED).getAbsolutePath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(image);
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_get_photo).performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(photos).receiveResult(album, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra.has.selected.album", picked));
        return follow(MarketPubActivity.class);
    }

    /** The category screen hands back 家居 (second-hand). */
    private static void selectCategory(MarketPubActivity pub) {
        NetCategory category = new NetCategory();
        category.objId = "gc1";
        category.name = "家居";
        category.type = 1;
        click(pub, R.id.tv_category_select);
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(pub).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra(MarketPubActivity.EXTRA_SELECT_ITEM, category));
    }
}
