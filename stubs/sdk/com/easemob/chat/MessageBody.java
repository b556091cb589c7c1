// Stand-in for com.easemob.chat.MessageBody (Easemob chat SDK 2.x): base of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
