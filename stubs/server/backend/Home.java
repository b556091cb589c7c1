// Stand-in for the backend actions of the home tab, notices, special topics and the market: home
// banners, the latest / paged / single community notice, special topics with their comments (add, list, delete)
// and share data, market categories, publishing, editing, detail and deletion of goods, the points-mall (Duiba)
// address, and what the market H5 pages (assets/market.zip, also served at /market/) ask for through a script tag.
package backend;

import backend.Backend.Fail;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Backend.Router;
import backend.Store.Banner;
import backend.Store.Goods;
import backend.Store.Notice;
import backend.Store.Topic;
import backend.Store.TopicReply;
import backend.Store.Upload;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Home {

    static final int PAGE_SIZE = 10;
    /** The market H5 package the app ships; its files are served at /market/<name> too. */
    static final String MARKET_ZIP = "src/main/assets/market.zip";

    static void register(Router r) {
        // home tab and notices
        r.get("users/homePageBanner/", Home::banners);
        r.get("communities/latestNotice/", Home::latestNotice);
        r.get("communities/getCommunityBulletin/", Home::notices);
        r.get("communities/getDetailCommunityBulletin/", Home::notice);
        // special topics
        r.get("Systems/getSpecialTopicList/", Home::topics);
        r.get("Systems/getTopicReply/", Home::topicReplies);
        r.post("topic/comment/", Home::topicComment);
        r.delete("topic/reply/", Home::deleteTopicReply);
        r.get("mobile/shares/specialTopic/getSpecialTopicShare/", Home::topicShare);
        // market
        r.get("market/goods/categoryList/", Home::categories);
        r.post("market/newGoods/", q -> saveGoods(q, null));
        r.post("market/updateGoods/", q -> saveGoods(q, q.seg(0)));
        r.get("market/getGoodsDetailForApp/", Home::goodsDetail);
        r.post("market/delGoods/", Home::deleteGoods);
        r.get("market/h5/categories/", q -> script(q, categoryList(q.store, (int) q.segDouble(0))));
        r.get("market/h5/goodsList/", Home::pageGoodsList);
        r.get("market/h5/goodsDetail/", Home::pageGoodsDetail);
        // points mall
        r.get("score/getDuibaUrl/", Home::duibaUrl);
    }

    /** The market package's files (market/<name>) and the topic, points-mall, moderator and rule pages, as served files. */
    static void seedPages(Store s) {
        File zip = new File(MARKET_ZIP);
        if (zip.isFile()) {
            try (InputStream in = new FileInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
                for (ZipEntry e = z.getNextEntry(); e != null; e = z.getNextEntry()) {
                    if (!e.isDirectory()) s.uploads.put("market/" + e.getName(), new Upload(z.readAllBytes(), mime(e.getName())));
                }
            } catch (IOException e) {
                System.out.println("[backend] market pages not read: " + e);
            }
        }
        s.uploads.put("static/topic/welcome.html", new Upload(page("邻里二手好物",
                "<p>闲置的东西放在家里占地方，拿到小区二手市场，邻居也许正需要。</p>"
                        + "<p>发布时写清楚成色和价格，附上照片，交易请当面进行。</p>"), "text/html; charset=utf-8"));
        s.uploads.put("static/duiba/index.html", new Upload(page("积分商城",
                "<p>用积分兑换好礼。</p>"), "text/html; charset=utf-8"));
        s.uploads.put("static/opm/index.html", new Upload(page("站长管理",
                "<p>管理本小区的帖子、活动和邻居。</p>"), "text/html; charset=utf-8"));
        s.uploads.put("static/role/TalentRule.html", new Upload(page("达人规则",
                "<p>在小区里乐于分享、热心帮助邻居的人，可以成为达人。</p>"), "text/html; charset=utf-8"));
        s.uploads.put("static/role/score_rule_v2.html", new Upload(page("积分规则",
                "<p>签到、发帖、评论和邀请邻居都能得到积分，积分可在积分商城兑换礼品。</p>"), "text/html; charset=utf-8"));
    }

    static String mime(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A path of this server made absolute (absolute URLs stay). */
    static String url(Req q, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : q.backend.host + "/" + path;
    }

    static <T> List<T> page(List<T> all, int pageNo) {
        int from = Math.min(all.size(), Math.max(0, pageNo) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    // ---- home and notices -----------------------------------------------------------------------

    /** NetBannerList {banner}: the banners in order. */
    static Object banners(Req q) throws Fail {
        q.user();
        JsonArray list = new JsonArray();
        int index = 0;
        for (Banner b : q.store.banners) {
            JsonObject o = new JsonObject();
            o.addProperty("bannerIndex", index++);
            o.addProperty("contentId", b.contentId);
            o.addProperty("contentUrl", url(q, b.contentUrl));
            o.addProperty("url", url(q, b.contentUrl));
            o.addProperty("imageURL", b.imageURL);
            o.addProperty("category", b.category);
            o.addProperty("openType", b.openType);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("banner", list);
        return o;
    }

    /** The notices of the user's community, newest first. */
    static List<Notice> communityNotices(Req q, User u) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : q.store.notices) {
            if (n.communityId.equals(u.communityId)) list.add(0, n);
        }
        return list;
    }

    static JsonObject noticeJson(Notice n, boolean withDesc) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", n.objId);
        o.addProperty("title", n.title);
        o.addProperty("imageURL", n.imageURL);
        o.addProperty("dateCreated", n.dateCreated);
        o.addProperty("desc", withDesc ? n.desc : "");
        return o;
    }

    /** NetHomeNotice of the newest notice, or no data when the community has none. */
    static Object latestNotice(Req q) throws Fail {
        List<Notice> list = communityNotices(q, q.user());
        return list.isEmpty() ? JsonNull.INSTANCE : noticeJson(list.get(0), false);
    }

    /** communities/getCommunityBulletin/<pageNo>/<token>/: a page of NetHomeNotice, newest first. */
    static Object notices(Req q) throws Fail {
        JsonArray a = new JsonArray();
        for (Notice n : page(communityNotices(q, q.user()), (int) q.segDouble(0))) a.add(noticeJson(n, false));
        return a;
    }

    /** NetHomeNotice with desc (URL or HTML) of a notice of the user's community. */
    static Object notice(Req q) throws Fail {
        User u = q.user();
        for (Notice n : q.store.notices) {
            if (n.objId.equals(q.seg(0)) && n.communityId.equals(u.communityId)) return noticeJson(n, true);
        }
        throw new Fail("公告不存在");
    }

    // ---- special topics -------------------------------------------------------------------------

    static Topic topic(Req q, String id) throws Fail {
        for (Topic t : q.store.topics) {
            if (t.objId.equals(id)) return t;
        }
        throw new Fail("专题不存在");
    }

    /** Systems/getSpecialTopicList/<pageNo>/<token>/: a page of NetHomeSpecial, newest first. */
    static Object topics(Req q) throws Fail {
        q.user();
        List<Topic> all = new ArrayList<>(q.store.topics);
        Collections.reverse(all);
        JsonArray a = new JsonArray();
        for (Topic t : page(all, (int) q.segDouble(0))) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", t.objId);
            o.addProperty("title", t.title);
            o.addProperty("imageURL", t.imageURL);
            o.addProperty("url", url(q, t.url));
            o.addProperty("dateCreated", t.dateCreated);
            o.addProperty("dateLastModified", t.dateCreated);
            a.add(o);
        }
        return a;
    }

    /** NetHomeSpecialComment */
    static JsonObject replyJson(Store s, TopicReply r) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", r.objId);
        o.add("commentedBy", userJson(s, s.users.get(r.userId)));
        o.addProperty("commentDesc", r.commentDesc);
        o.addProperty("commentedDate", r.dateCreated);
        o.add("images", imagesJson(r.objId, r.images));
        JsonArray ul = new JsonArray();
        for (String id : r.uList) {
            User u = s.users.get(id);
            if (u != null) ul.add(userJson(s, u));
        }
        o.add("uList", ul);
        return o;
    }

    /** Systems/getTopicReply/<topicId>/<pageNo>/<token>/: NetHomeSpecialCommentList, comments oldest first. */
    static Object topicReplies(Req q) throws Fail {
        q.user();
        Topic t = topic(q, q.seg(0));
        JsonArray a = new JsonArray();
        for (TopicReply r : page(t.replies, (int) q.segDouble(1))) a.add(replyJson(q.store, r));
        JsonObject o = new JsonObject();
        o.addProperty("objId", t.objId);
        o.addProperty("title", t.title);
        o.addProperty("dateCreated", t.dateCreated);
        o.addProperty("replyCount", t.replies.size());
        o.add("comments", a);
        return o;
    }

    /** topic/comment/<token>/ {topicId, commentDesc, images[{imageURL}], uList[userId]}: {reply, replyCountStr}. */
    static Object topicComment(Req q) throws Fail {
        User u = q.user();
        Topic t = topic(q, q.str("topicId"));
        TopicReply r = new TopicReply();
        r.commentDesc = q.str("commentDesc").trim();
        JsonElement images = q.body.get("images");
        if (images != null && images.isJsonArray()) {
            for (JsonElement e : images.getAsJsonArray()) {
                if (e.isJsonObject() && e.getAsJsonObject().has("imageURL")) r.images.add(e.getAsJsonObject().get("imageURL").getAsString());
            }
        }
        if (r.commentDesc.isEmpty() && r.images.isEmpty()) throw new Fail("评论内容不能为空");
        JsonElement ul = q.body.get("uList");
        if (ul != null && ul.isJsonArray()) {
            for (JsonElement e : ul.getAsJsonArray()) {
                if (q.store.users.containsKey(e.getAsString())) r.uList.add(e.getAsString());
            }
        }
        r.objId = "tr" + q.store.id(12);
        r.userId = u.objId;
        r.dateCreated = Store.utc(System.currentTimeMillis());
        t.replies.add(r);
        JsonObject o = new JsonObject();
        o.add("reply", replyJson(q.store, r));
        o.addProperty("replyCountStr", String.valueOf(t.replies.size()));
        return o;
    }

    /** topic/reply/<topicId>/<replyId>/<token>/ (DELETE): the user's own comment; NetCommentOperResult. */
    static Object deleteTopicReply(Req q) throws Fail {
        User u = q.user();
        Topic t = topic(q, q.seg(0));
        for (TopicReply r : t.replies) {
            if (r.objId.equals(q.seg(1))) {
                if (!r.userId.equals(u.objId)) throw new Fail("只能删除自己的评论");
                t.replies.remove(r);
                JsonObject o = new JsonObject();
                o.addProperty("replyId", r.objId);
                o.addProperty("topicId", t.objId);
                o.addProperty("replyCountStr", String.valueOf(t.replies.size()));
                return o;
            }
        }
        throw new Fail("评论不存在");
    }

    /** .../getSpecialTopicShare/<targetApp>/<userId>/<topicId>/: NetShareDataBean {obj, share}. */
    static Object topicShare(Req q) throws Fail {
        String target = q.seg(0), userId = q.seg(1);
        if (!q.store.users.containsKey(userId)) throw new Fail("用户不存在");
        Topic t = topic(q, q.seg(2));
        JsonObject obj = new JsonObject();
        obj.addProperty("title", t.title);
        obj.addProperty("desc", t.title);
        obj.addProperty("image", url(q, t.imageURL));
        obj.addProperty("url", url(q, t.url));
        JsonObject share = new JsonObject();
        share.addProperty("feedsType", "specialTopic");
        share.addProperty("shareTo", target);
        share.addProperty("feedsId", t.objId);
        share.addProperty("userId", userId);
        share.addProperty("objId", t.objId);
        JsonObject o = new JsonObject();
        o.add("obj", obj);
        o.add("share", share);
        return o;
    }

    // ---- market ---------------------------------------------------------------------------------

    static JsonArray categoryList(Store s, int itemType) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.goodsCategories) {
            if (itemType == 0 || e.getAsJsonObject().get("type").getAsInt() == itemType) a.add(e.deepCopy());
        }
        return a;
    }

    static JsonObject category(Store s, String id) {
        for (JsonElement e : s.goodsCategories) {
            if (e.getAsJsonObject().get("objId").getAsString().equals(id)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** market/goods/categoryList/<token>/ (query itemType): [NetCategory]. */
    static Object categories(Req q) throws Fail {
        q.user();
        int itemType;
        try {
            itemType = Integer.parseInt(q.query.getOrDefault("itemType", "0"));
        } catch (NumberFormatException e) {
            itemType = 0;
        }
        return categoryList(q.store, itemType);
    }

    /** market/newGoods/<token>/ or market/updateGoods/<goodsId>/<token>/: {title, desc, images, presentPrice,
     *  originalPrice, type, category, itemType}; the goods' objId. */
    static Object saveGoods(Req q, String goodsId) throws Fail {
        User u = q.user();
        Goods g;
        if (goodsId == null) {
            g = new Goods();
        } else {
            g = q.store.goods.get(goodsId);
            if (g == null) throw new Fail("商品不存在");
            if (!g.createdBy.equals(u.objId)) throw new Fail("只能编辑自己发布的商品");
        }
        String title = q.str("title").trim(), desc = q.str("desc").trim();
        int type = q.num("type", 1), present = q.num("presentPrice", 0), original = q.num("originalPrice", 0);
        JsonObject c = category(q.store, q.str("category"));
        List<String> images = new ArrayList<>();
        JsonElement ims = q.body.get("images");
        if (ims != null && ims.isJsonArray()) {
            for (JsonElement e : ims.getAsJsonArray()) {
                if (e.isJsonObject() && e.getAsJsonObject().has("imageURL")) images.add(e.getAsJsonObject().get("imageURL").getAsString());
            }
        }
        if (title.isEmpty()) throw new Fail("标题不能为空");
        if (desc.isEmpty()) throw new Fail("描述不能为空");
        if (images.isEmpty()) throw new Fail("请至少上传一张图片");
        if (images.size() > 6) throw new Fail("最多上传6张图片");
        if (type != 1 && type != 2) throw new Fail("交易类型不正确");
        if (type == 1 && present <= 0) throw new Fail("请填写价格");
        if (present < 0 || original < 0) throw new Fail("价格不正确");
        if (c == null) throw new Fail("请选择分类");
        if (u.communityId.isEmpty()) throw new Fail("请先选择小区");
        g.title = title;
        g.desc = desc;
        g.type = type;
        g.presentPrice = type == 1 ? present : 0;
        g.originalPrice = original;
        g.categoryId = c.get("objId").getAsString();
        g.itemType = c.get("type").getAsInt();
        g.images.clear();
        g.images.addAll(images);
        if (goodsId == null) {
            g.objId = "g" + q.store.id(12);
            g.createdBy = u.objId;
            g.communityId = u.communityId;
            g.releaseDate = Store.utc(System.currentTimeMillis());
            q.store.goods.put(g.objId, g);
        }
        JsonObject o = new JsonObject();
        o.addProperty("objId", g.objId);
        return o;
    }

    /** NetGoodsDetail (with the fields of NetGoodsItem the lists read). */
    static JsonObject goodsJson(Req q, Goods g, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", g.objId);
        o.addProperty("title", g.title);
        o.addProperty("desc", g.desc);
        o.addProperty("type", g.type);
        o.addProperty("itemType", g.itemType);
        o.addProperty("presentPrice", g.presentPrice);
        o.addProperty("originalPrice", g.originalPrice);
        o.addProperty("dealStatus", g.dealStatus);
        o.addProperty("releaseDate", g.releaseDate);
        o.addProperty("community", g.communityId);
        o.add("category", category(q.store, g.categoryId));
        o.add("images", imagesJson(g.objId, g.images));
        o.add("createdBy", userJson(q.store, q.store.users.get(g.createdBy)));
        o.addProperty("isFollow", me != null && q.store.followup(me.objId, "goods", g.objId) != null);
        o.addProperty("detailUrl", q.backend.host + "/market/detail.html?goodsId=" + g.objId + "&createdBy=" + g.createdBy);
        o.addProperty("shareUrl", q.backend.host + "/market/detail.html?goodsId=" + g.objId + "&createdBy=" + g.createdBy);
        return o;
    }

    static Goods goods(Req q, String id) throws Fail {
        Goods g = q.store.goods.get(id);
        if (g == null) throw new Fail("商品不存在或已删除");
        return g;
    }

    /** market/getGoodsDetailForApp/<goodsId>/<token>/: NetGoodsDetail. */
    static Object goodsDetail(Req q) throws Fail {
        User u = q.user();
        return goodsJson(q, goods(q, q.seg(0)), u);
    }

    /** market/delGoods/<goodsId>/<token>/ (POST): the user's own goods. */
    static Object deleteGoods(Req q) throws Fail {
        User u = q.user();
        Goods g = goods(q, q.seg(0));
        if (!g.createdBy.equals(u.objId)) throw new Fail("只能删除自己发布的商品");
        q.store.goods.remove(g.objId);
        return null;
    }

    /** Questions/reportQuestion/<goodsId>/<token>/ (backend.Circle hands goods ids on): once per user, not one's own. */
    static Object reportGoods(Req q, User me) throws Fail {
        Goods g = goods(q, q.seg(0));
        if (g.createdBy.equals(me.objId)) throw new Fail("不能举报自己的内容");
        if (!q.store.goodsReports.add(g.objId + "#" + me.objId)) throw new Fail("您已经举报过了");
        return null;
    }

    /** The reply for a page's script tag: callback({result, data}) (the envelope's fields, as JavaScript). */
    static Object script(Req q, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", 1);
        result.addProperty("message", "");
        JsonObject env = new JsonObject();
        env.add("result", result);
        env.add("data", data instanceof JsonElement ? (JsonElement) data : Backend.GSON.toJsonTree(data));
        return scriptOf(q, env);
    }

    static Object scriptOf(Req q, JsonObject env) {
        String callback = q.query.getOrDefault("callback", "");
        if (!callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) callback = "void";
        return new Raw(200, "application/javascript; charset=utf-8",
                (callback + "(" + Backend.GSON.toJson(env) + ");").getBytes(StandardCharsets.UTF_8));
    }

    static Object scriptFail(Req q, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        result.addProperty("message", message);
        JsonObject env = new JsonObject();
        env.add("result", result);
        env.add("data", new JsonObject());
        return scriptOf(q, env);
    }

    /** market/h5/goodsList/<itemType>/<pageNo>/<token>/ (query category, keyword): goods of the user's community
     *  on sale first, newest first; a keyword searches both item types. */
    static Object pageGoodsList(Req q) {
        User u = q.store.userByToken(q.seg(2));
        if (u == null) return scriptFail(q, "登录已失效，请重新登录");
        int itemType = (int) q.segDouble(0);
        String category = q.query.getOrDefault("category", ""), keyword = q.query.getOrDefault("keyword", "").trim();
        List<Goods> list = new ArrayList<>();
        for (Goods g : q.store.goods.values()) {
            if (!g.communityId.equals(u.communityId)) continue;
            if (keyword.isEmpty() ? g.itemType != itemType || !category.isEmpty() && !category.equals(g.categoryId)
                    : !g.title.contains(keyword) && !g.desc.contains(keyword)) continue;
            list.add(0, g);
        }
        list.sort((a, b) -> Integer.compare(a.dealStatus, b.dealStatus));
        JsonArray a = new JsonArray();
        for (Goods g : page(list, (int) q.segDouble(1))) a.add(goodsJson(q, g, u));
        JsonObject o = new JsonObject();
        o.add("goods", a);
        return script(q, o);
    }

    /** market/h5/goodsDetail/<goodsId>/<token>/: the goods of the detail page. */
    static Object pageGoodsDetail(Req q) {
        User u = q.store.userByToken(q.seg(1));
        if (u == null) return scriptFail(q, "登录已失效，请重新登录");
        Goods g = q.store.goods.get(q.seg(0));
        if (g == null) return scriptFail(q, "商品不存在或已删除");
        return script(q, goodsJson(q, g, u));
    }

    /** score/getDuibaUrl/<token>/: the address of the points mall (a string). */
    static Object duibaUrl(Req q) throws Fail {
        User u = q.user();
        return q.backend.host + "/static/duiba/index.html?uid=" + u.objId;
    }

    // ---- shapes ---------------------------------------------------------------------------------

    /** [NetImage] */
    static JsonArray imagesJson(String ownerId, List<String> keys) {
        JsonArray a = new JsonArray();
        int i = 0;
        for (String k : keys) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", ownerId + "i" + (i++));
            o.addProperty("imageURL", k);
            o.addProperty("isValid", true);
            a.add(o);
        }
        return a;
    }

    /** NetCreateUser; always one avatar (the first portrait when the user has none), as chat and lists need. */
    static JsonObject userJson(Store s, User u) {
        JsonObject o = new JsonObject();
        if (u == null) return o;
        o.addProperty("objId", u.objId);
        o.addProperty("nickName", u.nickName);
        o.addProperty("huanxinUserName", u.huanxinUserName);
        List<String> img = new ArrayList<>();
        img.add(u.image.isEmpty() ? s.portraits.get(0).getAsJsonObject().get("portraitURL").getAsString() : u.image);
        o.add("images", imagesJson(u.objId, img));
        o.addProperty("authenticationStatus", false);
        o.addProperty("showUnit", false);
        o.addProperty("gender", "");
        o.addProperty("userType", "");
        o.addProperty("level", 0);
        o.add("userRole", new JsonArray());
        return o;
    }
}
