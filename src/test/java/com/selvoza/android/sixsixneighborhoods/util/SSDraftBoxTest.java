package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;
import com.torsano.lib.core.utils.ExMD5;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPublishInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Draft box: drafts are kept per user and community in the TBPublishInfo table,
 * listed back for that user only, and removed from memory and the table. Users sign in through the
 * login screen against the stand-in server.
 */
public class SSDraftBoxTest extends AppTestBase {

    private static final String PHONE_1 = "13820000901", PHONE_2 = "13820000902";

    private static NetPublishInfo draft(String md5, String category, String text) {
        NetPublishInfo info = new NetPublishInfo();
        info.md5 = md5;
        info.pubContent.category = category;
        info.pubContent.convertUlist = text;
        info.pubContent.dateCreated = "2024-05-01T10:00:00.000Z";
        return info;
    }

    /** MD5(uid + communityId) of the signed-in user, the key of his drafts. */
    private static String key() {
        return ExMD5.getInstance().getMD5(SSApplication.getInstance().getAdminUser().uid
                + SSApplication.getInstance().getAdminUser().userInfo.community.objId);
    }

    /** Signs an existing user in again through the login screen. */
    private static void login(String phone) {
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        type(login, R.id.awl_et_phone, phone);
        type(login, R.id.awl_et_pwd, "123456");
        click(login, R.id.awl_tv_login);
        follow(MainActivity.class);
        assertEquals(phone, SSApplication.getInstance().getAdminUser().mobileNo);
    }

    @Before
    public void setUp() {
        signIn(PHONE_1, "草稿一");
        DataSupport.deleteAll(TBPublishInfo.class);
        SSDraftBox.getInstance().getmPublishInfos().clear();
    }

    @Test
    public void draftsAreKeptAndListedPerUser() {
        SSDraftBox box = SSDraftBox.getInstance();
        box.addPublishInfo(draft("m1", "question", "need a ladder"));
        box.addPublishInfo(draft("m2", "share", "free apples"));
        box.saveDraftList();
        String key1 = key();
        assertEquals(2, SSGenerateDB.getInstance().getTBPublishInfoList(key1).size());

        // another user of the same community sees none of them
        signIn(PHONE_2, "草稿二");
        String key2 = key();
        box.loadPubInfo();
        assertTrue(box.getmPublishInfos().isEmpty());
        box.addPublishInfo(draft("m3", "question", "lost cat"));
        box.saveDraftList();

        // back to the first user: exactly his two drafts, newest first, split by category
        login(PHONE_1);
        box.loadPubInfo();
        List<NetPublishInfo> drafts = box.getmPublishInfos();
        assertEquals(2, drafts.size());
        assertEquals("m2", drafts.get(0).md5);
        assertEquals("m1", drafts.get(1).md5);
        assertEquals("need a ladder", box.getDraft("m1").pubContent.convertUlist);
        assertEquals(1, box.getHelpPublishInfos().size());
        assertEquals(1, box.getSharePublishInfos().size());
        // the second user's row is untouched
        assertEquals(1, SSGenerateDB.getInstance().getTBPublishInfoList(key2).size());
    }

    @Test
    public void savingAgainUpdatesTheRow_andRemovingDropsIt() {
        SSDraftBox box = SSDraftBox.getInstance();
        NetPublishInfo d1 = draft("m1", "question", "first text");
        box.addPublishInfo(d1);
        box.addPublishInfo(d1);
        assertEquals(1, box.getmPublishInfos().size());
        box.saveDraftList();
        d1.pubContent.convertUlist = "second text";
        box.saveDraftList();
        String key1 = key();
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
        assertEquals(SSApplication.getInstance().getAdminUser().uid, q.createdBy.objId);
        assertNull(box.getDraft("m2"));
        assertSame(d1, box.getDraft("m1"));

        // deletePubListInfo drops it from memory and clears this user's stored rows
        box.deletePubListInfo(d1);
        assertTrue(box.getmPublishInfos().isEmpty());
        assertTrue(SSGenerateDB.getInstance().getTBPublishInfoList(key1).isEmpty());
    }
}
