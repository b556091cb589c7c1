// Stand-in for the backend actions of the user area, part 2, and of the leftover screens: my
// community with its phone directory, around communities, neighbours, talents, family groups, contact invitations,
// invitations for a gift, novice tasks, the community founder, points (records, the old shop), vouchers,
// V-authentication.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Backend.Router;
import backend.Store.Family;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Community {

    static final int PAGE_SIZE = 20;

    private Community() {
    }

    static void register(Router r) {
        // my community, phone directory, around communities
        r.get("communities/detail/", Community::detail);
        r.post("communities/postCommunitySupplement/", Community::supplement);
        // (communities/aroundCommunityList/ is backend.Circle's, shared with the event form)
        // neighbours, talents
        r.get("communities/getCommunityUser/", Community::communityUsers);
        r.get("users/getRecentContactPerson/", Community::recentContacts);
        r.get("Systems/searchUser/", Community::searchUser);
        r.get("communities/getCommunityTalentNew/", Community::talents);
        // family group, contacts
        r.get("group/newFamily/", Community::newFamily);
        r.get("group/info/", Community::familyInfo);
        r.get("group/quitFamily/", Community::quitFamily);
        r.post("group/contacts/", Community::familyContacts);
        r.post("app/contacts/invite/", Community::inviteContacts);
        r.post("group/invitation/", Community::familyInvitation);
        r.post("group/recordInvite/", Community::recordInvite);
        // invitations for a gift (also InventingDegree)
        r.get("app/myInvitation/partRecord/", Community::invitationPart);
        r.get("app/myInvitation/rank/", Community::invitationRank);
        r.get("app/myInvitation/count/", Community::invitationCount);
        r.get("app/myInvitation/record/", Community::invitationRecord);
        r.get("mobile/shares/app/getAppShare/", Community::appShare);
        // novice tasks, founder
        r.get("task/novice/detail/", Community::novice);
        r.get("app/communityFounder/", Community::founder);
        r.post("app/userRole/apply/", Community::applyRole);
        // points (also IntegralMall), vouchers
        // (score/getDuibaUrl/, the mall link, is backend.Home's, shared with the goods detail and web pages)
        r.get("Score/getUserScoreAddRecord/", Community::scoreAddRecord);
        r.get("Score/getUserScoreConsumeRecord/", Community::scoreConsumeRecord);
        r.get("Score/getScoreShopList/", Community::scoreShop);
        r.post("Score/exchangeGoods/", Community::exchangeGoods);
        r.get("users/getMyVoucherList/", Community::vouchers);
        r.get("users/getVoucherDetail/", Community::voucherDetail);
        // V-authentication
        r.get("app/verified/type/", Community::verifyTypes);
        r.post("app/verified/profile/", Community::verifyProfile);
        r.post("app/verified/way/location/", Community::verifyLocation);
        r.post("users/authentication/", Community::verifyImage);
        r.post("users/authenticateUserByPromotionCode/", Community::verifyCode);
    }

    // ---- my community ---------------------------------------------------------------------------

    static Community.Own own(Req q) throws Fail {
        User u = q.user();
        Store.Community c = q.store.communities.get(u.communityId);
        if (c == null) throw new Fail("请先选择小区");
        return new Own(u, c);
    }

    static final class Own {
        final User user;
        final Store.Community community;

        Own(User user, Store.Community community) {
            this.user = user;
            this.community = community;
        }
    }

    /** NetMyCommunity: the user's community with its phone directory. */
    static Object detail(Req q) throws Fail {
        Own o = own(q);
        JsonObject c = new JsonObject();
        c.addProperty("objId", o.community.objId);
        c.addProperty("communityName", o.community.name);
        c.addProperty("communityAddress", o.community.address);
        c.addProperty("communityLogo", "");
        c.addProperty("switchFlag", true);
        JsonArray phones = new JsonArray();
        for (Store.PhoneEntry p : q.store.phoneBook(o.community.objId)) {
            JsonObject e = new JsonObject();
            e.addProperty("objId", p.objId);
            e.addProperty("name", p.name);
            e.addProperty("phoneNo", p.phoneNo);
            e.addProperty("address", p.address);
            phones.add(e);
        }
        c.add("phoneList", phones);
        return c;
    }

    /**
     * {desc, phone, id?, address?} from CommInfoAdd (a new or corrected directory entry) or {desc} from the old
     * feedback screen: kept for the community's staff to review.
     */
    static Object supplement(Req q) throws Fail {
        User u = q.user();
        String desc = q.str("desc").trim();
        if (desc.isEmpty()) throw new Fail("请填写内容");
        String id = q.str("id");
        if (!id.isEmpty()) {
            boolean known = false;
            for (Store.PhoneEntry p : q.store.phoneBook(u.communityId)) known |= p.objId.equals(id);
            if (!known) throw new Fail("该条信息不存在");
        }
        Store.Supplement s = new Store.Supplement();
        s.objId = "cs" + q.store.id(8);
        s.userId = u.objId;
        s.communityId = u.communityId;
        s.entryId = id;
        s.desc = desc;
        s.phone = q.str("phone").trim();
        s.address = q.str("address").trim();
        q.store.supplements.add(s);
        return null;
    }

    static List<User> members(Store s, String communityId) {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if (communityId.equals(u.communityId)) list.add(u);
        }
        return list;
    }

    // ---- neighbours and talents -----------------------------------------------------------------

    /** communities/getCommunityUser/<ts>/<token>/: NetSearchUsers of the community but me; ts = offset of the next page. */
    static Object communityUsers(Req q) throws Fail {
        Own o = own(q);
        List<User> all = members(q.store, o.community.objId);
        all.remove(o.user);
        int from = (int) q.segDouble(0);
        return searchUsers(q.store, all, from, String.valueOf(Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** NetSearchUsers of the neighbours I have picked or invited lately (none until then). */
    static Object recentContacts(Req q) throws Fail {
        User u = q.user();
        List<User> list = new ArrayList<>();
        for (String id : q.store.recentContacts(u.objId)) {
            User c = q.store.users.get(id);
            if (c != null) list.add(c);
        }
        return searchUsers(q.store, list, 0, "0");
    }

    /** Systems/searchUser/<keyword>/<page>/<token>/: neighbours whose nickname holds the keyword, page from 0. */
    static Object searchUser(Req q) throws Fail {
        Own o = own(q);
        String keyword = q.seg(0).trim();
        if (keyword.isEmpty()) throw new Fail("请输入关键字");
        List<User> found = new ArrayList<>();
        for (User u : members(q.store, o.community.objId)) {
            if (u != o.user && u.nickName.contains(keyword)) found.add(u);
        }
        return searchUsers(q.store, found, (int) q.segDouble(1) * PAGE_SIZE, q.seg(1));
    }

    static JsonObject searchUsers(Store s, List<User> all, int from, String ts) {
        JsonArray users = new JsonArray();
        for (User u : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + PAGE_SIZE))) {
            JsonObject o = Users.publicInfo(s, u);
            o.addProperty("userType", String.valueOf(s.profile(u).roles.isEmpty() ? "" : s.profile(u).roles.get(0)));
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ts", ts);
        o.addProperty("count", all.size());
        o.add("users", users);
        return o;
    }

    /** communities/getCommunityTalentNew/<page>/<token>/: List<NetTalent>, the neighbours with a speciality. */
    static Object talents(Req q) throws Fail {
        Own o = own(q);
        List<User> found = new ArrayList<>();
        for (User u : members(q.store, o.community.objId)) {
            if (q.store.talents.containsKey(u.objId)) found.add(u);
        }
        int page = (int) q.segDouble(0);
        JsonArray list = new JsonArray();
        for (User u : found.subList(Math.min(found.size(), page * PAGE_SIZE), Math.min(found.size(), (page + 1) * PAGE_SIZE))) {
            JsonObject t = Users.publicInfo(q.store, u);
            t.addProperty("speciality", q.store.talents.get(u.objId));
            t.addProperty("isFollowup", q.store.followup(o.user.objId, "user", u.objId) != null ? "Yes" : "No");
            list.add(t);
        }
        return list;
    }

    // ---- family group and contacts --------------------------------------------------------------

    /** group/newFamily/<token>/: a new family with me as its head; one family per user. */
    static Object newFamily(Req q) throws Fail {
        User u = q.user();
        if (q.store.familyOf(u.objId) != null) throw new Fail("你已经加入了一个家庭");
        Family f = new Family();
        f.objId = "fg" + q.store.id(10);
        f.name = u.nickName + "的家";
        f.headId = u.objId;
        f.memberIds.add(u.objId);
        q.store.families.put(f.objId, f);
        JsonObject o = new JsonObject();
        o.addProperty("objId", f.objId);
        return o;
    }

    static Family family(Req q, User u) throws Fail {
        Family f = q.store.families.get(q.seg(0));
        if (f == null) throw new Fail("家庭不存在");
        if (!f.memberIds.contains(u.objId)) throw new Fail("你不是该家庭的成员");
        return f;
    }

    /** group/info/<groupId>/<token>/: NetFamilyMemberList, the head (status 1) first. */
    static Object familyInfo(Req q) throws Fail {
        Family f = family(q, q.user());
        JsonArray members = new JsonArray();
        for (String id : f.memberIds) {
            User m = q.store.users.get(id);
            JsonObject user = Users.publicInfo(q.store, m);
            user.addProperty("mobilePhone", m.mobilePhone);
            user.addProperty("huanxinUserName", m.huanxinUserName);
            JsonObject o = new JsonObject();
            o.addProperty("objId", f.objId + "_" + id);
            o.addProperty("dateCreated", f.joined.getOrDefault(id, ""));
            o.addProperty("joinDate", f.joined.getOrDefault(id, ""));
            o.addProperty("status", id.equals(f.headId) ? 1 : 0);
            o.add("user", user);
            members.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("groupName", f.name);
        o.add("members", members);
        return o;
    }

    /** group/quitFamily/<groupId>/<token>/: I leave; the next member becomes head, an empty family is gone. */
    static Object quitFamily(Req q) throws Fail {
        User u = q.user();
        Family f = family(q, u);
        f.memberIds.remove(u.objId);
        if (f.memberIds.isEmpty()) q.store.families.remove(f.objId);
        else if (u.objId.equals(f.headId)) f.headId = f.memberIds.get(0);
        return null;
    }

    /** {contacts: [{name, phone}]}: the invitation text and the registered ones (isAdded when in the family). */
    static Object familyContacts(Req q) throws Fail {
        User u = q.user();
        Family f = family(q, u);
        return contacts(q, u, f);
    }

    static Object inviteContacts(Req q) throws Fail {
        return contacts(q, q.user(), null);
    }

    static Object contacts(Req q, User me, Family f) throws Fail {
        JsonElement list = q.body.get("contacts");
        if (list == null || !list.isJsonArray()) throw new Fail("通讯录为空");
        JsonArray users = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("phone")) continue;
            String phone = e.getAsJsonObject().get("phone").getAsString().replaceAll("[^0-9]", "");
            User u = q.store.userByPhone(phone.length() > 11 ? phone.substring(phone.length() - 11) : phone);
            if (u == null || u == me) continue;
            JsonObject o = Users.publicInfo(q.store, u);
            o.addProperty("phone", e.getAsJsonObject().get("phone").getAsString());
            o.addProperty("name", e.getAsJsonObject().has("name") ? e.getAsJsonObject().get("name").getAsString() : "");
            o.addProperty("isAdded", f != null && f.memberIds.contains(u.objId));
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", f != null
                ? me.nickName + "邀请你加入家庭“" + f.name + "”，下载66小区后用本手机号注册即可加入。"
                : me.nickName + "邀请你加入66小区，注册时填写邀请码" + me.invitationCode + "。");
        o.add("users", users);
        return o;
    }

    /** {groupId, userId}: the registered user joins the family. */
    static Object familyInvitation(Req q) throws Fail {
        User u = q.user();
        Family f = q.store.families.get(q.str("groupId"));
        if (f == null) throw new Fail("家庭不存在");
        if (!f.memberIds.contains(u.objId)) throw new Fail("你不是该家庭的成员");
        User other = q.store.users.get(q.str("userId"));
        if (other == null) throw new Fail("用户不存在");
        if (f.memberIds.contains(other.objId)) throw new Fail("已是家庭成员");
        if (q.store.familyOf(other.objId) != null) throw new Fail("对方已加入其他家庭");
        f.memberIds.add(other.objId);
        f.joined.put(other.objId, Store.utc(System.currentTimeMillis()));
        q.store.recentContacts(u.objId).remove(other.objId);
        q.store.recentContacts(u.objId).add(0, other.objId);
        return null;
    }

    /** {groupId?, phone, type 2 family / 3 app}: an SMS invitation sent, listed in the user's invitations. */
    static Object recordInvite(Req q) throws Fail {
        User u = q.user();
        String phone = q.str("phone").replaceAll("[^0-9]", "");
        if (phone.isEmpty()) throw new Fail("手机号码不能为空");
        int type = q.num("type", 3);
        if (type == 2 && !q.store.families.containsKey(q.str("groupId"))) throw new Fail("家庭不存在");
        Store.SmsInvite i = new Store.SmsInvite();
        i.userId = u.objId;
        i.phone = phone;
        i.type = type;
        i.groupId = q.str("groupId");
        i.time = Store.utc(System.currentTimeMillis());
        q.store.smsInvites.add(i);
        return null;
    }

    // ---- invitations for a gift -----------------------------------------------------------------

    static List<User> invitees(Store s, User u) {
        List<User> list = new ArrayList<>();
        for (Map.Entry<String, String> e : s.invitedBy.entrySet()) {
            if (e.getValue().equals(u.objId) && s.users.containsKey(e.getKey())) list.add(s.users.get(e.getKey()));
        }
        return list;
    }

    /** An invitee's public info; every invitee comes with an avatar entry (an empty one without a photo). */
    private static JsonObject inviteeInfo(Store s, User i) {
        JsonObject o = Users.publicInfo(s, i);
        if (o.getAsJsonArray("images").size() == 0) {
            JsonObject img = new JsonObject();
            img.addProperty("objId", i.objId + "i");
            img.addProperty("imageURL", "");
            img.addProperty("isValid", false);
            o.getAsJsonArray("images").add(img);
        }
        return o;
    }

    /** NetInventingGift: counts of my invitees (registered, V-authenticated) and the first five of them. */
    static Object invitationPart(Req q) throws Fail {
        User u = q.user();
        List<User> list = invitees(q.store, u);
        JsonArray users = new JsonArray();
        int v = 0;
        for (User i : list) {
            boolean auth = q.store.profile(i).vStatus == 1;
            if (auth) v++;
            if (users.size() < 5) {
                JsonObject o = inviteeInfo(q.store, i);
                o.addProperty("authenticationStatus", auth);
                users.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rCount", list.size());
        o.addProperty("totalCount", list.size());
        o.addProperty("vCount", v);
        o.add("users", users);
        return o;
    }

    /** NetInventingRankList: the users with invitees, most first. */
    static Object invitationRank(Req q) throws Fail {
        q.user();
        List<User> inviters = new ArrayList<>();
        for (User u : q.store.users.values()) {
            if (!invitees(q.store, u).isEmpty()) inviters.add(u);
        }
        inviters.sort(Comparator.comparingInt((User u) -> -invitees(q.store, u).size()));
        JsonArray rank = new JsonArray();
        for (User u : inviters) {
            JsonObject o = Users.publicInfo(q.store, u);
            o.addProperty("count", invitees(q.store, u).size());
            o.add("community", q.store.communityJson(q.store.communities.get(u.communityId)));
            rank.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("rank", rank);
        return o;
    }

    /** NetInventingCount: my invitees and the points they brought. */
    static Object invitationCount(Req q) throws Fail {
        User u = q.user();
        int n = invitees(q.store, u).size();
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        o.addProperty("score", String.valueOf(n * Store.INVITE_SCORE));
        return o;
    }

    /** app/myInvitation/record/<page>/<token>/: NetInventingRecordList. */
    static Object invitationRecord(Req q) throws Fail {
        User u = q.user();
        List<User> list = invitees(q.store, u);
        int page = (int) q.segDouble(0);
        JsonArray records = new JsonArray();
        for (User i : list.subList(Math.min(list.size(), page * PAGE_SIZE), Math.min(list.size(), (page + 1) * PAGE_SIZE))) {
            Store.Community c = q.store.communities.get(i.communityId);
            JsonObject invitee = inviteeInfo(q.store, i);
            invitee.addProperty("community", c == null ? "" : c.name);
            JsonObject o = new JsonObject();
            o.addProperty("objId", "iv" + i.objId);
            o.addProperty("communtiyName", c == null ? "" : c.name);
            o.add("invitee", invitee);
            o.addProperty("inviter", u.objId);
            o.addProperty("roomUnit", q.store.profile(i).roomUnit);
            o.addProperty("status", q.store.profile(i).vStatus == 1 ? 1 : 0);
            o.addProperty("score", Store.INVITE_SCORE);
            o.addProperty("dateLastModified", i.dateCreated);
            records.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("records", records);
        return o;
    }

    /** mobile/shares/app/getAppShare/<targetApp>/<userId>/: NetShareDataBean with the user's invitation code. */
    static Object appShare(Req q) throws Fail {
        User u = q.store.users.get(q.seg(1));
        if (u == null) throw new Fail("用户不存在");
        JsonObject obj = new JsonObject();
        obj.addProperty("title", "邀请你加入66小区");
        obj.addProperty("desc", u.nickName + "邀请你一起做邻居，注册时填写邀请码" + u.invitationCode);
        obj.addProperty("image", "");
        obj.addProperty("prize", "");
        obj.addProperty("url", q.backend.host + "/invite/" + u.invitationCode);
        obj.addProperty("invitationCode", u.invitationCode);
        obj.addProperty("value", Store.INVITE_SCORE);
        JsonObject share = new JsonObject();
        share.addProperty("feedsType", "app");
        share.addProperty("shareTo", q.seg(0));
        share.addProperty("userId", u.objId);
        share.addProperty("objId", "sh" + q.store.id(8));
        share.addProperty("dateCreated", Store.utc(System.currentTimeMillis()));
        JsonObject o = new JsonObject();
        o.add("obj", obj);
        o.add("share", share);
        return o;
    }

    // ---- novice tasks, founder ------------------------------------------------------------------

    /** NetNoviceDetail: the tasks, done by what the store holds of the user, and the progress. */
    static Object novice(Req q) throws Fail {
        User u = q.user();
        Store.Profile p = q.store.profile(u);
        String[][] tasks = {
                {"t1", "完善头像", "上传一张头像", "", String.valueOf(!p.images.isEmpty() || !u.image.isEmpty())},
                {"t2", "邻居认证", "完成V认证", "release", String.valueOf(p.vStatus == 1)},
                {"t3", "邀请邻居", "邀请一位好友注册", "invitation", String.valueOf(!invitees(q.store, u).isEmpty())},
                {"t4", "关注邻居", "关注一位邻居", "praise",
                        String.valueOf(q.store.followups.stream().anyMatch(f -> f.userId.equals(u.objId)))},
        };
        JsonArray sub = new JsonArray();
        int done = 0;
        for (String[] t : tasks) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", t[0]);
            o.addProperty("title", t[1]);
            o.addProperty("desc", t[2]);
            o.addProperty("action", t[3]);
            o.addProperty("status", Boolean.parseBoolean(t[4]));
            if (Boolean.parseBoolean(t[4])) done++;
            sub.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("objId", "novice");
        o.addProperty("name", "新手任务");
        o.addProperty("deadline", "");
        o.addProperty("lotteryUrl", "");
        o.addProperty("reward", 50);
        o.addProperty("diffDay", 7);
        o.addProperty("progress", done * 100 / tasks.length);
        o.add("subTask", sub);
        return o;
    }

    /**
     * app/communityFounder/?token=: NetFounder. flag 1 = I am the founder; with another founder flag 0 and him as
     * user; without one invite = true (I may apply), flag 2 and status 0 once my application waits.
     */
    static Object founder(Req q) throws Fail {
        User u = q.store.userByToken(q.query.getOrDefault("token", ""));
        if (u == null) throw new Fail("登录已失效，请重新登录");
        Store.Community c = q.store.communities.get(u.communityId);
        if (c == null) throw new Fail("请先选择小区");
        User founder = q.store.users.get(q.store.founders.getOrDefault(c.objId, ""));
        JsonObject o = new JsonObject();
        int count = invitees(q.store, u).size();
        o.addProperty("count", count);
        if (founder != null) {
            o.addProperty("flag", founder == u ? 1 : 0);
            o.addProperty("invite", false);
            JsonObject f = Users.publicInfo(q.store, founder);
            f.addProperty("inviteCount", invitees(q.store, founder).size());
            o.add("user", f);
        } else {
            boolean applied = q.store.roleApplications.contains(u.objId + "#4");
            o.addProperty("flag", applied ? 2 : 0);
            o.addProperty("invite", true);
            o.addProperty("status", applied ? 0 : -1);
        }
        return o;
    }

    /** {type}: applies for a role (4 founder); the founder of a community that has one cannot be applied for. */
    static Object applyRole(Req q) throws Fail {
        User u = q.user();
        int type = q.num("type", 0);
        if (type != 4) throw new Fail("不支持的申请类型");
        if (q.store.founders.containsKey(u.communityId)) throw new Fail("本小区已有创始人");
        if (!q.store.roleApplications.add(u.objId + "#" + type)) throw new Fail("你已经申请过了，请等待审核");
        return null;
    }

    // ---- points and vouchers ---------------------------------------------------------------------

    static Object scoreAddRecord(Req q) throws Fail {
        User u = q.user();
        return page(q.store.scoreRecords(u.objId).stream().filter(r -> r.changeValue > 0).toArray(), (int) q.segDouble(0));
    }

    static Object scoreConsumeRecord(Req q) throws Fail {
        User u = q.user();
        return page(q.store.exchanges(u.objId).toArray(), (int) q.segDouble(0));
    }

    /** pageNo from 1, newest first. */
    static JsonArray page(Object[] all, int pageNo) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, pageNo - 1) * PAGE_SIZE;
        for (int i = all.length - 1 - from; i >= 0 && i > all.length - 1 - from - PAGE_SIZE; i--) {
            out.add(Backend.GSON.toJsonTree(all[i]));
        }
        return out;
    }

    static Object scoreShop(Req q) throws Fail {
        q.user();
        return page(q.store.shop.values().toArray(), (int) q.segDouble(0));
    }

    /** {productId, exchangeNum, mobile, roomUnit, roomNumber, userName}: the points are taken and the stock lowered. */
    static Object exchangeGoods(Req q) throws Fail {
        User u = q.user();
        Store.ShopItem item;
        try {
            item = q.store.shop.get(Integer.parseInt(q.str("productId")));
        } catch (NumberFormatException e) {
            item = null;
        }
        if (item == null) throw new Fail("商品不存在");
        int n = q.num("exchangeNum", 0);
        if (n < 1) throw new Fail("兑换数量不正确");
        if (q.str("userName").trim().isEmpty() || !q.str("mobile").matches("1\\d{10}")) throw new Fail("请填写联系人和手机号码");
        if (Integer.parseInt(item.inventoryLevel) < n) throw new Fail("库存不足");
        int cost = item.price * n;
        if (q.store.score(u.objId) < cost) throw new Fail("积分不足");
        q.store.addScore(u.objId, -cost, "兑换" + item.productName);
        item.inventoryLevel = String.valueOf(Integer.parseInt(item.inventoryLevel) - n);
        Store.Exchange x = new Store.Exchange();
        x.userId = u.objId;
        x.productId = item.id;
        x.productName = item.productName;
        x.images = item.images;
        x.productPrice = item.price;
        x.exchangeNum = n;
        x.mobilePhone = q.str("mobile");
        x.userName = q.str("userName").trim();
        x.address = (q.str("roomUnit") + " " + q.str("roomNumber")).trim();
        x.createTime = x.updateTime = Store.utc(System.currentTimeMillis());
        q.store.exchanges.add(x);
        JsonObject o = new JsonObject();
        o.addProperty("currentValue", String.valueOf(q.store.score(u.objId)));
        o.addProperty("productId", String.valueOf(item.id));
        o.addProperty("exchangeNum", n);
        o.addProperty("mobile", x.mobilePhone);
        o.addProperty("roomUnit", q.str("roomUnit"));
        o.addProperty("roomNumber", q.num("roomNumber", 0));
        o.addProperty("userName", x.userName);
        return o;
    }

    /** NetMyCouponList: my vouchers; status 0 unused, 1 used, 2 out of date. */
    static Object vouchers(Req q) throws Fail {
        User u = q.user();
        JsonArray list = new JsonArray();
        for (Store.Voucher v : q.store.vouchers(u.objId)) list.add(voucherJson(v));
        JsonObject o = new JsonObject();
        o.add("voucherList", list);
        return o;
    }

    static JsonObject voucherJson(Store.Voucher v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("voucherSource", v.source);
        o.addProperty("status", v.endTime.compareTo(Store.utc(System.currentTimeMillis()).substring(0, 10)) < 0 && v.status == 0 ? 2 : v.status);
        o.addProperty("cardNo", v.cardNo);
        o.addProperty("voucherName", v.name);
        o.addProperty("voucherValue", v.value);
        o.addProperty("startTime", v.startTime);
        o.addProperty("endTime", v.endTime);
        return o;
    }

    /** users/getVoucherDetail/<voucherId>/<token>/: NetMyWelfare, the card and the shops that take it. */
    static Object voucherDetail(Req q) throws Fail {
        User u = q.user();
        Store.Voucher found = null;
        for (Store.Voucher v : q.store.vouchers(u.objId)) {
            if (v.id.equals(q.seg(0))) found = v;
        }
        if (found == null) throw new Fail("福利券不存在");
        JsonObject voucher = new JsonObject();
        voucher.addProperty("cardNo", found.cardNo);
        voucher.addProperty("cardUrl", q.backend.host + "/voucher/" + found.cardNo);
        JsonArray shops = new JsonArray();
        for (String[] r : found.retailers) {
            JsonObject o = new JsonObject();
            o.addProperty("retailer_name", r[0]);
            o.addProperty("address", r[1]);
            o.addProperty("phone", r[2]);
            o.addProperty("retailer_icon", "");
            shops.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("voucher", voucher);
        o.add("retailerList", shops);
        return o;
    }

    // ---- V-authentication -----------------------------------------------------------------------

    /** List<NetUserAuthType>: who the user is in the home. */
    static Object verifyTypes(Req q) throws Fail {
        q.user();
        JsonArray list = new JsonArray();
        for (Object[] t : new Object[][]{{2, "业主"}, {3, "租户"}, {5, "家庭成员"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("type", (Integer) t[0]);
            o.addProperty("value", (String) t[1]);
            list.add(o);
        }
        return list;
    }

    /** {roomUnit, roomNumber, type}: the home to be proved, kept on the profile. */
    static Object verifyProfile(Req q) throws Fail {
        User u = q.user();
        String unit = q.str("roomUnit").trim(), room = q.str("roomNumber").trim();
        if (unit.isEmpty() || room.isEmpty()) throw new Fail("请填写楼号和房号");
        int type = q.num("type", 0);
        if (type != 2 && type != 3 && type != 5) throw new Fail("请选择身份");
        Store.Profile p = q.store.profile(u);
        p.roomUnit = unit;
        p.roomNumber = room;
        q.store.vAuthTypes.put(u.objId, type);
        return null;
    }

    /** {communityId, lat, lng}: proved when the user stands within 1 km of his community; NetUserInfo. */
    static Object verifyLocation(Req q) throws Fail {
        User u = q.user();
        Store.Community c = q.store.communities.get(u.communityId);
        if (c == null || !c.objId.equals(q.str("communityId"))) throw new Fail("小区不正确");
        double lat, lng;
        try {
            lat = Double.parseDouble(q.str("lat"));
            lng = Double.parseDouble(q.str("lng"));
        } catch (NumberFormatException e) {
            throw new Fail("定位失败");
        }
        if (Store.km(lat, lng, c.lat, c.lng) > 1) throw new Fail("您不在小区附近，定位认证失败");
        return verified(q, u, 1);
    }

    /** {imageURL, invitationCode?}: a photo of a proof of residence, to be checked (vStatus 2). */
    static Object verifyImage(Req q) throws Fail {
        User u = q.user();
        if (q.str("imageURL").trim().isEmpty()) throw new Fail("请上传认证照片");
        inviter(q, u, q.str("invitationCode").trim());
        q.store.vAuthImages.put(u.objId, q.str("imageURL"));
        verified(q, u, 2);
        return null;
    }

    /** {code, invitationCode}: the community's promotion code proves at once; NetUserInfo. */
    static Object verifyCode(Req q) throws Fail {
        User u = q.user();
        String code = q.str("code").trim();
        if (code.isEmpty()) throw new Fail("请输入认证码");
        if (u.communityId.isEmpty() || !code.equals(q.store.promotionCode(u.communityId))) throw new Fail("认证码错误");
        inviter(q, u, q.str("invitationCode").trim());
        return verified(q, u, 1);
    }

    /** Whose invitation code the user gave: he counts as that user's invitee (once). */
    static void inviter(Req q, User u, String code) throws Fail {
        if (code.isEmpty() || q.store.invitedBy.containsKey(u.objId)) return;
        for (User other : q.store.users.values()) {
            if (other != u && code.equals(other.invitationCode)) {
                q.store.invitedBy.put(u.objId, other.objId);
                q.store.addScore(other.objId, Store.INVITE_SCORE, "邀请邻居" + u.nickName);
                return;
            }
        }
        throw new Fail("邀请码不存在");
    }

    static JsonObject verified(Req q, User u, int vStatus) {
        Store.Profile p = q.store.profile(u);
        if (p.vStatus != 1) p.vStatus = vStatus;
        p.authenticated = p.vStatus == 1;
        return Users.userInfo(q.store, u);
    }
}
