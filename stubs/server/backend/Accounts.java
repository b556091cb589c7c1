// Stand-in for the backend actions of start-up and accounts: app config, Qiniu token, device info,
// splash, master data, market zip, request/click logs, phone status, SMS/voice codes, sign-up, login,
// third-party login/bind, password reset, cities, community lists/search/selection/application.
package backend;

import backend.Backend.Fail;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Backend.Router;
import backend.Store.City;
import backend.Store.Community;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

final class Accounts {

    static final int PAGE_SIZE = 10;

    static void register(Router r) {
        // start-up
        r.get("Systems/getAppConfig/", Accounts::appConfig);
        r.get("Systems/getQiniuToken/", Accounts::qiniuToken);
        r.post("Systems/postDeviceInfo/", Accounts::deviceInfo);
        r.get("app/splashScreen/", q -> q.store.splashScreens.deepCopy());
        r.get("users/checkToken/", q -> q.store.userJson(q.user()));
        r.get("masterData/userHobby/", q -> q.store.versioned(q.store.hobbiesVersion, q.seg(0), "hobbies", q.store.hobbies));
        r.get("masterData/regionList/", q -> q.store.versioned(q.store.regionsVersion, q.seg(0), "regions", q.store.regions));
        r.get("masterData/userPortrait/", q -> q.store.versioned(q.store.portraitsVersion, q.seg(0), "portraits", q.store.portraits));
        r.get("masterData/cityList/", Accounts::cityList);
        r.get("app/marketZip/", Accounts::marketZip);
        r.post("appLog/requestStatus/", q -> log(q, q.store.requestLog));
        r.post("appLog/clickAcquisition/", q -> log(q, q.store.clickLog));
        // accounts
        r.get("app/mobilePhone/status/", Accounts::phoneStatus);
        r.post("app/sms/verificationCode/", Accounts::sendCode);
        r.post("app/voice/verificationCode/", Accounts::sendCode);
        r.post("app/check/verificationCode/", Accounts::checkCode);
        r.post("app/signUp/", Accounts::signUp);
        r.post("users/appLogin/", Accounts::login);
        r.post("app/thirdParty/login/", Accounts::thirdPartyLogin);
        r.post("app/thirdParty/bind/", Accounts::thirdPartyBind);
        r.post("app/resetPassword/", Accounts::resetPassword);
        // city and community
        r.get("app/hotCity/", Accounts::hotCity);
        r.get("app/community/", Accounts::communityList);
        r.get("app/community/search/", Accounts::communitySearch);
        r.get("users/setUserCommunityNew/", Accounts::setCommunity);
        r.get("users/randomSetCommunity/", Accounts::randomCommunity);
        r.get("users/addCommunity/", Accounts::addCommunity);
        r.post("communities/postCommunityApplication/", Accounts::communityApplication);
    }

    // ---- start-up -------------------------------------------------------------------------------

    /** NetSysAppConfig: every host is this server (restHostIp without scheme, the others with). */
    static Object appConfig(Req q) {
        JsonObject o = new JsonObject();
        o.addProperty("restHostIp", q.backend.host.substring("http://".length()));
        o.addProperty("resHost", q.backend.host);
        o.addProperty("imgHost", q.backend.host);
        o.addProperty("thirdPartyOn", true);
        o.addProperty("refreshInterval", 300);
        o.addProperty("logoShow", true);
        o.addProperty("searchCommunityOn", true);
        o.addProperty("customerMessage", "");
        o.addProperty("cooperation", "cs@community.example");
        o.addProperty("serviceWechat", "service_account");
        o.addProperty("website", "www.community.example");
        o.addProperty("thumbnail", "400-400");
        o.addProperty("original", "800-800");
        for (String k : new String[]{"mimg", "simg", "limg", "bannerImg", "limgList", "mimgList"}) {
            o.addProperty(k, "");
        }
        o.addProperty("serviceId", "superservice"); // the customer-service chat account
        o.addProperty("voicePhone", "4000000000");
        o.addProperty("forceUpdate", false);
        o.addProperty("marketZipInterval", 1800);
        o.addProperty("lbsInterval", 180);
        return o;
    }

    /** NetQiniuToken: "ak:sign:base64url({scope, deadline})" as UpToken.parse needs; expireTime in seconds. */
    static Object qiniuToken(Req q) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = "{\"scope\":\"images\",\"deadline\":" + deadline + "}";
        // Unlike a real Qiniu upload token, whose middle part is the URL-safe Base64 HMAC-SHA1 of
        // the encoded policy under the account's secret key, the middle part here is a random id,
        // so only an upload host that skips signature checks accepts this token; the scope and
        // deadline still parse as in a real token.
        String token = "standin:" + q.store.id(16) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        q.store.uploadTokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("expireTime", 3600);
        return o;
    }

    static Object deviceInfo(Req q) {
        return log(q, q.store.devices);
    }

    static Object log(Req q, List<JsonObject> into) {
        JsonObject o = q.body.deepCopy();
        o.addProperty("deviceIdOfUrl", q.deviceId);
        into.add(o);
        return null;
    }

    /** NetCityList {v, list}: all cities by initial, or none when the app's version is current. */
    static Object cityList(Req q) {
        JsonArray list = new JsonArray();
        List<City> cities = new ArrayList<>(q.store.cities.values());
        cities.sort(Comparator.comparing((City c) -> c.initial).thenComparing(c -> c.pinyin));
        for (City c : cities) list.add(q.store.cityJson(c));
        return q.store.versioned(q.store.cityListVersion, q.seg(0), "list", list);
    }

    /** The market H5 zip as a raw download, or 304 when there is no newer one than <version>. */
    static Object marketZip(Req q) {
        byte[] zip = q.store.marketZip;
        if (zip == null || q.seg(0).equals(q.store.marketZipVersion)) return new Raw(304, null, null);
        return new Raw(200, "application/zip", zip);
    }

    // ---- accounts -------------------------------------------------------------------------------

    static Object phoneStatus(Req q) throws Fail {
        String phone = phone(q.seg(0));
        JsonObject o = new JsonObject();
        o.addProperty("isRegister", q.store.userByPhone(phone) != null);
        return o;
    }

    /** type 1 sign-up (phone must be new), 2 reset (phone must exist), 3 bind. The code goes to Backend.lastCode. */
    static Object sendCode(Req q) throws Fail {
        String phone = phone(q.str("mobilePhone"));
        int type = q.num("type", 1);
        boolean known = q.store.userByPhone(phone) != null;
        if (type == 1 && known) throw new Fail("该手机号已注册");
        if (type == 2 && !known) throw new Fail("该手机号码尚未注册");
        q.store.newCode(phone, type);
        return null;
    }

    /**
     * The data is parsed as NetBabyTreeResult by the sign-up screen: "non_register" = the phone has no account
     * with the partner site whose nickname could be offered ("success" would bring {nickname, enc_user_id}).
     */
    static Object checkCode(Req q) throws Fail {
        String phone = phone(q.str("mobilePhone"));
        int type = q.num("type", 1);
        if (!q.store.codeMatches(phone, type, q.str("code"))) throw new Fail("验证码错误");
        q.store.checkedCodes.add(phone + "#" + type);
        JsonObject o = new JsonObject();
        o.addProperty("status", "non_register");
        o.addProperty("message", "");
        return o;
    }

    /** Phone sign-up {mobilePhone, userPassword, nickName, encUserId} or third-party {.., image, thirdParty}. */
    static Object signUp(Req q) throws Fail {
        String phone = phone(q.str("mobilePhone"));
        if (q.store.userByPhone(phone) != null) throw new Fail("该手机号已注册");
        int type = q.body.has("thirdParty") ? 3 : 1;
        if (!q.store.checkedCodes.contains(phone + "#" + type)) throw new Fail("请先验证手机号");
        String password = password(q.str("userPassword"));
        String nickName = q.str("nickName").trim();
        if (nickName.isEmpty()) throw new Fail("昵称不能为空");
        User u = q.store.newUser(phone, password, nickName);
        u.image = q.str("image");
        bindThirdParty(q, u);
        q.store.checkedCodes.remove(phone + "#" + type);
        q.store.codes.remove(phone + "#" + type);
        q.store.issueToken(u);
        JsonObject o = q.store.userJson(u);
        u.firstLogin = false;
        return o;
    }

    static Object login(Req q) throws Fail {
        User u = q.store.userByPhone(phone(q.str("mobilePhone")));
        if (u == null) throw new Fail("该手机号码尚未注册");
        if (!u.password.equals(q.str("userPassword"))) throw new Fail("密码错误");
        q.store.issueToken(u);
        JsonObject o = q.store.userJson(u);
        u.firstLogin = false;
        return o;
    }

    /** {id}: the bound account (with a new token), or {isRegister:false} when the id is bound to none. */
    static Object thirdPartyLogin(Req q) throws Fail {
        String id = q.str("id");
        if (id.isEmpty()) throw new Fail("第三方账号无效");
        for (User u : q.store.users.values()) {
            if (u.thirdParty.containsValue(id)) {
                q.store.issueToken(u);
                u.firstLogin = false;
                return q.store.userJson(u);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("isRegister", false);
        return o;
    }

    /** {mobilePhone, code (type 3), thirdParty{id, platform}}: binds to the registered phone and logs in. */
    static Object thirdPartyBind(Req q) throws Fail {
        String phone = phone(q.str("mobilePhone"));
        if (!q.store.codeMatches(phone, 3, q.str("code"))) throw new Fail("验证码错误");
        User u = q.store.userByPhone(phone);
        if (u == null) throw new Fail("该手机号码尚未注册");
        bindThirdParty(q, u);
        q.store.codes.remove(phone + "#3");
        q.store.issueToken(u);
        u.firstLogin = false;
        return q.store.userJson(u);
    }

    static Object resetPassword(Req q) throws Fail {
        String phone = phone(q.str("mobilePhone"));
        User u = q.store.userByPhone(phone);
        if (u == null) throw new Fail("该手机号码尚未注册");
        if (!q.store.codeMatches(phone, 2, q.str("code"))) throw new Fail("验证码错误");
        u.password = password(q.str("userPassword"));
        q.store.codes.remove(phone + "#2");
        return null;
    }

    static void bindThirdParty(Req q, User u) throws Fail {
        JsonElement tp = q.body.get("thirdParty");
        if (tp == null || !tp.isJsonObject()) return;
        JsonObject t = tp.getAsJsonObject();
        String id = t.has("id") ? t.get("id").getAsString() : "";
        String platform = t.has("platform") ? t.get("platform").getAsString() : "";
        if (id.isEmpty() || platform.isEmpty()) throw new Fail("第三方账号无效");
        for (User other : q.store.users.values()) {
            if (other != u && id.equals(other.thirdParty.get(platform))) throw new Fail("该第三方账号已绑定其他手机号");
        }
        u.thirdParty.put(platform, id);
    }

    static String phone(String phone) throws Fail {
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        return phone;
    }

    static String password(String password) throws Fail {
        if (password.length() < 6) throw new Fail("密码不能少于6位");
        return password;
    }

    // ---- city and community ---------------------------------------------------------------------

    /** NetHostCity {loc: the city nearest <lat>/<lng> (none without a fix), hotList}. */
    static Object hotCity(Req q) {
        double lat = q.segDouble(0), lng = q.segDouble(1);
        JsonObject o = new JsonObject();
        City near = nearestCity(q, lat, lng);
        if (near != null) o.add("loc", q.store.cityJson(near));
        JsonArray hot = new JsonArray();
        for (City c : q.store.cities.values()) {
            if (c.hot) hot.add(q.store.cityJson(c));
        }
        o.add("hotList", hot);
        return o;
    }

    /** NetSelectCommunityList of <cityId>, nearest first, page <page> (from 0) of PAGE_SIZE. */
    static Object communityList(Req q) {
        List<Community> found = communities(q, q.seg(2), "");
        int page = (int) q.segDouble(3);
        List<Community> onPage = found.subList(Math.min(found.size(), page * PAGE_SIZE),
                Math.min(found.size(), (page + 1) * PAGE_SIZE));
        return communityListJson(q, onPage, page * PAGE_SIZE);
    }

    /** app/community/search/<lat>/<lng>/<cityId>/<keyword>/<token>/: name or address holding the keyword. */
    static Object communitySearch(Req q) {
        return communityListJson(q, communities(q, q.seg(2), q.seg(3).trim()), 0);
    }

    static List<Community> communities(Req q, String cityId, String keyword) {
        double lat = q.segDouble(0), lng = q.segDouble(1);
        List<Community> list = new ArrayList<>();
        for (Community c : q.store.communities.values()) {
            if ((cityId.isEmpty() || c.cityId.equals(cityId))
                    && (keyword.isEmpty() || c.name.contains(keyword) || c.address.contains(keyword))) list.add(c);
        }
        if (lat != 0 || lng != 0) list.sort(Comparator.comparingDouble(c -> Store.km(lat, lng, c.lat, c.lng)));
        return list;
    }

    static Object communityListJson(Req q, List<Community> list, int firstOrder) {
        double lat = q.segDouble(0), lng = q.segDouble(1);
        JsonArray array = new JsonArray();
        int order = firstOrder;
        for (Community c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("order", String.valueOf(order++));
            o.addProperty("distance", lat != 0 || lng != 0
                    ? String.format("%.1f公里", Store.km(lat, lng, c.lat, c.lng)) : "");
            o.addProperty("objId", c.objId);
            o.addProperty("communityName", c.name);
            o.addProperty("address", c.address);
            JsonObject loc = new JsonObject();
            loc.addProperty("latitude", c.lat);
            loc.addProperty("longitude", c.lng);
            o.add("location", loc);
            array.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("communityList", array);
        return o;
    }

    static City nearestCity(Req q, double lat, double lng) {
        if (lat == 0 && lng == 0) return null;
        City best = null;
        for (City c : q.store.cities.values()) {
            if (best == null || Store.km(lat, lng, c.lat, c.lng) < Store.km(lat, lng, best.lat, best.lng)) best = c;
        }
        return best;
    }

    /** users/setUserCommunityNew/<communityId>/<token>/ (query invite=group from a group invitation). */
    static Object setCommunity(Req q) throws Fail {
        User u = q.user();
        Community c = q.store.communities.get(q.seg(0));
        if (c == null) throw new Fail("小区不存在");
        u.communityId = c.objId;
        u.communityApply = "";
        return q.store.communityJson(c);
    }

    /** "Play-play": puts the user into a community picked at random. */
    static Object randomCommunity(Req q) throws Fail {
        User u = q.user();
        List<Community> all = new ArrayList<>(q.store.communities.values());
        Community c = all.get(q.store.random.nextInt(all.size()));
        u.communityId = c.objId;
        u.communityApply = "";
        return q.store.communityJson(c);
    }

    /** users/addCommunity/<communityId>/<token>/: adds a parent community (its groupId opens the group). */
    static Object addCommunity(Req q) throws Fail {
        User u = q.user();
        Community c = q.store.communities.get(q.seg(0));
        if (c == null) throw new Fail("小区不存在");
        if (u.communityId.isEmpty()) throw new Fail("请先选择小区");
        if (c.objId.equals(u.communityId) || u.parentCommunityIds.contains(c.objId)) throw new Fail("已加入该小区");
        u.parentCommunityIds.add(c.objId);
        return q.store.communityJson(c);
    }

    /** {type 1 own / 2 parent, city, county, communityName, address, note}: kept as an application. */
    static Object communityApplication(Req q) throws Fail {
        User u = q.user();
        String name = q.str("communityName").trim(), address = q.str("address").trim();
        if (name.isEmpty() || address.isEmpty()) throw new Fail("请填写小区名称和地址");
        JsonObject a = q.body.deepCopy();
        a.remove("sign");
        a.addProperty("objId", "a" + q.store.id(8));
        a.addProperty("userId", u.objId);
        a.addProperty("status", "applying");
        q.store.applications.add(a);
        if (q.num("type", 1) == 1) u.communityApply = name;
        return null;
    }
}
