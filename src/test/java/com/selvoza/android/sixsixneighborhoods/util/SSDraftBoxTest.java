package com.selvoza.android.sixsixneighborhoods.util;

import com.torsano.lib.core.utils.ExMD5;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Draft box (issue 6, Q2/Q11): drafts are kept per user and community in the TBPublishInfo table,
 * listed back for that user only, and removed from memory and the table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SSDraftBoxTest {

    private static NetPublishInfo draft(String md5, String category, String text) {
        NetPublishInfo info = new NetPublishInfo();
        info.md5 = md5;
        info.pubContent.category = category;
        info.pubContent.convertUlist = text;
        info.pubContent.dateCreated = "2024-05-01T10:00:00.000Z";
        return info;
    }

    @Before
    public void setUp() throws Exception {
        TestAdmin.signIn("u1", "c1");
        DataSupport.deleteAll(TBPublishInfo.class);
        SSDraftBox.getInstance().getmPublishInfos().clear();
    }

    @Test
    public void draftsAreKeptAndListedPerUser() throws Exception {
        SSDraftBox box = SSDraftBox.getInstance();
        box.addPublishInfo(draft("m1", "question", "need a ladder"));
        box.addPublishInfo(draft("m2", "share", "free apples"));
        box.saveDraftList();
        String key1 = ExMD5.getInstance().getMD5("u1" + "c1");
        assertEquals(2, SSGenerateDB.getInstance().getTBPublishInfoList(key1).size());

        // another user of the same community sees none of them
        TestAdmin.signIn("u2", "c1");
        box.loadPubInfo();
        assertTrue(box.getmPublishInfos().isEmpty());
        box.addPublishInfo(draft("m3", "question", "lost cat"));
        box.saveDraftList();

        // back to the first user: exactly his two drafts, newest first, split by category
        TestAdmin.signIn("u1", "c1");
        box.loadPubInfo();
        List<NetPublishInfo> drafts = box.getmPublishInfos();
        assertEquals(2, drafts.size());
        assertEquals("m2", drafts.get(0).md5);
        assertEquals("m1", drafts.get(1).md5);
        assertEquals("need a ladder", box.getDraft("m1").pubContent.convertUlist);
        assertEquals(1, box.getHelpPublishInfos().size());
        assertEquals(1, box.getSharePublishInfos().size());
        // the second user's row is untouched
        assertEquals(1, SSGenerateDB.getInstance()
                .getTBPublishInfoList(ExMD5.getInstance().getMD5("u2" + "c1")).size());
    }

    @Test
    public void savingAgainUpdatesTheRow_andRemovingDropsIt() throws Exception {
        SSDraftBox box = SSDraftBox.getInstance();
        NetPublishInfo d1 = draft("m1", "question", "first text");
        box.addPublishInfo(d1);
        box.addPublishInfo(d1);
        assertEquals(1, box.getmPublishInfos().size());
        box.saveDraftList();
        d1.pubContent.convertUlist = "second text";
        box.saveDraftList();
        String key1 = ExMD5.getInstance().getMD5("u1" + "c1");
        List<TBPublishInfo> rows = SSGenerateDB.getInstance().getTBPublishInfoList(key1);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getPublishInfo().contains("second text"));

        // removeDraft turns the draft into the question shown in the list and forgets it
        NetPublishInfo d2 = draft("m2", "share", "photos");
        box.addPublishInfo(d2);
        NetQuestion q = box.removeDraft("m2");
        assertNotNull(q);
        assertEquals("m2", q.objId);
        assertEquals("share", q.category);
        assertEquals("u1", q.createdBy.objId);
        assertNull(box.getDraft("m2"));
        assertSame(d1, box.getDraft("m1"));

        // deletePubListInfo drops it from memory and clears this user's stored rows
        box.deletePubListInfo(d1);
        assertTrue(box.getmPublishInfos().isEmpty());
        assertTrue(SSGenerateDB.getInstance().getTBPublishInfoList(key1).isEmpty());
    }
}
