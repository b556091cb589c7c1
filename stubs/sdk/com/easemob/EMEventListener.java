// Stand-in for com.easemob.EMEventListener (Easemob chat SDK 2.x): receives the chat events
// registered with EMChatManager.registerEventListener.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
