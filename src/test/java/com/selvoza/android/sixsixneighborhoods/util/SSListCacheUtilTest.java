package com.selvoza.android.sixsixneighborhoods.util;

import com.torsano.lib.core.utils.ExMD5;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBListCacheTs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * List cache time-stamp markers (issue 6, Q1): each list category gets a key group
 * "list_sign_NNNN", keys are group + ts, and the newest ts per category is kept in TBListCacheTs
 * for the current user and community.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SSListCacheUtilTest {

    @Before
    public void setUp() throws Exception {
        TestAdmin.signIn("u1", "c1");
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

        String signal = ExMD5.getInstance().getMD5("c1" + "u1");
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

        // another community of the same user starts without markers
        try {
            TestAdmin.signIn("u1", "c2");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        cache.init();
        assertEquals(0L, cache.getTsByCategory("own"));
        assertNotEquals(own, cache.getCacheKeyGroup("own"));
    }
}
