// Stand-in for com.umeng.update.UmengUpdateListener (Umeng update SDK): the answer of an update
// check, status 0 = update (with the UpdateResponse), 1 = no update.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
