// Stand-in for the backend actions of the message tab: neighbour notices and system (operate)
// messages of the signed-in user, pages of them, unread counts, marking read, emptying the unread ones, deleting;
// the GeTui client id bound to the user.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Backend.Router;
import backend.Store.NeighbourNotice;
import backend.Store.SystemNotice;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Messages {

    /** Notices on one page (pages from 0). */
    static final int PAGE_SIZE = 20;

    static void register(Router r) {
        // neighbour notices
        r.get("Systems/getMyMessageList/", Messages::neighbourList);
        r.get("Systems/setMessageAsRead/", Messages::neighbourRead);
        r.get("Systems/emptyUnReadMessage/", Messages::neighbourReadAll);
        r.get("Systems/deleteReplyMessage/", Messages::neighbourDelete);
        // system notices
        r.get("Systems/getOperateMessage/", Messages::systemList);
        r.get("Systems/setOperateMessageAsRead/", Messages::systemRead);
        r.get("Systems/emptyUnReadOperateMessage/", Messages::systemReadAll);
        r.get("Systems/deleteOperateMessage/", Messages::systemDelete);
        // both counts (main screen), the push client id of the user's device
        r.get("users/getMyUnreadMessageCount/", Messages::unreadCount);
        r.get("users/bindClientId/", Messages::bindClient);
    }

    static List<NeighbourNotice> neighbour(Req q, User u) {
        return q.store.neighbourNotices.computeIfAbsent(u.objId, k -> new ArrayList<>());
    }

    static List<SystemNotice> system(Req q, User u) {
        return q.store.systemNotices.computeIfAbsent(u.objId, k -> new ArrayList<>());
    }

    static int page(Req q) throws Fail {
        try {
            int page = Integer.parseInt(q.seg(0));
            if (page >= 0) return page;
        } catch (NumberFormatException e) {
            // below
        }
        throw new Fail("页码错误");
    }

    static <T> List<T> onPage(List<T> all, int page) {
        return all.subList(Math.min(all.size(), page * PAGE_SIZE), Math.min(all.size(), (page + 1) * PAGE_SIZE));
    }

    // ---- neighbour notices ----------------------------------------------------------------------

    /** NetNeighborNoticeList {messages: page <pageNo>, unReadNum}. */
    static Object neighbourList(Req q) throws Fail {
        User u = q.user();
        int page = page(q);
        List<NeighbourNotice> all = neighbour(q, u);
        JsonArray messages = new JsonArray();
        for (NeighbourNotice n : onPage(all, page)) messages.add(neighbourJson(q, n));
        JsonObject o = new JsonObject();
        o.add("messages", messages);
        o.addProperty("unReadNum", neighbourUnread(all));
        return o;
    }

    /** Systems/setMessageAsRead/<questionId>/<token>/: every notice about that content is read. */
    static Object neighbourRead(Req q) throws Fail {
        User u = q.user();
        String contentId = q.seg(0);
        boolean found = false;
        for (NeighbourNotice n : neighbour(q, u)) {
            if (n.contentId.equals(contentId)) {
                n.read = true;
                found = true;
            }
        }
        if (!found) throw new Fail("通知不存在");
        return null;
    }

    static Object neighbourReadAll(Req q) throws Fail {
        for (NeighbourNotice n : neighbour(q, q.user())) n.read = true;
        return null;
    }

    static Object neighbourDelete(Req q) throws Fail {
        User u = q.user();
        String objId = q.seg(0);
        if (!neighbour(q, u).removeIf(n -> n.objId.equals(objId))) throw new Fail("通知不存在");
        return null;
    }

    static int neighbourUnread(List<NeighbourNotice> all) {
        int n = 0;
        for (NeighbourNotice notice : all) {
            if (!notice.read) n++;
        }
        return n;
    }

    /** NetNeighborNotice */
    static JsonObject neighbourJson(Req q, NeighbourNotice n) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", n.objId);
        o.addProperty("category", n.category);
        JsonObject content = new JsonObject();
        content.addProperty("contentId", n.contentId);
        content.addProperty("title", n.title);
        content.addProperty("replyDesc", n.replyDesc);
        content.addProperty("questionDesc", n.questionDesc);
        content.addProperty("questionCreatedBy", n.toUserId);
        content.addProperty("contentType", n.category);
        content.addProperty("url", n.url);
        o.add("content", content);
        o.add("fromUser", userJson(q.store.users.get(n.fromUserId)));
        o.add("toUser", userJson(q.store.users.get(n.toUserId)));
        o.addProperty("dateCreated", n.dateCreated);
        o.addProperty("readFlag", n.read);
        return o;
    }

    /** NetNeighborNotice.FromUser ({} for a user that is gone) */
    static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        if (u == null) return o;
        o.addProperty("objId", u.objId);
        o.addProperty("nickName", u.nickName);
        o.addProperty("userType", "");
        o.addProperty("roomUnit", "");
        o.addProperty("authenticationStatus", false);
        JsonArray images = new JsonArray();
        if (!u.image.isEmpty()) {
            JsonObject img = new JsonObject();
            img.addProperty("imageURL", u.image);
            images.add(img);
        }
        o.add("images", images);
        return o;
    }

    // ---- system notices -------------------------------------------------------------------------

    /** NetSystemNoticeList {messages: page <pageNo>, unReadNum}. */
    static Object systemList(Req q) throws Fail {
        User u = q.user();
        int page = page(q);
        List<SystemNotice> all = system(q, u);
        JsonArray messages = new JsonArray();
        for (SystemNotice n : onPage(all, page)) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", n.objId);
            o.addProperty("tag", n.tag);
            o.addProperty("createdBy", "system");
            o.addProperty("messageId", n.messageId);
            o.addProperty("message", n.message);
            o.addProperty("dateCreated", n.dateCreated);
            o.addProperty("readFlag", n.read);
            o.addProperty("url", n.url);
            o.addProperty("openType", n.openType);
            messages.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("messages", messages);
        o.addProperty("unReadNum", systemUnread(all));
        return o;
    }

    /** Systems/setOperateMessageAsRead/<messageId>/notice/<token>/: every message about that object is read. */
    static Object systemRead(Req q) throws Fail {
        User u = q.user();
        String messageId = q.seg(0);
        boolean found = false;
        for (SystemNotice n : system(q, u)) {
            if (n.messageId.equals(messageId)) {
                n.read = true;
                found = true;
            }
        }
        if (!found) throw new Fail("通知不存在");
        return null;
    }

    static Object systemReadAll(Req q) throws Fail {
        for (SystemNotice n : system(q, q.user())) n.read = true;
        return null;
    }

    static Object systemDelete(Req q) throws Fail {
        User u = q.user();
        String objId = q.seg(0);
        if (!system(q, u).removeIf(n -> n.objId.equals(objId))) throw new Fail("通知不存在");
        return null;
    }

    static int systemUnread(List<SystemNotice> all) {
        int n = 0;
        for (SystemNotice notice : all) {
            if (!notice.read) n++;
        }
        return n;
    }

    /** users/bindClientId/<clientId>/<token>/: pushes to the user go to this client. */
    static Object bindClient(Req q) throws Fail {
        User u = q.user();
        String clientId = q.seg(0).trim();
        if (clientId.isEmpty()) throw new Fail("clientId不能为空");
        q.store.pushClientIds.put(u.objId, clientId);
        return null;
    }

    /** NetUnreadNum */
    static Object unreadCount(Req q) throws Fail {
        User u = q.user();
        JsonObject o = new JsonObject();
        o.addProperty("neighbourUnRead", neighbourUnread(neighbour(q, u)));
        o.addProperty("systemUnRead", systemUnread(system(q, u)));
        return o;
    }
}
