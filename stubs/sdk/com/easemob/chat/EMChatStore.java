// Part of the stand-in for the Easemob chat SDK 2.x (com.easemob.chat, not served by any
// registry): the messages kept on this machine, in SQLite (easemob_chat.db once EMChat.init gave a
// Context, an in-memory database before that). Every row belongs to one local user (owner) and one
// conversation (the other user or the group). Values are bound as parameters.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class EMChatStore {

    private static final EMChatStore INSTANCE = new EMChatStore();

    private static final String TABLE = "message";
    private static final String COLUMNS = "owner, msgId, conversation, fromUser, toUser, chatType, type, body, "
            + "attrs, direct, status, msgTime, unread, acked";

    private SQLiteDatabase mDb;
    private Context mDbContext;

    static EMChatStore get() {
        return INSTANCE;
    }

    /**
     * Opened again when EMChat got another Context or the database was closed.
     */
    private synchronized SQLiteDatabase db() {
        Context context = EMChat.getInstance().getContext();
        if (mDb == null || !mDb.isOpen() || mDbContext != context) {
            mDbContext = context;
            if (context != null) {
                mDb = new SQLiteOpenHelper(context, "easemob_chat.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }.getWritableDatabase();
            } else {
                mDb = SQLiteDatabase.create(null);
            }
            mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (owner TEXT NOT NULL, msgId TEXT NOT NULL, "
                    + "conversation TEXT NOT NULL, fromUser TEXT, toUser TEXT, chatType TEXT, type TEXT, body TEXT, "
                    + "attrs TEXT, direct TEXT, status TEXT, msgTime INTEGER, unread INTEGER, acked INTEGER, "
                    + "PRIMARY KEY (owner, msgId))");
        }
        return mDb;
    }

    void insert(String owner, String conversation, EMMessage m) {
        ContentValues v = new ContentValues();
        v.put("owner", owner);
        v.put("msgId", m.msgId);
        v.put("conversation", conversation);
        v.put("fromUser", m.from);
        v.put("toUser", m.to);
        v.put("chatType", m.chatType.name());
        v.put("type", m.type.name());
        // Only a text body is stored, so a message of any other type is read back by load with no
        // body; the SDK keeps image, voice and other message bodies in its local store and returns
        // them on reload.
        v.put("body", m.body instanceof TextMessageBody ? ((TextMessageBody) m.body).getMessage() : null);
        v.put("attrs", new JSONObject(m.attributes).toString());
        v.put("direct", m.direct.name());
        v.put("status", m.status.name());
        v.put("msgTime", m.msgTime);
        v.put("unread", m.unread ? 1 : 0);
        v.put("acked", m.isAcked ? 1 : 0);
        db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    List<String> conversations(String owner) {
        List<String> names = new ArrayList<String>();
        Cursor c = db().rawQuery("SELECT DISTINCT conversation FROM " + TABLE + " WHERE owner = ?", new String[]{owner});
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /**
     * The newest limit messages of a conversation older than beforeMsgId (all if it is null), in
     * the order they were stored.
     */
    List<EMMessage> load(String owner, String conversation, String beforeMsgId, int limit) {
        String sql = "SELECT " + COLUMNS + " FROM " + TABLE + " WHERE owner = ? AND conversation = ?";
        String[] args;
        if (beforeMsgId != null) {
            sql += " AND rowid < (SELECT rowid FROM " + TABLE + " WHERE owner = ? AND msgId = ?)";
            args = new String[]{owner, conversation, owner, beforeMsgId, String.valueOf(limit)};
        } else {
            args = new String[]{owner, conversation, String.valueOf(limit)};
        }
        sql += " ORDER BY rowid DESC LIMIT ?";
        List<EMMessage> list = new ArrayList<EMMessage>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        Collections.reverse(list);
        return list;
    }

    int count(String owner, String conversation, boolean unreadOnly) {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE owner = ? AND conversation = ?"
                + (unreadOnly ? " AND unread = 1" : ""), new String[]{owner, conversation});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    void markRead(String owner, String conversation) {
        ContentValues v = new ContentValues();
        v.put("unread", 0);
        db().update(TABLE, v, "owner = ? AND conversation = ?", new String[]{owner, conversation});
    }

    void markMessageRead(String owner, String msgId) {
        ContentValues v = new ContentValues();
        v.put("unread", 0);
        db().update(TABLE, v, "owner = ? AND msgId = ?", new String[]{owner, msgId});
    }

    void setAcked(String owner, String msgId) {
        ContentValues v = new ContentValues();
        v.put("acked", 1);
        db().update(TABLE, v, "owner = ? AND msgId = ?", new String[]{owner, msgId});
    }

    void delete(String owner, String conversation) {
        db().delete(TABLE, "owner = ? AND conversation = ?", new String[]{owner, conversation});
    }

    private static EMMessage read(Cursor c) {
        EMMessage m = new EMMessage(EMMessage.Type.valueOf(c.getString(6)));
        m.msgId = c.getString(1);
        m.from = c.getString(3);
        m.to = c.getString(4);
        m.chatType = EMMessage.ChatType.valueOf(c.getString(5));
        if (m.type == EMMessage.Type.TXT) {
            m.body = new TextMessageBody(c.getString(7));
        }
        try {
            JSONObject attrs = new JSONObject(c.getString(8));
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String key = it.next();
                m.attributes.put(key, attrs.get(key));
            }
        } catch (JSONException ignored) {
            // no attributes
        }
        m.direct = EMMessage.Direct.valueOf(c.getString(9));
        m.status = EMMessage.Status.valueOf(c.getString(10));
        m.msgTime = c.getLong(11);
        m.unread = c.getInt(12) != 0;
        m.isAcked = c.getInt(13) != 0;
        return m;
    }

}
