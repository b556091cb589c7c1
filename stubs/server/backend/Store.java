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
        u.huanxinUserName = "hx" + u.objId;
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
        o.addProperty("vStatus", 0);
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
}
