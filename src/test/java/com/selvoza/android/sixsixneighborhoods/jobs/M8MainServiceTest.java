/*
 * Starts SSMainService the way the app does, then drives it through its static broadcast helpers.
 * After the main-data broadcast, three emptied local tables fill again, the main table with
 * exactly six rows. After the app-update broadcast, DownloadManager holds exactly one request
 * whose URI is the given url.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfRegion;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;
import com.selvoza.android.sixsixneighborhoods.service.SSMainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** M8: the background service: its main-data broadcast re-seeds the local tables, its update broadcast downloads the APK. */
public class M8MainServiceTest extends AppTestBase {

    @Test
    public void mainDataBroadcastSeedsTablesAndUpdateBroadcastDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        SSMainService.start(app);
        // SSMainService.start only records the intent under Robolectric. Building the service from
        // that intent and calling startCommand runs its onCreate and onStartCommand, so it can
        // take the broadcasts below.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SSMainService.class, started).create().startCommand(0, 1);

        // The tables are emptied first, so the counts below can only come from the main-data
        // broadcast.
        TBMainData.deleteAll(TBMainData.class);
        TBMainDataOfRegion.deleteAll(TBMainDataOfRegion.class);
        TBMainDataOfStyle.deleteAll(TBMainDataOfStyle.class);
        SSMainService.sendBroadcastMainData(app);
        // the six hobbies of the asset, saved on a worker thread
        until(() -> TBMainData.count(TBMainData.class) == 6 && TBMainDataOfRegion.count(TBMainDataOfRegion.class) > 0
                && TBMainDataOfStyle.count(TBMainDataOfStyle.class) > 0);

        SSMainService.sendBroadcastAppUpdate(app, "2", "http://127.0.0.1:18080/app/sixsix_2.apk");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request means the update broadcast enqueued a single download.
        until(() -> shadowOf(dm).getRequestCount() == 1);
        // The one queued request's URI must be the url passed to sendBroadcastAppUpdate.
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals("http://127.0.0.1:18080/app/sixsix_2.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
    }
}
