// Stand-in for com.easemob.chat.EMGroupManager (Easemob chat SDK 2.x). No group service exists on
// this machine, so there are no groups to load.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }
}
