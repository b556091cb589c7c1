// Stand-in for com.easemob.EMCallBack (Easemob chat SDK 2.x, not served by any registry): the
// result callback of login, logout and sendMessage.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
