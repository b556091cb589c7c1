package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;
import com.torsano.lib.core.utils.ExMD5;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBListCacheTs;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.Iterator;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * List cache time-stamp markers: each list category gets a key group
 * "list_sign_NNNN", keys are group + ts, and the newest ts per category is kept in TBListCacheTs
 * for the current user and community (signed in through the login screen against the stand-in server).
 */
public class SSListCacheUtilTest extends AppTestBase {

    private static final String PHONE = "13820000903";

    @Before
    public void setUp() {
        signIn(PHONE, "缓存");
        DataSupport.deleteAll(TBListCacheTs.class);
    }

    @Test
    public void keysAreGroupPlusTs() {
        assertEquals(14, SSListCacheUtil.getKeyGroupLength());
        assertEquals("list_sign_100542", SSListCacheUtil.getKey("list_sign_1005", 42));
        // no ts, or a group of the wrong length, leaves the group as it is
        assertEquals("list_sign_1005", SSListCacheUtil.getKey("list_sign_1005", 0));
        assertEquals("list_sign_10", SSListCacheUtil.getKey("list_sign_10", 42));
        assertEquals("list_sign_1005", SSListCacheUtil.getKeyGroup("list_sign_100542"));
        assertEquals("", SSListCacheUtil.getKeyGroup("other_100542"));
        assertTrue(SSListCacheUtil.isKeyGroup("list_sign_1005"));
        assertFalse(SSListCacheUtil.isKeyGroup("list_sign_100542"));
        assertEquals(42L, SSListCacheUtil.getInstance().getTsFromKey("list_sign_100542"));
        assertEquals(0L, SSListCacheUtil.getInstance().getTsFromKey("other"));
    }

    @Test
    public void newestTsIsKeptPerCategory_andReloadedForTheSameUserOnly() {
        SSListCacheUtil cache = SSListCacheUtil.getInstance();
        cache.init();
        String own = cache.getCacheKeyGroup("own");
        String around = cache.getCacheKeyGroup("around");
        assertTrue(SSListCacheUtil.isKeyGroup(own));
        assertNotEquals(own, around);
        assertEquals(0L, cache.getTsByCategory("own"));

        // a page key of the "own" group moves only that category's marker
        cache.handleFirstTs(1700, SSListCacheUtil.getKey(own, 1700));
        assertEquals(1700L, cache.getTsByCategory("own"));
        assertEquals(0L, cache.getTsByCategory("around"));
        cache.saveListCache();

        String signal = ExMD5.getInstance().getMD5(SSApplication.getInstance().getAdminUser().userInfo.community.objId
                + SSApplication.getInstance().getAdminUser().uid);
        List<TBListCacheTs> rows = SSGenerateDB.getInstance().getCacheTsList(signal);
        assertEquals(2, rows.size());

        // reloaded after a restart: same group, same ts
        cache.init();
        assertEquals(own, cache.getCacheKeyGroup("own"));
        assertEquals(1700L, cache.getTsByCategory("own"));

        // clearListCache resets the ts but keeps the groups
        cache.clearListCache();
        assertEquals(0L, cache.getTsByCategory("own"));
        assertEquals(own, cache.getCacheKeyGroup("own"));

        // another community of the same user starts without markers: he moves and signs in again
        synchronized (store()) {
            Iterator<String> ids = store().communities.keySet().iterator();
            ids.next();
            store().userByPhone(PHONE).communityId = ids.next();
        }
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        type(login, R.id.awl_et_phone, PHONE);
        type(login, R.id.awl_et_pwd, "123456");
        click(login, R.id.awl_tv_login);
        follow(MainActivity.class);
        assertNotEquals(signal, ExMD5.getInstance().getMD5(
                SSApplication.getInstance().getAdminUser().userInfo.community.objId
                        + SSApplication.getInstance().getAdminUser().uid));
        cache.init();
        assertEquals(0L, cache.getTsByCategory("own"));
        assertNotEquals(own, cache.getCacheKeyGroup("own"));
    }
}
