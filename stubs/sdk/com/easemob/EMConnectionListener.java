// Stand-in for com.easemob.EMConnectionListener (Easemob chat SDK 2.x, not served by any
// registry): told when the chat connection is made (on login) or lost.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
