package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A10: signed in elsewhere: the chat SDK reports a connection conflict, the user is logged out to the login. */
public class A10ConflictTest extends ATestBase {

    @Test
    public void conflictLogsOutToLogin() throws Exception {
        MainActivity main = signIn("13800001001", "小十");
        until(() -> EMChatManager.getInstance().getCurrentUser() != null);

        // the SDK tells its connection listeners that this account connected on another device
        Field f = EMChatManager.class.getDeclaredField("mConnectionListeners");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<EMConnectionListener> listeners = new ArrayList<>((List<EMConnectionListener>) f.get(EMChatManager.getInstance()));
        for (EMConnectionListener l : listeners) l.onDisconnected(EMError.CONNECTION_CONFLICT);

        follow(WXLoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SSApplication.getInstance().isLogin());
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }
}
