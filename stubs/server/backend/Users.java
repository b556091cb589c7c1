// Stand-in for the backend actions of the user area: the user's profile and statistics, profile
// update, avatar, password change, logout, follows and favourites, follow lists, another user's page, the lists of
// my (or another user's) posts, replies and goods, refreshing and selling goods. Posts and replies are backend.Circle's,
// goods backend.Home's (Store); the novice progress comes from backend.Community.
package backend;

import backend.Backend.Fail;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Backend.Router;
import backend.Store.Followup;
import backend.Store.Goods;
import backend.Store.Post;
import backend.Store.Reply;
import backend.Store.Profile;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

final class Users {

    static final int PAGE_SIZE = 10;
    static final String MALE = "男", FEMALE = "女";

    static void register(Router r) {
        // me tab
        r.get("users/findById/", Users::findById);
        r.get("users/getMyAppStatistics/", Users::statistics);
        r.get("users/getUserAuthList/", Users::authList);
        // profile, avatar, settings, password, logout
        r.put("users/updateUser/", Users::updateUser);
        r.post("users/image/", Users::image);
        r.put("users/changePassword/", Users::changePassword);
        r.get("users/logout/", Users::logout);
        // follows and favourites (goods favourites too)
        r.post("users/followup/", Users::followup);
        r.put("users/cancelFollowup/", Users::cancelFollowup);
        r.get("users/getMyFollowupUsers/", q -> followList(q, true));
        r.get("users/getMyBeFollowedUsers/", q -> followList(q, false));
        // another user
        r.get("users/otherUserPageNew/", Users::otherUserPage);
        r.get("users/otherUserProfile/", Users::otherUserProfile);
        // my posts, replies, goods, favourites; another user's posts and goods
        r.get("Questions/myReleasedQuestions/", q -> releasedPosts(q, q.user(), q.user()));
        r.get("Questions/otherReleasedQuestions/", q -> releasedPosts(q, q.user(), other(q, q.seg(1))));
        r.get("Questions/myFollowupQuestions/", Users::favouritePosts);
        r.get("mutualAid/myReply/list/", q -> myReplies(q, false));
        r.get("mutualAid/myAdoptReply/list/", q -> myReplies(q, true));
        r.get("market/myGoods/", q -> goodsList(q, q.user(), q.user(), (long) q.segDouble(0)));
        r.get("market/getOtherGoods/", q -> goodsList(q, q.user(), other(q, q.seg(0)), (long) q.segDouble(1)));
        r.get("market/followGoods/list/", Users::favouriteGoods);
        r.post("market/updateReleaseDate/", Users::refreshGoods);
        r.post("market/queryDeal/", Users::dealGoods);
    }

    // ---- me -------------------------------------------------------------------------------------

    /** users/findById/<userId>/<token>/: NetUserInfo; the own one with token and phone. */
    static Object findById(Req q) throws Fail {
        User me = q.user();
        User u = q.store.users.get(q.seg(0));
        if (u == null) throw new Fail("用户不存在");
        return u == me ? userInfo(q.store, u) : publicInfo(q.store, u);
    }

    /** NetNoDataBean: counters of the own content, follows, profile completeness (process, %), the moderator page. */
    static Object statistics(Req q) throws Fail {
        User u = q.user();
        Profile p = q.store.profile(u);
        JsonObject o = new JsonObject();
        o.addProperty("process", String.valueOf(completeness(u, p)));
        int[] n = contentCounts(q.store, u);
        o.addProperty("question", String.valueOf(n[0]));
        o.addProperty("secondHand", String.valueOf(n[1]));
        o.addProperty("activity", String.valueOf(n[2]));
        o.addProperty("reply", String.valueOf(n[3]));
        o.addProperty("score", String.valueOf(q.store.score(u.objId)));
        o.addProperty("follow", String.valueOf(count(q.store, f -> f.userId.equals(u.objId) && f.category.equals("user"))));
        o.addProperty("beFollowed", String.valueOf(count(q.store, f -> f.objectId.equals(u.objId) && f.category.equals("user"))));
        o.addProperty("adopt", String.valueOf(n[4]));
        o.addProperty("thank", String.valueOf(n[5]));
        o.addProperty("praise", String.valueOf(n[6]));
        boolean moderator = p.roles.contains(1); // role 1 站长 (R.string.web_master, as SSUserUtil reads it)
        o.addProperty("isModerator", moderator);
        o.addProperty("opmUrl", moderator ? q.backend.host + "/static/opm/index.html" : "");
        o.addProperty("taskProgress", ((JsonObject) Community.novice(q)).get("progress").getAsInt());
        Store.Community c = q.store.communities.get(u.communityId);
        o.addProperty("groupId", c == null ? "" : c.groupId);
        return o;
    }

    /** posts (questions), goods, events, replies of the user, and of those replies adopted and thanked, praise got. */
    static int[] contentCounts(Store s, User u) {
        int[] n = new int[7];
        for (Post p : s.posts.values()) {
            if (p.createdBy.equals(u.objId)) {
                n[p.isActivity ? 2 : 0]++;
                n[6] += p.praisedBy.size();
            }
            for (Reply r : p.replies) {
                if (!r.by.equals(u.objId)) continue;
                n[3]++;
                if (r.objId.equals(p.adoptedReplyId)) n[4]++;
                if (r.thanked) n[5]++;
            }
        }
        for (Goods g : s.goods.values()) {
            if (g.createdBy.equals(u.objId)) n[1]++;
        }
        return n;
    }

    /** The share of the profile filled in: avatar, gender, birthday, hometown, hobbies (20 % each). */
    static int completeness(User u, Profile p) {
        int n = 0;
        if (!u.image.isEmpty()) n++;
        if (!p.gender.isEmpty()) n++;
        if (!p.birthDate.isEmpty()) n++;
        if (!p.cityId.isEmpty()) n++;
        if (!p.hobbyIds.isEmpty()) n++;
        return n * 20;
    }

    /** NetUserAuthList: the permissions the server grants beyond V authentication (none here). */
    static Object authList(Req q) throws Fail {
        q.user();
        JsonObject o = new JsonObject();
        o.add("auth", new JsonArray());
        return o;
    }

    // ---- profile --------------------------------------------------------------------------------

    /**
     * users/updateUser/<userId>/<token>/ (PUT, NetUserT as SSUserNet.getBodyUserUpdateData writes it): only the
     * keys present change.
     */
    static Object updateUser(Req q) throws Fail {
        User u = q.user();
        if (!u.objId.equals(q.seg(0))) throw new Fail("只能修改自己的资料");
        Profile p = q.store.profile(u);
        if (q.body.has("nickName")) {
            String nick = q.str("nickName").trim();
            if (nick.isEmpty()) throw new Fail("昵称不能为空");
            if (nick.length() > 20) throw new Fail("昵称太长");
            u.nickName = nick;
        }
        if (q.body.has("gender")) {
            String g = q.str("gender");
            if (!g.equals(MALE) && !g.equals(FEMALE)) throw new Fail("性别不正确");
            p.gender = g;
        }
        if (q.body.has("birthDate")) {
            String b = q.str("birthDate");
            if (!b.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("生日格式不正确");
            p.birthDate = b;
        }
        if (q.body.has("homeTown") && q.body.get("homeTown").isJsonObject()) {
            JsonObject t = q.body.getAsJsonObject("homeTown");
            String prov = t.has("province") ? t.get("province").getAsString() : "";
            String city = t.has("city") ? t.get("city").getAsString() : "";
            JsonObject c = region(q.store, city);
            if (region(q.store, prov) == null || c == null || !prov.equals(c.get("parentId").getAsString())) {
                throw new Fail("家乡不正确");
            }
            p.provinceId = prov;
            p.cityId = city;
        }
        if (q.body.has("hobbies") && q.body.get("hobbies").isJsonArray()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : q.body.getAsJsonArray("hobbies")) {
                String id = e.getAsString();
                if (hobby(q.store, id) == null) throw new Fail("爱好不存在");
                if (!ids.contains(id)) ids.add(id);
            }
            p.hobbyIds.clear();
            p.hobbyIds.addAll(ids);
        }
        if (q.body.has("userPortrait")) {
            String id = q.str("userPortrait");
            if (portrait(q.store, id) == null) throw new Fail("形象不存在");
            p.portraitId = id;
        }
        if (q.body.has("roomUnit")) p.roomUnit = q.str("roomUnit");
        if (q.body.has("roomNumber")) p.roomNumber = q.str("roomNumber");
        if (q.body.has("showUnit")) p.showUnit = Boolean.parseBoolean(q.str("showUnit"));
        JsonElement setting = q.body.get("appSetting");
        if (setting != null && setting.isJsonObject() && setting.getAsJsonObject().has("notDisturb")) {
            JsonObject d = setting.getAsJsonObject().getAsJsonObject("notDisturb");
            p.notDisturbOn = d.has("on") && d.get("on").getAsBoolean();
            String start = d.has("startTime") ? d.get("startTime").getAsString() : "";
            String end = d.has("endTime") ? d.get("endTime").getAsString() : "";
            if (!start.isEmpty()) p.notDisturbStart = time(start);
            if (!end.isEmpty()) p.notDisturbEnd = time(end);
        }
        return null;
    }

    static String time(String t) throws Fail {
        if (!t.matches("([01]?\\d|2[0-3]):[0-5]\\d")) throw new Fail("时间格式不正确");
        return t;
    }

    /**
     * users/image/<token>/ {images:[{imageURL}]}: the uploaded avatar (small first). The screens read success from
     * result.message ("...Ok"), so the envelope is written here.
     */
    static Object image(Req q) throws Fail {
        User u = q.user();
        JsonElement images = q.body.get("images");
        if (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0) throw new Fail("请选择图片");
        List<String> keys = new ArrayList<>();
        for (JsonElement e : images.getAsJsonArray()) {
            String key = e.isJsonObject() && e.getAsJsonObject().has("imageURL")
                    ? e.getAsJsonObject().get("imageURL").getAsString() : "";
            if (!q.store.uploads.containsKey(key)) throw new Fail("图片不存在");
            keys.add(key);
        }
        Profile p = q.store.profile(u);
        p.images.clear();
        p.images.addAll(keys);
        u.image = keys.get(0);
        JsonObject result = new JsonObject();
        result.addProperty("status", 1);
        result.addProperty("message", "uploadOk");
        JsonObject env = new JsonObject();
        env.addProperty("serviceCode", 200);
        env.add("result", result);
        env.add("data", new JsonObject());
        return new Raw(200, "application/json; charset=UTF-8", Backend.GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    /** users/changePassword/<token>/<userId>/ (PUT {oldPassword, newPassword}). */
    static Object changePassword(Req q) throws Fail {
        User u = q.store.userByToken(q.seg(0));
        if (u == null) throw new Fail("登录已失效，请重新登录");
        if (!u.objId.equals(q.seg(1))) throw new Fail("只能修改自己的密码");
        if (!u.password.equals(q.str("oldPassword"))) throw new Fail("原密码错误");
        u.password = Accounts.password(q.str("newPassword"));
        return null;
    }

    /** users/logout/<userId>/<token>/: the token stops working. */
    static Object logout(Req q) throws Fail {
        User u = q.user();
        if (!u.objId.equals(q.seg(0))) throw new Fail("用户不匹配");
        q.store.tokens.remove(u.token);
        u.token = "";
        return null;
    }

    // ---- follows and favourites -----------------------------------------------------------------

    /** users/followup/<category>/<objectId>/<token>/ (POST): user (follow), goods or question (favourite). */
    static Object followup(Req q) throws Fail {
        User u = q.user();
        String category = q.seg(0), id = q.seg(1);
        if (category.equals("user")) {
            if (!q.store.users.containsKey(id)) throw new Fail("用户不存在");
            if (id.equals(u.objId)) throw new Fail("不能关注自己");
        } else if (category.equals("goods")) {
            if (!q.store.goods.containsKey(id)) throw new Fail("商品不存在或已删除");
        } else if (category.equals("question")) {
            Post p = q.store.posts.get(id);
            if (p == null || p.isActivity) throw new Fail("该帖子已删除");
        } else {
            throw new Fail("关注对象不正确");
        }
        if (q.store.followup(u.objId, category, id) == null) {
            Followup f = new Followup();
            f.userId = u.objId;
            f.category = category;
            f.objectId = id;
            f.time = Math.max(System.currentTimeMillis(),
                    q.store.followups.isEmpty() ? 0 : q.store.followups.get(q.store.followups.size() - 1).time + 1);
            q.store.followups.add(f);
        }
        return null;
    }

    /** users/cancelFollowup/<category>/<id>/<token>/ (PUT). */
    static Object cancelFollowup(Req q) throws Fail {
        User u = q.user();
        Followup f = q.store.followup(u.objId, q.seg(0), q.seg(1));
        if (f == null) throw new Fail(q.seg(0).equals("user") ? "尚未关注该用户" : "尚未收藏");
        q.store.followups.remove(f);
        return null;
    }

    /** NetMyAttentionList {ts, users}: whom I follow (mine) or who follows me, newest first, older than <ts>. */
    static Object followList(Req q, boolean mine) throws Fail {
        User u = q.user();
        long ts = (long) q.segDouble(0);
        List<Followup> all = new ArrayList<>();
        for (Followup f : q.store.followups) {
            if (f.category.equals("user") && (mine ? f.userId : f.objectId).equals(u.objId)) all.add(0, f);
        }
        JsonArray users = new JsonArray();
        long last = ts;
        for (Followup f : all) {
            if (ts > 0 && f.time >= ts) continue;
            if (users.size() == PAGE_SIZE) break;
            User other = q.store.users.get(mine ? f.objectId : f.userId);
            if (other == null) continue;
            JsonObject o = listUser(q.store, other);
            o.addProperty("followTime", dateTime(f.time));
            o.addProperty("isFollowup", mine || q.store.followup(u.objId, "user", other.objId) != null);
            users.add(o);
            last = f.time;
        }
        JsonObject o = new JsonObject();
        o.addProperty("ts", last);
        o.add("users", users);
        return o;
    }

    static int count(Store s, Predicate<Followup> p) {
        int n = 0;
        for (Followup f : s.followups) {
            if (p.test(f)) n++;
        }
        return n;
    }

    // ---- my / another user's posts, replies, goods; favourites ----------------------------------

    static User other(Req q, String id) throws Fail {
        User u = q.store.users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** NetReleaseList {questions, ts}: the author's posts (not events), newest first, created before <ts>. */
    static Object releasedPosts(Req q, User me, User author) throws Fail {
        long ts = (long) q.segDouble(0);
        List<Post> list = new ArrayList<>();
        for (Post p : q.store.posts.values()) {
            if (p.createdBy.equals(author.objId) && !p.isActivity && (ts <= 0 || p.ts < ts)) list.add(p);
        }
        list.sort((a, b) -> Long.compare(b.ts, a.ts));
        JsonArray questions = new JsonArray();
        long last = 0;
        for (Post p : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
            questions.add(Circle.questionJson(q.store, p, me));
            last = p.ts;
        }
        JsonObject o = new JsonObject();
        o.add("questions", questions);
        o.addProperty("ts", last);
        return o;
    }

    /** NetReleaseList of the posts I keep as favourites, newest favourite first (ts: the favourite's time). */
    static Object favouritePosts(Req q) throws Fail {
        User me = q.user();
        long ts = (long) q.segDouble(0);
        JsonArray questions = new JsonArray();
        long last = 0;
        for (Followup f : newestFirst(q.store, me, "question", ts)) {
            Post p = q.store.posts.get(f.objectId);
            if (p == null) continue;
            if (questions.size() == PAGE_SIZE) break;
            questions.add(Circle.questionJson(q.store, p, me));
            last = f.time;
        }
        JsonObject o = new JsonObject();
        o.add("questions", questions);
        o.addProperty("ts", last);
        return o;
    }

    static List<Followup> newestFirst(Store s, User u, String category, long ts) {
        List<Followup> list = new ArrayList<>();
        for (Followup f : s.followups) {
            if (f.userId.equals(u.objId) && f.category.equals(category) && (ts <= 0 || f.time < ts)) list.add(0, f);
        }
        return list;
    }

    /** NetMyReplyList {ts, list: NetMyReplyItem}: my comments on posts (only adopted ones), newest first. */
    static Object myReplies(Req q, boolean adoptedOnly) throws Fail {
        User me = q.user();
        long ts = (long) q.segDouble(0);
        List<Object[]> all = new ArrayList<>();
        for (Post p : q.store.posts.values()) {
            if (p.isActivity) continue;
            for (Reply r : p.replies) {
                long t = millis(r.dateReplied);
                if (r.by.equals(me.objId) && (!adoptedOnly || r.objId.equals(p.adoptedReplyId)) && (ts <= 0 || t < ts)) {
                    all.add(new Object[]{p, r, t});
                }
            }
        }
        all.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        JsonArray list = new JsonArray();
        long last = 0;
        for (Object[] e : all.subList(0, Math.min(PAGE_SIZE, all.size()))) {
            Post p = (Post) e[0];
            Reply r = (Reply) e[1];
            JsonObject reply = new JsonObject();
            reply.addProperty("objId", r.objId);
            reply.addProperty("replyDesc", r.desc);
            reply.addProperty("repliedBy", r.by);
            reply.addProperty("community", me.communityId);
            reply.addProperty("dateReplied", r.dateReplied);
            reply.addProperty("replyTo", r.replyTo);
            reply.addProperty("replyStatus", r.objId.equals(p.adoptedReplyId) ? "已采纳" : "");
            reply.addProperty("isValid", true);
            reply.add("images", Home.imagesJson(r.objId, r.images));
            JsonObject item = new JsonObject();
            item.addProperty("replyId", r.objId);
            item.addProperty("contentId", p.objId);
            item.addProperty("dateReplied", r.dateReplied);
            item.add("reply", reply);
            item.add("question", Circle.questionJson(q.store, p, me));
            list.add(item);
            last = (Long) e[2];
        }
        JsonObject o = new JsonObject();
        o.addProperty("ts", last);
        o.add("list", list);
        return o;
    }

    /** NetSecondHandList {ts (0 = no more), list: NetGoodsItem}: the owner's goods, newest release first. */
    static Object goodsList(Req q, User me, User owner, long ts) throws Fail {
        List<Goods> all = new ArrayList<>();
        for (Goods g : q.store.goods.values()) {
            if (g.createdBy.equals(owner.objId) && (ts <= 0 || millis(g.releaseDate) < ts)) all.add(g);
        }
        all.sort((a, b) -> Long.compare(millis(b.releaseDate), millis(a.releaseDate)));
        JsonArray list = new JsonArray();
        for (Goods g : all.subList(0, Math.min(PAGE_SIZE, all.size()))) list.add(goodsItem(q, g));
        JsonObject o = new JsonObject();
        o.addProperty("ts", all.size() > PAGE_SIZE ? millis(all.get(PAGE_SIZE - 1).releaseDate) : 0);
        o.add("list", list);
        return o;
    }

    /** NetCollectGoodsList {ts (0 = no more), list: NetCollectGoodsItem}: my favourite goods, newest first. */
    static Object favouriteGoods(Req q) throws Fail {
        User me = q.user();
        List<Followup> all = new ArrayList<>();
        for (Followup f : newestFirst(q.store, me, "goods", (long) q.segDouble(0))) {
            if (q.store.goods.containsKey(f.objectId)) all.add(f);
        }
        JsonArray list = new JsonArray();
        for (Followup f : all.subList(0, Math.min(PAGE_SIZE, all.size()))) {
            Goods g = q.store.goods.get(f.objectId);
            JsonObject goods = new JsonObject();
            goods.addProperty("objId", g.objId);
            goods.add("images", Home.imagesJson(g.objId, g.images));
            goods.add("createdBy", Home.userJson(q.store, q.store.users.get(g.createdBy)));
            goods.addProperty("originalPrice", g.originalPrice);
            goods.addProperty("presentPrice", g.presentPrice);
            goods.addProperty("dealStatus", g.dealStatus);
            goods.addProperty("title", g.title);
            goods.addProperty("type", g.type);
            goods.addProperty("dateCreated", g.releaseDate);
            JsonObject item = new JsonObject();
            item.addProperty("objId", g.objId);
            item.addProperty("dateCreated", Store.utc(f.time));
            item.add("goods", goods);
            item.addProperty("detailUrl", detailUrl(q, g));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ts", all.size() > PAGE_SIZE ? all.get(PAGE_SIZE - 1).time : 0);
        o.add("list", list);
        return o;
    }

    /** market/updateReleaseDate/<goodsId>/<token>/: puts my unsold goods on top again, once a day. */
    static Object refreshGoods(Req q) throws Fail {
        Goods g = myGoods(q);
        if (g.dealStatus == 1) throw new Fail("商品已售出");
        if (fresh(g)) throw new Fail("今天已经擦亮过了");
        g.releaseDate = Store.utc(System.currentTimeMillis());
        return null;
    }

    /** market/queryDeal/<goodsId>/<token>/: marks my goods sold. */
    static Object dealGoods(Req q) throws Fail {
        Goods g = myGoods(q);
        if (g.dealStatus == 1) throw new Fail("商品已售出");
        g.dealStatus = 1;
        return null;
    }

    static Goods myGoods(Req q) throws Fail {
        User u = q.user();
        Goods g = q.store.goods.get(q.seg(0));
        if (g == null) throw new Fail("商品不存在或已删除");
        if (!g.createdBy.equals(u.objId)) throw new Fail("只能操作自己发布的商品");
        return g;
    }

    /** Released or refreshed within the last 24 hours. */
    static boolean fresh(Goods g) {
        return System.currentTimeMillis() - millis(g.releaseDate) < 24L * 3600 * 1000;
    }

    /** NetGoodsItem of the goods lists (createdBy and community as ids). */
    static JsonObject goodsItem(Req q, Goods g) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", g.objId);
        o.addProperty("createdBy", g.createdBy);
        o.addProperty("community", g.communityId);
        o.addProperty("title", g.title);
        o.addProperty("desc", g.desc);
        o.addProperty("releaseDate", g.releaseDate);
        o.addProperty("type", g.type);
        o.addProperty("itemType", g.itemType);
        o.addProperty("dealStatus", g.dealStatus);
        o.addProperty("originalPrice", g.originalPrice);
        o.addProperty("presentPrice", g.presentPrice);
        o.addProperty("isPublishNow", fresh(g));
        o.addProperty("replyCount", "0");
        o.addProperty("collectionNum", String.valueOf(count(q.store, f -> f.category.equals("goods") && f.objectId.equals(g.objId))));
        o.addProperty("browner", "0");
        o.addProperty("detailUrl", detailUrl(q, g));
        o.add("images", Home.imagesJson(g.objId, g.images));
        JsonObject category = Home.category(q.store, g.categoryId);
        o.add("category", category == null ? new JsonObject() : category);
        Store.Community c = q.store.communities.get(g.communityId);
        JsonObject loc = new JsonObject();
        loc.addProperty("latitude", c == null ? 0 : c.lat);
        loc.addProperty("longitude", c == null ? 0 : c.lng);
        o.add("location", loc);
        return o;
    }

    static String detailUrl(Req q, Goods g) {
        return Home.goodsJson(q, g, null).get("detailUrl").getAsString();
    }

    /** Milliseconds of a Store.utc time (0 when unreadable). */
    static long millis(String utc) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(utc).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- another user ---------------------------------------------------------------------------

    /** NetPersonInformation {isShow, user, isFollowup "true"/"false" ("" on the own page), statistics}. */
    static Object otherUserPage(Req q) throws Fail {
        User me = q.user();
        User u = q.store.users.get(q.seg(0));
        if (u == null) throw new Fail("用户不存在");
        JsonObject o = new JsonObject();
        o.addProperty("isShow", true);
        o.add("user", publicInfo(q.store, u));
        o.addProperty("isFollowup", u == me ? "" : String.valueOf(q.store.followup(me.objId, "user", u.objId) != null));
        JsonObject st = new JsonObject();
        int[] n = contentCounts(q.store, u);
        st.addProperty("adopt", String.valueOf(n[4]));
        st.addProperty("thank", String.valueOf(n[5]));
        st.addProperty("praise", String.valueOf(n[6]));
        st.addProperty("follow", String.valueOf(count(q.store, f -> f.userId.equals(u.objId) && f.category.equals("user"))));
        st.addProperty("beFollowed", String.valueOf(count(q.store, f -> f.objectId.equals(u.objId) && f.category.equals("user"))));
        o.add("statistics", st);
        return o;
    }

    static Object otherUserProfile(Req q) throws Fail {
        q.user();
        User u = q.store.users.get(q.seg(0));
        if (u == null) throw new Fail("用户不存在");
        return publicInfo(q.store, u);
    }

    // ---- JSON shapes ----------------------------------------------------------------------------

    /** NetUserInfo of the own account: the account's shape (Store.userJson) with the profile on it. */
    static JsonObject userInfo(Store s, User u) {
        JsonObject o = s.userJson(u);
        Profile p = s.profile(u);
        o.addProperty("gender", p.gender);
        o.addProperty("birthDate", p.birthDate);
        o.addProperty("roomUnit", p.roomUnit);
        o.addProperty("roomNumber", p.roomNumber);
        o.addProperty("showUnit", p.showUnit);
        o.addProperty("vStatus", p.vStatus);
        o.addProperty("authenticationStatus", p.authenticated);
        JsonObject town = new JsonObject();
        town.add("province", location(region(s, p.provinceId)));
        town.add("city", location(region(s, p.cityId)));
        o.add("homeTown", town);
        JsonArray hobbies = new JsonArray();
        for (String id : p.hobbyIds) hobbies.add(hobby(s, id).deepCopy());
        o.add("hobbies", hobbies);
        JsonObject portrait = portrait(s, p.portraitId);
        o.add("userPortrait", portrait == null ? new JsonObject() : portrait.deepCopy());
        JsonArray images = new JsonArray();
        for (int i = 0; i < p.images.size(); i++) {
            JsonObject img = new JsonObject();
            img.addProperty("objId", u.objId + "i" + i);
            img.addProperty("imageURL", p.images.get(i));
            img.addProperty("isValid", true);
            images.add(img);
        }
        if (images.size() > 0) o.add("images", images);
        if (!p.roles.isEmpty()) {
            JsonArray roles = new JsonArray();
            for (int r : p.roles) roles.add(r);
            o.add("userRole", roles);
        }
        JsonObject disturb = o.getAsJsonObject("appSetting").getAsJsonObject("notDisturb");
        disturb.addProperty("on", p.notDisturbOn);
        disturb.addProperty("startTime", p.notDisturbStart);
        disturb.addProperty("endTime", p.notDisturbEnd);
        return o;
    }

    /** NetUserInfo as other users see it: no token, phone or settings; the city by name. */
    static JsonObject publicInfo(Store s, User u) {
        JsonObject o = userInfo(s, u);
        for (String k : new String[]{"token", "mobilePhone", "appSetting", "invitationCode", "groupInvite"}) o.remove(k);
        JsonObject c = o.getAsJsonObject("community");
        Store.Community com = s.communities.get(u.communityId);
        if (com != null && s.cities.containsKey(com.cityId)) c.addProperty("city", s.cities.get(com.cityId).name);
        Profile p = s.profile(u);
        if (!p.showUnit) {
            o.addProperty("roomUnit", "");
            o.addProperty("roomNumber", "");
        }
        return o;
    }

    /** NetUsers, a row of the follow lists. */
    static JsonObject listUser(Store s, User u) {
        JsonObject info = publicInfo(s, u);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"objId", "nickName", "gender", "images", "roomUnit", "huanxinUserName", "community"}) {
            o.add(k, info.get(k));
        }
        o.addProperty("userType", "");
        o.addProperty("isTop", false);
        return o;
    }

    static JsonObject location(JsonObject region) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", region == null ? "" : region.get("objId").getAsString());
        o.addProperty("name", region == null ? "" : region.get("name").getAsString());
        return o;
    }

    static JsonObject region(Store s, String id) {
        return find(s.regions, id);
    }

    static JsonObject hobby(Store s, String id) {
        return find(s.hobbies, id);
    }

    static JsonObject portrait(Store s, String id) {
        return find(s.portraits, id);
    }

    static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("objId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
