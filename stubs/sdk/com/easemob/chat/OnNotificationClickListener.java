// Stand-in for com.easemob.chat.OnNotificationClickListener (Easemob chat SDK 2.x): the Intent a
// tap on a message notification opens.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
    Intent onNotificationClick(EMMessage message);
}
