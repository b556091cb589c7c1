// Stand-in for the app's backend data store (accounts, tokens, SMS codes, cities, communities, master data,
// uploaded files, the request log): everything is kept in memory and seeded with a little data on start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class Store {

    /** One account. */
    public static class User {
        public String objId, mobilePhone, password, nickName, token = "";
        public String image = "", huanxinUserName, invitationCode, dateCreated;
        public String communityId = "", communityApply = "";
        public boolean firstLogin = true;
        public final List<String> parentCommunityIds = new ArrayList<>();
        /** platform ("qq" / "wechat") -> third-party id */
        public final Map<String, String> thirdParty = new LinkedHashMap<>();
    }

    public static class City {
        public String objId, name, pinyin, initial;
        public double lat, lng;
        public boolean hot;
    }

    public static class Community {
        public String objId, name, address, cityId, groupId;
        public double lat, lng;
    }

    /** A file the Qiniu SDK uploaded, served back at GET /<key>. */
    public static class Upload {
        public final byte[] bytes;
        public final String mimeType;

        Upload(byte[] bytes, String mimeType) {
            this.bytes = bytes;
            this.mimeType = mimeType;
        }
    }

    final Random random = new SecureRandom();

    public final Map<String, User> users = new LinkedHashMap<>();          // objId -> user
    public final Map<String, String> tokens = new LinkedHashMap<>();       // token -> objId
    public final Map<String, String> codes = new LinkedHashMap<>();        // phone#type -> code
    public final Map<String, String> lastCodes = new LinkedHashMap<>();    // phone -> last code sent
    public final Set<String> checkedCodes = new HashSet<>();               // phone#type checked
    public final Set<String> uploadTokens = new HashSet<>();
    public final Map<String, City> cities = new LinkedHashMap<>();
    public final Map<String, Community> communities = new LinkedHashMap<>();
    public final List<JsonObject> applications = new ArrayList<>();
    public final List<JsonObject> devices = new ArrayList<>();
    public final List<JsonObject> requestLog = new ArrayList<>();
    public final List<JsonObject> clickLog = new ArrayList<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Blocks of a Qiniu block upload in progress: ctx -> bytes so far. */
    final Map<String, ByteArrayOutputStream> blocks = new LinkedHashMap<>();
    public final JsonArray splashScreens = new JsonArray();
    public final JsonArray hobbies = new JsonArray();
    public final JsonArray regions = new JsonArray();
    public final JsonArray portraits = new JsonArray();
    public long hobbiesVersion = 1, regionsVersion = 1, portraitsVersion = 1;
    public int cityListVersion = 1;
    /** The market H5 package; null = no newer zip to give. */
    public byte[] marketZip;
    public String marketZipVersion = "";

    private int nextId = 1000;

    Store() {
        city("c010", "北京", "beijing", 39.9042, 116.4074, false);
        city("c028", "成都", "chengdu", 30.5728, 104.0668, false);
        city("c571", "杭州", "hangzhou", 30.2741, 120.1551, true);
        city("c021", "上海", "shanghai", 31.2304, 121.4737, false);
        community("m101", "望京花园", "朝阳区望京街1号", "c010", 39.9965, 116.4700);
        community("m102", "朝阳新城", "朝阳区建国路88号", "c010", 39.9087, 116.4605);
        community("m103", "海淀花园", "海淀区中关村大街27号", "c010", 39.9836, 116.3164);
        community("m201", "锦江花园", "锦江区春熙路10号", "c028", 30.6570, 104.0800);
        community("m202", "天府新居", "高新区天府大道100号", "c028", 30.5400, 104.0650);
        community("m301", "钱塘汇", "江干区钱江路1号", "c571", 30.2460, 120.2100);
        community("m302", "西溪花园", "西湖区文二西路100号", "c571", 30.2800, 120.0900);
        community("m303", "滨江景苑", "滨江区江南大道500号", "c571", 30.2080, 120.2100);
        community("m401", "浦江苑", "浦东新区世纪大道200号", "c021", 31.2290, 121.5200);
        community("m402", "静安里", "静安区南京西路300号", "c021", 31.2300, 121.4550);

        for (String[] h : new String[][]{{"h1", "摄影"}, {"h2", "跑步"}, {"h3", "读书"}, {"h4", "美食"},
                {"h5", "旅行"}, {"h6", "音乐"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", h[0]);
            o.addProperty("value", h[1]);
            hobbies.add(o);
        }
        for (String[] r : new String[][]{{"p11", "北京市", "", "province"}, {"p33", "浙江省", "", "province"},
                {"p31", "上海市", "", "province"}, {"p51", "四川省", "", "province"},
                {"r1101", "北京市", "p11", "city"}, {"r3301", "杭州市", "p33", "city"}, {"r3302", "宁波市", "p33", "city"},
                {"r3101", "上海市", "p31", "city"}, {"r5101", "成都市", "p51", "city"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", r[0]);
            o.addProperty("name", r[1]);
            o.addProperty("parentId", r[2]);
            o.addProperty("type", r[3]);
            regions.add(o);
        }
        for (String[] p : new String[][]{{"s1", "宝妈", "Female"}, {"s2", "奶爸", "Male"}, {"s3", "运动达人", "Male"},
                {"s4", "文艺青年", "Female"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", p[0]);
            o.addProperty("value", p[1]);
            o.addProperty("gender", p[2]);
            o.addProperty("portraitURL", "images/portrait_" + p[0] + ".png");
            portraits.add(o);
            uploads.put("images/portrait_" + p[0] + ".png", new Upload(png(new Color(0x3F51B5)), "image/png"));
        }

        // One splash image, shown 3 s, valid from yesterday for a year.
        uploads.put("images/splash.png", new Upload(png(new Color(0xFF9800)), "image/png"));
        JsonObject splash = new JsonObject();
        splash.addProperty("objId", "sp1");
        splash.addProperty("image", "images/splash.png");
        splash.addProperty("duration", 3);
        splash.addProperty("startDate", utc(System.currentTimeMillis() - 86400000L));
        splash.addProperty("endDate", utc(System.currentTimeMillis() + 365L * 86400000L));
        splashScreens.add(splash);
    }

    private void city(String id, String name, String pinyin, double lat, double lng, boolean hot) {
        City c = new City();
        c.objId = id;
        c.name = name;
        c.pinyin = pinyin;
        c.initial = pinyin.substring(0, 1).toUpperCase();
        c.lat = lat;
        c.lng = lng;
        c.hot = hot;
        cities.put(id, c);
    }

    private void community(String id, String name, String address, String cityId, double lat, double lng) {
        Community c = new Community();
        c.objId = id;
        c.name = name;
        c.address = address;
        c.cityId = cityId;
        c.groupId = "g" + id.substring(1);
        c.lat = lat;
        c.lng = lng;
        communities.put(id, c);
    }

    // ---- accounts -------------------------------------------------------------------------------

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.mobilePhone.equals(phone)) return u;
        }
        return null;
    }

    public User userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User newUser(String phone, String password, String nickName) {
        User u = new User();
        u.objId = "u" + (nextId++);
        u.mobilePhone = phone;
        u.password = password;
        u.nickName = nickName;
        u.huanxinUserName = "hx" + phone; // the account's own: a restarted stand-in hands out its objId again
        u.invitationCode = String.valueOf(100000 + random.nextInt(900000));
        u.dateCreated = utc(System.currentTimeMillis());
        users.put(u.objId, u);
        return u;
    }

    /** A login issues a new token; the previous one of the same user stops working. */
    String issueToken(User u) {
        tokens.remove(u.token);
        u.token = id(32);
        tokens.put(u.token, u.objId);
        return u.token;
    }

    String newCode(String phone, int type) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone + "#" + type, code);
        lastCodes.put(phone, code);
        System.out.println("[backend] code " + code + " sent to " + phone + " (type " + type + ")");
        checkedCodes.remove(phone + "#" + type);
        return code;
    }

    boolean codeMatches(String phone, int type, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(phone + "#" + type));
    }

    String id(int length) {
        String hex = "0123456789abcdef";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(hex.charAt(random.nextInt(16)));
        return sb.toString();
    }

    // ---- JSON shapes the app parses -------------------------------------------------------------

    /** NetUserInfo */
    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", u.objId);
        o.addProperty("token", u.token);
        o.addProperty("isRegister", true);
        o.addProperty("firstLogin", u.firstLogin);
        o.addProperty("mobilePhone", u.mobilePhone);
        o.addProperty("nickName", u.nickName);
        o.addProperty("huanxinUserName", u.huanxinUserName);
        o.addProperty("invitationCode", u.invitationCode);
        o.addProperty("communityApply", u.communityApply);
        o.add("community", communityJson(communities.get(u.communityId)));
        JsonArray images = new JsonArray();
        if (!u.image.isEmpty()) {
            JsonObject img = new JsonObject();
            img.addProperty("objId", u.objId + "i");
            img.addProperty("imageURL", u.image);
            img.addProperty("isValid", true);
            images.add(img);
        }
        o.add("images", images);
        o.add("hobbies", new JsonArray());
        o.add("auth", new JsonArray());
        JsonArray roles = new JsonArray();
        roles.add(5);
        o.add("userRole", roles);
        o.addProperty("vStatus", profile(u).vStatus);
        o.addProperty("authenticationStatus", profile(u).authenticated);
        o.addProperty("communityWay", u.communityId.isEmpty() ? 2 : 1);
        JsonObject setting = new JsonObject();
        setting.addProperty("soundOn", true);
        setting.addProperty("vibrationOn", true);
        setting.addProperty("neighborChatMessageOn", true);
        setting.addProperty("neighborQuestionMessageOn", true);
        JsonObject disturb = new JsonObject();
        disturb.addProperty("on", false);
        disturb.addProperty("startTime", "22:00");
        disturb.addProperty("endTime", "08:00");
        setting.add("notDisturb", disturb);
        o.add("appSetting", setting);
        o.add("groupInvite", new JsonObject());
        o.addProperty("dateCreated", u.dateCreated);
        return o;
    }

    /** NetCommunity ({} when there is none) */
    JsonObject communityJson(Community c) {
        JsonObject o = new JsonObject();
        if (c == null) return o;
        o.addProperty("objId", c.objId);
        o.addProperty("communityName", c.name);
        o.addProperty("communityAddress", c.address);
        o.addProperty("communityLogo", "");
        o.addProperty("city", c.cityId);
        o.addProperty("groupId", c.groupId);
        o.addProperty("chatGroupId", "");
        o.addProperty("unitSwitch", "");
        return o;
    }

    /** NetCity */
    JsonObject cityJson(City c) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", c.objId);
        o.addProperty("name", c.name);
        o.addProperty("pinyin", c.pinyin);
        o.addProperty("initial", c.initial);
        return o;
    }

    /** Master-data reply {v, <name>: [...]}: the list only when the app's version is older. */
    JsonObject versioned(long serverV, String clientV, String name, JsonElement list) {
        JsonObject o = new JsonObject();
        o.addProperty("v", serverV);
        long v;
        try {
            v = Long.parseLong(clientV);
        } catch (NumberFormatException e) {
            v = 0;
        }
        o.add(name, v < serverV ? list.deepCopy() : new JsonArray());
        return o;
    }

    // ---- messages: neighbour notices and system (operate) messages of each user ---------------------

    /** A neighbour notice (reply, praise, ... of another user), newest first in neighbourNotices. */
    public static class NeighbourNotice {
        public String objId, category, contentId, title = "", replyDesc = "", questionDesc = "", url = "";
        public String fromUserId, toUserId, dateCreated;
        public boolean read;
    }

    /** A system (operate) message; openType tells the screen it opens, messageId the object. */
    public static class SystemNotice {
        public String objId, messageId, message, url = "", tag = "notice", dateCreated;
        public int openType;
        public boolean read;
    }

    public final Map<String, List<NeighbourNotice>> neighbourNotices = new LinkedHashMap<>();  // user objId -> notices
    public final Map<String, List<SystemNotice>> systemNotices = new LinkedHashMap<>();        // user objId -> messages
    public final Map<String, String> pushClientIds = new LinkedHashMap<>();                   // user objId -> GeTui client id

    /** A new unread neighbour notice from one user to another about contentId (category topic/goods/...). */
    public NeighbourNotice addNeighbourNotice(User to, User from, String category, String contentId,
                                              String replyDesc, String questionDesc) {
        NeighbourNotice n = new NeighbourNotice();
        n.objId = "n" + id(12);
        n.category = category;
        n.contentId = contentId;
        n.replyDesc = replyDesc;
        n.questionDesc = questionDesc;
        n.fromUserId = from.objId;
        n.toUserId = to.objId;
        n.dateCreated = utc(System.currentTimeMillis());
        neighbourNotices.computeIfAbsent(to.objId, k -> new ArrayList<>()).add(0, n);
        return n;
    }

    /** A new unread system message to a user. */
    public SystemNotice addSystemNotice(User to, int openType, String messageId, String message, String url) {
        SystemNotice n = new SystemNotice();
        n.objId = "o" + id(12);
        n.openType = openType;
        n.messageId = messageId;
        n.message = message;
        n.url = url;
        n.dateCreated = utc(System.currentTimeMillis());
        systemNotices.computeIfAbsent(to.objId, k -> new ArrayList<>()).add(0, n);
        return n;
    }

    // ---- users (backend.Users): profile data, follows and favourites --------------------------------

    /** What a user's profile holds beyond the account (MyDataActivity, settings, avatar). */
    public static class Profile {
        public String gender = "", birthDate = "", provinceId = "", cityId = "", portraitId = "";
        public String roomUnit = "", roomNumber = "";
        public boolean showUnit = true, authenticated;
        public int vStatus;
        public final List<String> hobbyIds = new ArrayList<>();
        /** avatar keys as uploaded: small (cropped) first, then the big one */
        public final List<String> images = new ArrayList<>();
        public final List<Integer> roles = new ArrayList<>();
        public boolean notDisturbOn;
        public String notDisturbStart = "22:00", notDisturbEnd = "08:00";
    }

    /**
     * SHARED (users, home, circle): a follow (category "user") or a favourite ("goods", "question") that a user
     * made through users/followup/; time in ms is the paging cursor of the lists.
     */
    public static class Followup {
        public String userId, category, objectId;
        public long time;
    }

    public final Map<String, Profile> profiles = new LinkedHashMap<>();   // user objId -> profile
    public final List<Followup> followups = new ArrayList<>();             // oldest first

    public Profile profile(User u) {
        return profiles.computeIfAbsent(u.objId, k -> new Profile());
    }

    /** The follow / favourite of userId on category/objectId, or null. */
    public Followup followup(String userId, String category, String objectId) {
        for (Followup f : followups) {
            if (f.userId.equals(userId) && f.category.equals(category) && f.objectId.equals(objectId)) return f;
        }
        return null;
    }

    // ---- events, SHARED by backend.Circle (publish, detail, join) and backend.Events: the
    // ---- state of an event (a Post with isActivity) that lists, participants and group messages add; I-want

    /** Group messages an event's publisher may send to its participants. */
    public static final int GROUP_MESSAGE_LIMIT = 3;
    /** Events their publisher ended (activity/closeActivity): they take no more sign-ups. */
    public final Set<String> closedEvents = new HashSet<>();
    /** event objId -> group messages sent */
    public final Map<String, Integer> eventPushCounts = new LinkedHashMap<>();
    /** event objId -> the I-want key it was published with (body "key" of activity/newActivity) */
    public final Map<String, String> eventWantKeys = new LinkedHashMap<>();
    /** Partake objIds a group-buy publisher marked delivered / paid (never cleared). */
    public final Set<String> deliveredPartakes = new HashSet<>(), paidPartakes = new HashSet<>();

    /** An event takes sign-ups while its publisher has not ended it and its deadline (if any) is not past. */
    public boolean eventOpen(Post e) {
        if (closedEvents.contains(e.objId)) return false;
        if (e.deadline == null || e.deadline.isEmpty()) return true;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(e.deadline).getTime() > System.currentTimeMillis();
        } catch (java.text.ParseException ex) {
            return true;
        }
    }

    /** An I-want request: type 1 gender + child's birthday, 2 sport, 3 hometown; its key links later posts. */
    public static class Want {
        public String objId, userId, key, gender = "", birthday = "", somethingId = "", somethingValue = "";
        public String provinceId = "", provinceName = "", cityId = "", cityName = "", dateCreated;
        public int type;
        /** the paging cursor (ts) of the results */
        public long created;
    }

    public final List<Want> wants = new ArrayList<>();
    long wantTs = 1000;
    /** The sports of "find a sport partner" (users/doSomethingList). */
    public final JsonArray wantSports = new JsonArray();

    {
        for (String[] s : new String[][]{{"ws1", "跑步"}, {"ws2", "羽毛球"}, {"ws3", "篮球"}, {"ws4", "游泳"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", s[0]);
            o.addProperty("category", "sport");
            o.addProperty("value", s[1]);
            wantSports.add(o);
        }
    }

    // ---- home (backend.Home): banners, community notices, special topics and their comments, market
    // ---- goods and categories; goods are SHARED with backend.Users (my / other / favourite goods lists)

    /** A community notice (bulletin); desc is its page: a URL or HTML text. */
    public static class Notice {
        public String objId, communityId, title = "", desc = "", imageURL = "", dateCreated;
    }

    /** A special topic; url is its page (a path on this server or an absolute URL). */
    public static class Topic {
        public String objId, title = "", url = "", imageURL = "", dateCreated;
        public final List<TopicReply> replies = new ArrayList<>();
    }

    /** A comment on a special topic. */
    public static class TopicReply {
        public String objId, userId, commentDesc = "", dateCreated;
        public final List<String> images = new ArrayList<>();
        public final List<String> uList = new ArrayList<>();
    }

    /** Second-hand (itemType 1) or vendor (itemType 2) goods; type 1 for sale, 2 free; dealStatus 1 = sold. */
    public static class Goods {
        public String objId, createdBy, communityId, categoryId, title = "", desc = "", releaseDate;
        public int type = 1, itemType = 1, presentPrice, originalPrice, dealStatus;
        public final List<String> images = new ArrayList<>();
    }

    /** openType 1 post, 2 notice, 3 web page, 4 topic, 6 event; contentUrl of type 3/4 as the topic's url. */
    public static class Banner {
        public String objId, imageURL, contentId = "", contentUrl = "", category = "";
        public int openType;
    }

    public final List<Banner> banners = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();                 // oldest first
    public final List<Topic> topics = new ArrayList<>();                   // oldest first
    public final Map<String, Goods> goods = new LinkedHashMap<>();          // objId -> goods, oldest first
    /** market categories: {objId, name, type (itemType)} */
    public final JsonArray goodsCategories = new JsonArray();
    /** (goods) objIds reported, with the reporting users: "objId#userId" */
    public final Set<String> goodsReports = new HashSet<>();

    /** Posts a notice to a community (the stand-in has no screen for it; tests and seeds call this). */
    public Notice addNotice(String communityId, String title, String desc) {
        Notice n = new Notice();
        n.objId = "b" + (nextId++);
        n.communityId = communityId;
        n.title = title;
        n.desc = desc;
        n.dateCreated = utc(System.currentTimeMillis() + notices.size());
        notices.add(n);
        return n;
    }

    public Topic addTopic(String title, String url) {
        Topic t = new Topic();
        t.objId = "st" + (nextId++);
        t.title = title;
        t.url = url;
        t.imageURL = "images/topic.png";
        t.dateCreated = utc(System.currentTimeMillis() + topics.size());
        topics.add(t);
        return t;
    }

    {
        uploads.put("images/topic.png", new Upload(png(new Color(0x009688)), "image/png"));
        uploads.put("images/banner.png", new Upload(png(new Color(0xE91E63)), "image/png"));
        for (String[] c : new String[][]{{"gc1", "家居", "1"}, {"gc2", "数码", "1"}, {"gc3", "母婴", "1"},
                {"gc4", "图书", "1"}, {"gc5", "美食", "2"}, {"gc6", "服务", "2"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", c[0]);
            o.addProperty("name", c[1]);
            o.addProperty("type", Integer.parseInt(c[2]));
            goodsCategories.add(o);
        }
        Topic t = addTopic("邻里二手好物", "static/topic/welcome.html");
        Banner b = new Banner();
        b.objId = "bn1";
        b.imageURL = "images/banner.png";
        b.openType = 4;
        b.contentId = t.objId;
        b.contentUrl = t.url;
        b.category = "topic";
        banners.add(b);
        Home.seedPages(this);
    }

    // ---- community area (backend.Community): phone directory, family groups, invitations, points,
    // ---- vouchers, V-authentication ------------------------------------------------------------------

    /** An entry of a community's phone directory. */
    public static class PhoneEntry {
        public String objId, name, phoneNo, address = "";
    }

    /** A new or corrected directory entry (entryId) or a note that a user sent, for the staff to review. */
    public static class Supplement {
        public String objId, userId, communityId, entryId = "", desc, phone = "", address = "";
    }

    /** A family group: members in joining order, the head among them. */
    public static class Family {
        public String objId, name, headId;
        public final List<String> memberIds = new ArrayList<>();
        public final Map<String, String> joined = new LinkedHashMap<>();   // member objId -> date
    }

    /** An SMS invitation a user sent from the address book (type 2 family, 3 the app). */
    public static class SmsInvite {
        public String userId, phone, groupId, time;
        public int type;
    }

    /** A points change (NetAddRecord); the list of a user is oldest first. */
    public static class ScoreRecord {
        public int ID, changeReasonType, changeValue, afterCurrentValue, beforeCurrentValue;
        public String changeReason, newChangeValue, updateTime, userId;
    }

    /** A product of the old points shop (NetIntegralMall). */
    public static class ShopItem {
        public int id, price;
        public String productName, productDesc = "", images = "", inventoryLevel, status = "1", createTime, updateTime;
    }

    /** A points exchange (NetConsumeRecord). */
    public static class Exchange {
        public String userId, productName, images, mobilePhone, userName, address, createTime, updateTime;
        public int productId, productPrice, exchangeNum, status;
    }

    /** A voucher of a user; retailers are {name, address, phone}. */
    public static class Voucher {
        public String id, source, cardNo, name, value, startTime, endTime;
        public int status;
        public final List<String[]> retailers = new ArrayList<>();
    }

    /** Points an invitee brings his inviter. */
    public static final int INVITE_SCORE = 20;

    public final Map<String, List<PhoneEntry>> phoneBooks = new LinkedHashMap<>();   // community objId -> entries
    public final List<Supplement> supplements = new ArrayList<>();
    public final Map<String, Family> families = new LinkedHashMap<>();
    public final List<SmsInvite> smsInvites = new ArrayList<>();
    public final Map<String, List<String>> recentContacts = new LinkedHashMap<>();  // user objId -> user objIds
    public final Map<String, String> talents = new LinkedHashMap<>();                // user objId -> speciality
    public final Map<String, String> invitedBy = new LinkedHashMap<>();              // invitee objId -> inviter objId
    public final Map<String, String> founders = new LinkedHashMap<>();               // community objId -> user objId
    public final Set<String> roleApplications = new HashSet<>();                     // user objId#type
    public final Map<String, List<ScoreRecord>> scoreRecords = new LinkedHashMap<>(); // user objId -> changes
    public final Map<Integer, ShopItem> shop = new LinkedHashMap<>();
    public final List<Exchange> exchanges = new ArrayList<>();
    public final Map<String, List<Voucher>> vouchers = new LinkedHashMap<>();        // user objId -> vouchers
    public final Map<String, String> promotionCodes = new LinkedHashMap<>();         // community objId -> code
    public final Map<String, Integer> vAuthTypes = new LinkedHashMap<>();            // user objId -> type
    public final Map<String, String> vAuthImages = new LinkedHashMap<>();            // user objId -> image key

    /** The directory of a community; every community starts with its property office and guard room. */
    public List<PhoneEntry> phoneBook(String communityId) {
        return phoneBooks.computeIfAbsent(communityId, k -> {
            List<PhoneEntry> list = new ArrayList<>();
            String[][] seed = {{"物业服务中心", "01088886666", "小区1号楼一层"}, {"保安室", "01088887777", "小区南门"}};
            for (String[] e : seed) {
                PhoneEntry p = new PhoneEntry();
                p.objId = "ph" + k + list.size();
                p.name = e[0];
                p.phoneNo = e[1];
                p.address = e[2];
                list.add(p);
            }
            return list;
        });
    }

    public Family familyOf(String userId) {
        for (Family f : families.values()) {
            if (f.memberIds.contains(userId)) return f;
        }
        return null;
    }

    /** The code a community hands its residents for V-authentication at once. */
    public String promotionCode(String communityId) {
        return promotionCodes.computeIfAbsent(communityId, k -> "V" + k.substring(1) + "66");
    }

    public List<String> recentContacts(String userId) {
        return recentContacts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    public List<ScoreRecord> scoreRecords(String userId) {
        return scoreRecords.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** The user's points: the value after his last change. */
    public int score(String userId) {
        List<ScoreRecord> list = scoreRecords(userId);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).afterCurrentValue;
    }

    /** Adds (or, negative, takes) points with the reason shown in the records. */
    public ScoreRecord addScore(String userId, int change, String reason) {
        List<ScoreRecord> list = scoreRecords(userId);
        ScoreRecord r = new ScoreRecord();
        r.ID = nextId++;
        r.userId = userId;
        r.beforeCurrentValue = score(userId);
        r.changeValue = change;
        r.afterCurrentValue = r.beforeCurrentValue + change;
        r.changeReason = reason;
        r.changeReasonType = change >= 0 ? 1 : 2;
        r.newChangeValue = (change >= 0 ? "+" : "") + change;
        r.updateTime = utc(System.currentTimeMillis());
        list.add(r);
        return r;
    }

    public List<Exchange> exchanges(String userId) {
        List<Exchange> list = new ArrayList<>();
        for (Exchange x : exchanges) {
            if (x.userId.equals(userId)) list.add(x);
        }
        return list;
    }

    public List<Voucher> vouchers(String userId) {
        return vouchers.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** A voucher given to a user, valid for days from today, taken by one shop. */
    public Voucher giveVoucher(String userId, String name, String value, int days) {
        Voucher v = new Voucher();
        v.id = "vc" + (nextId++);
        v.source = "小区福利";
        v.cardNo = String.valueOf(100000000L + random.nextInt(900000000));
        v.name = name;
        v.value = value;
        v.startTime = utc(System.currentTimeMillis()).substring(0, 10);
        v.endTime = utc(System.currentTimeMillis() + days * 86400000L).substring(0, 10);
        v.retailers.add(new String[]{"邻里便利店", "小区南门商铺", "01066668888"});
        vouchers(userId).add(v);
        return v;
    }

    {
        String[][] items = {{"1", "环保购物袋", "100", "20"}, {"2", "保温杯", "500", "5"}};
        for (String[] i : items) {
            ShopItem s = new ShopItem();
            s.id = Integer.parseInt(i[0]);
            s.productName = i[1];
            s.price = Integer.parseInt(i[2]);
            s.inventoryLevel = i[3];
            s.createTime = s.updateTime = utc(System.currentTimeMillis());
            shop.put(s.id, s);
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** A small solid-colour PNG (placeholder art for seeded images). */
    static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- circle (backend.Circle): posts, events, replies, praise, tags, sign-ups -----------------

    /** A post of the circle: a question / share / advertisement, or an event (isActivity). */
    public static class Post {
        public String objId, category, createdBy, communityId, dateCreated;
        public String title = "", desc = "", parentCommunity = "", deadline = "", adoptedReplyId = "";
        public boolean isActivity, around;
        public int activityType;
        /** creation order, the paging mark (ts) of the feed */
        public long ts;
        public final List<String> images = new ArrayList<>();
        public final List<String> tagIds = new ArrayList<>();
        public final List<String> uList = new ArrayList<>();
        /** events: the communities it is shown in (its own first) */
        public final List<String> communityIds = new ArrayList<>();
        /** userId -> time of the praise */
        public final Map<String, String> praisedBy = new LinkedHashMap<>();
        public final Set<String> reporters = new java.util.LinkedHashSet<>();
        public final List<Reply> replies = new ArrayList<>();
        /** events: userId -> sign-up */
        public final Map<String, Partake> partakes = new LinkedHashMap<>();
    }

    /** A comment on a post or event. */
    public static class Reply {
        public String objId, by, desc, dateReplied, replyTo = "";
        public boolean thanked;
        /** creation order, the paging mark of the reply list */
        public long ts;
        public final List<String> images = new ArrayList<>();
        public final List<String> uList = new ArrayList<>();
    }

    /** One user's sign-up for an event. */
    public static class Partake {
        public String objId, userId, phone, note, address, time;
        public int number;
    }

    public final Map<String, Post> posts = new LinkedHashMap<>();         // objId -> post (deleted ones removed)
    public final Map<String, String> tags = new LinkedHashMap<>();        // tagId -> tag name
    long circleTs = 1000;

    {
        tags.put("t1", "宠物");
        tags.put("t2", "亲子");
        tags.put("t3", "美食");
    }

    public String newCircleId(String prefix) {
        return prefix + (nextId++);
    }

    /** A new post (or event) of the user in his community, the newest of the feed. */
    public Post newPost(User by, String category, boolean activity) {
        Post p = new Post();
        p.objId = newCircleId(activity ? "e" : "q");
        p.category = category;
        p.isActivity = activity;
        p.createdBy = by.objId;
        p.communityId = by.communityId;
        p.dateCreated = utc(System.currentTimeMillis());
        p.ts = ++circleTs;
        posts.put(p.objId, p);
        return p;
    }
}
